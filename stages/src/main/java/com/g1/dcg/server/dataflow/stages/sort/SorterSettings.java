package com.g1.dcg.server.dataflow.stages.sort;

import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.ValidationResults;
import com.g1.dcg.stage.sort.SortColumn;

import java.util.List;

/**
 * This class represents the settings objects for the {@link Sorter} stage and
 * is used to hold data and not for logic.  The parsing of the settings is
 * left to the {@link SorterSettingsBuilder}
 */
public class SorterSettings implements Settings {
	/**
	 * Stays null if initialize fails before the columns are read.
	 */
	private List<SortColumn> sortColumns = null;
	private boolean overrideDefaultSortConfiguration = false;
	/**
	 * -1 is kept whenever the settings have no sortConfiguration element, the same default the
	 * builder uses.
	 */
	private int internalCacheSize = -1;
	private int externalCacheSize = -1;
	private boolean useCompressedStream = false;
	
    /**
     * @see com.g1.dcg.stage.Settings#initialize(java.lang.String)
     */
	public ValidationResults initialize(final String settings) throws StageException {
		ValidationResults results = new ValidationResults();

		try {
			SorterSettingsBuilder builder = new SorterSettingsBuilder(settings);
			sortColumns = builder.getSortColumns();
			overrideDefaultSortConfiguration = builder.isOverrideDefaultSortConfiguration();
			// Cache sizes and compression are read only when sortConfiguration is present;
			// otherwise the -1, -1 and false defaults remain.
			if(overrideDefaultSortConfiguration) {
				internalCacheSize = builder.getInternalCacheSize();
				externalCacheSize = builder.getExternalCacheSize();
				useCompressedStream = builder.isUseCompressedStream();
			}
		} catch (Exception e) {
			// Schema, parse and enum lookup failures are reported as validation errors instead of
			// being thrown; fields assigned before the failure keep their new values.
			results.addError(e.getMessage());
		}

		return results;
	}

	/**
	 * @return Returns the overrideDefaultSortConfiguration.
	 */
	public boolean isOverrideDefaultSortConfiguration() {
		return overrideDefaultSortConfiguration;
	}

	/**
	 * @return Returns the sortColumns.
	 */
	public List<SortColumn> getSortColumns() {
		return sortColumns;
	}

	/**
	 * @return Returns the internalCacheSize.
	 */
	public int getInternalCacheSize() {
		return internalCacheSize;
	}

	/**
	 * @return Returns the externalCacheSize.
	 */
	public int getExternalCacheSize() {
		return externalCacheSize;
	}

	/**
	 * @return Returns the useCompressedStream.
	 */
	public boolean isUseCompressedStream() {
		return useCompressedStream;
	}
}
