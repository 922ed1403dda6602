package com.prideza.doulaizu.hmd;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
