/*
 * Walks the first-run start as one scripted test, recording the tutorial, loading and home screens
 * in that order. show prints visible texts depth-first and draws the decor view into a PNG, so it
 * needs the window laid out. NATIVE graphics mode lets drawing produce real pixels.
 */
package mobi.melvevo.cloudvpn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import mobi.melvevo.cloudvpn.core.HomeActivity;
import mobi.melvevo.cloudvpn.loading.LoadingActivity;

/**
 * The start (README: mvn test -Dtest=StartExample), outside the normal test run: does the host's
 * part only. With the API stand-in on 127.0.0.1 it launches the launcher activity, presses the
 * tutorial's "free user" button and waits for the home screen's server list, printing each
 * screen's visible texts and writing its PNG under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTest {

    @Test
    public void start() throws IOException {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        idleUntil(() -> loading.findViewById(R.id.tutorial_button_freeuser) != null);
        show("tutorial", loading);

        loading.findViewById(R.id.tutorial_button_freeuser).performClick();
        // The click commits a fragment change; running pending transactions now puts the loading
        // screen's views in place before they are printed and drawn.
        loading.getSupportFragmentManager().executePendingTransactions();
        show("loading", loading);

        Intent intent = awaitStarted(HomeActivity.class);
        // awaitStarted yields only the intent, so HomeActivity is launched from it here.
        HomeActivity home = launch(intent);
        TextView server = home.findViewById(R.id.main_vpn_server_detail);
        // Both the server detail and the connect button become enabled once the server list has
        // loaded.
        idleUntil(() -> server.isEnabled() && home.findViewById(R.id.main_vpn_connect).isEnabled());
        show("home", home);
    }

    private static void show(String name, Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " screen ==");
        printTexts(root);
        // Sizes the bitmap to the laid-out window; a width or height of 0 would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        // Creates target/screens when absent; the quality of 100 has no effect on lossless PNG.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("-> " + out);
    }

    private static void printTexts(View view) {
        // A hidden view is skipped with its whole subtree, since isShown also checks ancestors.
        if (!view.isShown()) return;
        // Empty texts are left out, so blank labels and inputs print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
