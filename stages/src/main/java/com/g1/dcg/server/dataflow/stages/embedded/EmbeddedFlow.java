package com.g1.dcg.server.dataflow.stages.embedded;

import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.annotations.DataflowStage;

/**
 * Placeholder stage for embedded flows. It is not shown in the palette and
 * cannot be executed.
 */
@DataflowStage(
    name = "embeddedflow",
    isPalette = false,
    isService = false,
    isPassthrough = false,
    remotable = false)
public class EmbeddedFlow implements Stage {

  /** @see Stage#execute(StageContext) */
  public void execute(StageContext context) throws StageException {
    // Embedded flows are never run as a stage on their own, so any call to execute fails with an
    // unchecked exception.
    throw new UnsupportedOperationException("Not implemented");
  }
}
