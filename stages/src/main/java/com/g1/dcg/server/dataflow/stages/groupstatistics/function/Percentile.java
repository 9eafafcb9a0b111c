package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;

import java.math.BigDecimal;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Linear-interpolated percentile over a sorted group: the position I = p(count - 1) + 1 is split
 * into integer k and fraction d, and the result is v_k + d(v_k+1 - v_k). Null inputs are removed
 * from count.
 */
public class Percentile extends AbstractFunction implements SortedFunction {

	// To keep track of the current index.
	private int index = 1;

	// Total Count of the Records in a Group.
	private long count = 0L;

	// Value of D.
	private Double d_value = null;

	// Temp for Index
	private int k_index;

	// Final value at n percentile
	private double result;

	// Previous value in sorted order
	private double k_value;

	// Function options
	private Map<String, String> options = null;

	private BigDecimal d_bigdecimalvalue = null;

	private BigDecimal bigdecimalResult;

	private BigDecimal k_bigdecimalValue;

	/**
	 * Every row of the group gets the same result, picked by the input field's type.
	 */
	@Override
	public void postprocess(Map data) throws GroupStatisticsException {
		setOutputValue(data, !checkInputFieldIsBigdecimal() ? result : bigdecimalResult);
		if (isComputationalCountRequired()) {
			setComputationalCountOutputValue(data, this.count);
		}
	}

	@Override
	public void preprocess(Map data) throws GroupStatisticsException {
		Number numberValue = getInputValue(data);
		// Handling for Double values.
		if (numberValue instanceof Double) {
			/*
			 * Intiate this only at the start of the every new group. This code will only execute once for all the records
			 * in a particular group. All other times d_value will be not null. That holds the values of suppose n =25
			 * SUch that I = 0.25(100-1)+1 = 25.75 Here I = k +d where k= 25 d= 0.75;
			 */
			if (d_value == null) {
				// Percent 25 with count 100 gives I = 0.25 * 99 + 1 = 25.75, so k = 25 and d =
				// 0.75.
				double p = new Double(options.get("percent")) / 100;
				double I = p * (double) (count - 1L) + 1;
				// plain digits with at least one fractional digit, as for BigDecimal values below
				BigDecimal plainI = BigDecimal.valueOf(I);
				// Plain form avoids exponent notation, e.g. 1.0E7 becomes 10000000.0, and the
				// forced fractional digit makes the second token always present.
				String str = plainI.setScale(Math.max(1, plainI.scale())).toPlainString();
				StringTokenizer tokenizer = new StringTokenizer(str, String.valueOf('.'));
				k_index = new Integer(tokenizer.nextToken()).intValue();
				str = tokenizer.nextToken();
				d_value = new Double("0." + str).doubleValue();
				// k must fall within 1..count, otherwise the group fails.
				if (k_index < 1 || k_index > count) {
					throw new GroupStatisticsException("Error calculating percentile value.");
				}
			}
			// Ignore processing for the records prior to the Kth value.
			if (k_index + 1 < index) {
				return;
			}

			// Assignment of final to result on the basis of given condition.
			// Its actually done in a slighly different way. Since we have
			// already calcualted Kth element in the previous iteration. So we
			// can calculate it required value in the preprocess of the every
			// record starting from the Kth+1 value. I mean on encountering Kth +1th value
			if (count == 1L) {
				// A group of one has that single value as its percentile.
				result = (Double) getInputValue(data);
			}
			else if ((k_index == count)) {
				// When k equals count every row overwrites result, and the last one, row count,
				// leaves the highest sorted value.
				result = (Double) getInputValue(data);
			}
			// For K+1th value
			else if (k_index + 1 == index) {
				// k_value still holds row k, so this interpolates between rows k and k+1.
				result = k_value + d_value * ((Double) getInputValue(data) - k_value);
			}
			// For remaining values from K+1to Last value. This handling is not
			// sufficient when there are total K+1 values. THis will not compute
			// in that case. There we need to do it the finalize handling.
			else if (index == count) {
				result = k_value + d_value * ((Double) getInputValue(data) - k_value);
			}
			index++;
			k_value = (Double) getInputValue(data);
		}
		// Handling for BigDecimal values.
		else {
			/*
			 * Intiate this only at the start of the every new group. This code will only execute once for all the records
			 * in a particular group. All other times d_value will be not null. That holds the values of suppose n =25
			 * SUch that I = 0.25(100-1)+1 = 25.75 Here I = k +d where k= 25 d= 0.75;
			 */
			if (d_bigdecimalvalue == null) {
				BigDecimal p = new BigDecimal(options.get("percent")).divide(new BigDecimal("100"), mathContext);
				BigDecimal I = p.multiply(new BigDecimal(String.valueOf(count - 1L))).add(BigDecimal.ONE);
				// keep at least one fractional digit without rounding away the fraction
				String str = I.setScale(Math.max(1, I.scale())).toPlainString();
				StringTokenizer tokenizer = new StringTokenizer(str, String.valueOf('.'));
				k_index = new Integer(tokenizer.nextToken()).intValue();
				str = tokenizer.nextToken();
				// d keeps every fractional digit of I, e.g. 25.75 gives 0.75.
				d_bigdecimalvalue = new BigDecimal("0." + str);
				if (k_index < 1 || k_index > count) {
					throw new GroupStatisticsException("Error calculating percentile value.");
				}
			}
			// Ignore processing for the records prior to the Kth value.
			if (k_index + 1 < index) {
				return;
			}

			// Assignment of final to result on the basis of given condition.
			// Its actually done in a slighly different way. Since we have
			// already calcualted Kth element in the previous iteration. So we
			// can calculate it required value in the preprocess of the every
			// record starting from the Kth+1 value. I mean on encountering Kth +1th value
			if (count == 1L) {
				bigdecimalResult = (BigDecimal) getInputValue(data);
			}
			else if ((k_index == count)) {
				bigdecimalResult = (BigDecimal) getInputValue(data);
			}
			// For K+1th value
			else if (k_index + 1 == index) {
				bigdecimalResult = k_bigdecimalValue.add(d_bigdecimalvalue.multiply(((BigDecimal) getInputValue(data))
						.subtract(k_bigdecimalValue)));
			}
			// For remaining values from K+1to Last value. This handling is not
			// sufficient when there are total K+1 values. THis will not compute
			// in that case. There we need to do it the finalize handling.
			else if (index == count) {
				bigdecimalResult = k_bigdecimalValue.add(d_bigdecimalvalue.multiply(((BigDecimal) getInputValue(data))
						.subtract(k_bigdecimalValue)));
			}
			index++;
			k_bigdecimalValue = (BigDecimal) getInputValue(data);
		}
	}

	@Override
	public void reset() {
		this.index = 1;
		this.count = 0L;
		this.d_value = null;
		this.d_bigdecimalvalue = null;
		maskOutput = true;
	}

	/**
	 * Must hold a percent entry before the first row of a group; it is read while the d value is
	 * still null.
	 */
	public void setOption(Map<String, String> options) {
		this.options = options;
	}

	@Override
	public void setCount(long count) {
		this.count = count;
	}

	@Override
	protected boolean isInputFieldValueNull(Map data) {
		boolean isInputFieldValueNull = super.isInputFieldValueNull(data);
		if (isInputFieldValueNull) {
			count--;
		}
		return isInputFieldValueNull;
	}

}
