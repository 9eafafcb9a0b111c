package com.g1.dcg.server.dataflow.stages.managers.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Service;
import javax.xml.ws.soap.SOAPBinding;
import javax.xml.ws.soap.SOAPFaultException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.g1.dcg.server.dataflow.engine.ManagerServer;

/** Calls the preview service through a JAX-WS client, published by the stand-in server on a free local port. */
public class FileConfigurationManagerServiceTest {

	private static final String NS = "http://ws.managers.stages.dataflow.server.dcg.g1.com/";
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static final List<Endpoint> endpoints = new ArrayList<Endpoint>();
	private static String address;

	@BeforeClass
	public static void publish() throws Exception {
		int port;
		// Port 0 asks the OS for a free port; the socket is closed before publishing so the server
		// can bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// publish fills endpoints, which stop shuts down after all tests.
		address = ManagerServer.publish("localhost", port, endpoints).get(0);
	}

	@AfterClass
	public static void stop() {
		endpoints.forEach(Endpoint::stop);
	}

	private static File csv(String content) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	/** @return the getRecord response payload for the file */
	private String getRecord(File file, int maxRows) throws Exception {
		Service service = Service.create(new QName(NS, "FileConfigurationManagerService"));
		QName port = new QName(NS, "FileConfigurationManagerServicePort");
		service.addPort(port, SOAPBinding.SOAP11HTTP_BINDING, address);
		// PAYLOAD mode sends and returns only the body content, without the SOAP envelope.
		Dispatch<Source> dispatch = service.createDispatch(port, Source.class, Service.Mode.PAYLOAD);
		Source response = dispatch.invoke(new StreamSource(new StringReader("<m:getRecord xmlns:m=\"" + NS + "\"><arg0><url>"
				+ file.toURI() + "</url><maxRows>" + maxRows + "</maxRows></arg0></m:getRecord>")));
		StringWriter text = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(response, new StreamResult(text));
		// Drops the XML declaration the transformer adds, so the payload can be compared as text.
		return text.toString().replaceAll("^<\\?xml[^>]*>", "");
	}

	@Test
	public void returnsFirstMaxRowsRecords() throws Exception {
		// maxRows 2 returns the header and one data row. The quoted value keeps its comma and line
		// break, and each doubled qualifier becomes one.
		assertEquals("<ns2:getRecordResponse xmlns:ns2=\"" + NS + "\"><return><records><value>id</value><value>name</value></records>"
				+ "<records><value>1</value><value>Smith, \"Ann\"\nJr</value></records></return></ns2:getRecordResponse>",
				getRecord(csv("id,name\n1,\"Smith, \"\"Ann\"\"\nJr\"\n2,Bob\n"), 2));
	}

	@Test
	public void malformedLineIsSkipped() throws Exception {
		String response = getRecord(csv("1,\"x\"y\n2,Bob\n3,b\"d\n4,Cid\n"), 5);
		assertTrue(response, response.contains("<records><value>2</value><value>Bob</value></records><records><value>4</value><value>Cid</value></records></return>"));
		assertTrue(response, !response.contains("<value>1</value>") && !response.contains("<value>3</value>"));
	}

	@Test
	public void emptyFileFailsWithItsMessage() throws Exception {
		File empty = csv("");
		try {
			getRecord(empty, 5);
			fail();
		} catch (SOAPFaultException e) {
			// The fault message ends with the file's path.
			assertTrue(e.getMessage(), e.getMessage().endsWith("Input file is empty. " + empty.toURI().getPath()));
		}
		// the file is closed again
		for (File fd : new File("/proc/self/fd").listFiles()) {
			// Each entry under /proc/self/fd resolves to a file this process holds open.
			assertTrue(fd.getCanonicalPath(), !fd.getCanonicalPath().equals(empty.getCanonicalPath()));
		}
	}
}
