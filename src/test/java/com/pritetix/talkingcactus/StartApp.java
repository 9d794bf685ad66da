/*
 * Renders the launched main screen into an image file and prints the song title. With no
 * assertions, it fails only when starting, drawing or writing throws.
 */
package com.pritetix.talkingcactus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here, apart from the tests: the application from the
 * manifest, the launcher activity started and resumed, its screen written to
 * target/main-screen.png and the shown song title printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        FullscreenActivity activity = Host.startMain(true).get();
        View screen = activity.getWindow().getDecorView();
        // Measures and lays out at exactly 480 by 800 so the view tree has a size to draw at. The
        // bitmap has the same size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. FileOutputStream throws
        // FileNotFoundException if the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Song: " + ((TextView) activity.findViewById(R.id.textViewSong)).getText());
    }
}
