/*
 * Places and sizes child views on a grid of its own units, scaled to its real size. onMeasure
 * takes the width from the parent and derives the height from the base proportions unless the
 * parent sets one. It then turns each child's unit width, height and text size into pixels and
 * measures the child exactly. onLayout works the scale out again from the final bounds and puts
 * each child at its scaled left and top, using the size measured before. Children get their units
 * through LayoutParams, built from XML attributes or in code.
 */
package com.garmevia.xelfie.xelfietravelC.scale;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmevia.xelfie.xelfietravelC.R;

/**
 * Lays its children out in its own units. It has a base width and height; each child has a left,
 * top, width and height in those units (and a TextView child a text size), and all of them are
 * scaled by the layout's actual size over its base size.
 */
public class ScalableLayout extends ViewGroup {

    /**
     * Base size in layout units, 100 on each axis when the XML attribute is absent; every child's
     * units are read against it.
     */
    private float baseWidth;
    private float baseHeight;

    public ScalableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScalableLayout);
        baseWidth = a.getFloat(R.styleable.ScalableLayout_scale_base_width, 100f);
        baseHeight = a.getFloat(R.styleable.ScalableLayout_scale_base_height, 100f);
        a.recycle();
    }

    /**
     * Without an exact height, the height keeps the base size's proportions.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For a width of 1080 px and a base of 1000 by 1150, the proportional height is 1080 *
        // 1150 / 1000 = 1242 px.
        int height = Math.round(width * baseHeight / baseWidth);
        // An exact height always wins, and an at-most height only caps the proportional one;
        // otherwise the proportional height stands.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                || (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST && height > MeasureSpec.getSize(heightMeasureSpec))) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);

        float scaleX = width / baseWidth;
        float scaleY = height / baseHeight;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (child instanceof TextView && lp.scaleTextSize > 0) {
                // The smaller scale keeps text inside a box squeezed along one axis: a size of 40
                // units with scales 1.08 and 0.9 gives 36 px.
                float textSize = lp.scaleTextSize * Math.min(scaleX, scaleY);
                // setTextSize asks for a new layout, so an unchanged size is not set again while
                // measuring.
                if (((TextView) child).getTextSize() != textSize) {
                    ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }
            // Each child is measured exactly to its scaled box, whatever its own wrap or match
            // settings; a missing width or height attribute gives a 0 px side.
            child.measure(MeasureSpec.makeMeasureSpec(Math.round(lp.scaleWidth * scaleX), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(lp.scaleHeight * scaleY), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The scales come from the final bounds here, but child sizes come from onMeasure, so both
        // passes must use the same base size.
        float scaleX = (r - l) / baseWidth;
        float scaleY = (b - t) / baseHeight;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = Math.round(lp.scaleLeft * scaleX);
            int top = Math.round(lp.scaleTop * scaleY);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Every XML child gets this class's params, which onMeasure and onLayout cast to; a child
        // added in code needs one of the constructors below.
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * A child's place and size in the layout's units. A text size of 0 leaves a TextView's own.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public float scaleLeft;
        public float scaleTop;
        public float scaleWidth;
        public float scaleHeight;
        public float scaleTextSize;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScalableLayout_Layout);
            scaleLeft = a.getFloat(R.styleable.ScalableLayout_Layout_scale_left, 0f);
            scaleTop = a.getFloat(R.styleable.ScalableLayout_Layout_scale_top, 0f);
            scaleWidth = a.getFloat(R.styleable.ScalableLayout_Layout_scale_width, 0f);
            scaleHeight = a.getFloat(R.styleable.ScalableLayout_Layout_scale_height, 0f);
            scaleTextSize = a.getFloat(R.styleable.ScalableLayout_Layout_scale_textsize, 0f);
            a.recycle();
        }

        public LayoutParams(float left, float top, float width, float height) {
            this(left, top, width, height, 0f);
        }

        public LayoutParams(float left, float top, float width, float height, float textSize) {
            // WRAP_CONTENT only fills the base class; the scaled units decide the child's size.
            super(WRAP_CONTENT, WRAP_CONTENT);
            scaleLeft = left;
            scaleTop = top;
            scaleWidth = width;
            scaleHeight = height;
            scaleTextSize = textSize;
        }
    }
}
