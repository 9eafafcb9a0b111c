/*
 * Column whose rendered name is wrapped in a configurable quote string, so generated SQL quotes
 * the identifier.
 */
package com.g1.dcg.server.dataflow.stages.uniqueidgen;

import io.zatarox.squiggle.Column;
import io.zatarox.squiggle.Table;

public class FormatColumn extends Column {
	private String quotationString = "\"";
	
    public FormatColumn(Table table, String name, String quotationString) {
        super(table, name);
        // A null quote string keeps the default double quote.
        this.quotationString = quotationString != null ? quotationString : this.quotationString;
    }

    @Override
    public String getName() {
        String n = super.getName();
        // Null names are returned unquoted.
        if (n != null) {
            n = quotationString + n + quotationString;
        }

        return n;
    }
}
