/*
 * Immutable value for one wallpaper: six strings set once in the constructor and read through
 * getters, with no setters. WallpaperDatabase stores it in its wallpaper table and rebuilds it
 * from there.
 */
package app.forest.lordhanumanhdwallpaper.model;

/**
 * One wallpaper of a feed: the fields of a "HD_WALLPAPER" entry, in the order the feeds list them.
 */
public class Category {

    private String id;
    private String cid;
    private String imageUrl;
    private String iconUrl;
    private String categoryName;
    private String slug;

    /**
     * Argument order matches the wallpaper columns as readWallpapers passes them; since all six
     * are strings, a swapped pair still compiles but puts each value in the wrong field.
     */
    public Category(String id, String cid, String imageUrl, String iconUrl, String categoryName, String slug) {
        this.id = id;
        this.cid = cid;
        this.imageUrl = imageUrl;
        this.iconUrl = iconUrl;
        this.categoryName = categoryName;
        this.slug = slug;
    }

    public String getId() {
        return id;
    }

    public String getCid() {
        return cid;
    }

    /** The full-size image (wallpaper_image). */
    public String getImageUrl() {
        return imageUrl;
    }

    /** The thumbnail (wallpaper_image_thumb). */
    public String getIconUrl() {
        return iconUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /** The views count (total_views) that the grids show under each tile. */
    public String getSlug() {
        return slug;
    }
}
