/*
 * Holds a diagnosis statement whose code is required. Its modifier, severity, edit state and value
 * lists stay null until their setters or mark methods are called.
 */
package com.norrador.ecg.diagnosis;

import java.util.List;

/**
 * A diagnosis statement with the values that filled its text.
 */
public class DxStatement implements IDxStatement {

    private String code_;
    private String statement_;
    private String reasons_;
    private String modifier_ = null;
    private String severity_ = null;
    private String state_ = null;
    private List<Double> statement_values_ = null;
    private List<Double> reason_values_ = null;

    public DxStatement(String code, String statement, String reasons) {
        // Only the code is checked; statement and reasons may be null.
        if (code == null)
            throw new IllegalArgumentException("DxStatement::constructor - null code");
        code_ = code;
        statement_ = statement;
        reasons_ = reasons;
    }

    public String getCode() { return code_; }

    public String getStatement() { return statement_; }

    public String getReasons() { return reasons_; }

    public String getModifier() { return modifier_; }

    public String getSeverity() { return severity_; }

    public String getState() { return state_; }

    public void setSeverity(String severity) { severity_ = severity; }

    public void setModifier(String modifier) { modifier_ = modifier; }

    /**
     * Each mark method overwrites the state, so the last call wins: markAdded then markDeleted
     * leaves "DELETED".
     */
    public void markAdded() { state_ = "ADDED"; }

    public void markEdited() { state_ = "EDITED"; }

    public void markDeleted() { state_ = "DELETED"; }

    /**
     * The list is kept as given, so later changes by the caller show through.
     */
    public void setStatmentValues(List<Double> values) { statement_values_ = values; }

    /**
     * Also kept by reference, like the statement values.
     */
    public void setReasonValues(List<Double> values) { reason_values_ = values; }
}
