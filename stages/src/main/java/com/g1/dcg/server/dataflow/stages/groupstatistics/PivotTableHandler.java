/*
 * Turns group statistics results into a pivot table. handleGroup feeds rows to a Group built over
 * the pivot column fields and row fields, and each finished group becomes cells of one table row,
 * keyed by its row field values. Cell names join the column field values with each function output
 * field. handleLastGroup must be called once at the end: it folds in the pending group and only
 * then writes every table row to the output port.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.sort.RowSorterFactory;
import com.g1.dcg.stage.sort.SortColumn;
import com.g1.dcg.stage.type.TypeConverterException;
import com.g1.dcg.stage.type.TypeConverterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PivotTableHandler implements GroupHandler {
	private String COLUMN_SEPARATOR = "_";
	/**
	 * Row key used when no row fields are configured, so all groups share one output row.
	 */
	private String NO_ROW_SELECT = "NoRowSelected";
	private Group group;
	private GroupStatisticsSettings settings;
	private DataMapFactory dataMapFactory;
	private OutputPort outputPort;
	/**
	 * Table rows by row key, each mapping cell names to results plus the row field values; HashMap
	 * iteration order decides the output row order.
	 */
	private Map<String, Map<String, Object>> dataOuput = new HashMap<String, Map<String, Object>>();
    /**
     * Holds each operation's output field, followed by its computational count field when that is
     * required.
     */
    private List<String> functionFields = new ArrayList<String>();
    private List<String> groupByRows = new ArrayList<String>();
	private int rowCount;
	private int columnCount;
	private DataMap outputDataMap;
    

    /**
     * The Group is built over the column fields followed by the row fields, so one group is one
     * distinct combination of both.
     */
    public PivotTableHandler(GroupFactory groupFactory, GroupStatisticsSettings settings, RowSorterFactory sortFactory, TypeConverterFactory typeConverterFactory, DataMapFactory dataMapFactory, OutputPort outputPort) throws TypeConverterException {
        List<String> groupColumns = new ArrayList<String>();
        for (SortColumn col: settings.getGroupByColumns()) {
            groupColumns.add(col.getName());
        }
        for (SortColumn col: settings.getGroupByRows()) {
        	groupByRows.add(col.getName());
            groupColumns.add(col.getName());
        }
        group = groupFactory.createGroup(sortFactory, typeConverterFactory, settings, dataMapFactory, groupColumns);
        this.settings = settings;
        this.dataMapFactory = dataMapFactory;
        this.outputPort = outputPort;
		rowCount = settings.getGroupByRows().size();
		columnCount = settings.getGroupByColumns().size();
        
        List<Operation> ops = settings.getOperations();
        if (ops != null) {
            for (Operation op: ops) {
                Field functionField = op.getOutputField();
                functionFields.add(functionField.getName());
                if (op.isComputationCountRequired()) {
                    functionFields.add(op.getComputationalCountField().getName());
                }
            }
        }
    }

    /**
     * A rejected row means the buffered group is complete: it is folded into the table, the Group
     * is cleared, and the rejected row starts the next group.
     */
    public void handleGroup(Map<String, Object> sortedData) throws GroupStatisticsException {
        if (!group.add(sortedData)) {
            processGroup();
            group.reset();
            group.add(sortedData);
        }
    }

    public void handleLastGroup() throws GroupStatisticsException {
        processGroup();
		Map<String, Object> dataRow = new HashMap<String, Object>();

        if (rowCount == 0) {
        	writeDataRowByOutputFields(dataRow, settings, dataOuput, NO_ROW_SELECT, dataMapFactory, outputPort);
        } else if (rowCount > 0 && columnCount > 0){
            // The label joins the row field names, e.g. state and city give state_city, and each
            // written row gets this field set to its key, e.g. NY_Albany.
            String rowLabel = buildName(settings.getGroupByRows());
            Iterator<String> it = dataOuput.keySet().iterator();
            while (it.hasNext()) {
            	String rowName = it.next();
                dataRow.put(rowLabel, rowName); 	// Set the row label value first
            	writeDataRowByOutputFields(dataRow, settings, dataOuput, rowName, dataMapFactory, outputPort);
            }
        }
    }


    @SuppressWarnings("unchecked")
	private void processGroup() throws GroupStatisticsException {
        Iterator<Map> groupIter = group.getIterator();
        if (groupIter.hasNext()) {
			Map dataInGroup = groupIter.next();
			Map<String, Object>  dataRow = null;
			String rowName = null;
			Map<String, Object> currentGroup = group.getCurrentGroup();
			if (rowCount > 0) {
				// The key joins this group's row values, e.g. NY and Albany give NY_Albany; groups
				// with the same key add cells to one table row.
				rowName = buildName(settings.getGroupByRows(), currentGroup);		
			} else {
				rowName = NO_ROW_SELECT;
			}
			dataRow = dataOuput.get(rowName);
			if (dataRow == null) {
				dataRow = new HashMap<String, Object>();
				dataOuput.put(rowName, dataRow);
			}
			String colName = buildName(settings.getGroupByColumns(), currentGroup);
			for (String field: functionFields) {
				// Column value East with field total gives the cell East_total; a later group with
				// the same row and column keys overwrites that cell.
				dataRow.put(colName + COLUMN_SEPARATOR + field, dataInGroup.get(field));
			}
			for (String field: groupByRows) {
				dataRow.put(field, dataInGroup.get(field));
			}
         }
    }
	
	private String buildName(List<SortColumn> columns) {
         StringBuffer name = new StringBuffer();
         for(SortColumn column : columns) {
             name.append(column.getName());
             name.append(COLUMN_SEPARATOR);
         }
         // Drops the trailing separator, so the list must be non-empty.
         name.setLength(name.length() - 1);
         return name.toString();
   }
	
    private String buildName(List<SortColumn> columns, Map<String, Object> currentGroup) {
        StringBuffer name = new StringBuffer();
        for(SortColumn column : columns) {
            name.append(currentGroup.get(column.getName()));
            name.append(COLUMN_SEPARATOR);
        }
        name.setLength(name.length() - 1);
        return name.toString();
    }

	private void writeDataRowByOutputFields(Map<String, Object> dataRow, GroupStatisticsSettings settings,
			Map<String, Map<String, Object>> data, String rowName,
			DataMapFactory dataMapFactory, OutputPort outputPort) {		
		Map<String, Object> dataResult = data.get(rowName);
		// With one row field, the label equals that field's name, whose value processGroup already
		// stored, so the merge is skipped.
		if (rowCount != 1) {
			dataResult.putAll(dataRow);
		}
		outputDataMap = dataMapFactory.create(dataResult);
		outputPort.write(outputDataMap);
	}
	
	public void setGroup(Group group) {
		this.group = group;
	}

	public void setSettings(GroupStatisticsSettings settings) {
		this.settings = settings;
	}

	public void setDataMapFactory(DataMapFactory dataMapFactory) {
		this.dataMapFactory = dataMapFactory;
	}

	public void setOutputPort(OutputPort outputPort) {
		this.outputPort = outputPort;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}
	
	public DataMap getOutputDataMap() {
		return outputDataMap;
	}
}
