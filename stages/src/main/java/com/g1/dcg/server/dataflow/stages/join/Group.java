package com.g1.dcg.server.dataflow.stages.join;

import com.g1.cdq.util.rowcollector.RowCollection;
import com.g1.dcg.stage.DataMapFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Collects consecutive rows that share values in the group columns. The first row added fixes
 * those values. Iterating yields the stored rows.
 */
class Group implements Iterable<Map<String, Object>>
    {
	
	private boolean matchNulls;
	
	private List<String> groupColumns;

	private Map<String, Object> currentGroup = null;
	
	private RowCollection collectionInGroup; // This is the collection of rows inside the group.
	
	Group(boolean matchNulls, DataMapFactory dataMapFactory)
		{
		this.matchNulls = matchNulls;
		collectionInGroup = new RowCollection(dataMapFactory);
		}
	
	/**
	 * Must be set before the first add, because both add and the match check loop over these
	 * columns.
	 */
	void setGroupColumns(List<String> cols)
		{
		this.groupColumns = cols;
		}

	// this adds a row to the group
	// if the group is null or is in the group then the row is added.
	// else the row is not added. This indicates that the group is "over"
	boolean add(Map data)
		{
		boolean added = false;
		
		if (currentGroup == null)
			{
				// The first row after construction or reset defines the group key and is always
				// accepted.
				initializeCurrentGroup(data);
				this.collectionInGroup.add(data);
				
				added = true;
			}
		else
			{
				// A rejected row is not stored. To start the next group, it has to be added again
				// after reset.
				if (isInCurrentGroup(data))
					{
					this.collectionInGroup.add(data);
					added = true;
					}
			}
		
		return added;
		}
	
	public Iterator<Map<String, Object>> iterator() 
		{		
		return collectionInGroup.iterator();
		}
	
	int size()
		{
		return this.collectionInGroup.size();
		}
	
	void reset()
		{
		currentGroup = null;
		collectionInGroup.clear();
		}

	Map<String, Object> getCurrentGroup()
		{
		return currentGroup;
		}
	
	private boolean isInCurrentGroup(Map data)
		{		
		// With an empty column list, every row matches.
		for (String col : groupColumns)
			{
			Object val1 = currentGroup.get(col);
			Object val2 = data.get(col);
			
			// Here null equals null, so rows whose group values are all null form one group.
			if (matchNulls) // Match any null values including if all values are null as well
				{
				if (val1 == null && val2 != null)
					{
					return false;
					}
				
				if (val2 == null && val1 != null)
					{
					return false;
					}
				
				if (val1 != null && !val1.equals(val2))
					{
					return false;
					}
				
				if (val2 != null && !val2.equals(val1))
					{
					return false;
					}
				}
			else //do not match nulls - any null that is found is a no match.
				{
				// A null in any group column never matches, so a row with a null key forms a group
				// of one.
				if (val1 == null)
					{
					return false;
					}
				
				if (val2 == null)
					{
					return false;
					}
				
				if (!val1.equals(val2))
					{
					return false;
					}
				
				if (!val2.equals(val1))
					{
					return false;
					}		
				}
			
			}
		
		return true;
		}
	
	private void initializeCurrentGroup(Map data)
		{
		currentGroup = new HashMap<String, Object>();
		for (String col : groupColumns)
			{
				Object val = data.get(col);
				currentGroup.put(col, val);
			}
		}
	
	// The following is meant to  be called by join after creating a Group.
	// The group object is simply created to pass around the group of maps but does nothing else.
	// For Join's purpose, we need a specific number field value from every map to use it as an index in the join array.
	
	int[] getIntValues(String fieldName)
		{
		Iterator<Map<String, Object>> groupIter = this.collectionInGroup.iterator();		
		// Values come out in the group's iteration order, one per row.
		int[] indexes = new int[this.size()];
		
		int nLoop = 0;
		while (groupIter.hasNext())
			{
			Map<String, Object> data = groupIter.next();
			// Each row needs a non-null value here whose string parses as an int. Otherwise this
			// throws.
			int index = Integer.valueOf(data.get(fieldName).toString());
			indexes[nLoop++] = index;							
			}
		
		return indexes;
		}

	@Override
	public String toString() {
		return "Group{" +
				"matchNulls=" + matchNulls +
				", groupColumns=" + groupColumns +
				'}';
	}
}
