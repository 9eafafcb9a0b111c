/*
 * Counts the records of a group and writes the count through the output converter. Both filter
 * methods are overridden, so records are counted whatever their input value.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;

import java.util.Map;

public class Count extends AbstractFunction {

		private long count = 0;
		public void postprocess(Map data)  throws GroupStatisticsException{
			
			// The long count is widened to double before it reaches the type converter.
			setOutputValue(data, (double)count);
			
		}

		public void preprocess(Map data)  throws GroupStatisticsException{
			count++;
		}
		
		/**
		 * maskOutput is not reset here because this class's filter methods never read it.
		 */
		public void reset() {
			count = 0;
		}
		
		// every record is counted, regardless of the input field value
		public void preprocessFilter(Map data)throws GroupStatisticsException {
			preprocess(data);
		}
		//postprocess the postprocess filter
		public void postprocessFilter(Map data)throws GroupStatisticsException {
			// Output is written for every group, so a group with no records after reset reports
			// zero.
			postprocess(data);
		}
}
