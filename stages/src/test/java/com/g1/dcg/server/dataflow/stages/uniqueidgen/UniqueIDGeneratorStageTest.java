/*
 * Runs the unique ID generator stage through generate on two Name rows. It checks sequence numbers
 * from a start value and from a table maximum, substring keys, and a rule marked inactive.
 */
package com.g1.dcg.server.dataflow.stages.uniqueidgen;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;

import org.junit.Test;

import com.g1.dcg.server.dataflow.stages.StageRunSupport;

public class UniqueIDGeneratorStageTest extends StageRunSupport {

	/** Runs the uniqueidgenerator stage with the given Rules blocks on two rows; returns its output. */
	private String generate(String rules, String... more) throws Exception {
		String[] args = { "--stage", "uniqueidgenerator", "--settings", file("<UniqueIDGeneratorSettings>" + rules + "</UniqueIDGeneratorSettings>"),
				"--in", file("{\"Name\":\"O'Neil-Smith\"}\n{\"Name\":\"Li Wu\"}\n") };
		// The extra arguments are copied after the fixed ones, so --datasources ends up at the end
		// of the command line.
		String[] all = Arrays.copyOf(args, args.length + more.length);
		System.arraycopy(more, 0, all, args.length, more.length);
		int status = run(all);
		assertEquals(err, 0, status);
		return out;
	}

	@Test
	public void sequenceFromStartValue() throws Exception {
		// Start 100 gives 100 and 101 in row order, written as text to the HashGenerationField
		// RecordID.
		assertEquals("{\"Name\":\"O'Neil-Smith\",\"RecordID\":\"100\"}\n{\"Name\":\"Li Wu\",\"RecordID\":\"101\"}\n",
				generate("<Rules><HashGenerationField value=\"RecordID\"/><Rule><Active value=\"Y\"/><Algorithm value=\"DbSeqNum\"/>"
						+ "<Start value=\"100\"/></Rule></Rules>"));
	}

	@Test
	public void sequenceContinuesAfterTableMaximum() throws Exception {
		String url = "jdbc:h2:mem:uid;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url)) {
			// DB_CLOSE_DELAY=-1 keeps the named in-memory database open, so the stage can reach
			// the table through the ids datasource URL.
			c.createStatement().execute("create table CUSTOMERS(ID real, NO decimal(12,2)); insert into CUSTOMERS values (41, 6.5), (7, 9.00)");
			String rule = "<Rule><Active value=\"Y\"/><Algorithm value=\"DbSeqNum\"/><DbConName value=\"ids\"/><DbEntity value=\"/PUBLIC/TABLE/CUSTOMERS\"/>";
			// The ID maximum 41 gives 42 and 43 in the default field MatchKey. The NO maximum 9.00
			// gives 10 and 11 in No, without decimals.
			assertEquals("{\"Name\":\"O'Neil-Smith\",\"MatchKey\":\"42\",\"No\":\"10\"}\n{\"Name\":\"Li Wu\",\"MatchKey\":\"43\",\"No\":\"11\"}\n",
					generate("<Rules>" + rule + "<DbField value=\"ID\"/><DbFieldType value=\"float\"/></Rule></Rules><Rules><HashGenerationField value=\"No\"/>"
							+ rule + "<DbField value=\"NO\"/><DbFieldType value=\"bigdecimal\"/></Rule></Rules>", "--datasources", file("ids.url=" + url + "\n")));
		}
	}

	@Test
	public void subStringKeyWithoutNoiseCharacters() throws Exception {
		// Removing noise characters gives ONeilSmith and LiWu. Start 2 with Length 3 takes Nei and
		// iWu, so Start counts from 1.
		assertEquals("{\"Name\":\"O'Neil-Smith\",\"MatchKey\":\"Nei\"}\n{\"Name\":\"Li Wu\",\"MatchKey\":\"iWu\"}\n",
				generate("<Rules><Rule><Active value=\"Y\"/><Algorithm value=\"SubString\"/><Field value=\"Name\"/><Start value=\"2\"/>"
						+ "<Length value=\"3\"/><RemoveNoiseChars value=\"Y\"/></Rule></Rules>"));
	}

	@Test
	public void inactiveRuleAddsNothing() throws Exception {
		// With no Start the substring begins at the first character. The rule with Active N adds
		// no sequence number.
		assertEquals("{\"Name\":\"O'Neil-Smith\",\"MatchKey\":\"O'N\"}\n{\"Name\":\"Li Wu\",\"MatchKey\":\"Li \"}\n",
				generate("<Rules><Rule><Active value=\"Y\"/><Algorithm value=\"SubString\"/><Field value=\"Name\"/><Length value=\"3\"/></Rule>"
						+ "<Rule><Active value=\"N\"/><Algorithm value=\"DbSeqNum\"/><Start value=\"7\"/></Rule></Rules>"));
	}
}
