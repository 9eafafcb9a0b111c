/*
 * Pairs an output port id with a compiled script and decides whether a record belongs on that
 * port.
 */
package com.g1.dcg.server.dataflow.stages.router;

import com.g1.dcg.stage.script.Script;
import com.g1.dcg.stage.script.ScriptException;

import java.util.Map;

public class PortEvaluator {
    private String portId = null;
    private Script script = null;

    public PortEvaluator(String portId, Script script) {
        this.portId = portId;
        this.script = script;
    }

    public String getPortId() {
        return this.portId;
    }

    public boolean isMatch(Map bindings) throws ScriptException {
        // Only a Boolean true result matches; null, the string true or any other value does not.
        return Boolean.TRUE.equals(this.runScript(bindings));
    }

    public Object runScript(Map bindings) throws ScriptException {
        // Bindings are set before each run, so one script object is reused for every record.
        script.bind(bindings);

        return script.run();
    }

}
