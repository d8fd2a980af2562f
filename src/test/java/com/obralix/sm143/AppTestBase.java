package com.obralix.sm143;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import host.standin.ContactsProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the host's part of Firebase, the backend in stubs/, and waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Context context;

    @Before
    public void startHost() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.obralix.sm143.firebaseinitprovider");
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @After
    public void stopHost() {
        FirebaseApp.clearInstancesForTest();
    }

    /** Idles the main looper until the condition holds; Volley replies arrive from its own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Runs what the screens post with a delay (e.g. the WhatsApp intent after 500 ms). */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Live Volley threads: a request queue runs one cache and four network dispatchers. */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher || t instanceof NetworkDispatcher).count();
    }

    /** Opens the screen: its requests share one queue, whose threads end when the screen is destroyed. */
    protected static void assertOneQueueUntilDestroyed(Class<? extends Activity> screen, Intent intent) {
        long before = volleyThreads();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        assertTrue(volleyThreads() - before <= 5);
        controller.pause().stop().destroy();
        waitFor(() -> volleyThreads() <= before);
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A form POST to the backend, as the app sends it. */
    protected static String post(String url, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(URLEncoder.encode(pairs[i], "UTF-8")).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }

    protected static JSONObject userDetails(String id) throws Exception {
        return new org.json.JSONArray(post("https://backend.example/api/customer.php", "type", "user_details", "id", id)).getJSONObject(0);
    }

    /** Registers a fresh user on the backend and stores its session as Register does; returns its id. */
    protected String signInNewUser() throws Exception {
        String name = "u" + System.nanoTime();
        JSONObject user = new JSONObject(post("https://backend.example/api/customer.php", "type", "registration",
                "fullname", "Test Person", "username", name, "uidai", "", "mobile", name.substring(name.length() - 10),
                "email", name + "@example.com", "password", "secret12", "referral", ""));
        signIn(user);
        return user.getString("id");
    }

    protected void signIn(JSONObject user) throws Exception {
        session().edit().putString("uId", user.getString("id")).putString("uFullName", user.getString("fullname"))
                .putString("uUserName", user.getString("username")).putString("uMobile", user.getString("mobile"))
                .putString("uEmail", user.getString("email")).putString("uRCode", user.getString("cref_code")).commit();
    }

    /** The data file's user. */
    protected void signInDataUser() throws Exception {
        signIn(new JSONObject(post("https://backend.example/api/customer.php", "type", "login", "username", "demo", "password", "demo1234")));
    }

    /** Credits a user's wallet on the backend, as an approved deposit. */
    protected static void credit(String id, String amount) throws Exception {
        post("https://backend.example/api/add_wallet.php", "f_uid", id, "title", "Money Added", "subject", "Wallet",
                "description", "Deposit", "t_type", "cr", "type", "WALLET", "amount", amount, "tax", "0", "status", "approved");
    }

    /** A cell of a list screen's row (SimpleAdapter maps). */
    protected static String cell(android.widget.ListView list, int row, String key) {
        return String.valueOf(((java.util.Map<?, ?>) list.getAdapter().getItem(row)).get(key));
    }

    /** The names saved under a number, read back through the contacts provider's phone lookup. */
    protected List<String> contactNames(String number) {
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        List<String> names = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(lookup, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    protected void grantContacts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    protected SharedPreferences session() {
        return context.getSharedPreferences("teraSession", Context.MODE_PRIVATE);
    }
}
