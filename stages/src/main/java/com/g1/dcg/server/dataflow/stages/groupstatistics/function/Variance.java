package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Returns the sample variance of the group, computed incrementally from a running mean and sum of squared
 * differences.
 */

public class Variance extends AbstractFunction {

	/**
	 * The calculated mean value
	 */
	private double mean = 0.0d;

	/**
	 * The number of values processed. This is used both in developing the mean and in dividing the variance.
	 */
	private int count = 0;

	/**
	 * The variance
	 */
	Double variance = null;

	/**
	 * var is used to define the variance
	 */
	double var = 0.0d;

	BigDecimal bigdecimalVariance = null;

	BigDecimal bigdecimalVar = BigDecimal.ZERO;

	private BigDecimal bigdecimalMean = BigDecimal.ZERO;

	@Override
	public void postprocess(Map data) throws GroupStatisticsException {
		// Double and BigDecimal accumulators are kept apart; the input field type decides which
		// one is reported.
		if (!checkInputFieldIsBigdecimal()) {
			// The result is cached until reset, so later postprocess calls reuse it instead of
			// recomputing.
			if (variance == null) {
				// If the group size is zero or one, then the variance is 0.
				variance = new Double(0.0d);
				// If we have at least two values, then we need to do something more interesting.
				if (count > 1) {
					// Calculate and store the variance.
					variance = new Double(var / (count - 1));
				}
			}
		}
		else {
			// The BigDecimal division uses mathContext because an exact quotient may not
			// terminate.
			if (bigdecimalVariance == null) {
				// If the group size is zero or one, then the variance is 0.
				bigdecimalVariance = BigDecimal.ZERO;
				// If we have at least two values, then we need to do something more interesting.
				if (count > 1) {
					// Calculate and store the variance.
					bigdecimalVariance = bigdecimalVar.divide(new BigDecimal(String.valueOf(count - 1)), mathContext);
				}
			}
		}
		// The field type is checked again here, not the type of the values that were seen.
		setOutputValue(data, !(checkInputFieldIsBigdecimal()) ? variance : bigdecimalVariance);
		if (isComputationalCountRequired()) {
			setComputationalCountOutputValue(data, this.count);
		}
	}

	@Override
	public void preprocess(Map data) throws GroupStatisticsException {
		Number numberValue = getInputValue(data);
		if (numberValue instanceof Double) {
			double value = (Double) numberValue;
			// Running update: for inputs 2 then 4, mean goes 2 then 3 and var goes 0 then 2, so
			// the variance is 2 / (2 - 1) = 2.
			double delta = value - mean;
			// increase the number of inputs that have been entered into the aggregate function
			count = count + 1;
			// calculate the mean
			mean = mean + delta / count;
			// accumulate the sum of squared differences from the mean
			var = var + delta * (value - mean);
		}
		else {
			BigDecimal value = (BigDecimal) numberValue;
			// Same update in BigDecimal. Only the mean is rounded through mathContext; the product
			// is exact.
			BigDecimal delta = value.subtract(bigdecimalMean);
			// increase the number of inputs that have been entered into the aggregate function
			count = count + 1;
			// calculate the mean
			bigdecimalMean = bigdecimalMean.add(delta.divide(new BigDecimal(String.valueOf(count)), mathContext));
			// accumulate the sum of squared differences from the mean
			bigdecimalVar = bigdecimalVar.add(delta.multiply(value.subtract(bigdecimalMean)));
		}
	}

	@Override
	public void reset() {
		// Clearing the cached results is required, or the next group would report this group's
		// variance.
		this.mean = 0.0d;
		this.count = 0;
		this.variance = null;
		this.var = 0.0;
		bigdecimalVariance = null;
		bigdecimalMean = BigDecimal.ZERO;
		bigdecimalVar = BigDecimal.ZERO;
		maskOutput = true;
	}

}
