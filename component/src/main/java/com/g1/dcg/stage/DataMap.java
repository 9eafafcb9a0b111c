package com.g1.dcg.stage;

import java.util.Map;

/**
 * A row. Values are scalars, nested DataMaps (a child record) or Lists of DataMaps (child records).
 */
public interface DataMap extends Map<String, Object>, Cloneable {

	/** @return a deep copy of the value under key (nested DataMaps and Lists are copied), or null */
	Object getClone(String key);

	/** @return a deep copy of this row */
	Object clone();

}
