/*
 * Shows one FAQ entry. newInstance packs a title and a detail text into the fragment's arguments.
 * onCreateView inflates the detail layout and copies both strings into its two text views.
 */
package mobi.melvevo.cloudvpn.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import mobi.melvevo.cloudvpn.R;

public class FAQDetailFragment extends Fragment {

    /**
     * Arguments are restored when the system recreates the fragment, so the texts survive a
     * configuration change, which constructor fields would not.
     */
    public static FAQDetailFragment newInstance(String title, String detail) {
        FAQDetailFragment fragment = new FAQDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("detail", detail);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.acm_fragment_detail_faq, container, false);
        TextView tvTitle = view.findViewById(R.id.fragment_detail_faq_title);
        TextView tvDetail = view.findViewById(R.id.fragment_detail_faq_detail);
        // getArguments is non-null only when the fragment came from newInstance, and a null detail
        // leaves that view empty.
        tvTitle.setText(getArguments().getString("title"));
        tvDetail.setText(getArguments().getString("detail"));
        return view;
    }
}
