/*
 * Holds one ARGB colour int and keeps it in step in three places: mValue, the preference's
 * persisted int, and whatever hold writes to. The "#AARRGGBB" text is shown as the summary.
 * onSetInitialValue seeds the colour when the preference is bound. onClick builds a dialog whose
 * four SeekBars are read and written in alpha, red, green, blue order. OK passes the picked int
 * through callChangeListener before showColor and persistInt, and subclasses change only hold.
 */
package com.Belrovik.metarwidgetdonate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

/**
 * Colour preference of the colour screens (Test, Test2, Test3). A tap opens a dialog where the
 * colour is set with sliders (alpha only when the alpha slider is enabled), the old and the new
 * colour side by side; OK applies it. The applied colour is stored as the preference's value,
 * passed to the change listener and held in GlobalInt, which the screen's button saves as the
 * widget's background colour.
 */
public class ColorPickerPreference extends Preference {

	/**
	 * getPersistedInt falls back to this value when nothing is stored yet, so a first restore
	 * gives black.
	 */
	private int mValue = Color.BLACK;
	private boolean mAlphaSliderEnabled = false;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default must be a colour string that Color.parseColor accepts, such as
		// "#FF000000"; the int comes back as defaultValue in onSetInitialValue.
		return Color.parseColor(a.getString(index));
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Persisting straight after showColor means that from the first bind, storage, hold's
		// target and the summary all hold the same colour.
		int color = restoreValue ? getPersistedInt(mValue) : (Integer) defaultValue;
		showColor(color);
		persistInt(color);
	}

	public void setAlphaSliderEnabled(boolean enable) {
		mAlphaSliderEnabled = enable;
	}

	/** Keeps the colour for the screen's button. */
	protected void hold(int color) {
		GlobalInt.setVar(color);
	}

	private void showColor(int color) {
		mValue = color;
		hold(color);
		setSummary(convertToARGB(color));
	}

	@Override
	protected void onClick() {
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_color_picker, null);
		final ViewGroup sliders = (ViewGroup) layout.findViewById(R.id.color_picker_view);
		final View newPanel = layout.findViewById(R.id.new_color_panel);
		layout.findViewById(R.id.old_color_panel).setBackgroundColor(mValue);
		newPanel.setBackgroundColor(mValue);

		int[] channels = { Color.alpha(mValue), Color.red(mValue), Color.green(mValue), Color.blue(mValue) };
		SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				newPanel.setBackgroundColor(picked(sliders));
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		for (int i = 0; i < 4; i++) {
			SeekBar slider = (SeekBar) sliders.getChildAt(i);
			// Progress is set before the listener is attached, so setting up the sliders fires no
			// repaint; slider i must be the channel at index i of channels.
			slider.setProgress(channels[i]);
			slider.setOnSeekBarChangeListener(listener);
		}
		if (!mAlphaSliderEnabled) {
			// The slider is only hidden: picked still reads it, so with alpha disabled the old
			// alpha from channels[0] is kept.
			sliders.getChildAt(0).setVisibility(View.GONE);
		}

		new AlertDialog.Builder(getContext())
			.setTitle(getTitle())
			.setView(layout)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					int color = picked(sliders);
					// A listener that returns false leaves mValue, hold's target and storage
					// untouched; Cancel likewise changes nothing.
					if (callChangeListener(color)) {
						showColor(color);
						persistInt(color);
					}
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	private static int picked(ViewGroup sliders) {
		int[] channels = new int[4];
		for (int i = 0; i < 4; i++) {
			channels[i] = ((SeekBar) sliders.getChildAt(i)).getProgress();
		}
		return Color.argb(channels[0], channels[1], channels[2], channels[3]);
	}

	/** The colour as "#AARRGGBB". */
	public static String convertToARGB(int color) {
		// %08X prints the int as unsigned hex, so 0xFFC80000 becomes "#FFC80000" and black becomes
		// "#FF000000".
		return String.format("#%08X", color);
	}
}
