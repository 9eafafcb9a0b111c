package com.g1.dcg.jmxconsole.spring;

/**
 * Small standard MBean the controller tests register on the platform MBeanServer.
 */
public class Sample implements SampleMBean {
  /**
   * Starts at 7 so a test can tell the initial value from one written through the setter.
   */
  private int count = 7;

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public String getName() {
    return "<sample>";
  }

  public String[] getTags() {
    return new String[] {"a", "b<c"};
  }

  public int add(int a, int b) {
    return a + b;
  }

  public void fail() throws Exception {
    throw new Exception("boom");
  }
}
