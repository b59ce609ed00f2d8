/*
 * Shows the settings preference fragment full-screen under an action bar whose up arrow closes the
 * activity.
 */
package mobi.melvevo.cloudvpn.setting;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import mobi.melvevo.cloudvpn.R;

/**
 * Hosts the settings preference screen.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.settings_screen_title);
        }
        // Only a fresh start adds the fragment; after a restore the recreated fragment is already
        // in the content view.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up simply finishes this activity and returns to whichever screen opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
