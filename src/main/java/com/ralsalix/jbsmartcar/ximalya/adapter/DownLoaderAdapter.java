package com.ralsalix.jbsmartcar.ximalya.adapter;

/**
 * Adapter type of DownLoaderActivity's download list field; the activity never builds one.
 */
public class DownLoaderAdapter {
}
