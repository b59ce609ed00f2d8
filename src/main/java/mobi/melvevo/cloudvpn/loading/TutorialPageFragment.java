/*
 * Renders one tutorial slide from three resource ids passed in its arguments Bundle. newInstance
 * stores the ids under fixed keys, and onCreateView reads them back to set the icon, title and
 * description.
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

public class TutorialPageFragment extends Fragment {

    /**
     * The ids travel in the arguments Bundle rather than in fields, so they survive when the
     * system recreates the fragment.
     */
    static TutorialPageFragment newInstance(int iconId, int titleId, int descriptionId) {
        TutorialPageFragment pageFragment = new TutorialPageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("icon", iconId);
        arguments.putInt("title_id", titleId);
        arguments.putInt("desc_id", descriptionId);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.acm_layout_page_tutorial, container, false);
        // Arguments are set only when the fragment is built through newInstance, and the keys read
        // below must match the ones written there.
        Bundle arguments = getArguments();

        ImageView iconIntro = view.findViewById(R.id.tutorial_page_icon);
        iconIntro.setImageResource(arguments.getInt("icon"));

        TextView titleIntro = view.findViewById(R.id.tutorial_page_title);
        titleIntro.setText(arguments.getInt("title_id"));

        TextView descriptionIntro = view.findViewById(R.id.tutorial_page_description);
        descriptionIntro.setText(arguments.getInt("desc_id"));
        return view;
    }
}
