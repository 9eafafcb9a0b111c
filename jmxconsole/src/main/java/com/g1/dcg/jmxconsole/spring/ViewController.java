/*
 * Shows one MBean's details. It takes the object name from the request, builds the bean's
 * descriptor (attributes with current values, plus operations) through MBeanDescriptorHelper, and
 * passes it to the view under the mbean key. A missing parameter, a malformed name or a server
 * failure renders the error view linking to the full list.
 */
package com.g1.dcg.jmxconsole.spring;

import com.g1.dcg.jmxconsole.Constants;
import com.g1.dcg.jmxconsole.HttpAdaptorException;
import com.g1.dcg.jmxconsole.model.MBeanDescriptor;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

/**
 * Handler spring controller for viewing mbeans.
 */
public class ViewController extends AbstractController {
  private MBeanServer mbeanServer;

  /**
   * Spring view to render the actual mbean information.
   */
  public static final String VIEW = "view";

  public void setMbeanServer(MBeanServer mbeanServer) {
    this.mbeanServer = mbeanServer;
  }

  protected ModelAndView handleRequestInternal(HttpServletRequest httpServletRequest,
      HttpServletResponse httpServletResponse) throws Exception {
    try {
      String objectNameParam = httpServletRequest.getParameter(Constants.OBJECTNAME);
      // Rejected up front so that the error page names the missing parameter.
      if (objectNameParam == null) {
        throw new HttpAdaptorException(Constants.OBJECTNAME + " parameter cannot be null");
      }

      MBeanDescriptorHelper helper = new MBeanDescriptorHelper(mbeanServer);
      MBeanDescriptor mbean = helper.getMBeanDescriptor(new ObjectName(objectNameParam));
      return new ModelAndView(VIEW, Constants.MBEAN, mbean);
    } catch (Exception e) {
      ErrorInfo errorInfo = new ErrorInfo();
      errorInfo.setActivity("View MBean");
      errorInfo.setException(e);
      errorInfo.setReturnName("All MBeans");
      errorInfo.setReturnUrl("list");
      return new ModelAndView(Constants.ERROR, Constants.ERROR, errorInfo);
    }
  }

}
