/*
 * Adapts a list of NotificationDetail items to RecyclerView rows. Each row shows a title, a
 * message, a new-item badge for unseen items and, for type 2, an enter-code button. All holders
 * share one click listener, which receives row taps and button taps with the row's adapter
 * position. The listener then uses getItemAtPosition to look the item up in the same list.
 */
package mobi.melvevo.cloudvpn.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import mobi.melvevo.cloudvpn.R;
import mobi.melvevo.cloudvpn.database.notification.NotificationDetail;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    private Context context;
    /**
     * The caller's list is kept by reference and replaced as a whole by setNewData. Both the item
     * count and the lookups read it.
     */
    private List<NotificationDetail> listNotifications;
    private LayoutInflater inflater;
    private NotificationClickListener clickListener;

    public NotificationAdapter(Context context, List<NotificationDetail> listNotifications, NotificationClickListener listener) {
        this.context = context;
        this.listNotifications = listNotifications;
        inflater = LayoutInflater.from(context);
        this.clickListener = listener;
    }

    /**
     * Swaps in the new list and redraws every row, since the old and new lists are not compared.
     */
    public void setNewData (List<NotificationDetail> listNotifications) {
        this.listNotifications = listNotifications;
        notifyDataSetChanged();
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.acm_item_notification, parent, false);
        return new NotificationViewHolder(itemView, clickListener);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        NotificationDetail notificationDetail = listNotifications.get(position);
        // Both branches set the visibility and the colour because holders are recycled. With one
        // branch left out, a row could keep the look of a previous item.
        if (notificationDetail.isSeen()) {
            holder.iconNew.setVisibility(View.GONE);
            holder.title.setTextColor(context.getResources().getColor(R.color.textPrimaryDark));
        }else {
            holder.iconNew.setVisibility(View.VISIBLE);
            holder.title.setTextColor(context.getResources().getColor(R.color.acm_secondary));
        }
        // type 2 is a notification carrying a code to enter
        if (notificationDetail.getType() == 2) {
            holder.entercodeLayout.setVisibility(View.VISIBLE);
        }else {
            holder.entercodeLayout.setVisibility(View.GONE);
        }
        holder.title.setText(notificationDetail.getTitle());
        holder.subtitle.setText(notificationDetail.getMessage());
    }

    @Override
    public int getItemCount() {
        return listNotifications.size();
    }

    /**
     * Reads from the current list, so after setNewData a position refers to the new data.
     */
    public NotificationDetail getItemAtPosition (int position) {
        return listNotifications.get(position);
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.item_notification_new)
        ImageView iconNew;
        @BindView(R.id.item_notification_title)
        TextView title;
        @BindView(R.id.item_notification_subtitle)
        TextView subtitle;
        @BindView(R.id.item_notification_enter_code_layout)
        View entercodeLayout;
        @BindView(R.id.item_notification_enter_code)
        TextView entercode;

        NotificationClickListener clickListener;

        public NotificationViewHolder(View itemView, NotificationClickListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
            entercode.setOnClickListener(this);
            this.clickListener = listener;
        }

        /**
         * The enter-code button and the row body share this handler and are told apart by view id.
         * The position is read at click time, so it reflects any moves since the row was bound.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item_notification_enter_code) {
                clickListener.onEnterCode(v, getAdapterPosition());
            }else {
                clickListener.onItemNotificationClick(v, getAdapterPosition());
            }
        }
    }
}
