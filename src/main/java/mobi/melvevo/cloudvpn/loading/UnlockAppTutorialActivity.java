/*
 * Shows the unlock-app guide as a five-page swipeable pager with a dot indicator. Each page is an
 * UnlockAppPageFragment built from one entry of each of two parallel resource arrays held by the
 * nested adapter.
 */
package mobi.melvevo.cloudvpn.loading;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import me.relex.circleindicator.CircleIndicator;

import mobi.melvevo.cloudvpn.R;

public class UnlockAppTutorialActivity extends AppCompatActivity {

    ViewPager viewPager;
    CircleIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acm_activity_unlock_app_tutorial);

        viewPager = findViewById(R.id.tutorial_viewpager);
        // The adapter is set before the indicator is bound to the pager, so the indicator has
        // pages to count.
        viewPager.setAdapter(new SlideFragmentAdapter(this, getSupportFragmentManager()));
        indicator = findViewById(R.id.tutorial_pager_indicator);
        indicator.setViewPager(viewPager);
    }

    public class SlideFragmentAdapter extends FragmentPagerAdapter {
        final UnlockAppTutorialActivity activity;

        public SlideFragmentAdapter(UnlockAppTutorialActivity activity, FragmentManager fm) {
            super(fm);
            this.activity = activity;
        }

        /**
         * RESOURCE_ID and DESCRIPTION_ID are parallel: position n takes entry n of each, so both
         * need the same length and order. getCount uses the length of RESOURCE_ID, which is five
         * here. The first image also triggers the extra description in UnlockAppPageFragment.
         */
        private final int[] RESOURCE_ID = {
                R.drawable.acm_unlock_app_1,
                R.drawable.acm_unlock_app_2,
                R.drawable.acm_unlock_app_3,
                R.drawable.acm_unlock_app_4,
                R.drawable.acm_unlock_app_5
        };

        private final int[] DESCRIPTION_ID = {
                R.string.tutorial_unlock_app_1,
                R.string.tutorial_unlock_app_2,
                R.string.tutorial_unlock_app_3,
                R.string.tutorial_unlock_app_4,
                R.string.tutorial_unlock_app_5
        };

        @Override
        public Fragment getItem(int position) {
            return UnlockAppPageFragment.newInstance(RESOURCE_ID[position], DESCRIPTION_ID[position]);
        }

        @Override
        public int getCount() {
            return RESOURCE_ID.length;
        }
    }
}
