package mobi.melvevo.cloudvpn.loading;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import mobi.melvevo.cloudvpn.R;

/**
 * Loading screen shown while billing setup, user restore and the user data fetch run.
 */
public class LoadingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.acm_fragment_loading, container, false);
    }
}
