package com.g1.dcg.server.dataflow.stages.uniqueidgen;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.g1.dcg.server.dataflow.engine.StageRunner;

public class UniqueIDGeneratorStageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs the uniqueidgenerator stage with the given Rules blocks on two rows; returns its output. */
	private String run(String rules, String... more) throws Exception {
		File xml = tmp.newFile("settings.xml");
		Files.write(xml.toPath(), ("<UniqueIDGeneratorSettings>" + rules + "</UniqueIDGeneratorSettings>").getBytes("UTF-8"));
		File in = tmp.newFile("in.jsonl");
		Files.write(in.toPath(), "{\"Name\":\"O'Neil-Smith\"}\n{\"Name\":\"Li Wu\"}\n".getBytes("UTF-8"));
		String[] args = { "--stage", "uniqueidgenerator", "--settings", xml.getPath(), "--in", in.getPath() };
		String[] all = java.util.Arrays.copyOf(args, args.length + more.length);
		System.arraycopy(more, 0, all, args.length, more.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		assertEquals(err.toString(), 0, StageRunner.run(all, new PrintStream(out), new PrintStream(err)));
		return out.toString();
	}

	@Test
	public void sequenceFromStartValue() throws Exception {
		assertEquals("{\"Name\":\"O'Neil-Smith\",\"RecordID\":\"100\"}\n{\"Name\":\"Li Wu\",\"RecordID\":\"101\"}\n",
				run("<Rules><HashGenerationField value=\"RecordID\"/><Rule><Active value=\"Y\"/><Algorithm value=\"DbSeqNum\"/>"
						+ "<Start value=\"100\"/></Rule></Rules>"));
	}

	@Test
	public void sequenceContinuesAfterTableMaximum() throws Exception {
		String url = "jdbc:h2:mem:uid;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url)) {
			c.createStatement().execute("create table CUSTOMERS(ID real, NO decimal(12,2)); insert into CUSTOMERS values (41, 6.5), (7, 9.00)");
			File ds = tmp.newFile("ds.properties");
			Files.write(ds.toPath(), ("ids.url=" + url + "\n").getBytes("UTF-8"));
			String rule = "<Rule><Active value=\"Y\"/><Algorithm value=\"DbSeqNum\"/><DbConName value=\"ids\"/><DbEntity value=\"/PUBLIC/TABLE/CUSTOMERS\"/>";
			assertEquals("{\"Name\":\"O'Neil-Smith\",\"MatchKey\":\"42\",\"No\":\"10\"}\n{\"Name\":\"Li Wu\",\"MatchKey\":\"43\",\"No\":\"11\"}\n",
					run("<Rules>" + rule + "<DbField value=\"ID\"/><DbFieldType value=\"float\"/></Rule></Rules><Rules><HashGenerationField value=\"No\"/>"
							+ rule + "<DbField value=\"NO\"/><DbFieldType value=\"bigdecimal\"/></Rule></Rules>", "--datasources", ds.getPath()));
		}
	}

	@Test
	public void subStringKeyWithoutNoiseCharacters() throws Exception {
		assertEquals("{\"Name\":\"O'Neil-Smith\",\"MatchKey\":\"Nei\"}\n{\"Name\":\"Li Wu\",\"MatchKey\":\"iWu\"}\n",
				run("<Rules><Rule><Active value=\"Y\"/><Algorithm value=\"SubString\"/><Field value=\"Name\"/><Start value=\"2\"/>"
						+ "<Length value=\"3\"/><RemoveNoiseChars value=\"Y\"/></Rule></Rules>"));
	}

	@Test
	public void inactiveRuleAddsNothing() throws Exception {
		assertEquals("{\"Name\":\"O'Neil-Smith\",\"MatchKey\":\"O'N\"}\n{\"Name\":\"Li Wu\",\"MatchKey\":\"Li \"}\n",
				run("<Rules><Rule><Active value=\"Y\"/><Algorithm value=\"SubString\"/><Field value=\"Name\"/><Length value=\"3\"/></Rule>"
						+ "<Rule><Active value=\"N\"/><Algorithm value=\"DbSeqNum\"/><Start value=\"7\"/></Rule></Rules>"));
	}
}
