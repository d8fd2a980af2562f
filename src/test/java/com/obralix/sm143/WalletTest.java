package com.obralix.sm143;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obralix.sm143.notif.Notification;
import com.obralix.sm143.secondstep.Home;
import com.obralix.sm143.thirdstep.activity.History;
import com.obralix.sm143.thirdstep.activity.WMoney;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class WalletTest extends AppTestBase {
    /** Home first, as the app runs: it stores the organisation's minimum and WhatsApp number. */
    private WMoney openWallet(String balanceText) {
        Robolectric.buildActivity(Home.class).setup();
        waitFor(() -> !context.getSharedPreferences("orgDetails", Context.MODE_PRIVATE).getString("whatsapp", "").isEmpty());
        WMoney wallet = Robolectric.buildActivity(WMoney.class).setup().get();
        TextView balance = wallet.findViewById(R.id.wal_avl_price);
        waitFor(() -> balance.getText().toString().equals(balanceText));
        return wallet;
    }

    private static void send(WMoney wallet, String amount) {
        ((EditText) wallet.findViewById(R.id.ed_amt)).setText(amount);
        wallet.findViewById(R.id.btn_send_money).performClick();
    }

    @Test
    public void withdrawalIsRecordedPendingAndSentOnWhatsapp() throws Exception {
        String id = signInNewUser();
        credit(id, "1000");
        grantContacts();
        WMoney wallet = openWallet("\u20B91000.0");
        send(wallet, "600");
        Intent[] sent = new Intent[1];
        waitFor(() -> {
            idleFor(100);
            sent[0] = shadowOf(wallet).getNextStartedActivity();
            return sent[0] != null && "com.whatsapp".equals(sent[0].getPackage());
        });
        assertTrue(sent[0].getStringExtra(Intent.EXTRA_TEXT).startsWith("I want to withdraw 600.0\n\nMy Details are,\nFullname : Test Person"));
        assertEquals(List.of(wallet.getString(R.string.app_name)), contactNames("+91 98765-43210"));
        JSONObject debit = new JSONArray(post("https://backend.example/api/wallet_history.php", "user_id", id)).getJSONObject(0);
        assertEquals("dr", debit.getString("t_type"));
        assertEquals("pending", debit.getString("status"));
        assertEquals("400", new JSONObject(post("https://backend.example/api/check_avail_amount.php", "type", "wallet", "user_id", id)).getString("avail_amount"));
    }

    @Test
    public void blankLowAndUnderMinimumAmountsAreRefused() throws Exception {
        credit(signInNewUser(), "700");
        WMoney wallet = openWallet("\u20B9700.0");
        send(wallet, "");
        assertEquals(wallet.getString(R.string.a_f_blank), ShadowToast.getTextOfLatestToast());
        send(wallet, "800");
        assertEquals("Low balance in wallet!", ShadowToast.getTextOfLatestToast());
        send(wallet, "100");
        assertEquals("Withdrawal amound should be greater than 500.0", ShadowToast.getTextOfLatestToast());

        TextView note = wallet.findViewById(R.id.tv_note);
        waitFor(() -> note.getText().toString().endsWith("+91 98765-43210"));
        note.performClick();
        idleFor(600);
        assertEquals("919876543210@s.whatsapp.net", shadowOf(wallet).getNextStartedActivity().getStringExtra("jid"));
    }

    @Test
    public void walletWithNoTransactionsShowsZeroAndRefusesAWithdrawal() throws Exception {
        signInNewUser(); // no transactions: the backend's balance is null
        WMoney wallet = Robolectric.buildActivity(WMoney.class).setup().get();
        TextView balance = wallet.findViewById(R.id.wal_avl_price);
        waitFor(() -> balance.getText().toString().equals("\u20B90.0"));
        send(wallet, "600");
        assertEquals("Low balance in wallet!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyListsTheUsersTransactionsNewestFirst() throws Exception {
        String id = signInNewUser();
        credit(id, "900");
        post("https://backend.example/api/add_wallet.php", "f_uid", id, "title", "Money Withdraw From", "subject", "Wallet",
                "description", "Request From App", "t_type", "dr", "type", "WALLET", "amount", "300", "tax", "0", "status", "pending");
        History history = Robolectric.buildActivity(History.class).setup().get();
        ListView list = history.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Money Withdraw From", cell(list, 0, "text1"));
        assertTrue(cell(list, 0, "text2").startsWith("300 DR - pending"));
        assertTrue(cell(list, 1, "text2").startsWith("900 CR - approved"));
    }

    @Test
    public void notificationListsTheNoticesNewestFirst() throws Exception {
        signInNewUser();
        Notification notices = Robolectric.buildActivity(Notification.class).setup().get();
        ListView list = notices.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Holiday", cell(list, 0, "text1"));
        assertEquals("Welcome", cell(list, 1, "text1"));
    }
}
