/*
 * SQLite cache with one table per model: Category objects go to the wallpaper table and
 * WallpaperItem objects to the category table. Each row's tag names the list it belongs to, and
 * UNIQUE keys on id plus tag let the same wallpaper sit in a feed and in the favourites at once.
 * Readers return the rows of one tag in rowid order, which is why the two add methods differ in
 * how they keep that order.
 */
package app.forest.lordhanumanhdwallpaper.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.forest.lordhanumanhdwallpaper.model.Category;
import app.forest.lordhanumanhdwallpaper.model.WallpaperItem;

/**
 * Local store: wallpapers and categories cached per tag ("latest", "popular", "shuffl",
 * "catlist", "cat") for offline starts, and favourites under "fav". One row per item and tag.
 */
public class WallpaperDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "wallpapers.db";
    /**
     * Raising this runs onUpgrade, which drops both tables and so clears the favourites along with
     * the cached feeds.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String FAVOURITE_TAG = "fav";

    public WallpaperDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT, so counts such as total_views come back as the strings that were
        // stored. SQLite treats NULLs as distinct in a UNIQUE key, so rows with a null id or tag
        // are never merged.
        db.execSQL("CREATE TABLE wallpaper (id TEXT, cid TEXT, wallpaper_image TEXT, wallpaper_image_thumb TEXT,"
                + " category_name TEXT, total_views TEXT, tag TEXT, UNIQUE (id, tag))");
        db.execSQL("CREATE TABLE category (cid TEXT, category_name TEXT, category_image TEXT,"
                + " category_image_thumb TEXT, total_wallpaper TEXT, tag TEXT, UNIQUE (cid, tag))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS wallpaper");
        db.execSQL("DROP TABLE IF EXISTS category");
        onCreate(db);
    }

    /** Stores the wallpaper under the tag. A row it had there keeps its place and takes the new values. */
    public void addWallpaper(Category wallpaper, String tag) {
        ContentValues values = new ContentValues();
        values.put("id", wallpaper.getId());
        values.put("cid", wallpaper.getCid());
        values.put("wallpaper_image", wallpaper.getImageUrl());
        values.put("wallpaper_image_thumb", wallpaper.getIconUrl());
        values.put("category_name", wallpaper.getCategoryName());
        values.put("total_views", wallpaper.getSlug());
        values.put("tag", tag);
        SQLiteDatabase db = getWritableDatabase();
        // Updating first and inserting only when no row matched lets an existing row keep its
        // rowid and its place: storing A, B, then A again reads back A, B. A plain replace would
        // delete and reinsert, moving A to the end.
        if (db.update("wallpaper", values, "id = ? AND tag = ?", new String[]{wallpaper.getId(), tag}) == 0) {
            db.insert("wallpaper", null, values);
        }
    }

    /** The wallpapers stored under the tag, in the order they were first stored. */
    public ArrayList<Category> getWallpapers(String tag) {
        return readWallpapers("tag = ?", new String[]{tag});
    }

    /** The rows of the wallpaper with this id under the tag: empty when it is not stored there. */
    public ArrayList<Category> findFavourite(String id, String tag) {
        // UNIQUE (id, tag) leaves at most one row for a non-null id, so an empty result means the
        // wallpaper is not stored under the tag.
        return readWallpapers("id = ? AND tag = ?", new String[]{id, tag});
    }

    /** Removes the wallpaper from the favourites. */
    public void deleteFavourite(String id) {
        // Only the fav tag is touched; copies of the same wallpaper cached under feed tags stay.
        getWritableDatabase().delete("wallpaper", "id = ? AND tag = ?", new String[]{id, FAVOURITE_TAG});
    }

    /** Stores the category under the tag, replacing the row it had there. */
    public void addCategory(WallpaperItem category, String tag) {
        ContentValues values = new ContentValues();
        values.put("cid", category.getCategoryId());
        values.put("category_name", category.getCategoryName());
        values.put("category_image", category.getCategoryImage());
        values.put("category_image_thumb", category.getThumbnailUrl());
        values.put("total_wallpaper", category.getTotalWallpaper());
        values.put("tag", tag);
        // CONFLICT_REPLACE deletes the clashing row and inserts a new one, so the category gets a
        // fresh rowid and moves to the end: storing A, B, then A again reads back B, A.
        getWritableDatabase().insertWithOnConflict("category", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The categories stored under the tag, in the order they were stored. */
    public ArrayList<WallpaperItem> getCategories(String tag) {
        ArrayList<WallpaperItem> categories = new ArrayList<WallpaperItem>();
        Cursor cursor = getReadableDatabase().query("category", null, "tag = ?", new String[]{tag},
                null, null, "rowid");
        while (cursor.moveToNext()) {
            categories.add(new WallpaperItem(
                    cursor.getString(cursor.getColumnIndexOrThrow("cid")),
                    cursor.getString(cursor.getColumnIndexOrThrow("category_name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("category_image")),
                    cursor.getString(cursor.getColumnIndexOrThrow("category_image_thumb")),
                    cursor.getString(cursor.getColumnIndexOrThrow("total_wallpaper"))));
        }
        cursor.close();
        return categories;
    }

    /**
     * Shared by getWallpapers and findFavourite. Builds each Category with its arguments in
     * constructor order: id, cid, the two image addresses, the category name, and the total_views
     * value that getSlug returns.
     */
    private ArrayList<Category> readWallpapers(String selection, String[] args) {
        ArrayList<Category> wallpapers = new ArrayList<Category>();
        Cursor cursor = getReadableDatabase().query("wallpaper", null, selection, args, null, null, "rowid");
        while (cursor.moveToNext()) {
            wallpapers.add(new Category(
                    cursor.getString(cursor.getColumnIndexOrThrow("id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("cid")),
                    cursor.getString(cursor.getColumnIndexOrThrow("wallpaper_image")),
                    cursor.getString(cursor.getColumnIndexOrThrow("wallpaper_image_thumb")),
                    cursor.getString(cursor.getColumnIndexOrThrow("category_name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("total_views"))));
        }
        cursor.close();
        return wallpapers;
    }
}
