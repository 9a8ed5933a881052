// Stand-in for the Material Dialogs library: a plain android.app.Dialog with a title, a custom view and buttons.
// It has the library's names for the members the app calls.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class MaterialDialog extends Dialog {

    private MaterialDialog(final Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);

        Context context = builder.context;
        int padding = dp(context, 24);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, dp(context, 8));
        if (builder.backgroundColor != null) {
            root.setBackgroundColor(builder.backgroundColor);
            getWindow().setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
        }

        if (builder.titleRes != 0) {
            TextView title = new TextView(context);
            title.setText(builder.titleRes);
            title.setTextSize(20);
            if (builder.titleColor != null) {
                title.setTextColor(builder.titleColor);
            }
            title.setPadding(0, 0, 0, dp(context, 16));
            root.addView(title);
        }

        if (builder.customView != null) {
            View content = builder.customView;
            if (builder.wrapInScrollView) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(content);
                content = scroll;
            }
            root.addView(content, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        // The negative button gets no callback in this stub, so pressing it only closes the
        // dialog, unlike Material Dialogs, where the same button calls the ButtonCallback's
        // onNegative.
        addButton(buttons, builder.negativeRes, builder.negativeColor, null);
        addButton(buttons, builder.positiveRes, builder.positiveColor, builder.callback);
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    /** A button when textRes is set; a press calls the callback, if any, then closes the dialog. */
    private void addButton(LinearLayout buttons, int textRes, Integer color, final MaterialDialog.ButtonCallback callback) {
        if (textRes == 0) {
            return;
        }
        Button button = new Button(buttons.getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(textRes);
        if (color != null) {
            button.setTextColor(color);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPositive(MaterialDialog.this);
                }
                // This stub always dismisses after a press, unlike Material Dialogs, where
                // dismissing depends on the builder's autoDismiss setting (on by default).
                dismiss();
            }
        });
        buttons.addView(button);
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Button callback. onPositive(dialog) is called when the positive button is pressed. */
    public abstract static class ButtonCallback {

        /**
         * Only onPositive exists in this stub, while the library's ButtonCallback also offers
         * onNegative and onNeutral.
         */
        public void onPositive(MaterialDialog dialog) {
        }
    }

    public static class Builder {

        private final Context context;
        private Integer backgroundColor;
        private int titleRes;
        private Integer titleColor;
        private Integer positiveColor;
        private int positiveRes;
        private int negativeRes;
        private Integer negativeColor;
        private boolean cancelable = true;
        private View customView;
        private boolean wrapInScrollView;
        private MaterialDialog.ButtonCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        /** Background colour. */
        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        /** Title text. */
        public Builder title(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        /** Title colour. */
        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        /** Content text colour. This dialog shows no content text, only the custom view, so it is not used. */
        public Builder contentColor(int color) {
            return this;
        }

        /** Positive button text colour. */
        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        /** Positive button text. */
        public Builder positiveText(int positiveRes) {
            this.positiveRes = positiveRes;
            return this;
        }

        /** Negative button text. */
        public Builder negativeText(int negativeRes) {
            this.negativeRes = negativeRes;
            return this;
        }

        /** Negative button text colour. */
        public Builder negativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        /** Whether back and outside touches close the dialog. */
        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        /** Button callback. */
        public Builder callback(MaterialDialog.ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        /** Builds the dialog. */
        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
