package com.g1.dcg.server.dataflow.stages.transformer.customfunction.impl;

/**
 * Implements any additional methods required by scripts beyond what's defined in Java String class
 */
public class ExtendedStringFunctions {
	
	/**
	 * Returns the index of substring relative to source
	 * @param source string where search has to be done
	 * @param search substring to be searched
	 * @param index starting index of search
	 * @param caseSensitive if search is case sensitive
	 * @return index of substring relative to source, else -1
	 */
	public static int findString(String source, String search, 
			int index, boolean caseSensitive)
	{
		// Lowercasing uses the default locale. Both the start index and the result are positions
		// in the lowercased text.
		if(!caseSensitive){
			source = source.toLowerCase();
			search = search.toLowerCase();
		}
		return source.indexOf(search, index);
	}
	
	/**
	 * Returns count of substring occurrences in source
	 * @param source string where search has to be done
	 * @param search substring to be searched
	 * @return count of substring occurrences is source string
	 */
	public static int count(String source, String search)
	{
		int iCount = 0;
		int pos = 0;
		
		// an empty search string would match at the end forever
		if(search.isEmpty()) {
			return 0;
		}

		pos = source.indexOf(search, pos);
		while(pos != -1) { 
			iCount++;
			// Searching resumes one character after each match, so overlaps count: count("aaa",
			// "aa") is 2.
			pos = source.indexOf(search, pos + 1);
		}

		return iCount;
	}
}
