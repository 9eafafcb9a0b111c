package com.g1.dcg.jmxconsole.model;

import com.g1.dcg.jmxconsole.HttpAdaptorException;

import java.beans.PropertyEditor;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.PropertyEditorRegistrySupport;

/**
 * Helper class for converting string values to the appropriate property types.  This uses the property editors provided
 * by spring, and wraps their access.
 */
public class PropertyEditors extends PropertyEditorRegistrySupport {

  /**
   * Created before PRIMITIVE_NAME_TYPE_MAP is filled, because static fields start in text order.
   * The constructor must not read that map.
   */
  private static PropertyEditors instance = new PropertyEditors();

  private PropertyEditors() {
    super();

    // Without this, getDefaultEditor finds none of Spring's built-in editors.
    registerDefaultEditors();
  }

  /**
   * Map to lookup primitive types by name.
   */
  private static Map<String, Class> PRIMITIVE_NAME_TYPE_MAP = new HashMap<String, Class>();

  /**
   * Static intializer - populate the primitive map.
   */
  static {
    // Class.forName cannot load primitive names such as "int", so they are looked up here first.
    PRIMITIVE_NAME_TYPE_MAP.put("boolean", Boolean.TYPE);
    PRIMITIVE_NAME_TYPE_MAP.put("byte", Byte.TYPE);
    PRIMITIVE_NAME_TYPE_MAP.put("char", Character.TYPE);
    PRIMITIVE_NAME_TYPE_MAP.put("short", Short.TYPE);
    PRIMITIVE_NAME_TYPE_MAP.put("int", Integer.TYPE);
    PRIMITIVE_NAME_TYPE_MAP.put("long", Long.TYPE);
    PRIMITIVE_NAME_TYPE_MAP.put("float", Float.TYPE);
    PRIMITIVE_NAME_TYPE_MAP.put("double", Double.TYPE);
  }

  /**
   * Get the property editor for the given class.
   * @param clazz class to get retrieve the property editor for.
   * @return Null if there is no property editor available.
   */
  public PropertyEditor getPropertyEditor(Class clazz) {
    // A custom editor registered for the class takes precedence over the default one.
    PropertyEditor editor = findCustomEditor(clazz, null);
    if (editor == null) {
      editor = getDefaultEditor(clazz);
    }

    return editor;
  }

  /**
   * Helper method -- examine the type and return true if the editors know how to convert it.
   */
  public static boolean canConvert(String type) throws ClassNotFoundException {
    Class clazz;
    clazz = PRIMITIVE_NAME_TYPE_MAP.get(type);

    if (clazz == null) {
      // Throws ClassNotFoundException when the class is not visible to this class's loader.
      clazz = Class.forName(type);
    }

    // String needs no conversion, so it counts as convertible even though no editor is registered
    // for it.
    return instance.getPropertyEditor(clazz) != null || clazz.equals(String.class);
  }

  /**
   * Helper method -- use the correct property editor for this type, to convert value to the
   * appropriate type.
   * @param type name of a type to convert to.
   * @param value string to retrieve the converted value.
   * @throws HttpAdaptorException Cannot convert the value to the specified type.
   */
  public static Object convertValue(String type, String value) throws HttpAdaptorException, ClassNotFoundException {
    Class clazz;
    clazz = PRIMITIVE_NAME_TYPE_MAP.get(type);
    if (clazz == null) {
      clazz = Class.forName(type);
    }

    // Returned unchanged, so an empty or null value passes straight through.
    if (clazz.equals(String.class)) {
      return value;
    }

    PropertyEditor propertyEditor = instance.getPropertyEditor(clazz);

    if (propertyEditor != null) {
      // The single shared instance hands out the same editor to every caller. setAsText and
      // getValue must run under one lock so another thread cannot change the value between them.
      synchronized (propertyEditor) {
        // A value that cannot be parsed throws IllegalArgumentException, e.g.
        // NumberFormatException for "abc" as int.
        propertyEditor.setAsText(value);
        return propertyEditor.getValue();
      }
    }

    // Reached only for a non-String type with no editor.
    throw new HttpAdaptorException("Unable to convert parameter value: " + value);
  }
}
