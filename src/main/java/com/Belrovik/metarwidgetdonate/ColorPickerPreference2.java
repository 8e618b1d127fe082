/*
 * Uses the same dialog, summary and storage as ColorPickerPreference; only hold is overridden, so
 * each bind and each accepted OK writes GlobalIntText instead of GlobalInt.
 */
package com.Belrovik.metarwidgetdonate;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The text colour preference of the colour screens: a ColorPickerPreference whose colour is held
 * in GlobalIntText, which the screen's button saves as the widget's text colour.
 */
public class ColorPickerPreference2 extends ColorPickerPreference {

	public ColorPickerPreference2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void hold(int color) {
		GlobalIntText.setVar(color);
	}
}
