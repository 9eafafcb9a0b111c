package com.g1.dcg.jmxconsole.spring;

import com.g1.dcg.jmxconsole.Constants;
import com.g1.dcg.jmxconsole.HttpAdaptorException;
import com.g1.dcg.jmxconsole.model.PropertyEditors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

/**
 * Handler spring controller for invoking operations on mbeans.
 */
public class InvokeController extends AbstractController {
  private MBeanServer mbeanServer;

  /**
   * Spring view where the operation results should be rendered. 
   */
  public static final String VIEW = "invoke";

  /**
   * Name for result in spring ModelMap.
   */
  public static final String RESULT = "result";

  public void setMbeanServer(MBeanServer mbeanServer) {
    this.mbeanServer = mbeanServer;
  }

  @SuppressWarnings("unchecked")
  protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response)
      throws Exception {
    Object result = null;
    String objectNameParam = request.getParameter(Constants.OBJECTNAME);
    String operationParam = request.getParameter(Constants.OPERATION);

    try {
      List paramValuesList = new ArrayList();
      List paramTypesList = new ArrayList();
      boolean done = false;

      int index = 0;
      // Reads type0/value0, type1/value1 and so on until the first missing typeN. A gap ends the
      // list, so type0 plus type2 gives one parameter. A missing valueN is kept as null.
      while (!done) {
        String paramType = request.getParameter(Constants.TYPE + index);
        String paramValue = request.getParameter(Constants.VALUE + index);
        if (paramType == null) { 
          done = true;
        } else {
          paramTypesList.add(paramType);
          paramValuesList.add(paramValue);
          index++;
        }
      }

      String[] paramTypes = new String[paramTypesList.size()];
      paramTypesList.toArray(paramTypes);
      // Sized from paramTypes so values stay index-aligned with types, which convertValues relies
      // on.
      String[] paramValues = new String[paramTypes.length];
      paramValuesList.toArray(paramValues);

      // Checked before conversion and invoke, so an unknown name or signature gives a clear
      // message instead of a server error.
      MBeanOperationInfo operationInfo = findOperation(objectNameParam, operationParam, paramTypes);
      if (operationInfo == null) {
        throw new HttpAdaptorException("Unable to locate mbean operation: " + objectNameParam + ":" + operationParam);
      }

      Object[] values = convertValues(paramValues, paramTypes);

      ObjectName objectName = new ObjectName(objectNameParam);
      result = mbeanServer.invoke(objectName, operationParam, values, paramTypes);

      Map results = new HashMap();
      results.put(RESULT, result);
      results.put(Constants.OBJECTNAME, objectNameParam);
      results.put(Constants.OPERATION, operationParam);

      return new ModelAndView(VIEW, results);
    } catch (Throwable e) {
      ErrorInfo errorInfo = new ErrorInfo();
      errorInfo.setActivity("Invoke Operation on MBean: " + objectNameParam + ":" + operationParam +"()");
      // MBeanException wraps what the operation itself threw; unwrapping shows that cause on the
      // error page.
      if (e instanceof MBeanException) {
        errorInfo.setException(((MBeanException)e).getTargetException());
      } else {
        errorInfo.setException(e);
      }
      errorInfo.setReturnName("Return to MBean view");
      errorInfo.setReturnUrl("view?" + Constants.OBJECTNAME + "=" + objectNameParam);

      return new ModelAndView(Constants.ERROR, Constants.ERROR, errorInfo);
    }
  }

  /**
   * Look up operation info for the specified object name and operation, so we have access to
   * type information for convert value parameters into the appropriate objects.
   * @param objectName object name
   * @param operation operation name
   * @param paramTypes types of the operation's arguments
   * @throws ReflectionException MBean server reflection exceptions
   * @throws InstanceNotFoundException MBean server reflection exceptions
   * @throws IntrospectionException MBean server reflection exceptions 
   */
  private MBeanOperationInfo findOperation(String objectName, String operation, String[] paramTypes)
      throws ReflectionException, InstanceNotFoundException, IntrospectionException, MalformedObjectNameException {
    MBeanInfo mBeanInfo = mbeanServer.getMBeanInfo(new ObjectName(objectName));
    MBeanOperationInfo[] operationInfos = mBeanInfo.getOperations();
    // Needs the same name, arity and exact type strings ("int" and "java.lang.Integer" differ), so
    // overloads are told apart by the submitted types. The first match wins; null if none.
    for (int i = 0; i < operationInfos.length; i++) {
      if (operationInfos[i].getName().equals(operation) &&
          operationInfos[i].getSignature().length == paramTypes.length) {
        // operation matches - now match the types
        boolean validSig = true;
        MBeanParameterInfo[] parameterInfos =  operationInfos[i].getSignature();
        for (int j = 0; j < parameterInfos.length; j++) {
          if (!parameterInfos[j].getType().equals(paramTypes[j])) {
            validSig = false;
            break;
          }
        }
        if (validSig) {
          return operationInfos[i];
        }
      }
    }
    return null;
  }

  /**
   * Convert string parameters to appropriate values, based on the types specified for the 
   * operation.
   * @param valueStrings string representation of values.
   * @param types string representation of parameter types.
   * @return Converted parameter values.
   * @throws ClassNotFoundException argument class could not be found.
   * @throws HttpAdaptorException Argument could not be converted into the correct type.
   */
  private Object[] convertValues(String[] valueStrings, String[] types)
      throws ClassNotFoundException, HttpAdaptorException {
    Object[] values = new Object[valueStrings.length];
    // Both arrays have equal length, built that way in handleRequestInternal.
    for (int i = 0; i < types.length; i++) {
      values[i] = PropertyEditors.convertValue(types[i], valueStrings[i]);
    }
    return values;
  }

}
