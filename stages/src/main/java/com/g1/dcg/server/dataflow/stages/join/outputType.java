package com.g1.dcg.server.dataflow.stages.join;

/**
 * Declaration order fixes ordinal(): matchedRecords is 0 and unMatchedRecords is 1.
 */
public enum outputType {
//All only matched records will be written to the output
    matchedRecords,
    //Fields containing incomplete keys will be written to the output
    unMatchedRecords 
}
