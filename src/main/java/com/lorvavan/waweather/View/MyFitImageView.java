package com.lorvavan.waweather.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as wide as its parent allows, whose height follows the picture's aspect ratio once
 * setSize has given the picture's size.
 */
public class MyFitImageView extends ImageView {
    private int mPictureWidth;
    private int mPictureHeight;

    public MyFitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int width, int height) {
        mPictureWidth = width;
        mPictureHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mPictureWidth <= 0 || mPictureHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * mPictureHeight / mPictureWidth);
    }
}
