package mobi.melvevo.cloudvpn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import api.ApiServer;
import mobi.melvevo.cloudvpn.util.IabHelper;

/**
 * Base of the app's tests: the API stand-in on 127.0.0.1 for each test, and helpers that run the
 * main looper while answers arrive from the network threads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    static final String PKG = "com.example.maps";
    protected ApiServer api;
    protected Application app;

    @Before
    public void startApi() {
        api = ApiServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopApi() {
        api.stop();
        FirebaseAuth.getInstance().signOut();
        IabHelper.clearOwnedPurchasesForTest();
    }

    /** An installed app with a launcher activity, as the package manager reports it. */
    void installApp() {
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until a dialog other than the previous one shows, and returns it. */
    public static AlertDialog awaitDialog(Dialog previous) {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits until an activity start is recorded and returns it, checking its class. */
    public Intent awaitStarted(Class<? extends Activity> cls) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        if (!cls.getName().equals(started[0].getComponent().getClassName())) {
            fail("started " + started[0] + " instead of " + cls.getName());
        }
        return started[0];
    }

    /** Launches the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
