/*
 * Starts the app from the launcher to the main screen as a Robolectric test on a 411×731 dp
 * screen, prints the text of every view shown, and writes the screen to a PNG. Native graphics
 * mode makes drawing produce real pixels, so the saved image shows the rendered layout. The run
 * makes no assertions and fails only if start-up or writing the file throws.
 */
package com.ellavia.freebroadcasters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app from its launcher to the main screen, prints the text of every
 * shown view and saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Granting permissions first lets start-up run without stopping at permission requests.
        TestSupport.grantPermissions();
        XMultiRadioMainActivity main = TestSupport.startApp();
        // Lets loading and layout finish before the texts are collected and the screen is drawn.
        TestSupport.settle(1500);
        View root = main.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        TestSupport.collectTexts(root, texts);
        System.out.println("=== The main screen shows:");
        texts.forEach(text -> System.out.println("  " + text));
        // The bitmap takes the decor view's laid-out size. A view that was never laid out would
        // have zero size, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== Saved the screen as target/screen.png");
    }
}
