/*
 * Builds the console's list of every registered MBean. It asks the server for its domains, queries
 * all beans in each domain, looks up each bean's class name and description, and returns the
 * domains sorted by name, each holding its beans in sorted order. Any failure renders the shared
 * error view with a link back to this list. The MBean server must be set through the setter before
 * the first request.
 */
package com.g1.dcg.jmxconsole.spring;

import com.g1.dcg.jmxconsole.Constants;
import com.g1.dcg.jmxconsole.model.DomainDescriptor;
import com.g1.dcg.jmxconsole.model.MBeanDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

/**
 * Handler spring controller for building the list of mbeans on the system.
 */
public class ListController extends AbstractController {
  /**
   * All queries in handleRequestInternal and getMBeans go to this server; if it was never set, the
   * first call throws a NullPointerException, which the catch block turns into the error page.
   */
  private MBeanServer mbeanServer;

  /**
   * Spring view where the acutal list should be rendered. 
   */
  public static final String VIEW = "list";

  /**
   * Name for domain listing in spring ModelMap.
   */
  public static final String DOMAINS = "domains";

  public void setMbeanServer(MBeanServer mbeanServer) {
    this.mbeanServer = mbeanServer;
  }

  protected ModelAndView handleRequestInternal(HttpServletRequest httpServletRequest,
      HttpServletResponse httpServletResponse) throws Exception {
      try {
        List domainDescriptors = new ArrayList();
        String[] domains = mbeanServer.getDomains();
        for (int i = 0; i < domains.length; i++) {
          DomainDescriptor domainDescriptor = new DomainDescriptor();
          domainDescriptor.setName(domains[i]);
          List mBeans = getMBeans(domains[i], mbeanServer);
          domainDescriptor.setMBeans(mBeans);

          domainDescriptors.add(domainDescriptor);
        }
        // Uses DomainDescriptor.compareTo, which compares names, so domains appear alphabetically
        // whatever order getDomains returned.
        Collections.sort(domainDescriptors);

        return new ModelAndView(VIEW, DOMAINS, domainDescriptors);
      } catch (Throwable e) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setActivity("List MBeans");
        errorInfo.setException(e);
        errorInfo.setReturnName("All MBeans");
        errorInfo.setReturnUrl("list");

        return new ModelAndView(Constants.ERROR, Constants.ERROR, errorInfo);
      }
  }

  /**
   * Retrieve a sorted list of MBeans for a given domain.
   * @param domain domain to retrieve.
   * @param mBeanServer MBeanServer to query for mbeans
   * @return List<MBeanDescriptor> list of mbeans.
   */
  private List getMBeans(String domain, MBeanServer mBeanServer)
      throws MalformedObjectNameException, ReflectionException, IntrospectionException {
    List mbeanDescriptors = new ArrayList();
    // The pattern "domain:*" matches every bean in exactly this domain, for example "java.lang:*"
    // for domain "java.lang". The null query expression adds no further filter.
    Set mbeans = mBeanServer.queryMBeans(new ObjectName(domain + ":*"), null);
    Iterator iterMBeans = mbeans.iterator();
    while (iterMBeans.hasNext()) {
      ObjectInstance objectInstance = (ObjectInstance)iterMBeans.next();
      MBeanDescriptor mbeanDescriptor = new MBeanDescriptor();
      // The canonical name orders key properties lexically, so one bean always gets the same
      // display name however it was registered.
      mbeanDescriptor.setName(objectInstance.getObjectName().getCanonicalName());
      mbeanDescriptor.setDomain(domain);

      try {
        // A bean can be unregistered between the query and this lookup; InstanceNotFoundException
        // then drops only that bean, while reflection or introspection failures propagate and fail
        // the whole listing.
        MBeanInfo mBeanInfo = mBeanServer.getMBeanInfo(objectInstance.getObjectName());
        mbeanDescriptor.setClassName(mBeanInfo.getClassName());
        mbeanDescriptor.setDescription(mBeanInfo.getDescription());

        mbeanDescriptors.add(mbeanDescriptor);
      } catch (InstanceNotFoundException e) {
        // ignore this bean if we can't find info for it
      }
    }
    // Sorted with MBeanDescriptor's natural ordering before it is attached to its domain.
    Collections.sort(mbeanDescriptors);
    return mbeanDescriptors;
  }
}
