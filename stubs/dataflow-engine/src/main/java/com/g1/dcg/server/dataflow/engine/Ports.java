/*
 * Stand-in for the dataflow server: the ports of a stage.
 */
package com.g1.dcg.server.dataflow.engine;

import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.Peekable;

class Ports {

	/** An input port over rows; every input port can peek. */
	static class In implements Peekable {
		final String id;
		private final Iterator<? extends DataMap> rows;
		private DataMap next;

		In(String id, Iterator<? extends DataMap> rows) {
			this.id = id;
			this.rows = rows;
		}

		In(String id, List<? extends DataMap> rows) {
			this(id, rows.iterator());
		}

		public DataMap peek() {
			if (next == null && rows.hasNext()) {
				next = rows.next();
			}
			return next;
		}

		public DataMap read() {
			DataMap row = peek();
			next = null;
			return row;
		}
	}

	/** An output port that hands each row to a sink (a file, stdout or a list). */
	static class Out implements OutputPort {
		final String id;
		private final Consumer<DataMap> sink;

		Out(String id, Consumer<DataMap> sink) {
			this.id = id;
			this.sink = sink;
		}

		public void write(DataMap row) {
			sink.accept(row);
		}

		public boolean isConnected() {
			return true;
		}
	}

}
