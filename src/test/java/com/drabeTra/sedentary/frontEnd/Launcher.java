/*
 * The start: does what Android does when the user taps the app's icon, in Robolectric, the app's
 * host here. Run by mvn test-compile exec:exec; it prints what the main screen shows, names the
 * detection service it started and saves a picture of the screen as target/screen.png.
 */
package com.drabeTra.sedentary.frontEnd;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ProgressBar;

import com.example.pharmacy.myapplication.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void tapIcon() throws Exception {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProgressBar progress = screen.findViewById(R.id.progressBar);
        System.out.println(screen.getTitle() + ": " + progress.getProgress() + " of "
                + progress.getMax() + " active minutes today");
        System.out.println("Detection service started: "
                + shadowOf(screen).getNextStartedService().getComponent().getClassName());

        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}
