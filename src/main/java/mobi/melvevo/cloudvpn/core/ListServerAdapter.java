/*
 * Feeds a list view of server locations, one row per LocationDetail, showing its country name and
 * flag. Rows are recycled by storing a ViewHolder in each inflated view's tag, so lookups happen
 * once per view. Entries whose getIsvip is nonzero get " (VIP)" appended to the name.
 */
package mobi.melvevo.cloudvpn.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.melvevo.cloudvpn.R;
import mobi.melvevo.cloudvpn.database.LocationObject;
import mobi.melvevo.cloudvpn.util.ResourceUtil;

public class ListServerAdapter extends BaseAdapter {

    Context context;
    List<LocationObject.LocationDetail> listServers;

    public ListServerAdapter(Context context, List<LocationObject.LocationDetail> listServers) {
        this.context = context;
        this.listServers = listServers;
        // A null list becomes empty, so getCount returns 0 instead of throwing.
        if (this.listServers == null)
            this.listServers = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return listServers.size();
    }

    @Override
    public LocationObject.LocationDetail getItem(int position) {
        return listServers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup viewGroup) {
        LocationObject.LocationDetail locationDetail = listServers.get(position);

        ViewHolder holder;
        // A view is inflated only when none is offered for reuse; a reused view already carries
        // its holder in the tag.
        if (itemView == null) {
            itemView = LayoutInflater.from(this.context).inflate(R.layout.acm_item_server, viewGroup, false);

            holder = new ViewHolder();
            holder.name = itemView.findViewById(R.id.item_server_text);
            holder.flag = itemView.findViewById(R.id.item_server_flag);

            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        // Any nonzero value counts as VIP, e.g. isvip 1 shows "Name (VIP)".
        if (locationDetail.getIsvip() == 0) {
            holder.name.setText(locationDetail.getCountryLong());
        } else {
            holder.name.setText(locationDetail.getCountryLong() + " (VIP)");
        }
        holder.flag.setImageResource(ResourceUtil.getFlagFromCountryShort(context, locationDetail.getCountryShort()));
        return itemView;
    }

    public static class ViewHolder {
        public TextView name;
        public ImageView flag;
    }

}
