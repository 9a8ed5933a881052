// Stand-in for the AdMob SDK: the full-screen ad screen, a placeholder with a "Close" button.
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdActivity extends Activity {

    /** Set by whoever shows the ad; run once when this screen is closed for good. */
    private static Runnable pendingOnClosed;

    public static void setOnClosed(Runnable onClosed) {
        pendingOnClosed = onClosed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));

        TextView label = new TextView(this);
        label.setText("Test ad");
        label.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        label.setTextSize(24);
        label.setGravity(Gravity.CENTER);
        root.addView(label);

        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close);

        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroy for a configuration change is not a close, so the callback stays pending.
        if (isFinishing()) {
            Runnable onClosed = pendingOnClosed;
            pendingOnClosed = null;
            if (onClosed != null) {
                onClosed.run();
            }
        }
    }
}
