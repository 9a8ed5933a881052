/*
 * TextView that draws its text with an icon font loaded from the app's assets, so the characters
 * it holds appear as icon glyphs. Every constructor leads to the three-argument one, which sets
 * that font except in the layout editor.
 */
package com.ellavia.freebroadcasters.ypylibs.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MaterialIconView extends AppCompatTextView {

    /**
     * Static, so the font outlives any single view and is created from the context of the first
     * view built outside the editor.
     */
    private static Typeface typeface;

    public MaterialIconView(final Context context) {
        this(context, null);
    }

    public MaterialIconView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialIconView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) return;
        loadTypeface();
    }

    // Loads the icon font once and shares it between all instances.
    private void loadTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/MaterialIcons.ttf");
        }
        setTypeface(typeface);
    }
}
