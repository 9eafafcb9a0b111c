/*
 * Adds up a group's numeric values, in a double for Double inputs and in a BigDecimal otherwise.
 * postprocess writes whichever sum matches the input field type, plus the count when it is
 * requested.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;

import java.math.BigDecimal;
import java.util.Map;

public class Sum extends AbstractFunction {

	private double sum = 0;

	private BigDecimal bigdecimalSum = BigDecimal.ZERO;

	private int count = 0;

	@Override
	public void postprocess(Map data) throws GroupStatisticsException {
		setOutputValue(data, !checkInputFieldIsBigdecimal() ? this.sum : this.bigdecimalSum);
		if (isComputationalCountRequired()) {
			setComputationalCountOutputValue(data, this.count);
		}
	}

	@Override
	public void preprocess(Map data) throws GroupStatisticsException {
		Number numberValue = getInputValue(data);
		if (numberValue instanceof Double) {
			double value = (Double) getInputValue(data);
			sum = sum + value;
		}
		else {
			BigDecimal value = (BigDecimal) getInputValue(data);
			bigdecimalSum = bigdecimalSum.add(value);
		}
		// This is counted in both branches, so three values give a count of three whatever their
		// type.
		count++;

	}

	@Override
	public void reset() {
		this.sum = 0;
		this.count = 0;
		bigdecimalSum = BigDecimal.ZERO;
		maskOutput = true;
	}

}
