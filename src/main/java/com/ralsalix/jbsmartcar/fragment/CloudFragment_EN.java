package com.ralsalix.jbsmartcar.fragment;

/**
 * Cloud tab for languages other than Chinese: the same page, its texts taken from the string
 * resources of the current locale.
 */
public class CloudFragment_EN extends CloudFragment {
}
