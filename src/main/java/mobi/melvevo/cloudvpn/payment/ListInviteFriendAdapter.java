/*
 * Supplies the rows of the invited-friends list from a list of RefererDetail. setData swaps the
 * backing list, onCreateViewHolder inflates a row whose holder binds its own text views, and
 * onBindViewHolder fills each row's number, device and email text, and invite time.
 */
package mobi.melvevo.cloudvpn.payment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import butterknife.ButterKnife;

import mobi.melvevo.cloudvpn.R;
import mobi.melvevo.cloudvpn.database.referer.RefererDetail;

public class ListInviteFriendAdapter extends RecyclerView.Adapter<ListInviteFriendAdapter.FriendViewHodler> {
    private List<RefererDetail> listData;

    public void setData(List<RefererDetail> listData) {
        // Notifies only when a list was already set, so the first call, made before the adapter is
        // attached, sends nothing. A null argument becomes an empty list, so getItemCount never
        // meets null.
        boolean hadList = this.listData != null;
        if (listData == null) {
            this.listData = new ArrayList<>();
        } else {
            this.listData = listData;
        }
        if (hadList) {
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public FriendViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.acm_item_friend_invited, parent, false);
        return new FriendViewHodler(v);
    }

    @Override
    public void onBindViewHolder(@NonNull FriendViewHodler holder, int position) {
        RefererDetail detail = listData.get(position);
        // Rows are numbered from one: position 0 shows 1, position 4 shows 5.
        holder.index.setText(holder.index.getContext().getString(R.string.referer_item_detail_index, position + 1));

        String content;
        // The email is added only when it is non-empty; otherwise the row shows just the device
        // name.
        if (detail.getEmail() != null && !detail.getEmail().isEmpty()) {
            content = holder.detail.getContext().getString(R.string.referer_item_detail_device_email, detail.getDevicename(), detail.getEmail());
        } else {
            content = detail.getDevicename();
        }

        holder.detail.setText(content);
        // The date pattern comes from a string resource, and Date reads the invite time as
        // milliseconds since the epoch.
        SimpleDateFormat format = new SimpleDateFormat(holder.time.getContext().getString(R.string.referer_item_time), Locale.getDefault());
        holder.time.setText(format.format(new Date(detail.getInviteTime())));
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    static class FriendViewHodler extends RecyclerView.ViewHolder {
        TextView detail;
        TextView time;
        TextView index;

        FriendViewHodler(View v) {
            super(v);
            // Fills detail, time and index through the row binding class.
            ButterKnife.bind(this, v);
        }
    }
}
