/*
 * Holds one output column of the combiner settings: the column's name, the expression text that
 * computes it, and a port index, through plain getters and setters that check nothing.
 */
package com.g1.dcg.server.dataflow.stages.combiner;

/**
 * The expression that computes one output column of the combiner.
 */
public class ColumnExpression {
	private String columnName;
	private String expression;
	private int portIndex;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public int getPortIndex() {
		return portIndex;
	}

	public void setPortIndex(int portIndex) {
		this.portIndex = portIndex;
	}
}
