/*
 * Finds the launcher activity via the package manager, brings it up with Robolectric, draws its
 * decor view into a PNG and lists the non-empty strings texts gives for it.
 */
package com.lorlevan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher would, on Robolectric (its host) against the server replacement:
 * saves target/home.png and prints the texts on the screen. Run by the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Null when no activity is declared for launch, which makes the next line throw.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorlevan");
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create through resume and visible, so the decor view has a size when read
        // below.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        waitUntil(() -> true);
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws if the view was laid out with zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + cls.getSimpleName() + " saved to target/home.png; texts shown:");
        for (String text : texts(screen)) {
            if (!text.isEmpty()) {
                System.out.println("  " + text);
            }
        }
    }
}
