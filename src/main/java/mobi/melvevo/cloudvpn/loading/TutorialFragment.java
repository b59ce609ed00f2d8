/*
 * Shows the first-run introduction inside LoadingActivity: a swipeable pager of feature slides
 * with a dot indicator, terms text with clickable links, and two buttons that leave the tutorial.
 * Both buttons first call showLoading on the host, which replaces this fragment with the loading
 * view. The free-user button then calls onStartUser and the login button calls signInGoogle. The
 * nested adapter builds each slide from three parallel resource arrays.
 */
package mobi.melvevo.cloudvpn.loading;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import me.relex.circleindicator.CircleIndicator;

import mobi.melvevo.cloudvpn.R;
import mobi.melvevo.cloudvpn.debug.AppTracker;

/**
 * This fragment apears to show introducation for app before start loading.
 */
public class TutorialFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned by casting getActivity, so any host other than LoadingActivity throws
     * ClassCastException in onCreateView.
     */
    private LoadingActivity activity;

    public TutorialFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = (LoadingActivity) getActivity();
        View view = inflater.inflate(R.layout.acm_layout_turotial, container, false);

        View freeUserButton = view.findViewById(R.id.tutorial_button_freeuser);
        View loginButton = view.findViewById(R.id.tutorial_button_login);
        TextView termServiceAndPolicy = view.findViewById(R.id.term_service_and_policy);
        // LinkMovementMethod makes the links in the terms text respond to taps.
        termServiceAndPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        freeUserButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        ViewPager slideIntro = view.findViewById(R.id.tutorial_viewpager);
        // The child fragment manager is used because the page fragments live inside this fragment
        // rather than directly in the activity.
        slideIntro.setAdapter(new SlideFragmentAdapter(this, getChildFragmentManager()));
        CircleIndicator indicatorTutorial = view.findViewById(R.id.tutorial_pager_indicator);
        indicatorTutorial.setViewPager(slideIntro);
        return view;
    }

    @Override
    public void onClick(View view) {
        // showLoading runs before either start call, so the host's isShowLoadingScreen is already
        // true when handleAuthenToRequestUser checks it.
        switch (view.getId()) {
            case R.id.tutorial_button_freeuser:
                activity.showLoading();
                activity.onStartUser();
                break;
            case R.id.tutorial_button_login:
                AppTracker.trackerButton(activity, "LoginTutorial");
                activity.showLoading();
                activity.signInGoogle();
                break;
        }
    }

    public class SlideFragmentAdapter extends FragmentPagerAdapter {

        final TutorialFragment fragment;

        SlideFragmentAdapter(TutorialFragment fragment, FragmentManager fm) {
            super(fm);
            this.fragment = fragment;
        }

        /**
         * ICON, TITLE and DESCRIPTION are parallel arrays: entry n of each builds page n, so all
         * three must keep the same length and order. getCount uses the length of ICON, which is
         * seven here.
         */
        private final int[] ICON = {
                R.drawable.acm_tutorial_icon_free,
                R.drawable.acm_tutorial_icon_entertainment,
                R.drawable.acm_tutorial_icon_privacy,
                R.drawable.acm_tutorial_icon_restricted_site,
                R.drawable.acm_tutorial_icon_incornitor,
                R.drawable.acm_tutorial_icon_retricted_site_work,
                R.drawable.acm_tutorial_icon_multi_device
        };

        private final int[] TITLE = {
                R.string.tutorial_1_title_free,
                R.string.tutorial_2_title_entertainment,
                R.string.tutorial_3_title_anonymity,
                R.string.tutorial_4_title_restricted,
                R.string.tutorial_5_title_incornitor,
                R.string.tutorial_6_title_restricted,
                R.string.tutorial_7_title_multi_device
        };

        private final int[] DESCRIPTION = {
                R.string.tutorial_1_description_free,
                R.string.tutorial_2_description_entertainment,
                R.string.tutorial_3_description_anonymity,
                R.string.tutorial_4_description_restricted,
                R.string.tutorial_5_description_incornitor,
                R.string.tutorial_6_description_restricted,
                R.string.tutorial_7_description_multi_device
        };

        @Override
        public Fragment getItem(int position) {
            return TutorialPageFragment.newInstance(ICON[position], TITLE[position], DESCRIPTION[position]);
        }

        @Override
        public int getCount() {
            return ICON.length;
        }
    }
}
