/*
 * Loads the example user before launching so that the root screen shows that user. It then follows
 * the intent the launch activity starts, builds that activity, waits for content and reads it
 * back. The GraphicsMode annotation selects native graphics so that drawing yields real pixels.
 */
package flipboard.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import flipboard.activities.LaunchActivity;
import flipboard.service.FlipboardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: starts the app as the launcher does (README), with the content-server stand-in
 * holding the example user of stubs/data/user-example.json, prints the texts of the root screen
 * and writes its screenshot to target/screenshot.png (or the path in -Dscreenshot).
 * Run: mvn -B -q test -Dtest=LaunchRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchRunner {
    @Test
    public void run() throws Exception {
        ExampleUser.load();
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The launch activity does not show the root screen itself; it starts it, and the intent
        // names the class to build.
        Intent root = shadowOf(launch).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> rootClass = (Class<? extends Activity>) Class.forName(root.getComponent().getClassName());
        // visible attaches the window, so the decor view is laid out with the real width and
        // height the bitmap needs.
        Activity activity = Robolectric.buildActivity(rootClass, root).setup().visible().get();
        View screen = activity.getWindow().getDecorView();
        // Waits for more than one shown text, so that background loads have filled the screen
        // before it is read.
        Wait.until(() -> Views.texts(screen).size() > 1);
        System.out.println("Screen: " + rootClass.getSimpleName());
        for (String text : Views.texts(screen)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A -Dscreenshot system property overrides the default path, which is relative to the
        // working directory.
        String path = System.getProperty("screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
    }
}
