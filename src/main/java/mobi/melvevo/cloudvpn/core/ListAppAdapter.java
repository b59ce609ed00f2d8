/*
 * Backs a three-column RecyclerView grid of app entries, where null entries in the list are drawn
 * as "add app" placeholder cells. The constructor and every add or remove call fixBeautyGridView,
 * which pads or trims those nulls and then refreshes the whole grid. Rows are built from
 * PackageManager data for each entry's package name. Clicks and long clicks go through
 * AppViewHolder to an OnItemEvent listener with the position in the padded list.
 */
package mobi.melvevo.cloudvpn.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mobi.melvevo.cloudvpn.R;
import mobi.melvevo.cloudvpn.database.ApplicationObject;
import mobi.melvevo.cloudvpn.util.ResourceUtil;

class ListAppAdapter extends RecyclerView.Adapter<ListAppAdapter.AppViewHolder> {

    private OnItemEvent listener;

    /**
     * Holders receive the listener when they are created, so this must be set before the grid
     * first lays out; existing holders keep the old value.
     */
    void setListener(OnItemEvent listener) {
        this.listener = listener;
    }

    private Context context;
    private PackageManager packageManager;
    private ArrayList<ApplicationObject> listPackages;

    ListAppAdapter(Context context, ArrayList<ApplicationObject> listApps) {
        // The caller's list is stored, not copied, so the nulls padded in below also appear in the
        // caller's list.
        this.listPackages = listApps;
        this.context = context;
        packageManager = context.getPackageManager();
        fixBeautyGridView(false);
    }

    // Pads the list with null placeholders so rows of 3 are full and exactly one empty row remains
    private void fixBeautyGridView(boolean notifyChanged) {
        // Example: 4 apps give remainder 1, so 2 nulls are appended (size 6, 2 nulls) and nothing
        // else changes; 3 apps give remainder 0 and no nulls, so the branch below appends a full
        // row of 3.
        int remainder = listPackages.size() % 3;
        if (remainder != 0) {
            for (int i = 0; i < 3 - remainder; i++) {
                this.listPackages.add(null);
            }
        }

        int nullCount = 0;
        for (ApplicationObject app : listPackages) {
            if (app == null)
                nullCount++;
        }

        if (nullCount == 0) {
            for (int i = 0; i < 3; i++) {
                this.listPackages.add(null);
            }
        } else if (nullCount > 3) {
            for (int i = 0; i < 3; i++) {
                this.listPackages.remove(this.listPackages.size() - 1);
            }
        }

        if (notifyChanged) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null both past the end and for a placeholder, so callers cannot tell the two apart.
     */
    ApplicationObject getItem(int position) {
        if (position < listPackages.size())
            return listPackages.get(position);
        else
            return null;
    }

    void addItem(ApplicationObject app) {
        // The new app takes the first placeholder's slot, so it lands before any trailing nulls;
        // it is appended only when the list has no null at all.
        for (int i = 0; i < this.listPackages.size(); i++) {
            if (this.listPackages.get(i) == null) {
                this.listPackages.remove(i);
                this.listPackages.add(i, app);
                fixBeautyGridView(true);
                return;
            }
        }
        this.listPackages.add(app);
        fixBeautyGridView(true);
    }

    /**
     * The position indexes the padded list, so a placeholder can be removed as well; the grid is
     * padded again afterwards.
     */
    public void removeItem(int position) {
        this.listPackages.remove(position);
        fixBeautyGridView(true);
    }

    public void removeItem(ApplicationObject app) {
        for (int i = 0; i < this.listPackages.size(); i++) {
            // Placeholders are skipped before comparing ids; app must be non-null, and nothing
            // happens when no entry matches.
            if (this.listPackages.get(i) != null && this.listPackages.get(i).getId() == app.getId()) {
                removeItem(i);
                return;
            }
        }
    }

    public void update(ApplicationObject app) {
        for (int i = 0; i < this.listPackages.size(); i++) {
            if (this.listPackages.get(i) != null && this.listPackages.get(i).getId() == app.getId()) {
                // Only a rebind is requested; the stored entry is not replaced by app, so the row
                // is redrawn from whatever that stored object holds.
                this.notifyItemChanged(i, app);
                return;
            }
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.acm_item_app_launcher_by_vpn, parent, false);
        return new AppViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        ApplicationObject appObject = listPackages.get(position);
        if (appObject != null) {
            try {
                ApplicationInfo ai = packageManager.getApplicationInfo(appObject.getPackageName(), 0);
                Drawable icon = ai.loadIcon(packageManager);
                holder.icon.setImageDrawable(icon);

                CharSequence name = ai.loadLabel(packageManager);
                holder.title.setText(name);

                holder.flagLayout.setVisibility(View.VISIBLE);
                String countryShort = appObject.getCountryShort();
                holder.flag.setImageResource(ResourceUtil.getFlagFromCountryShort(context, countryShort));
            } catch (PackageManager.NameNotFoundException e) {
                holder.icon.setImageResource(R.drawable.acm_ic_app_icon_placeholder);
                holder.title.setText(R.string.add_app);
                holder.flagLayout.setVisibility(View.GONE);
                e.printStackTrace();
            }
        } else {
            holder.icon.setImageResource(R.drawable.acm_ic_app_icon_placeholder);
            holder.title.setText(R.string.add_app);
            holder.flagLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return listPackages.size();
    }


    static class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        View flagLayout;
        ImageView icon, flag;
        TextView title;
        OnItemEvent listener;

        AppViewHolder(View itemView, OnItemEvent listener) {
            super(itemView);
            this.listener = listener;

            icon = itemView.findViewById(R.id.item_app_launcher_icon);
            title = itemView.findViewById(R.id.item_app_launcher_title);
            flag = itemView.findViewById(R.id.item_app_launcher_flag);
            flagLayout = itemView.findViewById(R.id.item_app_launcher_flag_layout);

            itemView.findViewById(R.id.item_root).setOnClickListener(this);
            itemView.findViewById(R.id.item_root).setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while the adapter is changing, so
            // the listener must handle -1.
            if (listener != null)
                listener.onClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onLongClick(v, getAdapterPosition());
                // Returning true consumes the long press, so no ordinary click follows it; with no
                // listener the press is left to other handlers.
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Positions refer to the padded list and may point at a null placeholder; getItem resolves
     * them.
     */
    interface OnItemEvent {
        void onClick(View v, int position);

        void onLongClick(View v, int position);
    }

}
