/*
 * Stand-in for the dataflow server: its row sorter, which sorts in memory.
 */
package com.g1.dcg.server.dataflow.engine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.g1.dcg.stage.sort.NullPrecedenceType;
import com.g1.dcg.stage.sort.RowSorter;
import com.g1.dcg.stage.sort.RowSorterFactory;
import com.g1.dcg.stage.sort.SortColumn;
import com.g1.dcg.stage.sort.SortException;
import com.g1.dcg.stage.sort.TrimType;
import com.g1.dcg.stage.type.TypeConverterException;
import com.pb.spectrum.api.datetime.Date;
import com.pb.spectrum.api.datetime.DateTime;
import com.pb.spectrum.api.datetime.Time;

/**
 * Sorts by the columns in their order: type code 0 (and unknown codes) as text, 1-4 and 9 as numbers,
 * 6 date, 7 datetime, 8 time; TRIM trims text first; order 1 ascending, else descending; nulls
 * (and blank numbers/dates) first or last by the column's null precedence, whatever the order.
 * The sort is stable. Cache sizes are ignored: all rows stay in memory.
 */
class MemoryRowSorter implements RowSorter {

	static final RowSorterFactory FACTORY = new RowSorterFactory() {
		public RowSorter create(List<SortColumn> columns) {
			return new MemoryRowSorter(columns);
		}

		public RowSorter create(List<SortColumn> columns, int internalCacheSize, int externalCacheSize, boolean useCompressedStream) {
			return new MemoryRowSorter(columns);
		}
	};

	private final List<SortColumn> columns;
	private final List<Object[]> entries = new ArrayList<Object[]>();

	MemoryRowSorter(List<SortColumn> columns) {
		this.columns = columns;
	}

	public void add(Map row) throws SortException {
		Object[] entry = new Object[columns.size() + 1];
		for (int i = 0; i < columns.size(); i++) {
			entry[i] = key(row.get(columns.get(i).getName()), columns.get(i));
		}
		entry[columns.size()] = row;
		entries.add(entry);
	}

	public void sort() {
		entries.sort(new Comparator<Object[]>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public int compare(Object[] a, Object[] b) {
				for (int i = 0; i < columns.size(); i++) {
					SortColumn c = columns.get(i);
					int cmp;
					if (a[i] == null || b[i] == null) {
						boolean last = c.getNullPrecedence() == NullPrecedenceType.LAST;
						cmp = a[i] == b[i] ? 0 : (a[i] == null) != last ? -1 : 1;
					} else {
						cmp = ((Comparable) a[i]).compareTo(b[i]);
						if (c.getOrder() != 1) {
							cmp = -cmp;
						}
					}
					if (cmp != 0) {
						return cmp;
					}
				}
				return 0;
			}
		});
	}

	public Iterator getRowIterator() {
		final Iterator<Object[]> it = entries.iterator();
		return new Iterator<Object>() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public Object next() {
				Object[] entry = it.next();
				return entry[entry.length - 1];
			}
		};
	}

	public long getCount() {
		return entries.size();
	}

	private static Object key(Object value, SortColumn c) throws SortException {
		if (value == null) {
			return null;
		}
		String text = value.toString();
		if (c.getTrim() == TrimType.TRIM) {
			text = text.trim();
		}
		Class<?> type;
		switch (c.getType()) {
			case 1: case 2: case 3: case 4: case 9: type = BigDecimal.class; break;
			case 6: type = Date.class; break;
			case 7: type = DateTime.class; break;
			case 8: type = Time.class; break;
			default: return text;
		}
		if (type.isInstance(value)) {
			return value;
		}
		if (text.trim().isEmpty()) {
			return null;
		}
		try {
			return Converters.convert(value instanceof String ? text : (java.io.Serializable) value, type);
		} catch (TypeConverterException | ClassCastException e) {
			throw new SortException("Cannot sort column [" + c.getName() + "] by type " + c.getType() + ": " + e.getMessage(), e);
		}
	}

}
