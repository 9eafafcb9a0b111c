/*
 * Runs a math script over every record of a dataflow. execute requires exactly one input and one
 * output port, builds one MathEvaluator from the stage settings and the context's script and
 * type-converter services, then streams records through it. A record whose evaluation fails is
 * still written, with status fields set instead of results.
 */
package com.g1.dcg.server.dataflow.stages.math;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.annotations.DataflowStage;
import com.g1.dcg.stage.script.ScriptFactory;
import com.g1.dcg.stage.type.TypeConverterFactory;

@DataflowStage(name = "math", settingsClass = MathSettings.class)
public class Math implements Stage {
    //
    // Instance Data
    //

    private MathEvaluatorFactory mathEvaluatorFactory;


    //
    // Methods
    //

    public void setMathEvaluatorFactory(MathEvaluatorFactory mathEvaluatorFactory) {
        this.mathEvaluatorFactory = mathEvaluatorFactory;
    }


    //
    // Stage Methods
    //

    public void execute(StageContext ctx) throws StageException {
        int numInputPorts = ctx.getNumberInputPorts();
        if (numInputPorts != 1) {
            throw new StageException("Invalid number of input ports [" + numInputPorts + "] on math.");
        }
        int numOutputPorts = ctx.getNumberOutputPorts();
        if (numOutputPorts != 1) {
            throw new StageException("Invalid number of output ports [" + numOutputPorts + "] on math.");
        }

        MathSettings mathSettings = (MathSettings) ctx.getSettings();

        InputPort inputPort = ctx.getInputPort(0);
        OutputPort outputPort = ctx.getOutputPort(0);

        ScriptFactory scriptFactory = (ScriptFactory) ctx.getInterface(ScriptFactory.class);

        TypeConverterFactory typeConverterFactory = (TypeConverterFactory) ctx.getInterface(TypeConverterFactory.class);

        // The evaluator is built once and reused for every record, so a failure here stops the
        // stage before any record is read.
        MathEvaluator evaluator;
        try {
            evaluator = mathEvaluatorFactory.create(scriptFactory, typeConverterFactory, mathSettings);
        } catch (MathException e) {
            throw new StageException(e);
        }

        DataMap data;
        // A null from read ends the loop.
        while ((data = inputPort.read()) != null) {
            try {
                evaluator.runScript(data);
            } catch (MathException e) {
                // A per-record error does not stop the stage: the record keeps any output fields
                // already written before the failure, gains the three status fields and still goes
                // to the output port.
                data.put("Status", "F");
                data.put("Status.Code", "UnableToEvaluate");
                data.put("Status.Description", e.getMessage());
            }
            outputPort.write(data);
        }
    }
}
