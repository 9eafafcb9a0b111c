/*
 * Holds the settings of one key element: its algorithm name, source field, start, length, sort
 * type and a noise-removal flag. Start is kept as text. The key generator factory parses start as
 * a number, and a blank start means 1 for DbSeqNum and 0 for SubString.
 */
package com.g1.cdq.keygenerator;

/**
 * One element of a generated key: the algorithm and the source field it reads.
 */
public class KeyElementSpec {
	private String elementType;
	private String sourceField;
	private String start;
	/**
	 * For SubString, 0 or less takes every character from start to the end of the field.
	 */
	private int length;
	private String sortType;
	private boolean removeNoise;

	public String getElementType() {
		return elementType;
	}

	public void setElementType(String elementType) {
		this.elementType = elementType;
	}

	public String getSourceField() {
		return sourceField;
	}

	public void setSourceField(String sourceField) {
		this.sourceField = sourceField;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	public boolean isRemoveNoise() {
		return removeNoise;
	}

	public void setIsRemoveNoise(boolean removeNoise) {
		this.removeNoise = removeNoise;
	}
}
