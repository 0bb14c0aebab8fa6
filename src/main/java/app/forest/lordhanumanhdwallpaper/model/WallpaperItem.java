/*
 * Immutable value for one category, five strings fixed at construction; WallpaperDatabase keeps it
 * in its category table and getCategories rebuilds it from there.
 */
package app.forest.lordhanumanhdwallpaper.model;

/**
 * One category of the category list: cid, category_name, category_image, category_image_thumb
 * and total_wallpaper.
 */
public class WallpaperItem {

    private String categoryId;
    private String categoryName;
    private String categoryImage;
    private String thumbnailUrl;
    private String totalWallpaper;

    /**
     * Arguments follow the category columns in the order getCategories reads them; all are
     * strings, so a misordered call still compiles.
     */
    public WallpaperItem(String categoryId, String categoryName, String categoryImage, String thumbnailUrl, String totalWallpaper) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.categoryImage = categoryImage;
        this.thumbnailUrl = thumbnailUrl;
        this.totalWallpaper = totalWallpaper;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTotalWallpaper() {
        return totalWallpaper;
    }
}
