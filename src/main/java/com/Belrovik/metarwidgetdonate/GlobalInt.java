/*
 * Holds one process-wide int in a static field, read and replaced statically.
 */
package com.Belrovik.metarwidgetdonate;

public class GlobalInt {

	private static int value;

	public static int getVar() {
		return value;
	}

	public static void setVar(int p) {
		value = p;
	}
	
	public static final String COLOR = "color";

}
