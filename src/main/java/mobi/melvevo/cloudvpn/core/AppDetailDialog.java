/*
 * Bottom sheet for one saved app entry, which pairs an installed package with a VPN location.
 * newInstance puts the entry into the fragment arguments. setupDialog reads it back, looks up the
 * package's ApplicationInfo, fills the title, location, icon and flag, and wires the four buttons.
 * It also hooks the sheet so that swiping it hidden dismisses the fragment. activity,
 * packageManager, app and applicationInfo are all set in setupDialog and read by every handler, so
 * setupDialog must run first. The handlers connect (or send non-VIP users to payment), change the
 * location and persist it, build a launcher shortcut with a flag badge, or delete the entry after
 * confirmation.
 */
package mobi.melvevo.cloudvpn.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import mobi.melvevo.cloudvpn.R;
import mobi.melvevo.cloudvpn.database.ApplicationHelper;
import mobi.melvevo.cloudvpn.database.ApplicationObject;
import mobi.melvevo.cloudvpn.database.LocationObject;
import mobi.melvevo.cloudvpn.debug.DebugLog;
import mobi.melvevo.cloudvpn.loading.LoadingActivity;
import mobi.melvevo.cloudvpn.payment.PaymentActivity;
import mobi.melvevo.cloudvpn.util.ResourceUtil;

public class AppDetailDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Only STATE_HIDDEN matters: a sheet swiped away dismisses the fragment, so no empty dialog is
     * left behind.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };
    HomeActivity activity;
    PackageManager packageManager;
    ApplicationObject app;
    ApplicationInfo applicationInfo;

    /**
     * The entry is passed through the arguments Bundle, so it is available again when the fragment
     * is recreated.
     */
    public static AppDetailDialog newInstance(ApplicationObject app){
        AppDetailDialog dialog = new AppDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("app", app);
        dialog.setArguments(bundle);
        return dialog;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.acm_layout_app_detail, null);
        dialog.setContentView(contentView);
        contentView.findViewById(R.id.app_detail_connect).setOnClickListener(this);
        contentView.findViewById(R.id.app_detail_change_location).setOnClickListener(this);
        contentView.findViewById(R.id.app_detail_create_shortcut).setOnClickListener(this);
        contentView.findViewById(R.id.app_detail_delete).setOnClickListener(this);
        this.activity = (HomeActivity) getActivity();
        this.app = (ApplicationObject)getArguments().getSerializable("app");
        packageManager = getActivity().getPackageManager();
        // If the package is no longer installed, applicationInfo stays null and the stack trace is
        // logged; creating a shortcut then only says so.
        try {
            applicationInfo = packageManager.getApplicationInfo(app.getPackageName(), 0);
        }catch (Exception e){
            DebugLog.e(Log.getStackTraceString(e));
        }
        // One catch covers all four setters. If applicationInfo is null, the title line throws
        // first, so the location and flag lines after it are skipped as well.
        try {
            ((TextView) contentView.findViewById(R.id.app_detail_title)).setText(applicationInfo.loadLabel(packageManager));
            ((TextView) contentView.findViewById(R.id.app_detail_location)).setText(app.getCountryLong());
            ((ImageView) contentView.findViewById(R.id.app_detail_icon)).setImageDrawable(applicationInfo.loadIcon(packageManager));
            ((ImageView) contentView.findViewById(R.id.app_detail_flag)).setImageResource(ResourceUtil.getFlagFromCountryShort(activity, app.getCountryShort()));
        }catch (NullPointerException e){
            DebugLog.e(Log.getStackTraceString(e));
        }
        // The inflated view's parent is the sheet container inside the dialog; its
        // CoordinatorLayout behavior is where the hide callback must be attached.
        CoordinatorLayout.Behavior behavior =
                ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.app_detail_connect:
                connect();
                break;
            case R.id.app_detail_change_location:
                changeLocation();
                break;
            case R.id.app_detail_create_shortcut:
                // A package removed since it was added has no label or icon to build the shortcut from.
                if (applicationInfo == null) {
                    Toast.makeText(this.activity, R.string.app_not_installed, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Before Android O the legacy launcher broadcast is used; O and later pin the
                // shortcut through ShortcutManager.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                    createShortcut25Below();
                }else{
                    createShortcut26Above();
                }
                break;
            case R.id.app_detail_delete:
                delete();
                break;
        }
    }

    public void connect(){
        // An isvip value of 1 marks a VIP-only location. Example: a non-VIP user with isvip 1 is
        // sent to PaymentActivity, while isvip 0 or a VIP user connects.
        if(activity.userManager.isVip() || app.getIsvip()!=1){
            Intent intent = new Intent(activity, ConnectActivity.class);
            intent.putExtra("countryShort", app.getCountryShort());
            intent.putExtra("countryLong", app.getCountryLong());
            intent.putExtra("packageName", app.getPackageName());
            intent.putExtra("isvip", app.getIsvip());
            intent.setAction("connect_profile");
            startActivity(intent);
        }else{
            Intent intent = new Intent(activity, PaymentActivity.class);
            startActivity(intent);
        }

        // Runs after either branch, so the sheet always closes once connect is tapped.
        dismiss();
    }

    public void changeLocation(){
        try {
            ArrayList<LocationObject.LocationDetail> locations = CoreApp.getInstance().getSavedListLocations();
            // With no saved locations, the method returns without showing any picker.
            if (locations == null) {
                return;
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
            ListServerAdapter adapterList = new ListServerAdapter(activity, locations);
            // i indexes the same list the adapter was built on, so the tapped row maps straight to
            // a LocationDetail.
            builder.setAdapter(adapterList, (dialogInterface, i) -> {

                LocationObject.LocationDetail location = locations.get(i);
                this.app.setCountryShort(location.getCountryShort());
                this.app.setCountryLong(location.getCountryLong());
                this.app.setIsvip(location.getIsvip());
                // The new location is saved first, then the same object is pushed to the visible
                // list, so storage and screen agree.
                ApplicationHelper.updateApp(activity,app);
                this.activity.listAppAdapter.update(this.app);
                dismiss();
            });
            builder.show();
        }catch (Exception e){
            DebugLog.e(Log.getStackTraceString(e));
        }
    }

    private void createShortcut25Below(){
        Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addIntent.putExtra("duplicate", false);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, applicationInfo.loadLabel(packageManager));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, createIcon25Below());

        Intent launchShortcut = new Intent(this.activity.getApplicationContext(), LoadingActivity.class);
        // Carries the same location extras that connect() gives ConnectActivity, plus direct=1, so
        // a tap on the shortcut reaches LoadingActivity with the entry's settings.
        launchShortcut.putExtra("direct", 1);
        launchShortcut.putExtra("countryShort", app.getCountryShort());
        launchShortcut.putExtra("countryLong", app.getCountryLong());
        launchShortcut.putExtra("packageName", app.getPackageName());
        launchShortcut.putExtra("isvip", app.getIsvip());
        launchShortcut.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchShortcut);
        activity.sendBroadcast(addIntent);
        // The toast appears as soon as the broadcast is sent; no reply comes back from the
        // launcher.
        Toast.makeText(this.activity, R.string.create_shortcut_success, Toast.LENGTH_SHORT).show();
        dismiss();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createShortcut26Above(){
        // The shortcut id is the app's label, so entries for the same app share one id.
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(activity, applicationInfo.loadLabel(packageManager).toString());

        // Example: label "Mail" with country "DE" gives "Mail + DE" for both the short and long
        // labels.
        builder.setShortLabel(applicationInfo.loadLabel(packageManager)+" + "+app.getCountryShort());
        builder.setLongLabel(applicationInfo.loadLabel(packageManager)+" + "+app.getCountryShort());
        builder.setIcon(createIcon26Above());

        Intent launchShortcut = new Intent(this.activity.getApplicationContext(), LoadingActivity.class);
        // ShortcutInfo requires its intent to carry an action, so one is set even though
        // LoadingActivity is targeted explicitly.
        launchShortcut.setAction(Intent.ACTION_CREATE_SHORTCUT);
        launchShortcut.putExtra("direct", 1);
        launchShortcut.putExtra("countryShort", app.getCountryShort());
        launchShortcut.putExtra("countryLong", app.getCountryLong());
        launchShortcut.putExtra("packageName", app.getPackageName());
        launchShortcut.putExtra("isvip", app.getIsvip());
        launchShortcut.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        builder.setIntent(launchShortcut);
        ShortcutInfo shortcutInfo = builder.build();
        ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
        // Without a ShortcutManager the request is skipped and nothing is shown.
        if(shortcutManager != null ){
            // A null callback means the result of the pin request is not reported back here.
            shortcutManager.requestPinShortcut(shortcutInfo, null);
        }
    }

    private Bitmap createIcon25Below(){
        // Takes the icon's backing bitmap directly, so this path needs the icon to be a
        // BitmapDrawable.
        Bitmap bitmapOriginal = ((BitmapDrawable) applicationInfo.loadIcon(packageManager)).getBitmap();
        Bitmap bitmapFlag = BitmapFactory.decodeResource(activity.getResources(), ResourceUtil.getFlagFromCountryShort(activity, app.getCountryShort()));
        // Both sizes come from the icon width: half the width wide and a third of the width tall.
        // Example: a 96-pixel icon gets a 48×32 flag.
        bitmapFlag = Bitmap.createScaledBitmap(bitmapFlag, bitmapOriginal.getWidth()/2, bitmapOriginal.getWidth()/3, true);

        Bitmap result = Bitmap.createBitmap(bitmapOriginal.getWidth(), bitmapOriginal.getHeight(), bitmapOriginal.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmapOriginal, 0f, 0f, null);
        // Drawn in the bottom-right corner. Example: on a 96×96 icon the 48×32 flag lands at (48,
        // 64).
        canvas.drawBitmap(bitmapFlag, bitmapOriginal.getWidth() - bitmapFlag.getWidth(), bitmapOriginal.getHeight() - bitmapFlag.getHeight(), null);
        return result;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private Icon createIcon26Above(){
        Bitmap bitmapOriginal = getBitmapFromDrawable(applicationInfo.loadIcon(packageManager));
        Bitmap bitmapFlag = BitmapFactory.decodeResource(activity.getResources(), ResourceUtil.getFlagFromCountryShort(activity, app.getCountryShort()));
        // Same scaling as the pre-O path, so a 96-pixel icon again gets a 48×32 flag.
        bitmapFlag = Bitmap.createScaledBitmap(bitmapFlag, bitmapOriginal.getWidth()/2, bitmapOriginal.getWidth()/3, true);

        Bitmap result = Bitmap.createBitmap(bitmapOriginal.getWidth(), bitmapOriginal.getHeight(), bitmapOriginal.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmapOriginal, 0f, 0f, null);
        // On O and later the flag sits in the bottom-left corner instead, at x 0. Example: (0, 64)
        // on a 96×96 icon.
        canvas.drawBitmap(bitmapFlag, 0f, bitmapOriginal.getHeight() - bitmapFlag.getHeight(), null);
        return Icon.createWithBitmap(result);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        // Draws any Drawable at its intrinsic size into an ARGB_8888 bitmap, so this needs
        // positive intrinsic width and height.
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    public void delete(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
        builder.setMessage(R.string.delete_launcher);
        builder.setNegativeButton(R.string.button_cancel, null);
        // Only OK deletes; the null cancel listener just closes the alert and leaves the sheet
        // open.
        builder.setPositiveButton(R.string.button_ok, (dialogInterface, i) -> {
            // The entry is removed from storage by id, then from the visible list, and the sheet
            // closes last.
            ApplicationHelper.removeApp(activity, app.getId());
            activity.listAppAdapter.removeItem(app);
            dismiss();
        });
        builder.show();
    }

}
