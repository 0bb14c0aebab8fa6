/*
 * Tests the Settings switch, whose value lives in AppConfig.darkMode, and the promo dialogs on the
 * last home page. The first test shows that the value is persisted: SplashActivity reads it into
 * the static on each start, so a value set only in memory is overwritten.
 */
package app.forest.lordhanumanhdwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.forest.lordhanumanhdwallpaper.data.AppConfig;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.MainActivity;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.Settings;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndMoreTest {

    @Test
    public void theSwitchIsStoredAndReadBackOnTheNextStart() throws Exception {
        TestSupport.startServer();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // On a fresh start the stored setting reads as true.
        assertTrue(AppConfig.darkMode);

        MainActivity main = TestSupport.openMain();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        Settings settings = TestSupport.startedActivity(main, Settings.class);
        Switch toggle = (Switch) settings.findViewById(R.id.switch_noti);
        assertTrue(toggle.isChecked());
        // The click changes the static at once, with no separate save step.
        toggle.performClick();
        assertFalse(AppConfig.darkMode);

        // Forcing the static back to true and starting the splash again proves that false was
        // stored and not just kept in memory.
        AppConfig.darkMode = true;
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertFalse(AppConfig.darkMode);

        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    private static Dialog openPromo(Fragment more, int id, String title) {
        more.getView().findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        return dialog;
    }

    @Test
    public void promoDialogsOpenTheStoreOnlyWithANetwork() throws Exception {
        MainActivity main = TestSupport.openMain();
        Fragment more = TestSupport.page(main, 5);
        // This page's layout has no native ad title view.
        assertNull(more.getView().findViewById(R.id.native_ad_title));

        Dialog dialog = openPromo(more, R.id.ad1, "Resume Maker");
        dialog.findViewById(R.id.yes).performClick();
        assertFalse(dialog.isShowing());
        // getNextStartedActivity removes the intent it returns, so the null checks below see only
        // activities started after this one.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().contains("id=app.resumebuildermaker"));

        dialog = openPromo(more, R.id.ad2, "Video Status");
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Offline, the yes button still closes the dialog, but it shows a toast instead of opening
        // the store.
        TestSupport.setNetwork(false);
        dialog = openPromo(more, R.id.ad3, "Business Card Maker");
        dialog.findViewById(R.id.yes).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
