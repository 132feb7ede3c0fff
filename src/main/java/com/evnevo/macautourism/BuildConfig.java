package com.evnevo.macautourism;

public final class BuildConfig {
  public final static boolean DEBUG =false;
}
