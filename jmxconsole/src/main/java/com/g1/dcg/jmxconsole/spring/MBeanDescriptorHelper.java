package com.g1.dcg.jmxconsole.spring;

import com.g1.dcg.jmxconsole.model.AttributeDescriptor;
import com.g1.dcg.jmxconsole.model.MBeanDescriptor;
import com.g1.dcg.jmxconsole.model.OperationDescriptor;
import com.g1.dcg.jmxconsole.model.ParameterDescriptor;
import com.g1.dcg.jmxconsole.model.PropertyEditors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * Helper class for retrieving MBeanDescriptor information from an mbean server.
 */
public class MBeanDescriptorHelper {
  private MBeanServer mbeanServer;

  /**
   * Create helper to query the given mbean server.
   * @param mbeanServer mbean server to query.
   */
  public MBeanDescriptorHelper(MBeanServer mbeanServer) {
    this.mbeanServer = mbeanServer;
  }

  /**
   * Get the descriptor for the MBean with the given object name.
   * @param objectName object name for the bean.
   * @return Mbean descriptor.
   * @throws Exception MBean server reflection exceptions.
   */
  public MBeanDescriptor getMBeanDescriptor(ObjectName objectName)
      throws Exception {
    // An unregistered name throws InstanceNotFoundException, which callers pass on to the error
    // view.
    ObjectInstance objectInstance = mbeanServer.getObjectInstance(objectName);
    MBeanDescriptor mbean = new MBeanDescriptor();
    // Taken from the instance so the stored name is canonical, with keys sorted, e.g. "d:b=1,a=2"
    // becomes "d:a=2,b=1".
    mbean.setName(objectInstance.getObjectName().getCanonicalName());
    mbean.setDomain(objectInstance.getObjectName().getDomain());

    MBeanInfo mBeanInfo = mbeanServer.getMBeanInfo(objectName);
    mbean.setClassName(mBeanInfo.getClassName());
    mbean.setDescription(mBeanInfo.getDescription());

    // Attributes are sorted by name. Operations below keep MBean info order.
    mbean.setAttributes(getAttributes(objectInstance.getObjectName(), mBeanInfo));
    mbean.setOperations(getOperations(mBeanInfo));
    return mbean;
  }

  /**
   * Get the sorted attribute descriptors for the MBean with the given object name.
   * @param objectName object name for the bean.
   * @param mBeanInfo mbean info record.
   * @return List of attribute descriptors.
   * @throws InstanceNotFoundException MBean server reflection exceptions.
   * @throws AttributeNotFoundException MBean server reflection exceptions.
   */
  private List getAttributes(ObjectName objectName, MBeanInfo mBeanInfo)
      throws InstanceNotFoundException, AttributeNotFoundException {
    List attributes = new ArrayList();
    MBeanAttributeInfo[] attributeInfos = mBeanInfo.getAttributes();
    for (int i = 0; i < attributeInfos.length; i++) {
      AttributeDescriptor attributeDescriptor = new AttributeDescriptor();
      attributeDescriptor.setName(attributeInfos[i].getName());
      attributeDescriptor.setType(attributeInfos[i].getType());
      attributeDescriptor.setDescription(attributeInfos[i].getDescription());
      attributeDescriptor.setWritable(attributeInfos[i].isWritable());
      attributeDescriptor.setReadable(attributeInfos[i].isReadable());

      // Stays false when the type cannot be loaded, so such an attribute is shown but not offered
      // for editing.
      boolean knownType = false;
      try {
        knownType = PropertyEditors.canConvert(attributeInfos[i].getType());
      } catch (ClassNotFoundException e) {
        // the console cannot load the type: the value is shown, but cannot be set
      }
      attributeDescriptor.setKnownType(knownType);

      // Write-only attributes keep a null value. So do readable ones whose getter fails, so null
      // does not mean the getter returned null.
      if (attributeInfos[i].isReadable()) {
        try {
          // InstanceNotFoundException and AttributeNotFoundException are not caught here. If the
          // MBean goes away mid-request, the whole view fails.
          Object value = mbeanServer.getAttribute(objectName, attributeInfos[i].getName());
          attributeDescriptor.setValue(value);
        } catch (MBeanException | ReflectionException | RuntimeException e) {
          // the getter failed: this attribute is shown without a value
        }
      }
      
      attributes.add(attributeDescriptor);
    }
    // Uses AttributeDescriptor.compareTo: case-sensitive by name, and a null name throws.
    Collections.sort(attributes);

    return attributes;
  }

  /**
   * Get the list of operations for the mbean. A getter or setter with a matching attribute is treated
   * as an accessor for the attribute, and will not be contained in the operation list.
   * @param mBeanInfo mbean info record.
   * @return List of operation descriptors.
   */
  private List getOperations(MBeanInfo mBeanInfo) {
    List operations = new ArrayList();
    // Holds the attribute names so that accessor operations can be left out of the operation list.
    Set attributeNames = new HashSet();

    // build set of attribute names
    MBeanAttributeInfo[] attributeInfos = mBeanInfo.getAttributes();
    for (int i = 0; i < attributeInfos.length; i++) {
      attributeNames.add(attributeInfos[i].getName());
    }

    MBeanOperationInfo[] operationInfos = mBeanInfo.getOperations();
    for (int i = 0; i < operationInfos.length; i++) {
      // Only exact accessor shapes are dropped. Other operations that share a name are kept.
      if (!isAttribute(operationInfos[i], attributeNames)) {
        OperationDescriptor operationDescriptor = new OperationDescriptor();
        operationDescriptor.setName(operationInfos[i].getName());
        operationDescriptor.setReturnType(operationInfos[i].getReturnType());
        operationDescriptor.setDescription(operationInfos[i].getDescription());

        List parameters = new ArrayList();
        // Parameter order follows the signature.
        MBeanParameterInfo[] parameterInfos =  operationInfos[i].getSignature();
        for (int j = 0; j < parameterInfos.length; j++) {
          ParameterDescriptor parameterDescriptor = new ParameterDescriptor();
          parameterDescriptor.setName(parameterInfos[j].getName());
          parameterDescriptor.setType(parameterInfos[j].getType());
          parameterDescriptor.setDescription(parameterInfos[j].getDescription());

          parameters.add(parameterDescriptor);
        }
        operationDescriptor.setParameters(parameters);
        operations.add(operationDescriptor);
      }
    }

    return operations;
  }

  /**
   * Is the operation info an attribute accessor method. For instance, is it getFoo() for an attribute Foo.
   *
   * @param operationInfo information about the operation.
   * @param attributeNames set of known attribute names on the bean.
   * @return true is it is an attribute accessor method, false otherwise.
   */
  private boolean isAttribute(MBeanOperationInfo operationInfo, Set attributeNames) {
    String methodName = operationInfo.getName();
    // "setCount" with one parameter is an accessor for "Count". "setCount" with two parameters
    // stays an operation.
    if (methodName.startsWith("set")) {
      // The remaining text must match the attribute name exactly, including case.
      String attrName = methodName.substring(3);
      return attributeNames.contains(attrName) && 
        (operationInfo.getSignature().length == 1);
    } else if (methodName.startsWith("get")) {
      String attrName = methodName.substring(3);
      return attributeNames.contains(attrName) && 
        (operationInfo.getSignature().length == 0);
    }

    return false;
  }
}
