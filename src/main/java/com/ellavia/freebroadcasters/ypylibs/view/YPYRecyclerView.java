package com.ellavia.freebroadcasters.ypylibs.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView the app's lists use; the city rows find it by climbing their parents.
 */
public class YPYRecyclerView extends RecyclerView {

    public YPYRecyclerView(Context context) {
        super(context);
    }

    public YPYRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YPYRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
