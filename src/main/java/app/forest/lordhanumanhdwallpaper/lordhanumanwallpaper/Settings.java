/*
 * Shows a single switch that mirrors AppConfig.darkMode and writes each change both to that static
 * field and to the boolean "noti" in the "setting" preferences. SplashActivity reads "noti" back
 * into AppConfig.darkMode at startup. The switch starts from the static field, not from the
 * preferences.
 */
package app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;

import app.forest.lordhanumanhdwallpaper.R;
import app.forest.lordhanumanhdwallpaper.data.AppConfig;

public class Settings extends android.support.v7.app.AppCompatActivity {
    Switch notificationSwitch;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_setting);
        toolbar.setTitle("Settings");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        notificationSwitch = (Switch) findViewById(R.id.switch_noti);

        prefs = getSharedPreferences("setting", MODE_PRIVATE);
        editor = prefs.edit();
        notificationSwitch.setChecked(AppConfig.darkMode);
        notificationSwitch.setOnClickListener(new SwitchClickListener());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow acts as back; the call still falls through to the superclass.
        if(id==android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    class SwitchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // By the time onClick runs, isChecked already reflects the new state after the toggle.
            saveNotificationSetting(notificationSwitch.isChecked() ? true : false);

        }
    }

    private void saveNotificationSetting(final Boolean enabled) {
        // Sets the switch to the value it already has, then updates the static flag so the rest of
        // the app sees the change without rereading preferences.
        notificationSwitch.setChecked(enabled);
        AppConfig.darkMode = enabled;

        editor.putBoolean("noti", enabled);
        // commit writes synchronously, so the value is on disk before this method returns.
        editor.commit();
        Log.e("base", AppConfig.darkMode + "");
    }

}
