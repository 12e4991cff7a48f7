/*
 * A checked exception that keeps a wrapped exception in its own field rather than as the standard
 * cause, and puts it first in toString.
 */
package com.cylanor.kjdk.app;

public class KException extends Exception {

  private static final long serialVersionUID = 1L;

  private Throwable nestedException = null;

  public static String exceptionSeparator = "|";

  public KException() {
    super();
  }

  public KException(String message) {
    super(message);
  }

  public KException(Throwable nestedException) {
    this.nestedException = nestedException;
  }

  public KException(String message, Throwable nestedException) {
    super(message);
    this.nestedException = nestedException;
  }

  public String toString() {
    String message = super.toString();
    if (null != nestedException) {
      // For a wrapped IOException "x" and message "m", this gives "java.io.IOException:
      // x|com.cylanor.kjdk.app.KException: m". The separator is static and shared.
      message = nestedException + exceptionSeparator + message;
    }
    return message;
  }

  /**
   * @return The exception that caused this exception to be thrown.
   */
  public Throwable getNestedException() {
    return nestedException;
  }

}
