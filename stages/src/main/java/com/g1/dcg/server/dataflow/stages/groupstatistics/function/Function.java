package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;

import java.util.Map;

/**
 * <p>
 * The functions that are available for use in the <code>GroupStatisticsStage</code>
 * must implement this interface.
 * </p>
 * 
 * */


public interface Function {
	
	/**
	 * The Function implementation should implement the necessary operation
	 * for the preprocess
	 * 
	 * @param data
	 * @throws GroupStatisticsException
	 */
	public void preprocess(Map data) throws GroupStatisticsException;
	
	/**
	 * The Function implementation should implement the necessary operation
	 * for the postprocess
	 * 
	 * Output will belong to groups as in input.
	 * 
	 * @param data
	 * @throws GroupStatisticsException
	 */
	public void postprocess(Map data) throws GroupStatisticsException ;
	
    /**
     * The Function implementation should implement the necessary operation
     * for the preprocess
     * 
     * @param data
     * @throws GroupStatisticsException
     */
    public void preprocessFilter(Map data) throws GroupStatisticsException;
    
    /**
     * The Function implementation should implement the necessary operation
     * for the postprocess
     * 
     * Output will belong to groups as in input.
     * 
     * @param data
     * @throws GroupStatisticsException
     */
    public void postprocessFilter(Map data) throws GroupStatisticsException ;	
	
	/**
	 * allows to reset the states of the function statics to equal those in the function
	 * initial state before any processing occurred.
	 */
	public void reset();
	
}
