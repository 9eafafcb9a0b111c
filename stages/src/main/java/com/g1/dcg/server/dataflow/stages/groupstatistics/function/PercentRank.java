package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Computes the relative rank of each value within its sorted group as (rank - 1) / (count - 1), where count excludes
 * NULL values. Equal values share the same rank.
 */
@FunctionAttributes
public class PercentRank extends AbstractFunction implements SortedFunction {

	/**
	 * Rank of the current value, starting at 1; repeat_index counts the extra rows equal to the
	 * previous value.
	 */
	private int index = 1;

	private int repeat_index = 0;

	private long count = 0L;

	private Double lastValue = null;

	private BigDecimal bigdecimalLastValue = null;

	@Override
	public void postprocess(Map data) throws GroupStatisticsException {
		if (isComputationalCountRequired()) {
			setComputationalCountOutputValue(data, this.count);
		}
	}

	@Override
	public void preprocess(Map data) throws GroupStatisticsException {
		Number numberValue = getInputValue(data);
		if (numberValue instanceof Double) {
			// check the last value
			if (lastValue != null) {
				if (lastValue.doubleValue() != getInputValue(data).doubleValue()) {
					// Ties leave gaps: for 10, 10, 20 the ranks are 1, 1, 3, and with count 3 the
					// outputs are 0, 0 and 1.
					index++;
					index += repeat_index;
					repeat_index = 0;
				}
				else {
					repeat_index++;
				}
			}
			lastValue = (Double) getInputValue(data);
			double value = 1.0;
			// With a count of one or less the result is 1.
			if (count > 1L) {
				value = ((double) (index - 1)) / ((double) count - 1L);
			}
			setOutputValue(data, value);
		}
		else {
			// check the last value
			if (bigdecimalLastValue != null) {
				if (bigdecimalLastValue.compareTo((BigDecimal) getInputValue(data)) != 0) {
					index++;
					index += repeat_index;
					repeat_index = 0;
				}
				else {
					repeat_index++;
				}
			}
			bigdecimalLastValue = (BigDecimal) getInputValue(data);
			BigDecimal value = BigDecimal.ONE;
			if (count > 1L) {
				value = new BigDecimal(String.valueOf(index - 1))
						.divide(new BigDecimal(String.valueOf(count - 1)), mathContext);
			}
			setOutputValue(data, value);
		}
	}

	@Override
	public void reset() {
		this.index = 1;
		this.count = 0L;
		this.repeat_index = 0;
		this.lastValue = null;
		this.bigdecimalLastValue = null;
		maskOutput = true;
	}

	@Override
	public void setCount(long count) {
		this.count = count;
	}

	/**
	 * Each null input removes its row from count, so setCount must run before the group's rows are
	 * filtered.
	 */
	@Override
	protected boolean isInputFieldValueNull(Map data) {
		boolean isInputFieldValueNull = super.isInputFieldValueNull(data);
		if (isInputFieldValueNull) {
			count--;
		}
		return isInputFieldValueNull;
	}
	
	/**
	 * Overriding abstract's method as we have to add special handling to handle 'null' case of input field
	 */
	@Override
	public void postprocessFilter(Map data) throws GroupStatisticsException{
		// Calls the base check so count is not decremented a second time for the same row.
		if(!super.isInputFieldValueNull(data)){
			postprocess(data);
		}
	}
}
