/*
 * Returns the Typeface stored at an index of a lazily created static list, or null when the index
 * is past its end; a negative index passes the check and makes get throw.
 */
package com.dramevik.diary.utils;

import android.graphics.Typeface;

import com.dramevik.diary.module.diary.FontModel;

import java.util.ArrayList;

public class FontTool {
    private static ArrayList<FontModel> fontList;

    public static Typeface getFontFaceByIndex(int index) {
        Typeface tf;
        initFontList();
        if(index>=fontList.size())
            return null;
        else {
            tf = fontList.get(index).typeface;
        }
        return tf;
    }

    private static void initFontList() {
        if(fontList==null) {
            fontList = new ArrayList<>();
        }
    }
}
