package com.g1.dcg.server.dataflow.stages.combiner;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the current row of each input port, keyed by the port's position in the constructor's id
 * array rather than by its id.
 */
public class CombinerRows {
	private static final Log log = LogFactory.getLog(CombinerRows.class);
	private Map rowMap = new HashMap(); // Map of rows(data) from input ports
	private Map portIndexMap = new HashMap(); // Map of ports(by index) that data works with
    private DataMapFactory dataFactory;

    /**
     * Constructor
     * 
     * @param portIds to intialize this class
     * @param dataFactory used to create empty rows
     */
	public CombinerRows(String[] portIds, DataMapFactory dataFactory) {
		assert portIds != null;
		
		// Intialize portIndexMap for later use on addRow()
		for (int x = 0; x < portIds.length; ++x) {
			// A repeated id keeps only its last position, so getNumRows counts distinct ids, not
			// array entries.
			portIndexMap.put(portIds[x], new Integer(x));
		}//for

        this.dataFactory = dataFactory;
	} // Constructor
	
	/**
	 * Adds a row from an input port
	 * 
	 * @param portId of input port
	 * @param data of input data
	 */
    void addRow( String portId, DataMap data ) {
        if( portIndexMap.containsKey( portId ) ) {
            Integer index = (Integer) portIndexMap.get( portId );
            //make sure we always put something for the port, even if it's null
            //we do this so the binding values line up with the port indices properly
            putAt( index, data == null ? this.dataFactory.create() : data );
        }
        else {
             log.warn( "Adding row from unmapped Combiner port" );
        }//else
    }//addRow

    /**
     * Resets/clears current rowMap
     */
	public void clear() {
	    rowMap = new HashMap();
	}//clear

	/**
	 * Gets the number of rows(per port)
	 * 
	 * @return the number of mapped ports
	 */
    public int getNumRows() {
        // Counts mapped ports, not stored rows; ports with no row since the last clear leave null
        // slots in getRows.
        return portIndexMap.size();
    }

    /**
     * Retrieves the row data from the ports and put them in a DataMap
     * 
     * @return an array of/referring to rows from incoming data
     */
	public DataMap[] getRows() {
		// One slot per mapped port, indexed by port index
		DataMap dataRows[] = new DataMap[getNumRows()];
		Set keys = rowMap.keySet();
		Iterator itr = keys.iterator();
		Integer index = null;
		
	    // Iterate through each row of input port
	    // and collect each row to put back into the
	    // numbered index(data).
		while(itr.hasNext()) {
			index = (Integer)itr.next();
			// Keys come from putAt; an index below zero or at least getNumRows throws
			// ArrayIndexOutOfBoundsException here.
			dataRows[index.intValue()] = (DataMap) rowMap.get(index);
		}
		
		return dataRows;
	} // getRows

	/**
	 * Retrieves the row at a specified index
	 * 
	 * @param index of specified row 
	 * @return Map from specified row
	 */
	public Object getAt(int index) {
		return rowMap.get(new Integer(index));
	}//getAt

	/**
	 * Sets the row at a given index
	 * 
	 * @param index of given row
	 * @param value row to store
	 * @return previous value at that index
	 */
	public Object putAt(int index, Object value) {
        // Boxed so keys compare by value with the lookups in addRow and getAt.
        return putAt( new Integer( index ), value );
    }//putAt


    private Object putAt( Integer index, Object value ) {
        return rowMap.put( index, value );
    }

}// CombinerRows
