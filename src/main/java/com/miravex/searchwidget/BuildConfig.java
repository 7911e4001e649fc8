package com.miravex.searchwidget;

// Don't edit! This is a generated class!
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
