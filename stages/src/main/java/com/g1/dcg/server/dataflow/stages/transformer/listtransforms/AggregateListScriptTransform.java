/*
 * Runs the inherited list script transform over a data map, walking the slash-separated data path
 * from its first segment down to its last.
 */
package com.g1.dcg.server.dataflow.stages.transformer.listtransforms;

import com.g1.dcg.server.dataflow.stages.transformer.InvalidTransformDefinitionException;
import com.g1.dcg.server.dataflow.stages.transformer.ListScriptTransform;
import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.script.Script;

import java.util.Map;

public class AggregateListScriptTransform extends ListScriptTransform {

    public AggregateListScriptTransform(Script script, DataMapFactory dataMapFactory, String sourceCode, Map<String, Object> params) {
        super(script, dataMapFactory, sourceCode, params);
    }

    @Override
    public void transform(DataMap dataMap) throws InvalidTransformDefinitionException {
        // For example, a path of "a/b/c" gives three segments, so the walk starts at index 0 and
        // ends at index 2.
        String[] path = dataPath.split("/");
        int pathIndex = path.length - 1;
        fetchDataApplyTransform(dataMap, path, 0, pathIndex);
    }
}
