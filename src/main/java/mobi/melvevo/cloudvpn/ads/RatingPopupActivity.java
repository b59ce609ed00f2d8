package mobi.melvevo.cloudvpn.ads;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import mobi.melvevo.cloudvpn.R;

/**
 * Shown after a connection: names the connected country and asks the user to rate the app.
 */
public class RatingPopupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acm_activity_rating_popup);

        String country = getIntent().getStringExtra("country");
        TextView message = findViewById(R.id.rating_popup_message);
        message.setText(getString(R.string.rating_popup_message, country == null ? "" : country));

        findViewById(R.id.rating_popup_rate).setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
            finish();
        });
        findViewById(R.id.rating_popup_close).setOnClickListener(v -> finish());
    }
}
