/*
 * Checks the rules beneath the screens one unit at a time: VIP state computed from a UserDetail
 * pushed into UserManager, state UserManager stores and a fresh instance reads back, RequestLink's
 * encrypted parameter format, request listener tags, RecyclerViewEmptySupport's empty view, and
 * LoadingActivity's reaction to each shape of user-data answer. users() and the vip helper go
 * through the CoreApp singleton, so later steps in a test see what earlier steps wrote.
 * Persistence is proven by constructing a new UserManager and comparing what it reads.
 */
package mobi.melvevo.cloudvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import mobi.melvevo.cloudvpn.core.CoreApp;
import mobi.melvevo.cloudvpn.core.HomeActivity;
import mobi.melvevo.cloudvpn.crypto.AESCrypt;
import mobi.melvevo.cloudvpn.database.notification.NotificationDetail;
import mobi.melvevo.cloudvpn.database.user.UserDetail;
import mobi.melvevo.cloudvpn.loading.LoadingActivity;
import mobi.melvevo.cloudvpn.request.Links;
import mobi.melvevo.cloudvpn.request.RequestLink;
import mobi.melvevo.cloudvpn.request.RequestListener;
import mobi.melvevo.cloudvpn.request.RequestStringGet;
import mobi.melvevo.cloudvpn.request.RequestStringPost;
import mobi.melvevo.cloudvpn.user.UserManager;
import mobi.melvevo.cloudvpn.util.TimerUtil;
import mobi.melvevo.cloudvpn.view.RecyclerViewEmptySupport;

/** The rules the screens rest on: VIP expiry, stored user state, the request protocol, empty lists, user-data answers. */
public class RulesTest extends AppTest {
    /**
     * Milliseconds in one day, 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private UserManager users() {
        return CoreApp.getInstance().getUserManager();
    }

    /**
     * Feeds a detail to the manager as if fetched, then reports isVip; expireFromNow is relative
     * to now, so a negative value means already expired.
     */
    private boolean vip(int isvip, int viptype, long expireFromNow) {
        UserDetail d = new UserDetail();
        d.setIsvip(isvip);
        d.setViptype(viptype);
        d.setVipexpire(System.currentTimeMillis() + expireFromNow);
        users().onFetchDataCompleted(d);
        return users().isVip();
    }

    @Test
    public void vipStateFollowsTheClock() {
        // Worked cases: isvip 1, type 1, expired 1 s ago is not VIP with 0 days left; 2.5 days
        // ahead counts as 3 days left, so partial days round up; type 2 stays VIP a day after
        // expiry; isvip 0 is not VIP even with a future expiry.
        assertFalse(vip(1, 1, -1000));
        assertEquals(0, TimerUtil.daysLeft(users()));
        assertTrue(vip(1, 1, 2 * DAY + DAY / 2));
        assertEquals(3, TimerUtil.daysLeft(users()));
        assertTrue(vip(1, 2, -DAY));
        assertFalse(vip(0, 1, DAY));
    }

    /**
     * Only the id is set; the checks below compare ids and seen flags.
     */
    private NotificationDetail note(int id) {
        NotificationDetail n = new NotificationDetail();
        n.setId(id);
        return n;
    }

    @Test
    public void storedStateSurvivesANewUserManager() {
        UserManager users = users();
        users.addNotification(note(1));
        users.addNotification(note(2));
        // Notifications are listed newest first, so index 1 holds note 1 after note 2 was added.
        NotificationDetail first = users.getListNotifications().get(1);
        // Returns true only when it newly marks a notification seen; a repeat, even through a
        // freshly fetched object, returns false.
        assertTrue(users.addSeenNotification(first));
        assertFalse(users.addSeenNotification(first));
        assertFalse(users.addSeenNotification(users.getListNotifications().get(1)));
        // A new UserManager reads the stored list, proving that order and seen flags persist.
        List<NotificationDetail> list = new UserManager().getListNotifications();
        assertEquals(2, list.get(0).getId());
        assertFalse(list.get(0).isSeen());
        assertTrue(list.get(1).isSeen());

        // Returns the running count; removing resets it, and a new manager counting from 1 shows
        // the reset was stored.
        assertEquals(1, users.addIdleTimeConnectVPN());
        assertEquals(2, users.addIdleTimeConnectVPN());
        users.removeIdleTimeConnectVPN();
        assertEquals(1, new UserManager().addIdleTimeConnectVPN());

        // Over 14 connects the rate popup is due only after the 3rd and the 13th, ten apart.
        List<Integer> rateAt = new ArrayList<>();
        for (int i = 1; i <= 14; i++) {
            users.addConnectedTime();
            if (users.shouldShowRatePopup()) rateAt.add(i);
        }
        assertEquals(List.of(3, 13), rateAt);

        assertTrue(users.needToShowTutorial());
        users.disableShowTutorial();
        // The disabled tutorial flag persists into a new manager.
        assertFalse(new UserManager().needToShowTutorial());
    }

    @Test
    public void requestLinkEncryptsEveryParamIntoAUrlSafeData() {
        // The value mixes a separator, a non-ASCII letter and the characters + / =, to prove the
        // encoding carries them through.
        RequestLink link = new RequestLink("http://h/x?").put("country", "United States|é+/=");
        // Copy of the plain parameters taken before encryption; the decrypted data must equal it.
        Map<String, String> sent = new HashMap<>(link.getParams());
        // Any null value is compared as the text "null".
        sent.replaceAll((k, v) -> String.valueOf(v));
        String data = link.buildEncrypt().getParams().get("data");
        String url = link.build();
        // Every character after the "?" must be a letter, digit, _, -, =, & or a dot, so the URL
        // needs no percent-escapes.
        assertTrue(url, url.matches("http://h/x\\?[A-Za-z0-9_\\-=&.]+"));
        // After encryption the parameter map holds two entries, one of them data.
        assertEquals(2, link.getParams().size());
        // buildEncrypt returns the same link, and a second call leaves data unchanged.
        assertSame(link, link.buildEncrypt());
        assertEquals(data, link.getParams().get("data"));

        Map<String, String> got = new HashMap<>();
        // The decrypted text is key=value pairs joined by &; splitting at the first = keeps any =
        // inside a value.
        for (String pair : AESCrypt.decrypt(null, data).split("&")) {
            int eq = pair.indexOf('=');
            got.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        assertEquals(sent, got);
        // Input that cannot be decrypted yields null rather than an exception.
        assertNull(AESCrypt.decrypt(null, "not-a-cipher"));

        RequestLink plain = new RequestLink("r?").put("a", "1");
        // Wrapping in & makes a=1 match only as a whole pair, wherever it falls after the "r?"
        // prefix.
        assertTrue(("&" + plain.build().substring(2) + "&").contains("&a=1&"));
        assertTrue(plain.build().startsWith("r?"));
        assertThrows(NullPointerException.class, () -> new RequestLink(null).build());
        // With the property cleared, Links builds an https address.
        System.clearProperty("cloudvpn.api");
        assertTrue(Links.getLinkProfile().startsWith("https://"));
    }

    @Test
    public void listenersHearTheRequestTag() {
        List<String> tags = new ArrayList<>();
        RequestListener listener = new RequestListener() {
            public void requestStart(String tag) {
                tags.add(tag);
            }

            public void requestSuccess(String tag, String response) {
                tags.add(tag);
            }

            public void requestFail(String tag, VolleyError error) {
                tags.add(tag);
            }
        };
        RequestStringGet.newRequest(Links.getLinkListLocation(), false, "list_location", listener).request();
        RequestStringPost.newRequest(new RequestLink(Links.getLinkUserData()).buildEncrypt(), false,
                "fetch_user_data", listener).request();
        // Two requests, each reporting its start and then success or failure, give four tags; they
        // are sorted because completion order is not fixed.
        idleUntil(() -> tags.size() == 4);
        Collections.sort(tags);
        assertEquals(List.of("fetch_user_data", "fetch_user_data", "list_location", "list_location"), tags);
    }

    @Test
    public void emptyViewShowsOnlyWhileTheAdapterIsEmpty() {
        List<String> items = new ArrayList<>();
        // Minimal adapter whose count follows items, so each notification below drives the empty
        // view.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return items.size();
            }
        };
        RecyclerViewEmptySupport list = new RecyclerViewEmptySupport(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        View empty = new View(app);
        list.setEmptyView(empty);
        list.setAdapter(adapter);
        // With no items the empty view is visible as soon as the adapter is set.
        assertEquals(View.VISIBLE, empty.getVisibility());
        items.add("a");
        items.add("b");
        adapter.notifyItemRangeInserted(0, 2);
        // Range inserts, range removals and full data-set changes each update the empty view, and
        // the list shows while items exist.
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        items.clear();
        adapter.notifyItemRangeRemoved(0, 2);
        assertEquals(View.VISIBLE, empty.getVisibility());
        items.add("c");
        adapter.notifyDataSetChanged();
        assertEquals(View.GONE, empty.getVisibility());
    }

    /**
     * Returns the newest dialog's message, or null when no dialog is newer than before; with
     * before null and no dialog at all it also returns null.
     */
    private static String shownMessage(Dialog before) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == before ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void userDataAnswersDecideBetweenDataAndAlert() {
        users().disableShowTutorial();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        String tag = "fetch_user_data";

        // Worked answers: non-JSON text gives the server error, error 0 with empty data the client
        // error, error 1 the server's own message, and an unknown code 7 shows nothing new, keeps
        // data invalid and starts no activity.
        loading.requestSuccess(tag, "<html>");
        assertEquals("Server : user data error", shownMessage(null));
        loading.requestSuccess(tag, "{\"error\":0,\"data\":[]}");
        assertEquals("Client : user data error", shownMessage(null));
        assertFalse(users().isUserDataValid());
        loading.requestSuccess(tag, "{\"error\":1,\"message\":\"Denied\"}");
        assertEquals("Denied", shownMessage(null));
        Dialog last = ShadowDialog.getLatestDialog();
        loading.requestSuccess(tag, "{\"error\":7,\"message\":\"Odd\",\"data\":[{\"data\":[{}]}]}");
        assertNull(shownMessage(last));
        assertFalse(users().isUserDataValid());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Only an error-0 answer with a nested user object stores the detail and moves on to
        // HomeActivity.
        loading.requestSuccess(tag, "{\"error\":0,\"data\":[{\"data\":[{\"scode\":\"AB12\"}]}]}");
        assertTrue(users().isUserDataValid());
        assertEquals("AB12", users().getUserDetail().getScode());
        awaitStarted(HomeActivity.class);
    }
}
