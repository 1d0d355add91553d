/*
 * Launches one activity under Robolectric with native graphics and lets the main looper run for
 * three simulated seconds. It then prints every visible non-empty text, indented by view depth,
 * and renders the window's decor view into a PNG under target/. The system property "start"
 * decides whether the launch goes through the manifest's launcher intent or an explicit intent to
 * the root-package MainActivity.
 */
package com.ralsalix.jbsmartcar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its Android host: `mvn test -Dtest=StartApp` launches the
 * manifest's launcher activity, `-Dstart=old` the older root-package MainActivity by an explicit intent.
 * It prints the texts on screen and saves a PNG of the window under target/. Not a test (no assertions).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Only the exact value "old" picks the explicit intent; an unset or different property
        // falls back to the launcher intent.
        boolean old = "old".equals(System.getProperty("start"));
        Intent intent = old ? new Intent().setClassName(context, "com.ralsalix.jbsmartcar.MainActivity")
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Both branches resolve the activity class from the intent's component, so the rest of the
        // method does not depend on which intent was chosen.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Advancing the simulated clock lets delayed posts, such as timers or deferred fragment
        // work, run before the screen is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + type.getName() + " on screen:");
        printTexts(root, "");
        // Each side is clamped to at least 1 because createBitmap rejects a zero width or height,
        // which a window that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The "old-" prefix keeps the two kinds of launch from overwriting each other's image.
        File png = new File("target", (old ? "old-" : "") + "main-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window saved to " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk that adds two spaces of indent per level; isShown is false when the view or
     * any ancestor is hidden, so returning early skips the whole hidden subtree.
     */
    private static void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
