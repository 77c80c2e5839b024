package com.norrador.ecg.diagnosis;

import java.util.List;

/**
 * The diagnosis statements of one criteria set.
 */
public interface IDiagnosis {

    public List<IDxStatement> getAllDiagnosisStatements();
}
