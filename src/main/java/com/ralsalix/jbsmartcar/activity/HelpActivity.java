package com.ralsalix.jbsmartcar.activity;

/**
 * Help screen opened from the connection tab: the web-page screen showing the help page.
 */
public class HelpActivity extends WebViewActivity {
}
