/*
 * Provides a program entry point that does nothing.
 */
package com.belnenia.ui.inspiration;

public class Snippet {

  /**
   * Ignores its arguments and returns immediately, producing no output.
   */
  public static void main(String args[]) {
  }
}
