/*
 * Renders one page of the unlock-app guide, an image and its description, from two resource ids
 * that newInstance places in the arguments Bundle. onCreateView reads them back and also shows or
 * hides an extra description view depending on which image the page carries.
 */
package mobi.melvevo.cloudvpn.loading;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import mobi.melvevo.cloudvpn.R;

public class UnlockAppPageFragment extends Fragment {

    public static UnlockAppPageFragment newInstance(int resId, int descriptionId) {
        UnlockAppPageFragment unlockAppPageFragment = new UnlockAppPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("resource", resId);
        bundle.putInt("description", descriptionId);
        unlockAppPageFragment.setArguments(bundle);
        return unlockAppPageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.acm_page_unlock_app_tutorial, container, false);
        Bundle arguments = getArguments();
        ImageView tutImageView = view.findViewById(R.id.unlock_app_tut_image);
        // The "resource" key must match the one written in newInstance.
        int resourceId = arguments.getInt("resource");
        tutImageView.setImageResource(resourceId);
        View unlockDescription = view.findViewById(R.id.unlock_app_description);

        // The extra description is shown only on the page whose image is acm_unlock_app_1 and
        // hidden on every other page. The choice therefore follows the image id, not the page
        // position.
        if (resourceId == R.drawable.acm_unlock_app_1) {
            unlockDescription.setVisibility(View.VISIBLE);
        } else {
            unlockDescription.setVisibility(View.GONE);
        }

        TextView tutDescription = view.findViewById(R.id.unlock_app_tut_description);
        tutDescription.setText(arguments.getInt("description"));
        return view;
    }
}
