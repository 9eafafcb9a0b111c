/*
 * Runs a nested dataflow repeatedly, once for each record waiting on its iteration port. Before
 * each run, the mapped fields of the waiting record are rendered as strings by ValueConverter.
 * They are written into a working copy of the stage options under the option names the settings
 * give, and that map is passed to the run.
 */
package com.g1.dcg.server.dataflow.stages.nested;

import com.g1.dcg.platform.nested.NestedDataflow;
import com.g1.dcg.platform.nested.NestedDataflowFactory;
import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.Peekable;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.annotations.DataflowStage;
import com.g1.dcg.stage.nested.IterationField;
import com.g1.dcg.stage.nested.NestedDataflowIteratorSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@DataflowStage(
               name = "nesteddataflowiterator",
               isPalette = false,
               isService = false,
               isPassthrough = false,
               remotable = false,
               settingsClass = NestedDataflowIteratorSettingsImpl.class)
public class NestedDataflowIterator
implements Stage {
	private static final Log log = LogFactory.getLog(NestedDataflowIterator.class);

	public void execute(
	                    StageContext context)
	throws StageException {
		// The map is copied once, so a value set for one iteration stays in the map for later ones
		// unless a later record overwrites it.
		Map options = getOptions(context);
		NestedDataflowIteratorSettings settings = (NestedDataflowIteratorSettings) context.getSettings();
		List<IterationField> iterationFields = settings.getIterationFields();
		NestedDataflowFactory nestedDataflowFactory = (NestedDataflowFactory) context.getInterface(NestedDataflowFactory.class);
		NestedDataflow nestedDataflow = nestedDataflowFactory.create(context.getInputPorts(), context.getOutputPorts(), settings);
		Peekable input = nestedDataflow.getIterationPort();
		DataMap data = null;
		int iterationNum = 0;
		// The record is only peeked here, never read, so the loop ends only once the nested run
		// leaves peek returning null.
		while ((data = input.peek()) != null) {
			updateOptions(iterationFields, options, data);
			if (log.isDebugEnabled()) {
				// The counter advances only when debug logging is on, so it serves only these
				// messages.
				log.debug(nestedDataflow.getDataflowId() + " - Begin iteration " + ++iterationNum);
			}
			nestedDataflow.execute(options);
			if (log.isDebugEnabled()) {
				log.debug(nestedDataflow.getDataflowId() + " - End iteration " + iterationNum);
			}
		}
	}

	private void updateOptions(
	                           List<IterationField> iterationFields,
	                           Map options,
	                           DataMap data) {
		// Fields are applied in list order, so if two fields name the same option the later
		// field's value wins. A field the record lacks still yields a converted value, which is
		// null for a null input.
		for (IterationField field : iterationFields) {
			String value = ValueConverter.convertValue(data.get(field.getName()));
			for (String option : field.getOptions()) {
				options.put(option, value);
			}
		}
	}

	private Map getOptions(
	                       StageContext context) {
		// A fresh HashMap keeps the per-iteration writes out of the map the context returns.
		Map options = new HashMap();
		options.putAll(context.getOptions());
		return options;
	}

}
