/*
 * Static state that every screen reads and writes, plus the feed addresses. The addresses are
 * static finals built from serverUrl when the class is first loaded, so the system property must
 * be set before anything touches AppConfig; setting it later leaves every feed on the old server.
 * Each mutable field holds one value for the whole process, so a screen that sets one changes it
 * for every other screen.
 */
package app.forest.lordhanumanhdwallpaper.data;

import java.util.ArrayList;

import app.forest.lordhanumanhdwallpaper.model.Category;

/**
 * App-wide state shared between screens, and the feed addresses of the wallpaper server.
 */
public class AppConfig {

    /**
     * The one server setting: the system property "wallpaper.server", else the stand-in server on
     * this machine. Every feed below is built from it.
     */
    public static final String serverUrl = System.getProperty("wallpaper.server", "http://localhost:8089");

    public static final String latestUrl = serverUrl + "/api/latest";
    public static final String popularUrl = serverUrl + "/api/popular";
    public static final String shuffleUrl = serverUrl + "/api/shuffle";
    public static final String catListUrl = serverUrl + "/api/categories";
    /**
     * The five category feeds differ only in the cid query value, 1 to 5; the tests expect the
     * screen opened from list row r to hold wallpapers whose cid is r + 1.
     */
    public static final String ganeshaLatestUrl = serverUrl + "/api/category?cid=1";
    public static final String saiBabaLatestUrl = serverUrl + "/api/category?cid=2";
    public static final String krishnaLatestUrl = serverUrl + "/api/category?cid=3";
    public static final String shivaLatestUrl = serverUrl + "/api/category?cid=4";
    public static final String swaminarayanLatestUrl = serverUrl + "/api/category?cid=5";

    /** The list the slideshow pages through; a grid copies its list here before opening it. */
    public static ArrayList<Category> categories = new ArrayList<Category>();

    /** Name of the category whose screen is opening; shown as its toolbar title. */
    public static String currentUrl;

    /** The "noti" setting, loaded at start and changed in Settings. */
    public static boolean darkMode;
    public static int accentColor;

    /** Side of a grid thumbnail in pixels: half the screen width, set at start. */
    public static int selectedPosition;

    /** Counts slideshow opens; every pageSize-th one may show an interstitial. */
    public static int pageIndex = 0;
    public static int pageSize = 3;
}
