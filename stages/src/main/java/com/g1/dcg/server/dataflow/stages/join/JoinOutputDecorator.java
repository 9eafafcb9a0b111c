/*
 * Base for JoinOutput wrappers that delegate to an inner writer and reuse its output port.
 */
package com.g1.dcg.server.dataflow.stages.join;

public abstract class JoinOutputDecorator extends JoinOutput {

	protected JoinOutput joinOutPut;

	public JoinOutputDecorator(JoinOutput joinOutPut)
	{
		super(joinOutPut.output);
		this.joinOutPut = joinOutPut;
	}

}
