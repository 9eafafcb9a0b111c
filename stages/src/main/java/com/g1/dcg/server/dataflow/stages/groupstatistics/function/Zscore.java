/*
 * Computes a z-score for each record of a group in two passes. preprocess is called once per
 * record to fold its value into a running mean and sum of squared deviations. postprocess then
 * writes (value − mean) / sample standard deviation onto each record. Double and BigDecimal inputs
 * keep separate accumulators, and BigDecimal division is rounded by mathContext. reset clears both
 * for the next group, and postprocessFilter skips records whose input field is null.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Standardization is computed using Welford's algorithm. <br>
 * This computes a running mean and variance.
 * Welford's algorithm produces very accurate results, even when incrementally computing variance of a large number of samples.
 */
@FunctionAttributes
public class Zscore extends AbstractFunction
	{
	private double mean = 0.0;
	private int count = 0;
	/**
	 * Sum of squared deviations from the running mean, not the variance itself; postprocess
	 * divides it by count − 1 to get the sample variance.
	 */
	private double var;

	private BigDecimal bigdecimalMean = BigDecimal.ZERO;
	private BigDecimal bigdecimalVar = BigDecimal.ZERO;


	@Override
	public void postprocess(Map data) throws GroupStatisticsException
		{
		double stddev = 0.0;

		BigDecimal bigdecimalStdDev = BigDecimal.ZERO;

		if (!checkInputFieldIsBigdecimal())
			{
			// With fewer than two samples stddev stays 0.0, so the z-score below stays 0.0.
			// Example: values 2, 4, 6 leave mean 4 and var 8, so stddev is sqrt(8 / 2) = 2 and
			// value 6 scores (6 − 4) / 2 = 1.0.
			if (count > 1)
				{
				stddev = (new Double(Math.sqrt(var / (count - 1))));
				}
			double value = (Double) super.getInputValue(data);
			double zscore = 0.0;
			// A zero deviation, from a single sample or all-equal values, yields 0 instead of a
			// division by zero.
			if (stddev != 0.0)
				{
				zscore = (value - mean) / stddev;
				}

			setOutputValue(data, zscore);
			}
		else
			{
			if (count > 1)
				{
				bigdecimalStdDev = BigSquareRoot.bigdecimalSqrt(bigdecimalVar.divide(new BigDecimal(
																										String.valueOf(count - 1)),
																										mathContext), mathContext);
				}
			final BigDecimal value = (BigDecimal) super.getInputValue(data);
			BigDecimal bigdecimalZscore = BigDecimal.ZERO;
			if (bigdecimalStdDev.compareTo(BigDecimal.ZERO) != 0)
				{
				bigdecimalZscore = value.subtract(bigdecimalMean).divide(bigdecimalStdDev, mathContext);
				}
			setOutputValue(data, bigdecimalZscore);
			}

		if (isComputationalCountRequired())
			{
			setComputationalCountOutputValue(data, count);
			}
		}


	@Override
	public void preprocess(final Map data) throws GroupStatisticsException
		{
		final Number numberValue = super.getInputValue(data);
		if (numberValue instanceof Double)
			{
			final double value = (Double) numberValue;
			// online update of the running mean and variance
			double delta = value - mean;
			// delta is taken from the old mean before count grows, and the variance term
			// multiplies it by the deviation from the new mean; reordering these steps gives a
			// different result.
			count++;
			mean += delta / count;
			var += delta * (value - mean);
			}
		else
			{
			final BigDecimal value = (BigDecimal) numberValue;
			// online update of the running mean and variance
			BigDecimal delta = value.subtract(bigdecimalMean);
			count++;
			bigdecimalMean = bigdecimalMean.add(delta.divide(new BigDecimal(String.valueOf(count)), mathContext));
			// Only the mean update is rounded by mathContext; the squared-deviation product is
			// added unrounded.
			bigdecimalVar = bigdecimalVar.add(delta.multiply(value.subtract(bigdecimalMean)));
			}
		}


	@Override
	public void reset()
		{
		mean = 0.0;
		count = 0;
		var = 0.0;

		bigdecimalMean = BigDecimal.ZERO;
		bigdecimalVar = BigDecimal.ZERO;

		maskOutput = true;
		}


	@Override
	public void postprocessFilter(final Map data) throws GroupStatisticsException
		{
		// Records with a null input field get no z-score or count written.
		if (!super.isInputFieldValueNull(data))
			{
			postprocess(data);
			}
		}

	}
