package com.g1.dcg.jmxconsole.spring;

/**
 * What the error view shows: the activity that failed, its exception and where to return to.
 */
public class ErrorInfo {
  private String activity;

  private Throwable exception;

  /**
   * Link text for leaving the error view. returnUrl is the relative target, e.g. "list" or
   * "view?objectname=<name>".
   */
  private String returnName;

  private String returnUrl;

  public String getActivity() {
    return activity;
  }

  public void setActivity(String activity) {
    this.activity = activity;
  }

  public Throwable getException() {
    return exception;
  }

  public void setException(Throwable exception) {
    this.exception = exception;
  }

  public String getReturnName() {
    return returnName;
  }

  public void setReturnName(String returnName) {
    this.returnName = returnName;
  }

  public String getReturnUrl() {
    return returnUrl;
  }

  public void setReturnUrl(String returnUrl) {
    this.returnUrl = returnUrl;
  }
}
