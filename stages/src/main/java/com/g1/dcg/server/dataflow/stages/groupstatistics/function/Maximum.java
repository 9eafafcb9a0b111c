/*
 * Tracks the largest numeric input of a group. There are separate double and BigDecimal states,
 * and the declared input type chooses which one postprocess writes.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;

import java.math.BigDecimal;
import java.util.Map;

public class Maximum extends AbstractFunction {

		/**
		 * Starting at negative infinity means any double value, including very negative ones,
		 * replaces the starting value.
		 */
		double max = Double.NEGATIVE_INFINITY;
		/**
		 * This stays null until the first BigDecimal arrives, so the first value is taken without
		 * a comparison.
		 */
		BigDecimal bigdecimalMax = null;
		
		public void postprocess(Map data)  throws GroupStatisticsException{
			setOutputValue(data, !checkInputFieldIsBigdecimal() ? Double.valueOf(max) : bigdecimalMax);
		}

		public void preprocess(Map data)  throws GroupStatisticsException{
			Number numberValue = getInputValue(data);
			if(numberValue instanceof Double){
				double value = (Double) numberValue;
				// Incoming double values are compared with max.
				if(value > max){
					max = value;
				}
			}else {
				BigDecimal value = (BigDecimal) numberValue;
				if(bigdecimalMax == null){
					bigdecimalMax = value;
				}else if(value.compareTo(bigdecimalMax) > 0){
					bigdecimalMax = value;
				}
			}
			
		}
		
		public void reset() {
			max = Double.NEGATIVE_INFINITY;
			bigdecimalMax = null;
			// Setting maskOutput again suppresses output for the next group until a non-null input
			// is processed.
			super.maskOutput=true;
		}
}
