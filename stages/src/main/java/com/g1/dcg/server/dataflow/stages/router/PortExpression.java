/*
 * Holds a mutable pair of an output port id and the expression text that selects it, as read from
 * the router settings XML.
 */
package com.g1.dcg.server.dataflow.stages.router;

public class PortExpression {

	private String portId = null;
	private String expression = null;

	/**
	 * Leaves both values null; the settings builder fills them through the setters.
	 */
	public PortExpression() {
		this(null, null);
	}

	public PortExpression(
	                      String portId,
	                      String expression) {
		this.portId = portId;
		this.expression = expression;
	}

	public String getExpression() {
		return this.expression;
	}

	public String getPortId() {
		return this.portId;
	}

	public void setExpression(
	                          String expression) {
		this.expression = expression;
	}

	public void setPortId(
	                      String portId) {
		this.portId = portId;
	}

}
