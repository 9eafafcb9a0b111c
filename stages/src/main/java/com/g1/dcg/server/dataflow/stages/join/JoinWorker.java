/*
 * Turns one input port into a stream of key groups held in a bounded queue between a producer and
 * the join loop. For a port that needs sorting, isSortRequired, readData and sortData must run in
 * that order first, so rows come from the sorted iterator. createGroup cuts consecutive rows with
 * equal keys into groups and queues them. The join loop peeks the head with getCurrentGroup, reads
 * its rows through getGroup and drops it with removeHeadGroup.
 */
package com.g1.dcg.server.dataflow.stages.join;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.sort.RowSorter;
import com.g1.dcg.stage.sort.RowSorterFactory;
import com.g1.dcg.stage.sort.SortColumn;
import com.g1.dcg.stage.sort.SortException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

class JoinWorker {

    private JoinFeature joinFeature;
    private InputPort inputPort;
    private boolean requiresSort = false;
    private Iterator iter;
    /**
     * Row that ended the previous group; it seeds the next group so no row is lost between groups.
     */
    private Map lastDataMapInGroup = null;
    private boolean matchNulls = false;
    /**
     * Group last set by getCurrentGroup; getGroup and the output writers read it.
     */
    private Group group;
    private RowSorter sorter;
    /**
     * Holds at most 10 pending groups; put in createGroup blocks while it is full, until
     * removeHeadGroup frees a slot.
     */
    private final LinkedBlockingQueue linkedBlockingQueue = new LinkedBlockingQueue(10);
    private DataMapFactory dataMapFactory;
    /**
     * Set when the queue wait is interrupted; JoinImpl polls it to fetch the failure from the
     * producer's future.
     */
    private boolean groupCreationException = false;

    JoinWorker(JoinFeature feature) {
        joinFeature = feature;
    }

    public boolean isGroupCreationExceptionRaised(){
        return groupCreationException;
    }

    JoinFeature getJoinFeature() {
        return joinFeature;
    }

    void setInputPort(InputPort inputPort) {
        this.inputPort = inputPort;
    }

    /**
     * Also latches requiresSort, which readData and readInputData check, so it must be called
     * before readData for a sorted port.
     */
    public boolean isSortRequired()
    {
        if (joinFeature != null && joinFeature.getPort() != null && joinFeature.getPort().isRequiresSort()) {
            requiresSort = true;
        }
        return requiresSort;

    }

    public void readData(RowSorterFactory sorterFactory) throws Exception {
        try {
            // Drains the whole input into the sorter, sorting on the join fields in declared
            // order.
            if (requiresSort) {
                List<SortColumn> columns = new ArrayList<SortColumn>();
                for (Field field : getJoinFeature().getPort().getFields()) {
                    SortColumn column = new SortColumn();
                    column.setName(field.getName());
                    column.setType(field.getType());
                    columns.add(column);
                }
                sorter = sorterFactory.create(columns);

                DataMap data;
                while ((data = inputPort.read()) != null) {
                    sorter.add(data);
                }
            }

        }
        catch (Exception e) {
            throw new StageException(e);
        }
    }

    /**
     * Needs the sorter built by readData; afterwards rows are read from its iterator.
     */
    public void sortData() throws Exception {
        try {
            //external sort wrapped inside iterator
            sorter.sort();
            iter = sorter.getRowIterator();
        } catch (SortException e) {
            throw new StageException(e);
        }
    }

    @SuppressWarnings("unchecked")
    Iterable<Map<String, Object>> getGroup() {
        return group;

    }

    /**
     * Retries until a group is found: while the producer runs, peek may return null and the loop
     * goes round again. Once the producer has stopped, a queued head is used, or else a fresh
     * empty group, which ends the loop. The head is peeked, not removed, so repeated calls see the
     * same group until removeHeadGroup.
     */
    public Map<String, Object> getCurrentGroup(GroupProducer groupProducer) {
        do{
             if(groupProducer.isRunning()) {
                 group = (Group) linkedBlockingQueue.peek();
             } else {
                 if (!linkedBlockingQueue.isEmpty()) {
                     group = (Group) linkedBlockingQueue.peek();
                 } else {
                     group = createNewGroup();
                 }
             }
        } while (group == null);
        return group.getCurrentGroup();
    }

    public void removeHeadGroup() throws Exception {
        try {
            // Checked first so take does not wait on an empty queue.
            if(!linkedBlockingQueue.isEmpty()) {
                linkedBlockingQueue.take();
            }
        }  catch (InterruptedException e) {
            groupCreationException = true;
            throw new StageException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private Map readInputData() {
        Map data;
        // Sorted rows come from the iterator first, then the input port is read, and the iterator
        // is tried last.
        if (requiresSort && iter.hasNext()) {
            data = (Map) iter.next();
            return data;
        }
        if ((data = inputPort.read()) != null) {
            return data;
        }
        if (iter != null && iter.hasNext()) {
            data = (Map) iter.next();
            return data;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Group nextGroup(Group newGroup) {
        Map data;
        while ((data = readInputData()) != null) {
            // The first row rejected by add starts the next group and is kept for it.
            if (!newGroup.add(data)) {
                lastDataMapInGroup = data;
                return newGroup;
            }
        }
        lastDataMapInGroup = null;
        // At end of input the partly filled group is returned, or null when it holds no rows.
        return (newGroup.size() == 0 ? null : newGroup);

    }

    /**
     * Also sets the factory createNewGroup uses. Rows with keys a, a, b give the group [a, a] with
     * b carried into [b]; then no row is carried and the loop ends.
     */
    public void createGroup(DataMapFactory dataMapFactory) throws Exception {

        this.dataMapFactory = dataMapFactory;

        boolean dataAvailable = true;
        while(dataAvailable) {

            Group newGroup = createNewGroup();

            if (lastDataMapInGroup != null) {
                newGroup.add(lastDataMapInGroup);
            }

            Group nextGroup =null;
            try {
                nextGroup = nextGroup(newGroup);
                if (nextGroup != null) {
                    linkedBlockingQueue.put(nextGroup);
                }
                dataAvailable = lastDataMapInGroup != null;
            } catch (InterruptedException e) {
                groupCreationException = true;
                throw new StageException(e);
            }
        }

    }
      /**
       * Groups on this port's own join field names, in declared order.
       */
      private Group createNewGroup(){
        Group newGroup = new Group(matchNulls, dataMapFactory);

        if(joinFeature != null) {
            List<String> cols = new ArrayList<String>();
            for (Field field : getJoinFeature().getPort().getFields()) {
                cols.add(field.getName());
            }
            newGroup.setGroupColumns(cols);
        }
        return newGroup;
    }

    public String toString(){
        return "JoinWorker{" + joinFeature +'}';
    }
}
