package com.p2i.statsreporter;

/**
 * This is a class snippet which lets you easily call on Manifest vars.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.calvalor.recast.permission.C2D_MESSAGE";
  }
}
