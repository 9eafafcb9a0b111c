/*
 * Changes one MBean attribute. It reads the object name, attribute name and new text value from
 * the request, finds a writable attribute of that name in the bean's metadata, converts the text
 * to the attribute's declared type with PropertyEditors, and sets it on the server. It then
 * rebuilds the full bean descriptor so the view page shows the bean's current state. A missing or
 * read-only attribute, a conversion error or a server failure renders the error view linking back
 * to the bean.
 */
package com.g1.dcg.jmxconsole.spring;

import com.g1.dcg.jmxconsole.Constants;
import com.g1.dcg.jmxconsole.HttpAdaptorException;
import com.g1.dcg.jmxconsole.model.MBeanDescriptor;
import com.g1.dcg.jmxconsole.model.PropertyEditors;

import java.util.HashMap;
import java.util.Map;

import javax.management.Attribute;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

/**
 * Handler spring controller for setting attributes.
 */
public class SetAttributeController extends AbstractController {
  private MBeanServer mbeanServer;

  /**
   * Spring view where the attributes should be shown.
   */
  public static final String VIEW = "view";

  public void setMbeanServer(MBeanServer mbeanServer) {
    this.mbeanServer = mbeanServer;
  }

  @SuppressWarnings({ "unchecked" })
  protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response)
      throws Exception {
    String objectNameParam = request.getParameter(Constants.OBJECTNAME);
    String attributeName = request.getParameter(Constants.ATTRIBUTE);
    String attributeValue = request.getParameter(Constants.VALUE);

    try {
      ObjectName objectName = new ObjectName(objectNameParam);

      MBeanInfo mBeanInfo = mbeanServer.getMBeanInfo(objectName);

      MBeanAttributeInfo[] attributeInfos = mBeanInfo.getAttributes();
      MBeanAttributeInfo attributeInfo = null;
      for (int i = 0; i < attributeInfos.length; i++) {
        // Only a writable attribute matches, so a read-only one with the same name is reported as
        // not found. A request without the attribute parameter throws NullPointerException here,
        // which the catch turns into the error page.
        if (attributeName.equals(attributeInfos[i].getName()) && attributeInfos[i].isWritable()) {
          attributeInfo = attributeInfos[i];
          break;
        }
      }

      if (attributeInfo == null) {
        throw new HttpAdaptorException("Unable to find attribute in mbean: " + objectNameParam + ":" + attributeName);
      }

      // The declared type drives conversion: type "int" with value "42" yields Integer 42, while a
      // java.lang.String attribute receives the text unchanged.
      Object value = PropertyEditors.convertValue(attributeInfo.getType(), attributeValue);
      Attribute attribute = new Attribute(attributeName, value);
      mbeanServer.setAttribute(objectName, attribute);

      // Re-reading after the set shows the value as the bean now reports it, not the submitted
      // text.
      MBeanDescriptorHelper helper = new MBeanDescriptorHelper(mbeanServer);
      MBeanDescriptor mbean = helper.getMBeanDescriptor(objectName);

      Map results = new HashMap();
      results.put(Constants.OBJECTNAME, objectNameParam);
      results.put(Constants.MBEAN, mbean);

      return new ModelAndView(VIEW, results);
    } catch (Throwable e) {
      ErrorInfo errorInfo = new ErrorInfo();
      errorInfo.setActivity("Set Attribute on MBean: " + objectNameParam + ":" + attributeName);
      errorInfo.setException(e);
      errorInfo.setReturnName("View MBean");
      errorInfo.setReturnUrl("view?" + Constants.OBJECTNAME + "=" + objectNameParam);

      return new ModelAndView(Constants.ERROR, Constants.ERROR, errorInfo);
    }
  }
}
