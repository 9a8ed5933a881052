/*
 * Indeterminate ProgressBar whose spinner is a CircularProgressDrawable configured from XML
 * attributes. The three-argument constructor reads the colour, stroke width, sweep and rotation
 * speeds, colour array and sweep-angle bounds from the styled attributes, falling back to app
 * resources for any that are unset. It then builds the drawable and installs it as the
 * indeterminate drawable.
 */
package com.ellavia.freebroadcasters.ypylibs.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ellavia.freebroadcasters.R;

public class CircularProgressBar extends ProgressBar {

    public static final String TAG = "CircularProgressBar";

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        // The cpbStyle theme attribute serves as the default style, so a theme can set defaults
        // for every bar.
        this(context, attrs, R.attr.cpbStyle);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In the layout editor, the drawable is built from Builder defaults only, and attribute
        // parsing is skipped.
        if (isInEditMode()) {
            setIndeterminateDrawable(new CircularProgressDrawable.Builder(context).build());
            return;
        }

        final Resources res = context.getResources();

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CircularProgressBar,
                defStyleAttr, 0);
        final int color = a.getColor(R.styleable.CircularProgressBar_cpb_color,
                res.getColor(R.color.cpb_default_color));

        final float strokeWidth = a.getDimension(R.styleable.CircularProgressBar_cpb_stroke_width,
                res.getDimension(R.dimen.cpb_default_stroke_width));
        // The default speeds are string resources parsed with Float.parseFloat, which throws if a
        // string is not a number.
        final float sweepSpeed = a.getFloat(R.styleable.CircularProgressBar_cpb_sweep_speed,
                Float.parseFloat(res.getString(R.string.cpb_default_sweep_speed)));
        final float rotationSpeed = a.getFloat(R.styleable.CircularProgressBar_cpb_rotation_speed,
                Float.parseFloat(res.getString(R.string.cpb_default_rotation_speed)));
        final int colorsId = a
                .getResourceId(R.styleable.CircularProgressBar_cpb_colors, 0);
        final int minSweepAngle = a.getInteger(R.styleable.CircularProgressBar_cpb_min_sweep_angle,
                res.getInteger(R.integer.cpb_default_min_sweep_angle));
        final int maxSweepAngle = a.getInteger(R.styleable.CircularProgressBar_cpb_max_sweep_angle,
                res.getInteger(R.integer.cpb_default_max_sweep_angle));

        // Every value is read before recycle, because the TypedArray must not be used after it is
        // returned.
        a.recycle();
        int[] colors = null;

        if (colorsId != 0) {
            colors = res.getIntArray(colorsId);
        }
        CircularProgressDrawable.Builder builder = new CircularProgressDrawable.Builder(context)
                .withSweepSpeed(sweepSpeed)
                .withRotationSpeed(rotationSpeed)
                .withStrokeWidth(strokeWidth)
                .withMinSweepAngle(minSweepAngle)
                .withMaxSweepAngle(maxSweepAngle);
        // A colorsId of 0 means no cpb_colors attribute was given, so colors stays null. A
        // non-empty array takes priority over the single colour, and an empty array falls back to
        // that colour.
        if (colors != null && colors.length > 0) {
            builder.withColors(colors);
        } else {
            builder.withColor(color);
        }
        setIndeterminateDrawable(builder.build());
    }

}
