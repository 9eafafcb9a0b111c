/*
 * Stand-in for the dataflow server: runs one stage of the stages module from the command line.
 */
package com.g1.dcg.server.dataflow.engine;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.TreeSet;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.type.filter.AnnotationTypeFilter;

import com.g1.dcg.platform.ChildDataflow;
import com.g1.dcg.platform.nested.NestedDataflowFactory;
import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.DataSourceFactory;
import com.g1.dcg.stage.Job;
import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.ValidationResults;
import com.g1.dcg.stage.annotations.DataflowStage;
import com.g1.dcg.stage.script.ScriptFactory;
import com.g1.dcg.stage.sort.RowSorterFactory;
import com.g1.dcg.stage.type.TypeConverterException;
import com.g1.dcg.stage.type.TypeConverterFactory;
import com.g1.dcg.stage.type.TypeManager;

/**
 * Finds the stage by its @DataflowStage name (the bean of that id in the stages' Spring wiring, else a
 * new instance), initializes its settings, connects its ports to JSON-lines files and runs it once.
 */
public class StageRunner {

	static final String USAGE = String.join("\n",
		"Usage: stubs/run-stage.sh --stage NAME [--settings FILE] [--in [ID=]FILE]... [--out [ID=]FILE]... [options]",
		"Runs one dataflow stage in the stand-in dataflow server. Rows are JSON lines (one object per line).",
		"  --stage NAME        the stage's @DataflowStage name, any case, e.g. sorter",
		"  --settings FILE     the stage's settings XML (needed when the stage has a settings class)",
		"  --in [ID=]FILE      an input port reading FILE (- = stdin); once per port, in port order.",
		"                      Default: one port on stdin. Default ids: input_port, input_port2, ...",
		"  --out [ID=]FILE     an output port writing FILE (- = stdout); once per port, in port order.",
		"                      Default: one port on stdout. Default ids: output_port, output_port2, ...",
		"                      When several ports write to stdout, each line starts with \"ID: \".",
		"  --type FIELD=TYPE   convert FIELD (at any depth) of the input rows to TYPE: string, integer, long,",
		"                      float, double, bigdecimal, boolean, date (yyyy-MM-dd),",
		"                      datetime (yyyy-MM-ddTHH:mm:ss[Z], UTC), time (HH:mm:ss)",
		"  --option KEY=VALUE  a dataflow option",
		"  --label TEXT        StageLabel (default: the stage name); likewise --job-id, --dataflow, --user",
		"  --datasources FILE  named JDBC connections: properties NAME.url, NAME.user, NAME.password",
		"  --child STAGE[,SETTINGS]  the stage that ChildDataflow and NestedDataflowFactory run",
		"JSON objects are rows, arrays lists, integral numbers Integer (Long if too big), other numbers Double.",
		"Output rows and lists are JSON, booleans and numbers JSON values, other values their text.",
		"Performance values go to stderr at the end. Exit status: 0 done, 1 the job or stage failed",
		"(reason on stderr), 2 refused to start (arguments or settings).");

	private static final String STAGES_PACKAGE = "com.g1.dcg.server.dataflow.stages";
	private static final String STAGES_WIRING = "com/g1/dcg/server/dataflow/stages/stages-context.xml";
	private static final List<String> OPTIONS = Arrays.asList("--stage", "--settings", "--in", "--out", "--type",
			"--option", "--label", "--job-id", "--dataflow", "--user", "--datasources", "--child");
	private static GenericXmlApplicationContext wiring;

	/** A reason not to start the run. */
	@SuppressWarnings("serial")
	static class Refused extends Exception {
		Refused(String message) {
			super(message);
		}
	}

	/** Thrown by {@link Job#fail(String)}: it stops the run. */
	@SuppressWarnings("serial")
	static class JobFailed extends RuntimeException {
		JobFailed(String reason) {
			super(reason);
		}
	}

	public static void main(String[] args) {
		System.exit(run(args, System.out, System.err));
	}

	/** Runs a stage as main does; returns the exit status. */
	public static int run(String[] args, PrintStream out, PrintStream err) {
		final String[] failure = new String[1];
		List<AutoCloseable> open = new ArrayList<AutoCloseable>();
		RunContext context = null;
		String label = null;
		if (Arrays.asList(args).contains("--help")) {
			out.println(USAGE);
			return 0;
		}
		try {
			Map<String, List<String>> a = parse(args);
			Class<?> stageClass = findStage(one(a, "--stage", null));
			String name = stageClass.getAnnotation(DataflowStage.class).name();
			label = one(a, "--label", name);
			Settings settings = settings(stageClass, one(a, "--settings", null));
			Map<String, String> values = new HashMap<String, String>();
			values.put("StageLabel", label);
			values.put("JobID", one(a, "--job-id", String.valueOf(System.currentTimeMillis())));
			values.put("DataflowName", one(a, "--dataflow", name));
			values.put("CurrentUser", one(a, "--user", System.getProperty("user.name")));
			Map<String, String> options = pairs(a.get("--option"));
			Map<String, Class<?>> types = new HashMap<String, Class<?>>();
			for (Map.Entry<String, String> t : pairs(a.get("--type")).entrySet()) {
				try {
					types.put(t.getKey(), new TypeManager().getTypeClass(t.getValue()));
				} catch (TypeConverterException e) {
					throw new Refused("--type " + t.getKey() + ": " + e.getMessage());
				}
			}
			Properties connections = new Properties();
			if (a.containsKey("--datasources")) {
				try (Reader r = Files.newBufferedReader(Paths.get(one(a, "--datasources", null)))) {
					connections.load(r);
				}
			}
			Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
			services.put(DataMapFactory.class, RowMap.FACTORY);
			services.put(RowSorterFactory.class, MemoryRowSorter.FACTORY);
			services.put(TypeConverterFactory.class, new Converters());
			services.put(ScriptFactory.class, new GroovyScripts());
			services.put(DataSourceFactory.class, new JdbcDataSources(connections));
			services.put(Job.class, new Job() {
				public void fail(String reason) {
					failure[0] = reason;
					throw new JobFailed(reason);
				}
			});
			if (a.containsKey("--child")) {
				String[] child = one(a, "--child", null).split(",", 2);
				Class<?> childClass = findStage(child[0]);
				ChildStages children = new ChildStages(childClass, settings(childClass, child.length > 1 ? child[1] : null),
						values, options, services);
				services.put(ChildDataflow.class, children);
				services.put(NestedDataflowFactory.class, children);
			}
			List<Ports.In> ins = new ArrayList<Ports.In>();
			List<String> inSpecs = a.containsKey("--in") ? a.get("--in") : Collections.singletonList("-");
			for (int i = 0; i < inSpecs.size(); i++) {
				String[] spec = portSpec(inSpecs.get(i), "input_port", i);
				InputStream in = spec[1].equals("-") ? System.in : new FileInputStream(spec[1]);
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
				if (in != System.in) {
					open.add(reader);
				}
				ins.add(new Ports.In(spec[0], rows(reader, spec[1], types)));
			}
			List<Ports.Out> outs = new ArrayList<Ports.Out>();
			List<String> outSpecs = a.containsKey("--out") ? a.get("--out") : Collections.singletonList("-");
			int toStdout = 0;
			for (String s : outSpecs) {
				toStdout += portSpec(s, "", 0)[1].equals("-") ? 1 : 0;
			}
			for (int i = 0; i < outSpecs.size(); i++) {
				String[] spec = portSpec(outSpecs.get(i), "output_port", i);
				final PrintStream target = spec[1].equals("-") ? out : new PrintStream(new FileOutputStream(spec[1]), false, "UTF-8");
				if (target != out) {
					open.add(target);
				}
				final String prefix = target == out && toStdout > 1 ? spec[0] + ": " : "";
				outs.add(new Ports.Out(spec[0], row -> target.println(prefix + Json.write(row))));
			}
			context = new RunContext(values, settings, options, ins, outs, services);
			newStage(stageClass).execute(context);
			return 0;
		} catch (Refused e) {
			err.println("Refused: " + e.getMessage());
			return 2;
		} catch (Exception e) {
			if (failure[0] != null) {
				err.println("Job failed: " + failure[0]);
			} else {
				err.println("Stage " + label + " failed: " + describe(e));
			}
			return 1;
		} finally {
			out.flush();
			for (AutoCloseable c : open) {
				try {
					c.close();
				} catch (Exception e) {
					err.println("Cannot close: " + e);
				}
			}
			if (context != null) {
				for (Map.Entry<String, String> p : context.performance.entrySet()) {
					err.println("perf " + label + " " + p.getKey() + ": " + p.getValue());
				}
			}
		}
	}

	private static Map<String, List<String>> parse(String[] args) throws Refused {
		Map<String, List<String>> a = new HashMap<String, List<String>>();
		for (int i = 0; i < args.length; i += 2) {
			if (!OPTIONS.contains(args[i]) || i + 1 == args.length) {
				throw new Refused((OPTIONS.contains(args[i]) ? "Missing value of " : "Unknown argument ") + args[i] + "\n" + USAGE);
			}
			a.computeIfAbsent(args[i], k -> new ArrayList<String>()).add(args[i + 1]);
		}
		if (!a.containsKey("--stage")) {
			throw new Refused("--stage is missing\n" + USAGE);
		}
		return a;
	}

	private static String one(Map<String, List<String>> a, String option, String otherwise) {
		List<String> v = a.get(option);
		return v == null ? otherwise : v.get(v.size() - 1);
	}

	private static Map<String, String> pairs(List<String> specs) throws Refused {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String s : specs == null ? Collections.<String>emptyList() : specs) {
			int eq = s.indexOf('=');
			if (eq < 1) {
				throw new Refused("Expected KEY=VALUE: " + s);
			}
			map.put(s.substring(0, eq), s.substring(eq + 1));
		}
		return map;
	}

	/** @return {id, file} of "[ID=]FILE" */
	private static String[] portSpec(String spec, String idPrefix, int index) {
		int eq = spec.indexOf('=');
		return eq > 0 ? new String[] { spec.substring(0, eq), spec.substring(eq + 1) }
				: new String[] { index == 0 ? idPrefix : idPrefix + (index + 1), spec };
	}

	private static Iterator<DataMap> rows(final BufferedReader reader, final String source, final Map<String, Class<?>> types) {
		return new Iterator<DataMap>() {
			private String line;
			private int number;

			public boolean hasNext() {
				try {
					while (line == null || line.trim().isEmpty()) {
						line = reader.readLine();
						number++;
						if (line == null) {
							return false;
						}
					}
					return true;
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}

			public DataMap next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				String text = line;
				line = null;
				try {
					RowMap row = Json.parseRow(text);
					convert(row, types);
					return row;
				} catch (RuntimeException | TypeConverterException e) {
					throw new IllegalArgumentException(source + " line " + number + ": " + e.getMessage(), e);
				}
			}
		};
	}

	/** Converts the fields named in types wherever they occur. */
	@SuppressWarnings("unchecked")
	private static void convert(Object value, Map<String, Class<?>> types) throws TypeConverterException {
		if (value instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				Object v = e.getValue();
				if (types.containsKey(e.getKey()) && !(v instanceof Map) && !(v instanceof List)) {
					e.setValue(Converters.convert((Serializable) v, types.get(e.getKey())));
				} else {
					convert(v, types);
				}
			}
		} else if (value instanceof List) {
			for (Object element : (List<?>) value) {
				convert(element, types);
			}
		}
	}

	/** @return the @DataflowStage class of that name (any case) in the stages' package */
	static Class<?> findStage(String name) throws Refused {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.setResourceLoader(new DefaultResourceLoader(loader));
		scanner.addIncludeFilter(new AnnotationTypeFilter(DataflowStage.class));
		TreeSet<String> names = new TreeSet<String>();
		for (BeanDefinition d : scanner.findCandidateComponents(STAGES_PACKAGE)) {
			try {
				Class<?> c = Class.forName(d.getBeanClassName(), false, loader);
				String stageName = c.getAnnotation(DataflowStage.class).name();
				if (stageName.equalsIgnoreCase(name)) {
					return c;
				}
				names.add(stageName);
			} catch (ClassNotFoundException e) {
				throw new Refused("Cannot load stage class " + d.getBeanClassName());
			}
		}
		throw new Refused("No stage named [" + name + "]; stages: " + names);
	}

	/** @return the stages' Spring wiring, loaded once, or null when the classpath has none */
	static synchronized GenericXmlApplicationContext wiring() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (wiring == null && new ClassPathResource(STAGES_WIRING, loader).exists()) {
			GenericXmlApplicationContext w = new GenericXmlApplicationContext();
			w.setClassLoader(loader);
			w.load(new ClassPathResource(STAGES_WIRING, loader));
			w.refresh();
			wiring = w;
		}
		return wiring;
	}

	/** @return the stage's bean from the stages' Spring wiring if it has one, else a new instance */
	static synchronized Stage newStage(Class<?> stageClass) throws Refused {
		String name = stageClass.getAnnotation(DataflowStage.class).name();
		try {
			GenericXmlApplicationContext wiring = wiring();
			if (wiring != null) {
				for (String id : wiring.getBeanDefinitionNames()) {
					if (id.equalsIgnoreCase(name)) {
						return (Stage) wiring.getBean(id);
					}
				}
			}
			Constructor<?> c = stageClass.getDeclaredConstructor();
			c.setAccessible(true);
			return (Stage) c.newInstance();
		} catch (Exception e) {
			throw new Refused("Cannot create stage " + name + ": " + describe(e));
		}
	}

	/** @return the initialized settings of the stage, or null when it has no settings class */
	private static Settings settings(Class<?> stageClass, String file) throws Refused, IOException {
		Class<? extends Settings> type = stageClass.getAnnotation(DataflowStage.class).settingsClass();
		String name = stageClass.getAnnotation(DataflowStage.class).name();
		if (type == Settings.class) {
			if (file != null) {
				throw new Refused("Stage " + name + " has no settings");
			}
			return null;
		}
		if (file == null) {
			throw new Refused("Stage " + name + " needs --settings FILE (" + type.getName() + ")");
		}
		String xml = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
		Settings settings;
		ValidationResults results;
		try {
			Constructor<? extends Settings> c = type.getDeclaredConstructor();
			c.setAccessible(true);
			settings = c.newInstance();
			results = settings.initialize(xml);
		} catch (StageException e) {
			throw new Refused("Settings " + file + " of " + name + ": " + describe(e));
		} catch (ReflectiveOperationException e) {
			throw new Refused("Cannot create settings " + type.getName() + ": " + describe(e));
		}
		if (results != null && !results.getErrors().isEmpty()) {
			throw new Refused("Settings " + file + " of " + name + ":\n  " + String.join("\n  ",
					results.getErrors().stream().map(String::valueOf).toArray(String[]::new)));
		}
		return settings;
	}

	/** @return the messages of e and its causes, each once */
	static String describe(Throwable e) {
		String text = null;
		for (Throwable t = e; t != null; t = t.getCause()) {
			String m = t.getMessage() != null ? t.getMessage() : t.getClass().getName();
			text = text == null ? m : text.contains(m) ? text : text + "; cause: " + m;
		}
		return text;
	}

}
