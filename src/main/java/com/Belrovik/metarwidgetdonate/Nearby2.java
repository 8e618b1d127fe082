/*
 * Only swaps the key; the initializer runs at construction, before onCreate reads it.
 */
package com.Belrovik.metarwidgetdonate;

/**
 * Nearby for Choice2: the station is saved under "nearby2".
 */
public class Nearby2 extends Nearby {
	{
		nearby = "nearby2";
	}
}
