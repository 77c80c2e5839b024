/*
 * Holds a criteria name and an ArrayList of its diagnosis statements.
 */
package com.norrador.ecg.diagnosis;

import java.util.ArrayList;
import java.util.List;

/**
 * The diagnosis statements of one criteria set, in the order added.
 */
public class Diagnosis implements IDiagnosis {

    private String criteria_;
    private List<IDxStatement> statements_ = new ArrayList<IDxStatement>();

    public Diagnosis(String criteria) {
        criteria_ = criteria;
    }

    public void addDiagnosis(IDxStatement statement) {
        // A null statement throws, and the message names the criteria.
        if (statement == null)
            throw new IllegalArgumentException("Diagnosis::addDiagnosis - null statement for criteria " + criteria_);
        statements_.add(statement);
    }

    /**
     * Returns the list itself, so changes made through it change this diagnosis.
     */
    public List<IDxStatement> getAllDiagnosisStatements() { return statements_; }
}
