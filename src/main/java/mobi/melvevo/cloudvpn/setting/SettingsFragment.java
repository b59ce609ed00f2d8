/*
 * Shows the app settings screen from XML, with values stored in the named shared preferences file.
 * Tapping the about entry opens a dialog showing the app's version name.
 */
package mobi.melvevo.cloudvpn.setting;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AlertDialog;

import mobi.melvevo.cloudvpn.R;
import mobi.melvevo.cloudvpn.util.Utils;

public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The switches live in CoreApp's preferences, where the app reads them.
        getPreferenceManager().setSharedPreferencesName("tunnelvpn");
        // Must come after setSharedPreferencesName, because each preference binds to the manager's
        // file as it is added here.
        addPreferencesFromResource(R.xml.acm_app_setting);

        findPreference("setting_about_us").setOnPreferenceClickListener(preference -> {
            String version = Utils.getAppVersionName(getActivity());
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog);
            dialog.setTitle(R.string.dialog_about_title);
            // The version name fills the format argument of the about message string.
            dialog.setMessage(getString(R.string.dialog_about_message,version));
            dialog.setPositiveButton(R.string.button_ok, null);
            dialog.show();
            // Returning true marks the click as handled, so no default action runs.
            return true;
        });
    }
}
