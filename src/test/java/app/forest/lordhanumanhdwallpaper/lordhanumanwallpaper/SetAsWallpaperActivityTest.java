/*
 * Tests the crop screen's save and set actions against the real image from WallpaperServer.
 * openCrop walks from the home grid through the slideshow to SetAsWallpaperActivity. It checks
 * that pressing save and set before the image arrives opens no dialog, then waits for the progress
 * wheel to hide. Each test reads the cropped bitmap from CropImageView and compares its size with
 * the saved file or the system wallpaper.
 */
package app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.edmodo.cropper.CropImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.forest.lordhanumanhdwallpaper.R;
import app.forest.lordhanumanhdwallpaper.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SetAsWallpaperActivityTest {

    /**
     * Opens the crop screen as a user does: a grid tile, then the slideshow's crop. Save and set
     * do nothing while its image loads.
     */
    private static SetAsWallpaperActivity openCrop() throws Exception {
        TestSupport.startServer();
        MainActivity main = TestSupport.openMain();
        RecyclerView grid = (RecyclerView) TestSupport.page(main, 0).getView().findViewById(R.id.recyclerView_latest);
        // Waits for one bound tile, not a full page, since any first tile will do.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.item).performClick();
        SlideImageActivity slideshow = TestSupport.startedActivity(main, SlideImageActivity.class);
        slideshow.findViewById(R.id.crop).performClick();
        SetAsWallpaperActivity crop = TestSupport.startedActivity(slideshow, SetAsWallpaperActivity.class);
        crop.findViewById(R.id.save).performClick();
        crop.findViewById(R.id.set).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        View progress = crop.findViewById(R.id.progressBar1);
        // GONE marks the image as loaded into the cropper; only after that do save and set act.
        TestSupport.waitFor(() -> progress.getVisibility() == View.GONE);
        return crop;
    }

    @Test
    public void saveWritesTheCropAtTwiceItsSizeAsPng() throws Exception {
        SetAsWallpaperActivity activity = openCrop();
        Bitmap crop = ((CropImageView) activity.findViewById(R.id.CropImageView)).getCroppedImage();
        // The folder the app saves into, under external storage.
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Lord Hanuman HD Wallpapers/");

        activity.findViewById(R.id.save).performClick();
        TestSupport.waitFor(() -> "Image Saved Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The folder must hold exactly one file; if it does not exist, listFiles returns null and
        // the test fails.
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Photo_\\d+\\.png"));
        // Read back with the JVM's ImageIO, so the file must be a valid PNG on disk; a 300x200
        // crop must give 600x400.
        BufferedImage png = ImageIO.read(saved[0]);
        assertEquals(crop.getWidth() * 2, png.getWidth());
        assertEquals(crop.getHeight() * 2, png.getHeight());
    }

    @Test
    public void aSaveFolderThatCannotBeMadeClosesTheDialogAndSaysSo() throws Exception {
        SetAsWallpaperActivity activity = openCrop();
        File root = Environment.getExternalStorageDirectory();
        try (Stream<Path> tree = Files.walk(root.toPath())) {
            // Reverse path order deletes children before their parent folders, emptying and then
            // removing the storage root.
            tree.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        // A plain file at the storage root makes it impossible to create the save folder beneath
        // it.
        assertTrue(root.createNewFile());

        activity.findViewById(R.id.save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The save dialog must close even though the write fails, and the toast then shows the
        // app's name.
        TestSupport.waitFor(() -> !dialog.isShowing());
        assertEquals(activity.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setMakesTheCropTheWallpaperAndCloses() throws Exception {
        SetAsWallpaperActivity activity = openCrop();
        Bitmap crop = ((CropImageView) activity.findViewById(R.id.CropImageView)).getCroppedImage();

        activity.findViewById(R.id.set).performClick();
        // The activity finishes itself once the wallpaper is set.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("WallPaper Set", ShadowToast.getTextOfLatestToast());
        // The shadow WallpaperManager keeps the bitmap set for the system screen, which must match
        // the crop size unscaled, unlike the saved PNG, which is doubled.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        assertEquals(crop.getWidth(), wallpaper.getWidth());
        assertEquals(crop.getHeight(), wallpaper.getHeight());
    }
}
