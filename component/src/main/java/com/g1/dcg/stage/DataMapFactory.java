package com.g1.dcg.stage;

import java.util.Map;

/**
 * A server service, got through StageContext.getInterface(DataMapFactory.class).
 */
public interface DataMapFactory {

	/** @return a new empty row */
	DataMap create();

	/** @return a new row holding the entries of values */
	DataMap create(Map<String, Object> values);

}
