package mobi.melvevo.cloudvpn.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import mobi.melvevo.cloudvpn.R;
import mobi.melvevo.cloudvpn.database.ApplicationHelper;
import mobi.melvevo.cloudvpn.database.LocationObject;
import mobi.melvevo.cloudvpn.loading.UnlockAppTutorialActivity;

/**
 * Lists the launchable apps. Picking an app and then a location stores the pair and returns its
 * row id to the caller under the "id" extra.
 */
public class SettingsAllowedApps extends AppCompatActivity {

    final List<ResolveInfo> listApps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acm_activity_allowed_apps);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.allowed_apps_title);
        }

        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        HashSet<String> packages = new HashSet<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            // One row per app, and never this app itself.
            if (!packageName.equals(getPackageName()) && packages.add(packageName)) {
                listApps.add(info);
            }
        }

        ListView listView = findViewById(R.id.allowed_apps_list);
        listView.setEmptyView(findViewById(R.id.allowed_apps_empty));
        listView.setAdapter(new AppAdapter());
        listView.setOnItemClickListener((parent, view, position, id) ->
                chooseLocation(listApps.get(position).activityInfo.packageName));

        findViewById(R.id.allowed_apps_unlock_tutorial).setOnClickListener(v ->
                startActivity(new Intent(this, UnlockAppTutorialActivity.class)));
    }

    private void chooseLocation(final String packageName) {
        final ArrayList<LocationObject.LocationDetail> locations = CoreApp.getInstance().getSavedListLocations();
        if (locations.isEmpty()) {
            Toast.makeText(this, R.string.allowed_apps_locations_not_loaded, Toast.LENGTH_SHORT).show();
            return;
        }
        final ListServerAdapter adapter = new ListServerAdapter(this, locations);
        new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                .setTitle(R.string.allowed_apps_choose_location)
                .setAdapter(adapter, (dialog, which) -> {
                    long id = ApplicationHelper.addApp(this, packageName, adapter.getItem(which));
                    Intent data = new Intent();
                    data.putExtra("id", id);
                    setResult(RESULT_OK, data);
                    finish();
                })
                .setNegativeButton(R.string.allowed_apps_cancel, null)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listApps.size();
        }

        @Override
        public ResolveInfo getItem(int position) {
            return listApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            if (itemView == null) {
                itemView = LayoutInflater.from(SettingsAllowedApps.this)
                        .inflate(R.layout.acm_item_allowed_app, parent, false);
            }
            ResolveInfo info = listApps.get(position);
            PackageManager pm = getPackageManager();
            ((ImageView) itemView.findViewById(R.id.allowed_app_icon)).setImageDrawable(info.loadIcon(pm));
            ((TextView) itemView.findViewById(R.id.allowed_app_label)).setText(info.loadLabel(pm));
            return itemView;
        }
    }
}
