/*
 * Launches the app as the launcher would and follows each screen that forwards to another until
 * one starts nothing, then prints that screen's visible text and renders its decor view to a PNG
 * file. A StubServer listens on the api_base_url port throughout and is stopped in a finally block
 * even when a step throws.
 */
package me.dalnoro.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import me.dalnoro.R;
import me.dalnoro.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would: the stand-in server, then the launcher activity and the screens
 * it forwards to. Prints the text on screen and writes a screenshot. Run with
 * {@code mvn -B test -Dtest=StartApp}; left out of the normal suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer().start(Uri.parse(
                RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort());
        try {
            // The explicit class name gives the first intent a component, which the loop needs to
            // build the activity.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("me.dalnoro", HomeActivity.class.getName());
            Activity shown = null;
            // Each pass builds the activity named by the intent and idles the main looper so
            // posted work, including any forward, runs; the loop ends when a screen starts
            // nothing.
            while (intent != null) {
                shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(shown).getNextStartedActivity();
            }
            View root = shown.getWindow().getDecorView();
            System.out.println("Screen " + shown.getClass().getSimpleName() + ":");
            print(root);
            // The bitmap matches the laid-out root at four bytes per pixel; a zero width or height
            // makes createBitmap throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The startApp.png system property overrides the output path; otherwise it goes to
            // target/start-screen.png.
            String file = System.getProperty("startApp.png", "target/start-screen.png");
            // Resolving to an absolute file first ensures a bare file name still has a parent
            // directory to create.
            new java.io.File(file).getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file);
        } finally {
            server.stop();
        }
    }

    /**
     * An invisible or gone view is skipped with all its children, and empty texts are not printed;
     * each text is indented by two spaces.
     */
    static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
