/*
 * Stand-in for the dataflow server: publishes the manager beans of the stages' Spring wiring as SOAP services.
 */
package com.g1.dcg.server.dataflow.engine;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * Publishes each bean of the stages' wiring whose class carries @WebService and @Manager on
 * http://HOST:PORT/services/SERVICE_NAME (JAX-WS through CXF) and serves until stopped.
 */
public class ManagerServer {

	static final String USAGE = "Usage: ManagerServer [--host HOST] [--port PORT]   (default localhost 8090)";
	private static final String MANAGER = "com.g1.dcg.manager.Manager";

	public static void main(String[] args) throws Exception {
		String host = "localhost";
		int port = 8090;
		for (int i = 0; i < args.length; i += 2) {
			if (args[i].equals("--host") && i + 1 < args.length) {
				host = args[i + 1];
			} else if (args[i].equals("--port") && i + 1 < args.length) {
				port = Integer.parseInt(args[i + 1]);
			} else {
				System.err.println(USAGE);
				System.exit(2);
			}
		}
		for (String address : publish(host, port, new ArrayList<Endpoint>())) {
			System.out.println("Published " + address + "?wsdl");
		}
		Thread.currentThread().join();
	}

	/** Publishes the manager beans; adds their endpoints to started and returns their addresses. */
	public static List<String> publish(String host, int port, List<Endpoint> started) {
		GenericXmlApplicationContext wiring = StageRunner.wiring();
		List<String> addresses = new ArrayList<String>();
		for (String id : wiring.getBeanDefinitionNames()) {
			Class<?> type = wiring.getType(id);
			if (type != null && type.isAnnotationPresent(WebService.class) && isManager(type)) {
				String name = type.getAnnotation(WebService.class).serviceName();
				String address = "http://" + host + ":" + port + "/services/" + (name.isEmpty() ? type.getSimpleName() : name);
				started.add(Endpoint.publish(address, wiring.getBean(id)));
				addresses.add(address);
			}
		}
		return addresses;
	}

	private static boolean isManager(Class<?> type) {
		for (Annotation a : type.getAnnotations()) {
			if (a.annotationType().getName().equals(MANAGER)) {
				return true;
			}
		}
		return false;
	}

}
