/*
 * Holds a nested class with one constant naming an app permission.
 */
package com.brametra.kjvbible;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE =
        "com.hangtt.tagalogenglishbible.permission.C2D_MESSAGE";
  }

}
