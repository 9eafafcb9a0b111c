package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Returns the sample standard deviation of the group, computed incrementally from a running mean and sum of squared
 * differences.
 */
public class StandardDeviation extends AbstractFunction {

	/**
	 * The calculated mean value
	 */
	private double mean = 0.0d;

	/**
	 * The number of values processed. This is used both in developing the mean and in dividing the variance.
	 */
	private int count = 0;

	/**
	 * The standard deviation
	 */
	Double stddev = null;

	/**
	 * var is used to define the standard deviation
	 */
	double var;

	private BigDecimal bigdecimalMean = BigDecimal.ZERO;

	private BigDecimal bigdecimalStdDev = null;

	BigDecimal bigdecimalVar = BigDecimal.ZERO;

	/**
	 * The result is computed on the first row's postprocess and reused for the rest of the group
	 * until reset clears it.
	 */
	@Override
	public void postprocess(Map data) throws GroupStatisticsException {

		if (!checkInputFieldIsBigdecimal()) {
			if (stddev == null) {
				// If the group size is zero or one, then the standard deviation is 0.
				stddev = new Double(0.0d);
				// If we have at least two values, then we need to do something more interesting.
				if (count > 1) {
					// Calculate and store the standard deviation.
					stddev = new Double(Math.sqrt(var / (count - 1)));
				}
			}
			setOutputValue(data, stddev);
		}
		else {
			if (bigdecimalStdDev == null) {
				// If the group size is zero or one, then the standard deviation is 0.
				bigdecimalStdDev = BigDecimal.ZERO;
				// If we have at least two values, then we need to do something more interesting.
				if (count > 1) {
					// Calculate and store the standard deviation.
					bigdecimalStdDev = BigSquareRoot.bigdecimalSqrt(
							bigdecimalVar.divide(new BigDecimal(String.valueOf(count - 1)), mathContext), mathContext);
				}

			}
			setOutputValue(data, bigdecimalStdDev);

		}

		if (isComputationalCountRequired()) {
			setComputationalCountOutputValue(data, count);
		}
	}

	@Override
	public void preprocess(Map data) throws GroupStatisticsException {
		Number numberValue = getInputValue(data);

		if (numberValue instanceof Double) {
			double value = (Double) numberValue;
			// delta must use the mean from before this row, while the squared-difference term uses
			// the updated mean; swapping either breaks the accumulation. Example: 2 then 4 gives
			// mean 3 and var 2, so the result is sqrt(2 / 1), about 1.414.
			double delta = value - mean;
			// increase the number of inputs that have been entered into the aggregate function
			count = count + 1;
			// calculate the mean
			mean = mean + delta / count;
			// accumulate the sum of squared differences from the mean
			var = var + delta * (value - mean);
		}
		else {
			// Same update in BigDecimal; each division rounds to 38 digits with HALF_UP.
			BigDecimal value = (BigDecimal) numberValue;
			BigDecimal delta = value.subtract(bigdecimalMean);
			// increase the number of inputs that have been entered into the aggregate function
			count = count + 1;
			// calculate the mean
			bigdecimalMean = bigdecimalMean.add(delta.divide(new BigDecimal(String.valueOf(count)), mathContext));
			// accumulate the sum of squared differences from the mean
			bigdecimalVar = delta.multiply(value.subtract(bigdecimalMean)).add(bigdecimalVar);

		}
	}

	@Override
	public void reset() {
		this.mean = 0.0d;
		this.count = 0;
		this.stddev = null;
		this.var = 0.0;
		bigdecimalStdDev = null;
		bigdecimalVar = BigDecimal.ZERO;
		bigdecimalMean = BigDecimal.ZERO;
		maskOutput = true;
	}

}
