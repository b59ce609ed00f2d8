// Stand-in for the Play in-app billing helper's broadcast receiver: no store here; it answers unpaid.
package mobi.melvevo.cloudvpn.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Passes a "purchases updated" broadcast on to its listener. The stand-in store never sends one. */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
