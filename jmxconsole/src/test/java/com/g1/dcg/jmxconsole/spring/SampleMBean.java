package com.g1.dcg.jmxconsole.spring;

/**
 * Management interface of the test MBean.
 */
public interface SampleMBean {
  /**
   * Getter and setter pairs become the attributes Count (read-write), Name and Tags (read-only);
   * add and fail are operations.
   */
  int getCount();

  void setCount(int count);

  String getName();

  String[] getTags();

  int add(int a, int b);

  void fail() throws Exception;
}
