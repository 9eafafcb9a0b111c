package com.g1.dcg.server.dataflow.stages.transformer;

import com.g1.dcg.server.dataflow.stages.transformer.listtransforms.AggregateListScriptTransform;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.script.Script;

import java.util.Map;

/**
 * Creates the Script transform used for transformations
 * The CreateList, CopyList and RenameList list transforms are run as ListScriptTransform,
 * the SumList and SortList list transforms as AggregateListScriptTransform, and
 * all other scripts are run as ScriptTransform objects.
 * 
 *
 */
public class ScriptTransformFactory {


        public static Transform createScriptTransform(
                   Script script, 
                   DataMapFactory dataMapFactory,
                   String sourceCode, 
                   String transformName,
                   Map<String, Object> params,
                   boolean isListTransform)
         {
              // Stays null when a list transform's name matches none of the list categories, and
              // callers receive that null.
              Transform scriptTransform = null;

              // List transforms are routed by name. Any name counts for a non-list transform,
              // which is the only kind that receives the name.
              if (isListTransform)
              {
                   if (TransformName.CreateList.name().equals(transformName) ||
                       TransformName.CopyList.name().equals(transformName) ||
                       TransformName.RenameList.name().equals(transformName))
                   {
                       // Create, copy and rename get the per-item list transform.
                       scriptTransform = new ListScriptTransform(script, dataMapFactory, sourceCode, params);
                   }
                   else if (TransformName.SumList.name().equals(transformName) ||
                            TransformName.SortList.name().equals(transformName))
                   {
                       // Sum and sort work over a whole list, so they get the aggregate transform.
                       scriptTransform = new AggregateListScriptTransform(script, dataMapFactory, sourceCode, params);
                   }
              }
              else
              {
       	          scriptTransform = new ScriptTransform(script, dataMapFactory, sourceCode, transformName);
              }

              return scriptTransform;
       }    

}
//EOF
