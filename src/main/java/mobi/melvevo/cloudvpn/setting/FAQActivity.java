/*
 * Shows a FAQ screen in one activity with two stacked containers, a question list and an answer
 * pane, only one of which is visible at a time. The list fragment is added once on first creation.
 * showDetail puts an answer fragment on the support back stack and hides the list. Back and the up
 * arrow pop that entry and show the list again, and leave the screen only when the back stack is
 * empty.
 */
package mobi.melvevo.cloudvpn.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import mobi.melvevo.cloudvpn.R;

/**
 * Shows the list of questions; a tapped question opens its answer in place of the list.
 */
public class FAQActivity extends AppCompatActivity {

    View faqList;
    View faqDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acm_activity_faq);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.faq_screen_title);
        }
        faqList = findViewById(R.id.faq_list);
        faqDetail = findViewById(R.id.faq_detail);

        // Only a fresh start adds the list fragment; after a restore the fragment manager
        // recreates the fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.faq_list, new FAQsFragment())
                    .commit();
        }
        // After a restore the detail may still be on the back stack.
        showList(getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    /**
     * Exactly one of the two containers is visible: true shows the list and hides the detail,
     * false does the reverse.
     */
    private void showList(boolean list) {
        faqList.setVisibility(list ? View.VISIBLE : View.GONE);
        faqDetail.setVisibility(list ? View.GONE : View.VISIBLE);
    }

    /**
     * The detail transaction is added to the back stack so that onBackPressed can pop it and
     * return to the list instead of closing the screen.
     */
    public void showDetail(String title, String detail) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.faq_detail, FAQDetailFragment.newInstance(title, detail))
                .addToBackStack(null)
                .commit();
        showList(false);
    }

    @Override
    public void onBackPressed() {
        // A back stack entry means an answer is showing: pop it and restore the list; with an
        // empty back stack, back closes the activity as usual.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            showList(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is routed through onBackPressed, so from an answer it returns to the list
        // rather than finishing.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
