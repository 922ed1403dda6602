/*
 * Holds the push-service permission name as a constant for code use.
 */
package com.prideza.doulaizu.hmd;

public final class Manifest {
  public static final class permission {
    public static final String hmd = "getui.permission.GetuiService.com.prideza.doulaizu.hmd";
  }
}
