/*
 * Holds the binding-id constant zero, named _all, for data binding.
 */
package com.sdk.karzalivness;

public class BR {
  public static final int _all = 0;
}
