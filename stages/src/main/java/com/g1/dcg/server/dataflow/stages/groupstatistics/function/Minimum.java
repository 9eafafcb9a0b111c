/*
 * Tracks the smallest numeric input of a group. There are separate double and BigDecimal states,
 * and the declared input type chooses which one postprocess writes.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;

import java.math.BigDecimal;
import java.util.Map;

public class Minimum extends AbstractFunction {

		/**
		 * The starting value is the largest finite double, so any smaller finite double replaces
		 * it.
		 */
		double min = Double.MAX_VALUE;
		/**
		 * This stays null until the first BigDecimal arrives, so the first value is taken without
		 * a comparison.
		 */
		BigDecimal bigdecimalMin = null;
		
		public void postprocess(Map data)  throws GroupStatisticsException{
			setOutputValue(data, !checkInputFieldIsBigdecimal() ? Double.valueOf(min) : bigdecimalMin);
		}

		public void preprocess(Map data)  throws GroupStatisticsException{
			Number numberValue  = getInputValue(data);
			if(numberValue instanceof Double){
				double value = (Double) numberValue;
				if(value < min){
					min = value;
				}
			}else{
				BigDecimal value = (BigDecimal) numberValue;
				if(bigdecimalMin == null){
					bigdecimalMin = value;
				}else if(value.compareTo(bigdecimalMin) < 0){
					// compareTo ignores scale, so 1.0 and 1.00 count as equal and the one seen
					// first is kept.
					bigdecimalMin = value;
				}
			}
			
		}
		
		public void reset() {
			min = Double.MAX_VALUE;
			bigdecimalMin = null;
			// Setting maskOutput again suppresses output for the next group until a non-null input
			// is processed.
			super.maskOutput=true;
		}
}
