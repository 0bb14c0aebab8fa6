/*
 * Checks WallpaperDatabase's storage rules on one database. Rows are keyed by wallpaper id and
 * tag, and a second add with the same key updates the values in place. Each tag reads back on its
 * own, and deleting a favourite touches only the fav tag.
 */
package app.forest.lordhanumanhdwallpaper.data;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.forest.lordhanumanhdwallpaper.model.Category;
import app.forest.lordhanumanhdwallpaper.model.WallpaperItem;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDatabaseTest {

    private static Category wallpaper(String id, String views) {
        // The arguments are id, cid, image URL, thumbnail URL, category name and views; the views
        // come back through getSlug.
        return new Category(id, "1", "http://host/w" + id + ".png", "http://host/t" + id + ".png", "Ganesha", views);
    }

    @Test
    public void keepsOneRowPerWallpaperAndTagAndReadsBackPerTag() {
        WallpaperDatabase database = new WallpaperDatabase(RuntimeEnvironment.getApplication());
        database.addWallpaper(wallpaper("7", "10"), "latest");
        database.addWallpaper(wallpaper("8", "20"), "latest");
        database.addWallpaper(wallpaper("9", "30"), "latest");
        // Same id and tag as the first add, so that row updates to 11 views instead of becoming a
        // fourth row.
        database.addWallpaper(wallpaper("7", "11"), "latest");
        // A different tag makes a separate row for the same wallpaper.
        database.addWallpaper(wallpaper("7", "10"), "fav");

        // Stored again, a wallpaper keeps its place in the feed and takes the new values.
        ArrayList<Category> latest = database.getWallpapers("latest");
        assertEquals(3, latest.size());
        assertEquals("7", latest.get(0).getId());
        assertEquals("11", latest.get(0).getSlug());
        assertEquals("8", latest.get(1).getId());
        assertEquals("9", latest.get(2).getId());
        assertEquals(1, database.getWallpapers("fav").size());
        assertEquals(0, database.getWallpapers("popular").size());

        database.deleteFavourite("7");
        assertEquals(0, database.findFavourite("7", "fav").size());
        // The latest row of wallpaper 7 survives the delete.
        assertEquals(1, database.findFavourite("7", "latest").size());

        database.addCategory(new WallpaperItem("1", "Ganesha", "i", "t", "10"), "cat");
        // Categories follow the same rule: a repeated id and tag replaces the total, so 10 becomes
        // 12.
        database.addCategory(new WallpaperItem("1", "Ganesha", "i", "t", "12"), "cat");
        assertEquals(1, database.getCategories("cat").size());
        assertEquals("12", database.getCategories("cat").get(0).getTotalWallpaper());
    }
}
