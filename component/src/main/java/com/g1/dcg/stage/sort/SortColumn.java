package com.g1.dcg.stage.sort;

/**
 * A column to sort by.
 * Order: 1 ascending, any other value descending.
 * Type codes: 0 string, 1 integer, 2 long, 3 float, 4 double, 6 date, 7 datetime, 8 time, 9 bigdecimal.
 * Defaults: ascending string, no trim, nulls first.
 */
public class SortColumn {

	private String name;
	/**
	 * 1 sorts ascending; any other value, such as 0 or -1, sorts descending.
	 */
	private int order = 1;
	/**
	 * Defaults to 0, the string type.
	 */
	private int type;
	private TrimType trim = TrimType.NONE;
	private NullPrecedenceType nullPrecedence = NullPrecedenceType.FIRST;

	/**
	 * All defaults apply: ascending string, no trim, nulls first; the name stays null until set.
	 */
	public SortColumn() {
	}

	/**
	 * Leaves null precedence at FIRST; call setNullPrecedence for nulls last.
	 */
	public SortColumn(String name, int order, int type, TrimType trim) {
		this.name = name;
		this.order = order;
		this.type = type;
		this.trim = trim;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public TrimType getTrim() {
		return trim;
	}

	public void setTrim(TrimType trim) {
		this.trim = trim;
	}

	public NullPrecedenceType getNullPrecedence() {
		return nullPrecedence;
	}

	public void setNullPrecedence(NullPrecedenceType nullPrecedence) {
		this.nullPrecedence = nullPrecedence;
	}

}
