package com.g1.dcg.stage.sort;

import java.util.List;

/**
 * A server service, got through StageContext.getInterface(RowSorterFactory.class).
 */
public interface RowSorterFactory {

	/** @return a sorter with the server's default cache configuration */
	RowSorter create(List<SortColumn> columns);

	/** @return a sorter with this cache configuration (rows held in memory, spill files, compressed spill) */
	RowSorter create(List<SortColumn> columns, int internalCacheSize, int externalCacheSize, boolean useCompressedStream);

}
