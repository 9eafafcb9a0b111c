/*
 * Runs an N-way merge join over worker inputs that are cut into key groups. Each worker gets a
 * GroupProducer on a thread pool, and join() repeatedly peeks every worker's head group. It
 * renames each head's key values to the first worker's field names, sorts the heads and takes the
 * run of workers sharing the smallest key. A run covering every worker goes to the inner-join
 * output, and a shorter run goes to the join-type handling. The consumed head groups are then
 * removed, and handleErrorPort may wrap the JoinOutput chain before join() runs.
 */
package com.g1.dcg.server.dataflow.stages.join;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.OutputPort;
import com.pb.spectrum.api.datetime.Date;
import com.pb.spectrum.api.datetime.DateTime;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class JoinImpl {

    /**
     * Join type codes compared against JoinFeature.getJoinType(); JoinOutputMatchedCondition
     * writes partial runs only for LEFT_OUTER_JOIN and FULL_JOIN.
     */
    static final int INNER_JOIN = 1;

    static final int LEFT_OUTER_JOIN = 2;

    static final int FULL_JOIN = 3;
    
    static final int RIGHT_OUTER_JOIN = 4;
    
    /**
     * Extra key put into each head row to carry the worker's array position, not its port index,
     * through sorting and grouping.
     */
    private static final String PORT_INDEX = "portIndex";

    private final DataMapFactory dataFactory;

    private final JoinWorker[] joinWorkers;

    private int joinType = -1;

    private int drivingPortIndex = -1;

    /**
     * Passed to every comparison Group built in join().
     */
    private static final boolean matchNulls = false;
    /**
     * Output chain; starts as the matched-condition writer and may be wrapped by handleErrorPort.
     */
    private JoinOutput joinOutput;

    /**
     * Stops scanning once both a driving and a non-driving worker have been seen, so joinType
     * comes from the last non-driving worker visited by then: for workers [driving, A(type 2),
     * B(type 3)] it is 2, while for [A(type 2), B(type 3), driving] it is 3.
     */
    JoinImpl(DataMapFactory dataFactory, JoinWorker[] joinWorkers, OutputPort outputPort) {
        this.dataFactory = dataFactory;
        this.joinWorkers = joinWorkers;

        for (JoinWorker joinWorker : joinWorkers) {
	
            JoinFeature joinFeature = joinWorker.getJoinFeature();
            if (joinFeature.isDrivingPort()) {
                drivingPortIndex = joinFeature.getPort().getPortIndex();
                if (joinType != -1) {
                    break;
                }                
            } else {
                joinType = joinFeature.getJoinType();
                if (drivingPortIndex != -1) {
                    break;
                }
            }
        }
        joinOutput = new JoinOutputMatchedCondition(outputPort);
    }

    /**
     * Wraps the current chain so unmatched rows of partial runs also go to errorPort; call it
     * before join() so every run passes through the wrapper, and a second call wraps twice.
     */
    public void handleErrorPort(OutputPort errorPort) {        
        joinOutput = new JoinOutputErrorCondition(joinOutput, errorPort);        
    }


    void join() throws JoinException {
        // Sized so that every worker's GroupProducer gets its own thread at the same time.
        ExecutorService executorService = Executors.newFixedThreadPool(joinWorkers.length);
        try {
            List topElementsOnGroups = new ArrayList();
            // The first worker's join field names are the common key names: every head row is
            // rewritten to them, so heads from different ports compare by position, the i-th join
            // field of each port against the i-th of the first.
            List<Field> drivingPortFields = joinWorkers[0].getJoinFeature().getPort().getFields();

            //doing this for group columns in group
            List<String> cols = new ArrayList<String>();
            for (Field field : drivingPortFields) {
                cols.add(field.getName());
            }

            GroupProducer[] groupProducers = new GroupProducer[joinWorkers.length];
            List<Future<Integer>> futureList = new ArrayList<Future<Integer>>();
            for (int index = 0; index < joinWorkers.length; index++) {
                groupProducers[index] = new GroupProducer(joinWorkers[index], dataFactory);
                futureList.add(index, executorService.submit(groupProducers[index]));
            }
            while (true) {
                boolean noMoreData = true;
                topElementsOnGroups.clear();
                for (int i = 0; i < joinWorkers.length; i++) {
                    // When a producer has failed, get() on its future rethrows that failure, which
                    // is wrapped and ends the join.
                    if (joinWorkers[i].isGroupCreationExceptionRaised()) {
                        try {
                            futureList.get(i).get();
                        } catch (Exception e) {
                            throw new JoinException(e);
                        }
                    }
                    // A null result leaves this worker out of this round.
                    Map<String, Object> currentData = joinWorkers[i].getCurrentGroup(groupProducers[i]);
                    if (currentData != null) {
                        List<Field> joinFields = joinWorkers[i].getJoinFeature().getPort().getFields();
                        DataMap sortedDataOnTopGroup = dataFactory.create();
                        int j = 0;
                        for (Field field : joinFields) {
                            // Positional rename: the j-th join field of this port is stored under
                            // the j-th driving field name, e.g. port fields (custId) against
                            // driving fields (id) give {id: value}.
                            sortedDataOnTopGroup.put(drivingPortFields.get(j).getName(), currentData.get(field.getName()));
                            j++;
                        }
                        sortedDataOnTopGroup.put(PORT_INDEX, i);
                        TopElementOnGroup topElementOnGroup = new TopElementOnGroup(sortedDataOnTopGroup, drivingPortFields);
                        topElementsOnGroups.add(topElementOnGroup);
                        noMoreData = false;
                    }
                }
                // Every worker returned null, so all inputs are exhausted.
                if (noMoreData) {
                    break;
                }
                // Ascending key order with nulls first, so the workers holding the smallest key
                // come first.
                Collections.sort(topElementsOnGroups);
                // Collects the leading heads that share one key; the first head rejected by add
                // marks where the smallest-key run ends.
                Group group = new Group(matchNulls, dataFactory);
                group.setGroupColumns(cols);
                boolean processed = false;
                for (Object topElementsOnGroup : topElementsOnGroups) {
                    Map sortedData = ((TopElementOnGroup) topElementsOnGroup).getData();
                    if (!group.add(sortedData)) {
                        // Only the smallest-key run is handled this round; the other workers keep
                        // their head groups for the next pass.
                        processGroupForTopData(group);
                        processed = true;
                        break;
                    }
                }
                // Every worker holds this key, so their groups are cross-joined as matched output
                // and every head is consumed.
                if (group.size() == joinWorkers.length) {
                    int[] indexes = group.getIntValues(PORT_INDEX);
                    joinOutput.doInnerJoin(dataFactory, joinWorkers, indexes);
                    for (int index : indexes) {
                        joinWorkers[index].removeHeadGroup();
                    }
                } else if (!processed) {
                    processGroupForTopData(group);
                }
            }

        }  catch (Exception e) {
            // Every failure, including a JoinException raised above, leaves wrapped in a new
            // JoinException.
            throw new JoinException(e);
        } finally {
            // Interrupts producers still running, e.g. after an error stops the loop early.
            executorService.shutdownNow();
        }
    }

    /**
     * Hands a partial run to the join-type logic, then drops the head group of each worker in it
     * so the next round moves past this key.
     */
    private void processGroupForTopData(Group group) throws JoinException {
        int[] indexes = group.getIntValues(PORT_INDEX);
        joinOutput.handleOtherJoinTypes(dataFactory, joinWorkers, joinType, indexes);
        try {
            for (int index : indexes) {
                joinWorkers[index].removeHeadGroup();
            }
        } catch (Exception e) {
            throw new JoinException(e);
        }
    }

    /**
     * Sort wrapper for one worker's renamed head row, compared field by field over the driving
     * port fields.
     */
    class TopElementOnGroup implements Comparable {

        private Map data;
        private List<Field> joinFields;

        TopElementOnGroup(Map data, List<Field> joinFields) {
            this.data = data;
            this.joinFields = joinFields;
        }

        Map getData() {
            return data;
        }

        /**
         * Lexicographic: the first field that differs decides, and rows equal on every field
         * compare as 0.
         */
        public int compareTo(Object anotherTopElementOnGroup) {
            int returnValue = 0;
            for (Field field : joinFields) {
                if ((returnValue = compareField(field, (TopElementOnGroup) anotherTopElementOnGroup)) != 0) {
                    break;
                }
            }
            return returnValue;
        }

        private int compareField(Field field, TopElementOnGroup anotherTopElementOnGroup) {
            Object topElementValue = data.get(field.getName());
            Object anotherTopElementValue = anotherTopElementOnGroup.getData().get(field.getName());
            // Nulls sort before any value and two nulls are equal: (null) against (5) gives -1.
            if (topElementValue == null) {
                return anotherTopElementValue == null ? 0 : -1;
            }
            if (anotherTopElementValue == null) {
                return 1;
            }
            // field type codes: 0 string, 1 integer, 2 long, 3 float, 4 double, 6 date, 7 datetime, 9 big decimal
            if (field.getType() == 1) {
                // Integer fields are compared numerically after parsing their text, so 9 sorts
                // before 10, unlike the string case.
                return new Integer(topElementValue.toString()).compareTo(new Integer(anotherTopElementValue.toString()));
            } else if (field.getType() == 0) {
                return topElementValue.toString().compareTo(anotherTopElementValue.toString());
            } else if (field.getType() == 7) {
                return ((DateTime) topElementValue).compareTo((DateTime) anotherTopElementValue);
            } else if (field.getType() == 6) {
                return ((Date) topElementValue).compareTo((Date) anotherTopElementValue);
            } else if (field.getType() == 2) {
                return ((Long) topElementValue).compareTo((Long) anotherTopElementValue);
            } else if (field.getType() == 3) {
                return ((Float) topElementValue).compareTo((Float) anotherTopElementValue);
            } else if (field.getType() == 4) {
                return ((Double) topElementValue).compareTo((Double) anotherTopElementValue);
            } else if (field.getType() == 9) {
                return ((BigDecimal) topElementValue).compareTo((BigDecimal) anotherTopElementValue);
            } else {
                // Any other type code compares as equal and leaves the order to the next field.
                return 0;
            }
        }
    }
}
