/*
 * One static String shared process-wide; it is null until setVar is called.
 */
package com.Belrovik.metarwidgetdonate;

public class GlobalString {

	private static String value;

	public static String getVar() {
		return value;
	}

	public static void setVar(String p) {
		value = p;
	}

}
