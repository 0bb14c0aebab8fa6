/*
 * Runs the app on Robolectric the way a person would launch it, printing what it shows and
 * asserting nothing. start looks up the launcher activity through the package manager and builds
 * it. It then advances the looper clock past the splash delay and builds whichever activity the
 * splash started. It polls until the home grid shows real thumbnails, prints each screen's visible
 * text through print and printTexts, and renders the window into an ARGB bitmap saved as PNG.
 * startServer comes first so the home screen has something to load.
 */
package app.forest.lordhanumanhdwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the README's start command. It starts the stand-in server and runs the app from the
 * manifest's launcher activity as a user waits, prints what each screen shows and writes a PNG of
 * the home screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        // The launch intent comes from the merged manifest, so this follows whatever activity is
        // marked as launcher instead of naming one.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        print(splash);

        TestSupport.wait(Duration.ofSeconds(5));
        // The splash's five seconds pass on the looper clock only. The intent it fired waits in
        // the shadow's queue until it is read here, and is null if nothing was started.
        Intent next = shadowOf(splash).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<Activity> homeClass = (Class<Activity>) Class.forName(next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(homeClass, next).setup().get();
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.recyclerView_latest);
        // Polled for up to ten seconds of real time, because each check also idles the looper and
        // sleeps between tries.
        TestSupport.waitFor(() -> grid.getChildCount() > 1 && loaded(grid));
        print(home);

        View screen = home.getWindow().getDecorView();
        // Sized from the decor view, which setup has already laid out; NATIVE graphics mode makes
        // the draws below produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The first frame starts the thumbnails' fade-in; the one a second later shows them.
        screen.draw(new Canvas(bitmap));
        TestSupport.wait(Duration.ofSeconds(1));
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /** True once every tile on screen shows more than its placeholder colour. */
    private static boolean loaded(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            Drawable drawable = ((ImageView) grid.getChildAt(i).findViewById(R.id.item)).getDrawable();
            // A null drawable means the tile has no image yet, and a ColorDrawable is taken as the
            // placeholder. One such tile makes the check false, while an empty grid counts as
            // loaded.
            if (drawable == null || drawable instanceof ColorDrawable) {
                return false;
            }
        }
        return true;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped along with all their children, so hidden text never
        // prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out; a visible Button prints too, because it is a TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
