/*
 * Declares the single call that turns a statement code, optional modifier and value lists into a
 * diagnostic statement.
 */
package com.norrador.xml.ecg.criteria;

import com.norrador.ecg.diagnosis.IDxStatement;

import java.util.List;

public interface IECGDxStatementFactory
{
	public IDxStatement getStatement(String code,String modifier, List<Double> stmt_values, List<Double> reas_values)throws IllegalArgumentException;
}
