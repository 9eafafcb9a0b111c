package com.g1.dcg.component;

import com.g1.dcg.message.DataRow;
import com.g1.dcg.message.DataTable;

/**
 * Container for general status information from processing that yields an
 * outcome of success or failure.
 */
public class Status {

	/**
	 * Name of the status (success or failure)
	 */
	public static final String STATUS = "Status";

	/**
	 * A status code. Note that this may be null if the processor
	 * doesn't track a status code.
	 */
	public static final String STATUS_CODE = "Status.Code";

	/**
	 * A brief description of the final status
	 */
	public static final String STATUS_DESCRIPTION = "Status.Description";

	/**
	 * A description of the processor that processed the data
	 */
	public static final String PROCESSED_BY = "ProcessedBy";

	/**
	 * A confidence score indicating the overall reliability of the processing.
	 * This value is component specific.
	 */
	public static final String CONFIDENCE = "Confidence";

	/**
	 * Value stored in the status field to mark a failed outcome.
	 */
	public static final String FAILED = "F";

	public String status;

	public String statusCode;

	public String statusDescription;

	public String confidence;

	public String processedBy;

	/**
	 * Appends exactly one new row holding all five status fields.
	 */
	public void fillDataTable( DataTable table ) {
		DataRow row = table.newRow();
		fillDataRow( row );
		table.addRow( row );
	}

	/**
	 * Fields are written as they are, nulls included; statusCode in particular may be null.
	 */
	public void fillDataRow( DataRow row ) {
		row.set( STATUS, status );
		row.set( STATUS_CODE, statusCode );
		row.set( STATUS_DESCRIPTION, statusDescription );
		row.set( CONFIDENCE, confidence );
		row.set( PROCESSED_BY, processedBy );
	}

}
