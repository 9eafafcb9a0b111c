/*
 * Request-parameter and model-key names; TYPE and VALUE also serve as prefixes that get an
 * argument index appended.
 */
package com.g1.dcg.jmxconsole;

public interface Constants {
  public static final String OBJECTNAME = "objectname";
  public static final String OPERATION = "operation";
  public static final String ATTRIBUTE = "attribute";
  public static final String TYPE = "type";
  public static final String VALUE = "value";
  public static final String ERROR = "error";
  public static final String MBEAN = "mbean";
}
