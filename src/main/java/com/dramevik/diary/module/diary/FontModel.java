/*
 * Pairs a font name string with its Android Typeface.
 */
package com.dramevik.diary.module.diary;

import android.graphics.Typeface;

public class FontModel {
	public String fontName;
	public Typeface typeface;
}
