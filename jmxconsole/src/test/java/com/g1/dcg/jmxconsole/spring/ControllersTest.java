/*
 * Drives the list, view, setAttribute and invoke controllers against the JVM's platform
 * MBeanServer, on which a Sample MBean is registered once for the class and removed at the end.
 * Each test builds a fresh controller through run, which picks the controller by URL and adds
 * request parameters from name/value pairs. The tests then inspect the view name and model of the
 * returned ModelAndView. All tests share the one registered MBean, so a value written by one test
 * is visible to the others.
 */
package com.g1.dcg.jmxconsole.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.jmxconsole.Constants;
import com.g1.dcg.jmxconsole.model.AttributeDescriptor;
import com.g1.dcg.jmxconsole.model.DomainDescriptor;
import com.g1.dcg.jmxconsole.model.MBeanDescriptor;
import com.g1.dcg.jmxconsole.model.OperationDescriptor;
import com.g1.dcg.jmxconsole.tag.PropertyDisplay;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

/**
 * Drives the four controllers against the platform MBeanServer with a test MBean.
 */
public class ControllersTest {
  /**
   * jmxconsole.test, the domain before the colon, is the name the list test looks up.
   */
  private static final String NAME = "jmxconsole.test:type=Sample";
  private static final MBeanServer SERVER = ManagementFactory.getPlatformMBeanServer();

  @BeforeClass
  public static void register() throws Exception {
    // Registration happens once for the whole class; if the name is already registered, the server
    // throws and setup fails.
    SERVER.registerMBean(new Sample(), new ObjectName(NAME));
  }

  @AfterClass
  public static void unregister() throws Exception {
    // The platform server lives as long as the JVM, so without this step a later class or rerun in
    // the same JVM would find the name taken.
    SERVER.unregisterMBean(new ObjectName(NAME));
  }

  private static ModelAndView run(String url, String... params) throws Exception {
    AbstractController controller;
    // Any URL other than the three named here gets an InvokeController, which is how "invoke" is
    // handled.
    if (url.equals("list")) {
      ListController c = new ListController(); c.setMbeanServer(SERVER); controller = c;
    } else if (url.equals("view")) {
      ViewController c = new ViewController(); c.setMbeanServer(SERVER); controller = c;
    } else if (url.equals("setAttribute")) {
      SetAttributeController c = new SetAttributeController(); c.setMbeanServer(SERVER); controller = c;
    } else {
      InvokeController c = new InvokeController(); c.setMbeanServer(SERVER); controller = c;
    }
    MockHttpServletRequest request = new MockHttpServletRequest("POST", "/" + url);
    // Parameters alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException.
    // For example, run("view", "objectname", NAME) adds only objectname.
    for (int i = 0; i < params.length; i += 2) {
      request.addParameter(params[i], params[i + 1]);
    }
    // handleRequest is the public AbstractController entry, so its own checks run before the
    // controller's handling.
    return controller.handleRequest(request, new MockHttpServletResponse());
  }

  /**
   * Picks each descriptor's name by its runtime type. Anything other than the first three types is
   * cast to OperationDescriptor and throws ClassCastException if it is not one.
   */
  private static List<String> names(List<?> items) {
    List<String> names = new ArrayList<String>();
    for (Object item : items) {
      names.add(item instanceof DomainDescriptor ? ((DomainDescriptor)item).getName()
          : item instanceof MBeanDescriptor ? ((MBeanDescriptor)item).getName()
          : item instanceof AttributeDescriptor ? ((AttributeDescriptor)item).getName()
          : ((OperationDescriptor)item).getName());
    }
    return names;
  }

  @Test
  public void listShowsSortedDomainsWithTheirMBeans() throws Exception {
    ModelAndView mav = run("list");
    assertEquals("list", mav.getViewName());
    List<?> domains = (List<?>)mav.getModel().get("domains");
    List<String> names = names(domains);
    // Sorting a copy and comparing it with the original proves that the controller already
    // returned the domains in name order.
    List<String> sorted = new ArrayList<String>(names);
    java.util.Collections.sort(sorted);
    assertEquals(sorted, names);
    // indexOf returns -1 if the test domain is missing, and get then throws.
    DomainDescriptor domain = (DomainDescriptor)domains.get(names.indexOf("jmxconsole.test"));
    MBeanDescriptor mbean = (MBeanDescriptor)domain.getMBeans().get(0);
    assertEquals(NAME, mbean.getName());
    assertEquals(Sample.class.getName(), mbean.getClassName());
    // The platform's own MBeans are listed as well; java.lang:type=Memory is present in any
    // standard JVM.
    assertTrue(names(((DomainDescriptor)domains.get(names.indexOf("java.lang"))).getMBeans())
        .contains("java.lang:type=Memory"));
  }

  @Test
  public void viewDescribesAttributesAndOperations() throws Exception {
    ModelAndView mav = run("view", "objectname", NAME);
    assertEquals("view", mav.getViewName());
    MBeanDescriptor mbean = (MBeanDescriptor)mav.getModel().get(Constants.MBEAN);
    assertEquals("jmxconsole.test", mbean.getDomain());
    // Attributes come back sorted by name, which is why later lines take Count, Name and Tags by
    // index 0, 1 and 2.
    assertEquals(List.of("Count", "Name", "Tags"), names(mbean.getAttributes()));
    AttributeDescriptor count = (AttributeDescriptor)mbean.getAttributes().get(0);
    // Compares with the server's live value rather than 7, because the setAttribute test may
    // already have set Count to 42.
    assertEquals(SERVER.getAttribute(new ObjectName(NAME), "Count"), count.getValue());
    // Count has a setter and an int type that text converts to; Name has only a getter, so it is
    // not writable.
    assertTrue(count.isWritable() && count.isKnownType());
    assertFalse(((AttributeDescriptor)mbean.getAttributes().get(1)).isWritable());
    List<String> operations = names(mbean.getOperations());
    // The operation order is not fixed, so the names are sorted before comparing.
    java.util.Collections.sort(operations);
    assertEquals(List.of("add", "fail"), operations);

    // the metaspace pool has no collection usage threshold: that getter fails, the others are shown
    MBeanDescriptor pool = (MBeanDescriptor)run("view", "objectname", "java.lang:type=MemoryPool,name=Metaspace").getModel().get(Constants.MBEAN);
    List<String> attributes = names(pool.getAttributes());
    assertNull(((AttributeDescriptor)pool.getAttributes().get(attributes.indexOf("CollectionUsageThreshold"))).getValue());
    assertEquals("Metaspace", ((AttributeDescriptor)pool.getAttributes().get(attributes.indexOf("Name"))).getValue());

    // the view prints values through the PropertyDisplay tag
    MockPageContext page = new MockPageContext(new MockServletContext());
    // The tag is driven by hand: a mock page context stands in for the JSP page, and flushing its
    // writer moves the output into the mock response before it is read.
    PropertyDisplay tag = new PropertyDisplay();
    tag.setJspContext(page);
    tag.setValue(((AttributeDescriptor)mbean.getAttributes().get(2)).getValue());
    tag.doTag();
    page.getOut().flush();
    // Tags is the array {a, b<c}: the tag prints it as a list and escapes < as &lt;.
    assertEquals("<ul>\n<li>a</li><li>b&lt;c</li></ul>\n",
        ((MockHttpServletResponse)page.getResponse()).getContentAsString());
  }

  @Test
  public void setAttributeConvertsAndShowsNewValue() throws Exception {
    // The value arrives as the text "42" and must be converted to int for Count; on success the
    // controller shows the view page again.
    ModelAndView mav = run("setAttribute", "objectname", NAME, "attribute", "Count", "value", "42");
    assertEquals("view", mav.getViewName());
    MBeanDescriptor mbean = (MBeanDescriptor)mav.getModel().get(Constants.MBEAN);
    assertEquals(42, ((AttributeDescriptor)mbean.getAttributes().get(0)).getValue());
    // Reading the server directly confirms that the write reached the MBean, not just the model.
    assertEquals(42, SERVER.getAttribute(new ObjectName(NAME), "Count"));
  }

  @Test
  public void invokeConvertsParametersAndReturnsResult() throws Exception {
    // Operation arguments come as typeN and valueN pairs numbered from 0; Sample.add(2, 3) gives
    // 5.
    ModelAndView mav = run("invoke", "objectname", NAME, "operation", "add",
        "type0", "int", "value0", "2", "type1", "int", "value1", "3");
    assertEquals("invoke", mav.getViewName());
    assertEquals(5, mav.getModel().get("result"));
    assertEquals("add", mav.getModel().get(Constants.OPERATION));
    // a void operation has no result
    assertNull(run("invoke", "objectname", "java.lang:type=Memory", "operation", "gc").getModel().get("result"));
  }

  /**
   * Asserts the error view and its return link, then returns the ErrorInfo for the checks that
   * differ by case.
   */
  private static ErrorInfo error(ModelAndView mav, String returnUrl) {
    assertEquals("error", mav.getViewName());
    ErrorInfo error = (ErrorInfo)mav.getModel().get(Constants.ERROR);
    assertEquals(returnUrl, error.getReturnUrl());
    return error;
  }

  @Test
  public void errorsShowActivityExceptionAndReturnLink() throws Exception {
    // Without objectname the view fails, and its return link points back to the list page.
    ErrorInfo error = error(run("view"), "list");
    assertEquals("View MBean", error.getActivity());
    assertEquals("objectname parameter cannot be null", error.getException().getMessage());

    // A well-formed but unregistered name surfaces the server's InstanceNotFoundException.
    error = error(run("view", "objectname", "jmxconsole.test:type=Missing"), "list");
    assertTrue(error.getException() instanceof InstanceNotFoundException);

    // "abc" cannot be parsed as an int, so conversion throws NumberFormatException. Errors on a
    // known MBean return to that MBean's view page rather than to the list.
    error = error(run("setAttribute", "objectname", NAME, "attribute", "Count", "value", "abc"),
        "view?objectname=" + NAME);
    // The activity text joins the MBean name and the attribute name with a colon.
    assertEquals("Set Attribute on MBean: " + NAME + ":Count", error.getActivity());
    assertTrue(error.getException() instanceof NumberFormatException);

    error = error(run("invoke", "objectname", NAME, "operation", "fail"), "view?objectname=" + NAME);
    // For operations the activity text appends () to the name, and the exception carries the
    // message that fail() threw.
    assertEquals("Invoke Operation on MBean: " + NAME + ":fail()", error.getActivity());
    assertEquals("boom", error.getException().getMessage());
  }
}
