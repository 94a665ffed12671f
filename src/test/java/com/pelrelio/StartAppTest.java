/*
 * The screen is laid out at a fixed 720 by 1280 size before reading, so the views have the sizes
 * that the visibility check and the drawing need. Only views that are shown and have a visible
 * area are searched for text, so text that is hidden or off the screen does not count toward the
 * assertion.
 */
package com.pelrelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app as the launcher does: the manifest's launcher activity, with the database seeded
 * from the file that the firebase.seed property names. It prints the texts on the screen and writes
 * a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest
{
    @Test
    public void launcherShowsTheWelcomePage() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the test follows the manifest
        // rather than naming an activity class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible, as a
        // launch does.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the work that the new screen queued while it started.
        ShadowLooper.idleMainLooper();

        View screen = activity.getWindow().getDecorView();
        // EXACTLY specs force the window to the full size, whatever its views ask for.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        ArrayList<String> texts = new ArrayList<>();
        collectTexts(screen, texts);
        for (String text : texts) System.out.println(text);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or the stream fails to open and the test
        // errors.
        try (FileOutputStream out = new FileOutputStream("target/start.png"))
        {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The message on failure is the list of collected texts, so a failing run shows what the
        // screen did show.
        assertTrue(texts.toString(), texts.contains("Welcome. Follow your child's devices from this phone."));
    }

    private static void collectTexts(View view, ArrayList<String> texts)
    {
        // A hidden view or one without visible area is skipped along with all of its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        // Empty texts are left out of the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
