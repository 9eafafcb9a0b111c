/*
 * Renders a tag attribute value as HTML. Null prints nothing. Arrays and collections become
 * unordered lists with one item per element, and anything else prints as its trimmed, HTML-escaped
 * string with newlines turned into line breaks. Elements go back through the same dispatch, so
 * nested arrays or collections give nested lists. All output is written straight to the current
 * JSP context's writer.
 */
package com.g1.dcg.jmxconsole.tag;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.springframework.web.util.HtmlUtils;

public class PropertyDisplay extends SimpleTagSupport {

	private Object value;

	public void setValue(Object val) {
		this.value = val;
	}

	@Override
	public void doTag() throws JspException, IOException {
		displayValue(value);
	}

	private void displayValue(Object val) throws IOException {
		if (null != val) {
			if (val.getClass().isArray()) {
				// Arrays of any reference component type can be cast to Object[]. Primitive arrays
				// cannot, so their elements must be boxed one by one.
				if (!val.getClass().getComponentType().isPrimitive()) {
					displayArray((Object[]) val);
				} else if (val instanceof int[]) {
					displayIntArray((int[]) val);
				} else if (val instanceof long[]) {
					displayLongArray((long[]) val);
				} else if (val instanceof float[]) {
					displayFloatArray((float[]) val);
				} else if (val instanceof double[]) {
					displayDoubleArray((double[]) val);
				} else if (val instanceof boolean[]) {
					displayBooleanArray((boolean[]) val);
				} else {
					// The primitive kinds not matched above (byte, short, char) are boxed
					// reflectively through Array.get.
					List<Object> values = new ArrayList<Object>();
					for (int i = 0; i < Array.getLength(val); i++) {
						values.add(Array.get(val, i));
					}
					displayCollection(values);
				}
			} else if (val instanceof Collection) {
				displayCollection((Collection<?>) val);
			} else {
				displaySingleValue(val);
			}
		}
	}

	private void displayCollection(Collection<?> collection) throws IOException {
		print("<ul>\n");
		for (Object obj : collection) {
			print("<li>");
			// An element that is itself an array or collection gives a ul inside this li, and a
			// null element gives an empty li.
			displayValue(obj);
			print("</li>");
		}
		print("</ul>\n");
	}

	private void displayArray(Object[] array) throws IOException {
		displayCollection(Arrays.asList(array));
	}

	private void displayIntArray(int[] array) throws IOException {
		List<Integer> values = new ArrayList<Integer>();
		for (int i : array) {
			values.add(i);
		}
		displayCollection(values);
	}

	private void displayLongArray(long[] array) throws IOException {
		List<Long> values = new ArrayList<Long>();
		for (long i : array) {
			values.add(i);
		}
		displayCollection(values);
	}

	private void displayDoubleArray(double[] array) throws IOException {
		List<Double> values = new ArrayList<Double>();
		for (double i : array) {
			values.add(i);
		}
		displayCollection(values);
	}

	private void displayFloatArray(float[] array) throws IOException {
		List<Float> values = new ArrayList<Float>();
		for (float i : array) {
			values.add(i);
		}
		displayCollection(values);
	}

	private void displayBooleanArray(boolean[] array) throws IOException {
		List<Boolean> values = new ArrayList<Boolean>();
		for (boolean i : array) {
			values.add(i);
		}
		displayCollection(values);
	}

	private void displaySingleValue(Object val) throws IOException {
		// Trimming happens before escaping, so leading and trailing whitespace and newlines
		// vanish. For example " a\nb\n" ends up as "a<br/>\nb".
		String output = (null != val) ? val.toString().trim() : "";
		output = HtmlUtils.htmlEscape(output);
		assert (null != output);
		// This replacement runs after escaping so the inserted br tag is not escaped itself.
		output = output.replace("\n", "<br/>\n");
		print(output);
	}

	private void print(String output) throws IOException {
		getJspContext().getOut().print(output);
	}

}
