/*
 * Stand-in for AutoUtils of the AutoLayout library (com.zhy:autolayout), which no registry here
 * serves. Only the call the app makes is here: autoSize scales a view's fixed size, padding and
 * text size, and those of the views inside it, by the screen's width over the design width.
 */
package com.zhy.autolayout.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AutoUtils {
    /**
     * The screen width, in dp, that the layouts are drawn for.
     */
    private static final float DESIGN_WIDTH_DP = 360f;

    public static void autoSize(View view) {
        scale(view, view.getResources().getConfiguration().screenWidthDp / DESIGN_WIDTH_DP);
    }

    private static void scale(View view, float scale) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.width > 0) {
                params.width = Math.round(params.width * scale);
            }
            if (params.height > 0) {
                params.height = Math.round(params.height * scale);
            }
        }
        view.setPadding(Math.round(view.getPaddingLeft() * scale), Math.round(view.getPaddingTop() * scale),
                Math.round(view.getPaddingRight() * scale), Math.round(view.getPaddingBottom() * scale));
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scale(group.getChildAt(i), scale);
            }
        }
    }
}
