package com.g1.dcg.server.dataflow.stages.transformer;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.script.Script;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  A concrete Transform implementation that uses the Script abstraction to
 *   provide DSL, simplified syntax that makes it easy to manipulate hierarchical
 *   data structures by navigating though Lists and Maps.
 *
 */
public class ListScriptTransform extends ScriptTransform {

        private static Log log = LogFactory.getLog(ListScriptTransform.class);

        protected String dataPath = "";

        private final String DATA_PATH = "dataPath";


	/**
	 * Creates a new instance of ListScriptTransform
	 *
	 * @param script the Script implementation
	 * @param sourceCode the source code of the script
	 * @param dataMapFactory the factory for creating DataMaps
	 */
	public ListScriptTransform(Script script, String sourceCode, DataMapFactory dataMapFactory) {
                super(script, sourceCode, dataMapFactory);
	}

        public ListScriptTransform(Script script, DataMapFactory dataMapFactory, String sourceCode, Map<String,Object> params)
        {
            this(script, sourceCode, dataMapFactory);
            // The first character is dropped because a leading slash is expected, e.g. "/a/b"
            // becomes "a/b". The params map must contain a String under dataPath.
            dataPath = ((String)params.get(DATA_PATH)).substring(1);
        }

        /**
         * traverses the Object target by following individual elements of the @param nodes 
         * and applies the super.transform on the leaf object of the above traversal
         *
         * @param <code>Object</code> the node from where the traversal begins
         * @param <code>nodes</code> is the individual elements specifying a single node to be traversed
         * @param <code>nodeIndex</code> is the current index into the array
         * @param <code>length</code> is the total length of the array
         */
         public Object fetchDataApplyTransform(Object value, String[] nodes, int nodeIndex, int length)
                                                                throws InvalidTransformDefinitionException            
         {
             Object targetNode =  value;

             // An empty path splits to one empty element, so the script runs on the root itself.
             // Whatever node the walk ends on must be a DataMap, or the cast throws.
             if ((nodes.length == 1 && nodes[0].isEmpty()) || nodeIndex >= length)
             { //base case; you cannot traverse deeper
                  super.transform((DataMap)targetNode);
             }
             else
             { //recursive case
                 
                 // A missing key or a scalar value ends this branch silently, without running the
                 // script.
                 targetNode = ((Map)value).get(nodes[nodeIndex]);

                 //descend into each element if the node yields a List
                 if (targetNode instanceof List)
                 {
                     // The index is advanced once before the loop so every list element continues
                     // at the same depth. For "a/b" with a holding a list of maps, key b is looked
                     // up in each element.
                     nodeIndex = ++nodeIndex;
                    
                     for (Object listValue : (List)targetNode)
                     {
                         fetchDataApplyTransform(listValue, nodes, nodeIndex, length);
                     }
                 }
                 //descend into the node itself if it yields a Map
                 else if (targetNode instanceof Map)
                 {
                     fetchDataApplyTransform(targetNode, nodes, nodeIndex + 1, length);
                 }
             }
             // This is the node found at this level, not the transformed leaf; transform ignores
             // it.
             return targetNode;
         }             



    /**
     * Applies the transform script to the nodes found under the dataPath.
     *
     * @param data <code></code> is the data on which the transform script is to be applied
     */
        public void transform(DataMap data) throws InvalidTransformDefinitionException 
        {
                //fetch the target node and apply the transform on the sub tree from that node
                //the target node is specified in dataPath attribute                

                String[] nodes = dataPath.split("/");
                int nodeIndex = 0;
                int length = nodes.length;

                fetchDataApplyTransform(data, nodes, nodeIndex, length);
       }
        

}
//EOF
