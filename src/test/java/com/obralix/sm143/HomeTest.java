/*
 * Robolectric tests of the Home screen, run against the backend through the AppTestBase helpers.
 * Most tests sign in a fresh user, open Home and wait on the main looper for Volley replies. The
 * loads guard lets backend-dependent assertions run only when Home actually fetches its data. The
 * assertions cover the game board, the wallet badge, sign-out, the update dialog and maintenance
 * popup, device registration, the notification switch, the panels and the starline dialog.
 */
package com.obralix.sm143;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.sm143.dontcheck.ExitActivity;
import com.obralix.sm143.notif.Notification;
import com.obralix.sm143.secondstep.Home;
import com.obralix.sm143.secondstep.Profile;
import com.obralix.sm143.secondstep.StarLine;
import com.obralix.sm143.thirdstep.activity.History;
import com.obralix.sm143.thirdstep.activity.WMoney;
import com.suke.widget.SwitchButton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {
    private static final String API = "https://backend.example/api/";

    /**
     * setup() drives the activity through create, start and resume, so Home's first requests are
     * already queued when this returns.
     */
    private static Home open() {
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    /** Home loads nothing in the hour after midnight: there it asserts the list is hidden and returns false. */
    private static boolean loads(Home home) {
        if (Home.isMidnight() == 0) {
            return true;
        }
        assertEquals(View.GONE, home.findViewById(R.id.game_list).getVisibility());
        return false;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next started intent from the shadow's queue, so each call returns the next launch
     * in order.
     */
    private static String started(Home home) {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Wraps checked exceptions in AssertionError, because the waitFor lambdas are BooleanSupplier
     * and cannot throw them.
     */
    private static String detail(String id, String key) {
        try {
            return userDetails(id).getString(key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void boardShowsEachGamesTimeAndResultAndOfflineOnlyTheNotice() throws Exception {
        signInNewUser();
        Home home = open();
        RecyclerView list = home.findViewById(R.id.game_list);
        if (loads(home)) {
            // The backend's data holds three games, so the board is ready once the adapter reports
            // three items.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
            // A RecyclerView creates no child views until it is measured and laid out, and
            // getChildCount would stay 0. A 1080 by 1920 frame is tall enough for all three rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                rows.append(text(row, R.id.tv_game_name)).append('|').append(text(row, R.id.tv_game_time)).append('|')
                        .append(text(row, R.id.tv_game_result)).append('\n');
            }
            // The three rows show a result with no part set, one with part set, and one with every
            // part filled.
            assertEquals("Morning Line|10:00 AM - 11:00 AM|***-**-***\nNoon Line|01:00 PM - 02:00 PM|123-6*-***\n"
                    + "Evening Line|05:00 PM - 06:00 PM|123-67-458\n", rows.toString());
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(View.GONE, home.findViewById(R.id.internet_not).getVisibility());
        }

        // With no active network, the second Home shows only the notice and never attaches an
        // adapter. This half runs whatever the hour.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Home offline = open();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.internet_not).getVisibility());
        assertNull(((RecyclerView) offline.findViewById(R.id.game_list)).getAdapter());
    }

    @Test
    public void walletBadgeShowsTheShortBalanceAndHidesAtZero() throws Exception {
        String id = signInNewUser();
        // Credits 1500 as an approved deposit, so Home's balance reply is non-zero.
        post(API + "add_wallet.php", "f_uid", id, "t_type", "cr", "amount", "1500", "status", "approved");
        Home home = open();
        TextView badge = home.findViewById(R.id.wallet_badge);
        if (loads(home)) {
            waitFor(() -> badge.getText().length() > 0);
            // formatCount shows 1500 as thousands with three decimals, so the badge text is
            // 1.500k.
            assertEquals(Home.formatCount(1500), badge.getText().toString());
            assertEquals("1.500k", badge.getText().toString());
            assertEquals(View.VISIBLE, badge.getVisibility());
        }

        // A second fresh user has no credit, so its zero balance hides the badge.
        signInNewUser();
        Home empty = open();
        if (loads(empty)) {
            waitFor(() -> empty.findViewById(R.id.wallet_badge).getVisibility() == View.GONE);
        }
    }

    @Test
    public void unknownOrSuspendedUserIsSignedOutToLogin() throws Exception {
        // An id the backend does not know.
        session().edit().putString("uId", "999999").commit();
        assertSignedOut(open());

        // Logs in the data file's held account to get a real session for a user Home must refuse.
        signIn(new JSONObject(post(API + "customer.php", "type", "login", "username", "held", "password", "held1234")));
        assertSignedOut(open());
    }

    private void assertSignedOut(Home home) {
        if (loads(home)) {
            // The refusal reply arrives on a Volley thread. Home clears the session, starts Login
            // and finishes.
            waitFor(home::isFinishing);
            assertEquals("", session().getString("uId", ""));
            assertEquals(com.obralix.sm143.firststep.Login.class.getName(), started(home));
        }
    }

    @Test
    public void loadsShareOneRequestQueueThatStopsWithTheScreen() throws Exception {
        signInNewUser();
        // Every request Home makes goes through a single queue, and its dispatcher threads end
        // once Home is destroyed.
        assertOneQueueUntilDestroyed(Home.class, new Intent());
    }

    @Test
    public void updateDialogOpensTheStoreAndMaintenancePopupExitsOnDismiss() throws Exception {
        signInNewUser();
        Home home = open();
        if (loads(home)) {
            // The dialog appears only after the organisation reply, which also stores app_action
            // in orgDetails.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Update Available", shadowOf(dialog).getTitle().toString());
            assertEquals("A new version is available with bug fixes.", shadowOf(dialog).getMessage().toString());
            assertEquals("1", home.getSharedPreferences("orgDetails", Context.MODE_PRIVATE).getString("app_action", ""));
            // The positive button opens the app's store page. idleFor(0) runs the posted work so
            // the intent is started before it is read.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleFor(0);
            Intent store = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.obralix.sm143", store.getDataString());
        }

        // Called directly with start and end times in year-month-day form. The popup shows them as
        // long dates with 12-hour times.
        home.showMaintenance("2026-12-20 10:00:00", "2026-12-20 12:00:00", "text");
        // The popup is shown after a delay, so the looper must advance before it exists.
        idleFor(200);
        PopupWindow popup = shadowOf((Application) context).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals("December 20, 2026, 10:00 AM", text(content, R.id.m_s_date));
        assertEquals("December 20, 2026, 12:00 PM", text(content, R.id.m_e_date));
        assertEquals("text", text(content, R.id.m_content));
        // Dismissing the maintenance popup launches ExitActivity.
        popup.dismiss();
        assertEquals(ExitActivity.class.getName(), started(home));
    }

    @Test
    public void loadingRegistersTheDeviceOnTheBackend() throws Exception {
        String id = signInNewUser();
        if (loads(open())) {
            // Each poll runs 600 ms of delayed tasks so Home's posted registration can fire, then
            // checks the backend until the stored version text appears.
            waitFor(() -> {
                idleFor(600);
                return detail(id, "version_no").contains("App Version : 1.0.1");
            });
            // The registration also stores a device identifier.
            assertFalse(detail(id, "mac_id").isEmpty());
        }
    }

    @Test
    public void notificationSwitchShowsAndSavesTheSetting() throws Exception {
        String id = signInNewUser();
        Home home = open();
        SwitchButton toggle = home.findViewById(R.id.notf_status);
        if (loads(home)) {
            // A new user starts with notifications on, so the switch becomes checked once the user
            // details load.
            waitFor(toggle::isChecked);
            // SwitchButton is driven by touch events rather than performClick, so the helper below
            // sends a real down and up.
            tap(toggle);
            assertFalse(toggle.isChecked());
            // Turning the switch off must reach the backend as notify_me 0, and turning it on
            // again as 1.
            waitFor(() -> "0".equals(detail(id, "notify_me")));
            tap(toggle);
            waitFor(() -> "1".equals(detail(id, "notify_me")));
        }
    }

    /** A user's tap: a touch down and up on the view, its animation run between and after. */
    private static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        // The down and up share one point, so the view sees a tap and not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        idleFor(100);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 20, 20, 0));
        idleFor(500);
    }

    @Test
    public void panelsFollowAppActionOpenTheirScreensAndBackTwiceExits() throws Exception {
        signInNewUser();
        // These panels show only when orgDetails has app_action 1. A fresh preferences file has no
        // value, so they start hidden.
        int[] panels = {R.id.ly_top, R.id.ly_bottom, R.id.ly_oth_data};
        Home hidden = open();
        for (int panel : panels) {
            assertEquals(View.GONE, hidden.findViewById(panel).getVisibility());
        }

        // Written before Home is opened, so the first layout already reads it.
        context.getSharedPreferences("orgDetails", Context.MODE_PRIVATE).edit().putString("app_action", "1").commit();
        Home home = open();
        for (int panel : panels) {
            assertEquals(View.VISIBLE, home.findViewById(panel).getVisibility());
        }
        int[] links = {R.id.ll_notification, R.id.ln_profile, R.id.ln_history, R.id.ln_wallet};
        Class<?>[] screens = {Notification.class, Profile.class, History.class, WMoney.class};
        // Each click launches one screen, and started pops one intent per click, so links and
        // screens stay matched by index.
        for (int i = 0; i < links.length; i++) {
            home.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), started(home));
        }

        home.onBackPressed();
        // The first press only warns and arms the exit.
        assertEquals("Press Back Again to Exit from SM 143", ShadowToast.getTextOfLatestToast());
        idleFor(2100); // the first press expires after 2 s
        // After the wait this press counts as a first press again, so it warns without finishing.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // A press inside the window finishes Home.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void starlineDialogOpensTheChosenMarket() throws Exception {
        signInNewUser();
        Home home = open();
        if (loads(home)) {
            // Waits until min_withdrawal is stored in orgDetails, a sign that the settings reply
            // has arrived before the star-line button is tapped.
            waitFor(() -> !home.getSharedPreferences("orgDetails", Context.MODE_PRIVATE).getString("min_withdrawal", "").isEmpty());
            home.findViewById(R.id.iv_play_starline).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog titles break the market name over two lines, while the extras passed on
            // keep it on one line with a space.
            assertEquals("Sunrise\nStar", text(dialog.getWindow().getDecorView(), R.id.tv_title_1));
            assertEquals("Night\nStar", text(dialog.getWindow().getDecorView(), R.id.tv_title_2));
            dialog.findViewById(R.id.rl_game_2).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(StarLine.class.getName(), next.getComponent().getClassName());
            // Choosing the second game passes key 2 and its name to StarLine.
            assertEquals("2", next.getStringExtra("type_key"));
            assertEquals("Night Star", next.getStringExtra("type_name"));
        }
    }
}
