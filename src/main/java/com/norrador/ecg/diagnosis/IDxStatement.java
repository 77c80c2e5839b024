package com.norrador.ecg.diagnosis;

import java.util.List;

/**
 * One diagnosis statement: its code, text, reasons, modifier, severity and edit state.
 */
public interface IDxStatement {

    public String getCode();

    public String getStatement();

    public String getReasons();

    public String getModifier();

    public String getSeverity();

    /**
     * "ADDED", "EDITED" or "DELETED" once marked, null before.
     */
    public String getState();

    public void setSeverity(String severity);

    public void setModifier(String modifier);

    public void markAdded();

    public void markEdited();

    public void markDeleted();

    public void setStatmentValues(List<Double> values);

    public void setReasonValues(List<Double> values);
}
