/*
 * Turns router settings XML into a default port id and an ordered array of port expressions.
 * Problems are collected as validation errors rather than thrown.
 */
package com.g1.dcg.server.dataflow.stages.router;

import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.ValidationResults;

import java.util.ArrayList;
import java.util.List;

public class RouterSettings implements Settings {

    /**
     * This is the expression text that marks an entry as the default port. It is matched exactly
     * and case-sensitively.
     */
    static final String DEFAULT = "default";

    private String defaultPortId;
    private PortExpression[] expressions;

    public ValidationResults initialize(String settings) throws StageException {
	ValidationResults results = new ValidationResults();

	try {
	    RouterSettingsBuilder builder = new RouterSettingsBuilder(settings);
	    List<PortExpression> expressionList = new ArrayList<PortExpression>();
	    PortExpression[] localExpressions = builder.getPortExpressions();

	    // For example, entries (A, default), (B, row.x > 1) and (C, empty) give default port A,
	    // expressions [B] and one error. A second default entry would add another error and keep
	    // A.
	    for (int x = 0; x < localExpressions.length; x++) {
		if (DEFAULT.equals(localExpressions[x].getExpression())) {
		    if (defaultPortId == null) {
			defaultPortId = localExpressions[x].getPortId();
		    } else {
			results.addError("Multiple default ports defined for router.  Can only designate one port as the default.");
		    }
		} else {
		    if ((localExpressions[x].getExpression() == null) || (localExpressions[x].getExpression().length() == 0)) {
			results.addError("No expression defined for port");
		    } else {
			expressionList.add(localExpressions[x]);
		    }
		}
	    }
	    // The array is built even when errors were added. If the builder throws, expressions stays
	    // null, which Router treats as having no evaluators.
	    expressions = expressionList.toArray(new PortExpression[expressionList.size()]);

	} catch (Exception e) {
	    results.addError(e.getMessage());
	}
	return results;
    }

    PortExpression[] getExpressions() {
	return this.expressions;
    }

    String getDefaultPortId() {
	return defaultPortId;
    }
}
