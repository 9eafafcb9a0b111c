package com.g1.dcg.server.dataflow.stages.iterator;

import com.g1.dcg.platform.ChildDataflow;
import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.annotations.DataflowStage;
import com.g1.dcg.stage.sort.RowSorter;
import com.g1.dcg.stage.sort.RowSorterFactory;
import com.g1.dcg.stage.sort.SortColumn;
import com.g1.dcg.stage.sort.SortException;
import com.g1.dcg.stage.sort.TrimType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>The IteratorStage provides the ability to run all child-records of a data-record through the same child-dataflow for processing.
 * This is like an "enhanced enrichment" stage, where it not only enriches a record with data from another dataset,
 * it also allows the launching of a dataflow with the data.
 * </p>
 * 
 * <p>An example would be if your data-records included an invoice-number, invoice-date,
 * and an array of invoice-items.  The iterator stage would loop through each item in the array and launch a dataflow which could
 * perform the calculations and summary logic on the invoice item list (just like an order collector).
 * When it is done processing the array, it then places the array back on the parent record, and it zooms through the job.
 * </p>
 * 
 *
 */
@DataflowStage(name = "childrecorditerator", settingsClass = ChildRecordIteratorSettings.class)
public class ChildRecordIterator implements Stage {

    private static final String INPUT_PORT = "input_port";
    
    private static final String OUTPUT_PORT = "output_port";
    
    private static final String LIST_FIELD = "ListField";
    
    /**
     * Temporary field holding each child's position; added only when sorting and removed before
     * output.
     */
    private static final String KEY = "_CHILD_RECORD_KEY";

    /* (non-Javadoc)                        
     * @see com.g1.dcg.stage.Stage#execute(com.g1.dcg.stage.StageContext)
     */
    @Override
    public void execute(StageContext context) throws StageException {

        InputPort inputPort = context.getInputPort(INPUT_PORT);
        OutputPort outputPort = context.getOutputPort(OUTPUT_PORT);
        
        ChildRecordIteratorSettings settings = (ChildRecordIteratorSettings)
        		context.getSettings();
        
        boolean sortChildRecords = settings.isSortChildRecords();
        
        List<SortColumn> sortColumns = new ArrayList<SortColumn>();
        // Sorts on the position key alone; the column list is built once and reused for every
        // parent record.
        sortColumns.add(new SortColumn(KEY, 1, 1, TrimType.NONE));
        
        RowSorterFactory sorterFactory = (RowSorterFactory) context.getInterface(RowSorterFactory.class);
        
        try {
        	
        	ChildDataflow childDataflow = (ChildDataflow) context.getInterface(ChildDataflow.class);
        	
        	// Without a child dataflow no record can be processed, so the stage fails before
        	// reading any input.
        	if (childDataflow == null) {
        		throw new StageException("Unable reference child dataflow from Child Record Iterator stage");
        	}
        	
        	DataMap dataMap;
            // A null read marks the end of input.
            while (( dataMap = inputPort.read()) != null) {
            	
                // get the list of child records associated with the record
                Object childRecords = dataMap.get(LIST_FIELD);
                
                // if the list of records is null, then simply pass the record to the outputport
                // as-is and continue
                if (childRecords == null) {
                	outputPort.write(dataMap);
                	continue;
                }
                
                // if the field is not null, then make sure it is a list record
                if (!(childRecords instanceof List<?>)) {
                	// Not a SortException, so this escapes the catch below and stops the stage.
                	throw new IllegalArgumentException(
                			"Child record field does not contain proper type: expected a List but found " 
                					+ childRecords.getClass().getName());
                }
                
                // get the list as a list of DataMaps and add an incrementing key to each record
                @SuppressWarnings("unchecked")
				List<DataMap> childInputRecords = (List<DataMap>) childRecords;
                
                if (sortChildRecords) {
	                // Keys run 0..n-1 in input order and are written onto the child records
	                // themselves.
	                int i=0;
	                for (DataMap childDataMap : childInputRecords) {
	                	childDataMap.put(KEY, i++);
	                }
                	
                }
                
                // run the child-dataflow with the input records
                List<DataMap> childOutputRecords = childDataflow.execute(childInputRecords); 
                 
                // if the sort is turned on,
                // then sort the records based on the Key (which is the original order of the inputs)
                if (sortChildRecords) {
                
	                // add the records to a sorter and sort them using the sort column
	                RowSorter sorter = sorterFactory.create(sortColumns);
	                for (DataMap childDataMap : childOutputRecords) {
	                    sorter.add(childDataMap);
	                }      
	                
	                // Restores the original child order whatever order the child dataflow returned
	                // them in.
	                sorter.sort();
	                childOutputRecords = new ArrayList<DataMap>();
	                Iterator<?> rowIterator = sorter.getRowIterator();
	                while (rowIterator.hasNext()){
	                	DataMap rowData = (DataMap) rowIterator.next(); 
	                	childOutputRecords.add(rowData);
	                    // The key is stripped so it never appears on the output records.
	                    rowData.remove(KEY);
	                } 
                }
                
                // place the updated list of child records back on the parent record
                dataMap.put(LIST_FIELD, childOutputRecords);
                
                // write the parent record, with its updated list to the output port
                outputPort.write(dataMap);
            }

        } catch (SortException e) {
            // Sort failures surface as a StageException.
            throw new StageException(e);
        }


    }

}
