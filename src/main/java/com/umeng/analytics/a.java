package com.umeng.analytics;

/**
 * Collector URLs in priority order. The default is the collector stand-in on this machine
 * (stubs/collector); the app sets its own.
 */
public class a {
	public static String[] f = { "http://localhost:8765/" };
}
