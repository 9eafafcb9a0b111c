/*
 * Flattens each record read from input port 0 into one output record per value found under a
 * configured split path. It can also write a header record before them, and a copy of the input
 * record when nothing was split. The settings supply the split path and a list of fields, each
 * pairing an input Path with an output name; Path parses slash-separated strings into a linked
 * chain of segment names. For the header record, toFieldMap turns the fields outside the split
 * path into a map nested by path segment, and writeField and writeMap walk that map alongside the
 * record's own values, recursing through nested maps and lists.
 */
package com.g1.dcg.server.dataflow.stages.splitter;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.annotations.DataflowStage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered under the stage name splitter with SplitterSettings as its settings type; the class
 * holds no fields, so all per-run data lives in the locals of execute.
 */
@DataflowStage(name = "splitter", settingsClass = SplitterSettings.class)
public class Splitter implements Stage {
  public Splitter() {
  }

  /**
   * Copy the configured fields of each input record to the output, writing one
   * record for each value found at the split path, plus an optional header
   * record and an optional record for inputs that were not split.
   */
  public void execute(StageContext ctx) throws StageException {
    InputPort inputPort = ctx.getInputPort(0);
    DataMapFactory dataMapFactory = (DataMapFactory) ctx.getInterface(DataMapFactory.class);
    SplitterSettings settings = (SplitterSettings) ctx.getSettings();
    OutputPort outputPort = ctx.getOutputPort(0);

    Path splitOnPath = settings.getSplitOnField().inputPath;
    Collection<Field> fields = settings.getFields();

    boolean returnHeaderRecord = settings.isReturnHeaderRecord();
    boolean returnNullChildren = settings.isReturnNullChildren();
    boolean returnRecordWhenNotSplit = settings.isReturnRecordWhenNotSplit();

    // Built once per run rather than per record; it is null when header records are off, and
    // fillHeaderRow is only reached when they are on.
    Map<String, Object> headerFieldMap = getHeaderFields(fields, returnHeaderRecord, splitOnPath);

    // process each incoming dataMap.
    for (DataMap dataMap = inputPort.read(); dataMap != null; dataMap = inputPort.read()) {
      // The header record for an input is written before that input's split records.
      if (returnHeaderRecord) {
        NestedIterator.NestedValue parent = new NestedIterator.NestedValue();
        parent.values.put(Path.ROOT, dataMap);
        fillHeaderRow(dataMapFactory, outputPort, headerFieldMap, dataMap);
      }

      boolean split = false;
      DataMap outputRow = null;
      // Each nested value from the iterator yields exactly one output record; returnNullChildren
      // is handed to the iterator, which decides what values it produces.
      for (NestedIterator.NestedValue nestedValue : NestedIterator.getNestedIterator(splitOnPath, dataMap, returnNullChildren)) {
        // The template row is made from the input and then cleared, so split records start without
        // the input's fields; it is created on the first nested value only and reused for the rest
        // of this input.
        if (outputRow == null) {
          outputRow = dataMapFactory.create(dataMap);
          outputRow.clear();
        }
        fillOutputRow(dataMapFactory, outputPort, fields, outputRow, nestedValue, false);
        split = true;
      }

      // Only when the iterator produced nothing: the whole input record is the template and values
      // are looked up with checkOnly set, under a root-only nested value.
      if (returnRecordWhenNotSplit && !split) {
        NestedIterator.NestedValue orphan = new NestedIterator.NestedValue();
        orphan.values.put(Path.ROOT, dataMap);
        fillOutputRow(dataMapFactory, outputPort, fields, dataMap, orphan, true);
      }
    }
  }

  /**
   * Keeps the fields not lying under the split path; e.g. with split path /orders/order,
   * /orders/order/id is dropped while /customer is kept because isParentOf fails on the first
   * segment.
   */
  private Map<String, Object> getHeaderFields(Collection<Field> fields, boolean returnHeaderRecord, Path splitOnPath) {
    if (returnHeaderRecord) {
      Collection<Field> headerFields = new ArrayList<Field>(fields.size());
      for (Field f : fields) {
        if (!splitOnPath.isParentOf(f.inputPath)) {
          headerFields.add(f);
        }
      }
      return toFieldMap(headerFields);
    }
    return null;
  }

  /**
   * Walks only the top-level keys of the input; writeField writes nothing for keys absent from
   * fieldMap, so the header holds just the mapped non-split fields.
   */
  private void fillHeaderRow(DataMapFactory dataMapFactory, OutputPort outputPort, Map<String, Object> fieldMap, DataMap headerRow) {
    DataMap outputRow = dataMapFactory.create(headerRow);
    outputRow.clear();
    for (Object f : headerRow.keySet()) {
      String fieldName = (String) f;
      Object value = headerRow.getClone(fieldName);
      writeField(dataMapFactory, outputRow, fieldMap, fieldName, value);
    }
    outputPort.write(outputRow);
  }

  /**
   * A fieldMap entry is either an output name (leaf) or a nested map for deeper levels. Leaves are
   * written under the output name. At a nested level the value keeps its input key: maps are
   * rebuilt with only mapped keys, lists item by item with non-map items kept as is, an empty
   * rebuilt list is omitted, and a non-null scalar throws.
   */
  private static void writeField(DataMapFactory dataMapFactory, Map<String, Object> outputRow, Map<String, Object> fieldMap, String fieldName, Object value) {
    Object outputKey = fieldMap.get(fieldName);
    if (outputKey instanceof String) {
      outputRow.put((String) outputKey, value);
    } else if (outputKey instanceof Map) {
        if (value instanceof List) {
          List<Object> output = new ArrayList<Object>();
          for (Object item : (List<?>) value) {
            Object row = item;
            if (item instanceof Map) {
              row = dataMapFactory.create();
              writeMap(dataMapFactory, (Map<String, Object>) row, (Map<String, Object>) outputKey, (Map<String, Object>) item);
            }
            if (row != null) {
              output.add(row);
            }
          }
          if (!output.isEmpty()) {
            outputRow.put(fieldName, output);
          }
        } else if (value instanceof Map) {
          DataMap output = dataMapFactory.create();
          outputRow.put(fieldName, output);
          writeMap(dataMapFactory, output, (Map<String, Object>) outputKey, (Map<String, Object>) value);
        } else if (value != null) {
          throw new IllegalStateException("Cannot write child element of type " + value.getClass() + ": " + fieldName);
        }
      }
  }

  private static void writeMap(DataMapFactory dataMapFactory, Map<String, Object> writeMap, Map<String, Object> fieldMap, Map<String, Object> readMap) {
    for (Map.Entry<String, Object> field : readMap.entrySet()) {
      writeField(dataMapFactory, writeMap, fieldMap, field.getKey(), field.getValue());
    }
  }

  /**
   * E.g. fields /a/b to x and /c to y give {a={b=x}, c=y}; fields sharing a first segment share
   * one nested map.
   */
  private Map<String, Object> toFieldMap(Collection<Field> fields) {
    // map input path names to output names, nested by path level
    Map<String, Object> fieldMap = new HashMap<String, Object>();
    for (Field f : fields) {
      putField(fieldMap, f);
    }
    return fieldMap;
  }

  /**
   * Starts from a factory copy of partialRow and sets each configured output name to the value the
   * nested value reports for the field's input path, then writes a single record.
   */
  private void fillOutputRow(DataMapFactory dataMapFactory, OutputPort outputPort, Collection<Field> fields,
      DataMap partialRow, NestedIterator.NestedValue values, boolean checkOnly) {
    DataMap outputRow = dataMapFactory.create(partialRow);
    for (Field f : fields) {
      Object value = values.getValue(f.inputPath, checkOnly);
      outputRow.put(f.outputName, value);
    }
    outputPort.write(outputRow);
  }

  /**
   * Recurses one segment per level, copying the field with the head segment stripped, until the
   * last segment stores the output name.
   */
  private void putField(Map<String, Object> fieldMap, Field field) {
    String key = field.inputPath.name;
    if (field.inputPath.child == null) {
      // this is the base case
      fieldMap.put(key, field.outputName);
    } else {
      Map<String, Object> nextLevel = (Map<String, Object>) fieldMap.get(key);
      if (nextLevel == null) {
        fieldMap.put(key, nextLevel = new HashMap<String, Object>());
      }
      Field childField = new Field();
      childField.inputPath = field.inputPath.child;
      childField.outputName = field.outputName;
      putField(nextLevel, childField);
    }
  }

  /**
   * Linked chain of path segments, outermost first; ROOT has an empty name and no child and stands
   * for the whole record.
   */
  static class Path implements Comparable<Path> {
    final static Path ROOT = new Path("", null);
    final Path child;
    final String name;

    Path(String path) {
      this(path, true);
    }

    /**
     * Leading slashes are trimmed and one trailing slash ignored; e.g. "/a/b/" trims to "a/b/",
     * gives name a and recurses on "b/", which gives name b with no child.
     */
    private Path(String path, boolean mutable) {
      if (!mutable) {
        name = path;
        child = null;
      } else {
        int slashPos = path.indexOf('/');
        if (slashPos == -1) {
          name = path;
          child = null;
        } else {
          while (slashPos == 0) {
            // trim leading slashes (e.g., "/artists/" --> "artists/")
            path = path.substring(1);
            slashPos = path.indexOf('/');
          }
          if (slashPos == -1) {
            // no slash left after trimming (e.g. "/artists" --> "artists")
            name = path;
            child = null;
          } else if (slashPos == path.length() - 1) {
            // handle trailing slash (e.g. "artists/" --> "artists")
            name = path.substring(0, slashPos);
            child = null;
          } else {
            // handle internal slash (e.g. "artists/artist")
            name = path.substring(0, slashPos);
            child = new Path(path.substring(slashPos + 1), true);
          }
        }
      }
    }

    /**
     * Copies the whole chain, so the new path shares no Path objects with the old one.
     */
    private Path(Path path) {
      name = path.name;
      child = path.child == null ? null : new Path(path.child);
    }

    private Path(String lastName, Path first) {
      name = lastName;
      child = first;
    }

    /**
     * Appends lastName as a new innermost segment: createPath(/a/b, "c") gives /a/b/c, while a
     * first path with an empty name, such as ROOT, yields just /c.
     */
    static Path createPath(Path first, String lastName) {
      if ("".equals(first.name)) {
        return new Path(lastName);
      }
      if (first.child == null) {
        return new Path(first.name, new Path(lastName));
      }
      return new Path(first.name, createPath(first.child, lastName));
    }

    /**
     * E.g. /a/b/c gives /a/b, /a/b gives /a, and a single segment gives ROOT.
     */
    Path getParent() {
      if (child == null) {
        return Path.ROOT;
      }
      if (child.child == null) {
        return getThisLevel();
      }
      return new Path(name, child.getParent());
    }

    Path getThisLevel() {
      return new Path(name, null);
    }


    /**
     * E.g. c for /a/b/c.
     */
    String getLowestChildName() {
      if (child == null) {
        return name;
      }
      return child.getLowestChildName();
    }

    /**
     * Returns the part of this path below pathInCommon: /a/b/c with /a gives /b/c. Segment names
     * are compared only when checkOnly is false.
     */
    Path getChildAt(Path pathInCommon, boolean checkOnly) {
      if (pathInCommon == null || pathInCommon == Path.ROOT) {
        return this;
      }
      if (!checkOnly && !name.equals(pathInCommon.name)) {
        throw new IllegalArgumentException(toString() + " does not contain " + pathInCommon);
      }
      return child.getChildAt(pathInCommon.child, checkOnly);
    }

    /**
     * Prefix test, true for equal paths too: /a isParentOf /a/b, but /a/b is not a parent of /a.
     */
    public boolean isParentOf(Path that) {
      if (!name.equals(that.name)) {
        return false;
      }
      if (child == null) {
        return true;
      }
      return that.child != null && child.isParentOf(that.child);
    }

    /**
     * The last element in the tree is less than the others. Otherwise
     * alphabetize.
     */
    @Override
    public int compareTo(Path o) {
      // E.g. /z sorts before /a/x; /a/x and /a/y compare on x and y; /a/x against /b/y throws.
      if (child == null) {
        return o.child == null ? name.compareTo(o.name) : -1;
      }
      if (o.child == null) {
        return 1;
      }
      
      if (!name.equals(o.name)) {
        throw new IllegalArgumentException("Branching path tree found at " + this + " and " + o);
      }
      return child.compareTo(o.child);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Path thisPath = this;
      Path thatPath = (Path) o;

      // Compares segment by segment, so paths of different lengths are never equal.
      while (true) {
        if (thisPath.name == null) {
          return thatPath.name == null;
        }
        if (!thisPath.name.equals(thatPath.name)) {
          return false;
        }
        thisPath = thisPath.child;
        thatPath = thatPath.child;
        if (thisPath == null) {
          if (thatPath == null) {
            return true;
          }
          return false;
        }
        if (thatPath == null) {
          return false;
        }
      }
    }

    @Override
    public int hashCode() {
      // Combines segment names in order, so equal paths get equal hashes.
      int result = 0;
      Path t = this;
      while (t != null && t.name != null) {
        result = 31 * result + t.name.hashCode();
        t = t.child;
      }
      return result;
    }

    @Override
    public String toString() {
      // E.g. /a/b; ROOT prints as a single slash.
      return '/' + name + (child == null ? "" : child.toString());
    }
  }

}
