/*
 * Holds the sort-child-records flag for the child record iterator stage, filled from settings XML
 * by initialize.
 */
package com.g1.dcg.server.dataflow.stages.iterator;

import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.ValidationResults;

/**
 * Data object for Iterator settings and configurations.
 * 
 *
 */
public class ChildRecordIteratorSettings implements Settings
	{

	public ChildRecordIteratorSettings()
		{
		
		}

	private boolean sortChildRecords;

	@Override
	public ValidationResults initialize(final String settings) throws StageException
		{
		final ValidationResults results = new ValidationResults();
		// Any failure while validating or parsing the XML becomes an error in the returned results
		// instead of being thrown; sortChildRecords then keeps its prior value, which is false for
		// a new instance.
		try 
			{
			ChildRecordIteratorSettingsBuilder builder = new ChildRecordIteratorSettingsBuilder(settings);
            sortChildRecords = builder.isSortChildRecords();
            }
			catch (Exception e) 
				{
                results.addError(e.getMessage());
                
            	}
		
		return results;
		}

	public boolean isSortChildRecords()
		{
		return sortChildRecords;
		}

	public void setSortChildRecords(boolean sortChildRecords)
		{
		this.sortChildRecords = sortChildRecords;
		}

	}
