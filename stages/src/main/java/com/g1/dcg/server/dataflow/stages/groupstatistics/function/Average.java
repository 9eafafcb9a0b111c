/*
 * Computes a running arithmetic mean of a numeric field over the records of a group. Inputs that
 * are not BigDecimal use the double state, and BigDecimal inputs use the BigDecimal state.
 * preprocess folds in one value per record, postprocess writes the mean and, if requested, the
 * count, and reset clears the state between groups.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;

import java.math.BigDecimal;
import java.util.Map;

public class Average extends AbstractFunction {

		private double mean = 0;
		private int count = 0;
		private BigDecimal bigdecimalMean = BigDecimal.ZERO;
		private BigDecimal bigdecimalCount = BigDecimal.ZERO;
		
		public void postprocess(Map data) throws GroupStatisticsException {
			setOutputValue(data, !checkInputFieldIsBigdecimal() ? Double.valueOf(mean) : bigdecimalMean);
			
			if(isComputationalCountRequired()){
				setComputationalCountOutputValue(data, !checkInputFieldIsBigdecimal() ? Integer.valueOf(count) : bigdecimalCount);
			}
		}

		public void preprocess(Map data) throws GroupStatisticsException {
			Number numberValue = getInputValue(data);
			
			// The mean is updated step by step instead of keeping a sum: for 2, 4, 9 it goes 2,
			// then 2 + (4-2)/2 = 3, then 3 + (9-3)/3 = 5.
			if(numberValue instanceof Double){
					double value = (Double) numberValue;
					double delta = value - mean;
					count++; 
					mean += delta/count;
			}else{
				BigDecimal value  = (BigDecimal) numberValue;
				BigDecimal delta = value.subtract(bigdecimalMean);
				
				bigdecimalCount = bigdecimalCount.add(BigDecimal.ONE);
				// The division uses the inherited 38-digit HALF_UP context, so a non-terminating
				// quotient such as 1/3 is rounded instead of throwing ArithmeticException.
				bigdecimalMean = bigdecimalMean.add(delta.divide(bigdecimalCount, mathContext));
			}
			
			
		}
		
		public void reset() {
			mean = 0.0;
			count = 0;
			bigdecimalMean = BigDecimal.ZERO;
			bigdecimalCount = BigDecimal.ZERO;
			// Setting maskOutput again makes postprocessFilter skip output for the next group
			// until preprocessFilter sees a non-null input.
			super.maskOutput=true;
		}
}
