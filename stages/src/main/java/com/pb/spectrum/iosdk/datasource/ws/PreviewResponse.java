/*
 * Collects previewed records in order; after setRecords, addRecord appends to the list that was
 * passed in.
 */
package com.pb.spectrum.iosdk.datasource.ws;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of a file preview.
 */
public class PreviewResponse {
	private List<PreviewRecord> records = new ArrayList<PreviewRecord>();

	public void addRecord(PreviewRecord record) {
		records.add(record);
	}

	public List<PreviewRecord> getRecords() {
		return records;
	}

	public void setRecords(List<PreviewRecord> records) {
		this.records = records;
	}
}
