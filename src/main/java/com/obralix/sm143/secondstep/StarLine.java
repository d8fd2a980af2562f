/*
 * Shows one market's list of games, its payout rates and the user's wallet balance, loading each
 * from the game portal through one Volley queue. onCreate reads the market key and name from the
 * launching intent, wires the history and terms links, then starts the wallet and game-list
 * requests once the swipe layout has been posted, and picks one of two rate loaders by the key.
 * The wallet amount reaches the action-bar badge through two routes, the balance response and menu
 * creation, both ending in updateWalletBadge, so the badge is right whichever finishes first. The
 * game list is rebuilt from scratch on every load, including each swipe-to-refresh.
 */
package com.obralix.sm143.secondstep;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.app.core.list.GameItem;
import com.app.core.list.GameAdapter;
import com.app.core.util.NetworkUtils;
import com.app.core.util.ToastUtils;

import com.obralix.sm143.R;
import com.obralix.sm143.thirdstep.activity.BidHistory2;
import com.obralix.sm143.thirdstep.activity.ResultHistory;
import com.obralix.sm143.thirdstep.activity.WMoney;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarLine extends AppCompatActivity {
    /**
     * Created first in onCreate, because every loader adds to it; it is stopped in onDestroy.
     */
    RequestQueue requestQueue;
    Menu menu;
    /**
     * userId comes from the "uId" preference and is sent with the balance request; availAmount
     * keeps the raw balance text from the last response.
     */
    String userId = "", availAmount = "";
    /**
     * Badge view inside the wallet menu item; it stays null until onCreateOptionsMenu runs, which
     * is why updateWalletBadge checks it.
     */
    TextView walletAmount;

    TextView titleView, rateView;

    RecyclerView gameList;
    RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout refreshLayout;
    GameAdapter adapter;
    /**
     * Replaced by a new list at the start of every game load, so rows from an earlier load never
     * mix with new ones.
     */
    List<GameItem> games = new ArrayList<>();

    TextView bidHistoryView, resultHistoryView, termsView;

    /**
     * Both come from the "type_key" and "type_name" intent extras; the key is "1" or "2" to select
     * a rate loader and terms page, and is sent as the market filter for the game list.
     */
    String marketKey = "", marketName = "";
    /**
     * Parsed wallet balance; 0.0 both before any response and when the text cannot be parsed, and
     * that value hides the badge.
     */
    double walletAmountValue = 0.0;

    /**
     * Shortens a number by powers of a thousand, keeping three decimals: the value is cut to a
     * long, the decimal exponent is divided by 3 to pick a suffix, and anything under 1000 is
     * printed in full with grouping. For example 1234567 has exponent 6 and index 2, giving 1.235
     * and the suffix M, so "1.235M"; 999.9 is cut to 999, has exponent 2 and prints "999.000";
     * 1234.9 becomes 1234 and prints "1.234k".
     */
    public static String formatAmount(Number n) {
        char[] suffix = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};

        long number = n.longValue();
        double value = number;

        // For a zero value log10 is negative infinity, which casts to a very negative int and so
        // falls into the full-format branch below, giving "0.000".
        int exponent = (int) Math.floor(Math.log10(value));
        int index = exponent / 3;
        // The index check keeps the suffix lookup inside the array; index 0 always has an exponent
        // below 3, so the blank first suffix is never appended.
        if (exponent < 3 || index >= suffix.length) {
            DecimalFormat format = new DecimalFormat("#,##0.000");
            return format.format(number);
        }
        DecimalFormat format = new DecimalFormat("#0.000");
        return format.format(value / Math.pow(10, index * 3)) + suffix[index];
    }

    /**
     * Fetches the games of the current market and turns each JSON object into a GameItem with an
     * id, the market name, a type, an opening time and a result text. An empty adapter is set
     * before the request so the list shows no stale rows while it waits.
     */
    private void loadGameNames() {
        Log.e("Games", "::Called");
        games = new ArrayList<>();
        adapter = new GameAdapter(StarLine.this, gameList, (ArrayList<GameItem>) games);
        gameList.setAdapter(adapter);
        Log.e("Games", ":" + "http://gameportal.example/api/starline_game_name.php?market=" + marketKey);
        Request<JSONArray> request = new JsonArrayRequest("http://gameportal.example/api/starline_game_name.php?market=" + marketKey, new Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response) {
                gameList.setVisibility(View.VISIBLE);
                // Each object is parsed inside its own try, so an item with a missing key is
                // skipped and the rest are still added.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        String result = "";
                        String gameId = object.getString("id");
                        String typeId = object.getString("market");
                        String time = object.getString("name1");

                        // The time text "null" stands for no time; any real time gets ":00"
                        // appended, so "10:30" shows as "10:30:00".
                        if (time == null || time.equalsIgnoreCase("null")) {
                            time = "";
                        }
                        if (!time.isEmpty()) {
                            time += ":00";
                        }

                        String openPana = object.getString("open_pana"), openDigit = object.getString("open_digit");
                        // The result is pana, dash, digit, with stars for what is missing: both
                        // empty or both "null" give "***-*", "123" with digit "null" gives
                        // "123-*", and "" with "5" gives "***-5". A mix of one empty and one
                        // "null" reaches the else branch, where both are replaced, again giving
                        // "***-*".
                        if (openPana.isEmpty() && openDigit.isEmpty()) {
                            result = "***-*";
                            Log.e("Games", ":1");
                        } else if (openPana.equalsIgnoreCase("null") && openDigit.equalsIgnoreCase("null")) {
                            result = "***-*";
                            Log.e("Games", ":2");
                        } else {
                            Log.e("Games", ":4");
                            if (openPana == null || openPana.equalsIgnoreCase("null") || openPana.isEmpty()) {
                                openPana = "***";
                            }
                            if (openDigit == null || openDigit.equalsIgnoreCase("null") || openDigit.isEmpty()) {
                                openDigit = "*";
                            }
                            result = openPana + "-" + openDigit;
                        }
                        String forceClose = object.getString("force_close");
                        games.add(new GameItem(gameId, marketName, typeId, time, result, forceClose));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                gameList.setVisibility(View.VISIBLE);
                // The adapter is built again over the filled list rather than notified, so the
                // RecyclerView redraws every row from the new data.
                adapter = new GameAdapter(StarLine.this, gameList, (ArrayList<GameItem>) games);
                gameList.setAdapter(adapter);

                // Stopping the spinner here ends both the pull-to-refresh and the spinner turned
                // on by the first load in onCreate.
                refreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
                // On failure the list is hidden, and the toast is shown only while the activity is
                // still alive, so no toast comes from a closing screen.
                gameList.setVisibility(View.GONE);
                if (!isFinishing() && !isDestroyed()) {
                    ToastUtils.makeText(StarLine.this, "No Data Found.", ToastUtils.DURATION, 3).show();
                }
            }
        });
        // Each attempt waits up to 50000 ms; retry rethrows the error it is given, so the first
        // failure goes straight to the error listener.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        requestQueue.add(request);
    }

    /**
     * Builds the rate text for market key "1" from the organisation settings. The minimum bid
     * price is point_per_price times min_bid_point, defaulting to 1 and 10 when blank or "null";
     * each rate is that price times a per-point factor, cut to an int.
     */
    private void loadFirstRates() {
        Request<JSONArray> request = new JsonArrayRequest("http://gameportal.example/api/organisation.php", new Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response) {
                Log.e("Organisation", ":0:" + response.length());
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);

                        String propAmount = object.getString("point_per_price");
                        String minBid = object.getString("min_bid_point");

                        // Only these two fields get defaults; the factor fields below that read
                        // "null" or are blank fail to parse and so become 0.
                        if (propAmount == null || propAmount.equalsIgnoreCase("null") || propAmount.isEmpty()) {
                            propAmount = "1";
                        }
                        if (minBid == null || minBid.equalsIgnoreCase("null") || minBid.isEmpty()) {
                            minBid = "10";
                        }

                        double pointPrice = 0.0, factor = 0.0, minBidPrice = 0.0;
                        try {
                            pointPrice = Double.parseDouble(propAmount);
                        } catch (NumberFormatException ignored) {
                            pointPrice = 0.0;
                        }
                        try {
                            factor = Double.parseDouble(minBid);
                        } catch (NumberFormatException ignored) {
                            factor = 0.0;
                        }
                        // Worked example: price 1 and minimum 10 give 10; with m1d_per_point 9.5
                        // the single digit rate is (int)(10 * 9.5) = 95, shown as "* Single Digit
                        // :- 10 - 95".
                        minBidPrice = pointPrice * factor;

                        propAmount = ((int) minBidPrice) + "";
                        String msd = object.getString("m1d_per_point");
                        try {
                            factor = Double.parseDouble(msd);
                        } catch (NumberFormatException ignored) {
                            factor = 0.0;
                        }
                        msd = ((int) (minBidPrice * factor)) + "";

                        String mssp = object.getString("m1sp_per_point");
                        try {
                            factor = Double.parseDouble(mssp);
                        } catch (NumberFormatException ignored) {
                            factor = 0.0;
                        }
                        mssp = ((int) (minBidPrice * factor)) + "";

                        String msdp = object.getString("m1dp_per_point");
                        try {
                            factor = Double.parseDouble(msdp);
                        } catch (NumberFormatException ignored) {
                            factor = 0.0;
                        }
                        msdp = ((int) (minBidPrice * factor)) + "";

                        String mstp = object.getString("m1tp_per_point");
                        try {
                            factor = Double.parseDouble(mstp);
                        } catch (NumberFormatException ignored) {
                            factor = 0.0;
                        }
                        mstp = ((int) (minBidPrice * factor)) + "";

                        // The whole text goes into rateView for each array entry, so with several
                        // entries the last one parsed is what stays on screen.
                        mssp = "* Single Digit :- " + propAmount + " - " + msd + "\n" +
                                "* Single Pana :- " + propAmount + " - " + mssp + "\n" +
                                "* Double Pana :- " + propAmount + " - " + msdp + "\n" +
                                "* Triple Pana :- " + propAmount + " - " + mstp;
                        rateView.setText(mssp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored, so on failure rateView keeps whatever text the layout gave it.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        requestQueue.add(request);
    }

    /**
     * Same calculation as loadFirstRates for market key "2", except the single, double and triple
     * pana rates use the m2 factors while the single digit row still uses m1d_per_point.
     */
    private void loadSecondRates() {
        Request<JSONArray> request = new JsonArrayRequest("http://gameportal.example/api/organisation.php", new Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response) {
                Log.e("Organisation", ":0:" + response.length());
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);

                        String propAmount = object.getString("point_per_price");
                        String minBid = object.getString("min_bid_point");

                        if (propAmount == null || propAmount.equalsIgnoreCase("null") || propAmount.isEmpty()) {
                            propAmount = "1";
                        }
                        if (minBid == null || minBid.equalsIgnoreCase("null") || minBid.isEmpty()) {
                            minBid = "10";
                        }

                        double pointPrice = 0.0, factor = 0.0, minBidPrice = 0.0;
                        try {
                            pointPrice = Double.parseDouble(propAmount);
                        } catch (NumberFormatException ignored) {
                            pointPrice = 0.0;
                        }
                        try {
                            factor = Double.parseDouble(minBid);
                        } catch (NumberFormatException ignored) {
                            factor = 0.0;
                        }
                        minBidPrice = pointPrice * factor;

                        propAmount = ((int) minBidPrice) + "";
                        String msd = object.getString("m1d_per_point");
                        try {
                            factor = Double.parseDouble(msd);
                        } catch (NumberFormatException ignored) {
                            factor = 0.0;
                        }
                        msd = ((int) (minBidPrice * factor)) + "";

                        String mssp = object.getString("m2sp_per_point");
                        try {
                            factor = Double.parseDouble(mssp);
                        } catch (NumberFormatException ignored) {
                            factor = 0.0;
                        }
                        mssp = ((int) (minBidPrice * factor)) + "";

                        String msdp = object.getString("m2dp_per_point");
                        try {
                            factor = Double.parseDouble(msdp);
                        } catch (NumberFormatException ignored) {
                            factor = 0.0;
                        }
                        msdp = ((int) (minBidPrice * factor)) + "";

                        String mstp = object.getString("m2tp_per_point");
                        try {
                            factor = Double.parseDouble(mstp);
                        } catch (NumberFormatException ignored) {
                            factor = 0.0;
                        }
                        mstp = ((int) (minBidPrice * factor)) + "";

                        // Example: a bid price of 10 with m2sp_per_point 14.2 gives (int)142.0 =
                        // 142 for the single pana row.
                        mssp = "* Single Digit :- " + propAmount + " - " + msd + "\n" +
                                "* Single Pana :- " + propAmount + " - " + mssp + "\n" +
                                "* Double Pana :- " + propAmount + " - " + msdp + "\n" +
                                "* Triple Pana :- " + propAmount + " - " + mstp;
                        rateView.setText(mssp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        requestQueue.add(request);
    }

    /**
     * Shows walletAmountValue in the badge through formatAmount, or hides the badge when it is
     * exactly zero; visibility is only changed when it differs from the current state.
     */
    private void updateWalletBadge() {
        if (walletAmount != null) {
            if (walletAmountValue == 0.0) {
                if (walletAmount.getVisibility() != View.GONE) {
                    walletAmount.setVisibility(View.GONE);
                }
            } else {
                walletAmount.setText(formatAmount(walletAmountValue));
                if (walletAmount.getVisibility() != View.VISIBLE) {
                    walletAmount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Posts type=wallet and the given user id as form parameters and reads "avail_amount" from the
     * JSON reply; a reply without that key leaves the balance and badge untouched.
     */
    private void checkAvailAmount(final String userIdValue) {
        Request<String> request = new StringRequest(Request.Method.POST, "https://gameportal.example/api/check_avail_amount.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("AvlMResponse", response);
                JSONObject jObj;

                try {
                    jObj = new JSONObject(response);

                    if (jObj.has("avail_amount")) {
                        availAmount = jObj.getString("avail_amount");
                        // Empty text, including "null" turned into "", fails to parse and gives
                        // 0.0, which hides the badge.
                        if (availAmount == null || availAmount.equalsIgnoreCase("null")) {
                            availAmount = "";
                        }
                        try {
                            walletAmountValue = Double.parseDouble(availAmount);
                        } catch (NumberFormatException ignored) {
                            walletAmountValue = 0.0;
                        }
                        Log.e("AvlMResponse", ":1:" + walletAmountValue);
                        Log.e("AvlMResponse", ":1:" + availAmount);
                        updateWalletBadge();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Failures are ignored, so the badge keeps its last value.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "wallet");
                params.put("user_id", userIdValue);
                return params;
            }
        };
        // This request allows 5000000 ms per attempt and, as in the other loaders, rethrows on
        // retry so there is a single attempt.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 5000000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 5000000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        requestQueue.add(request);
    }

    /**
     * Opens Home, plays the slide animation, then finishes this activity so back does not return
     * here.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getBaseContext(), Home.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue must exist before the loaders run, including the posted first load below.
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.view_star_line);

        // Without extras the key and name stay empty, so no rate loader runs and the terms link
        // does nothing.
        if (getIntent().getExtras() != null) {
            marketKey = getIntent().getStringExtra("type_key");
            marketName = getIntent().getStringExtra("type_name");
        }

        getSupportActionBar().setTitle(marketName);

        titleView = findViewById(R.id.tv_game_title);
        rateView = findViewById(R.id.tv_game_rate);
        userId = getSharedPreferences("teraSession", MODE_PRIVATE).getString("uId", "");

        bidHistoryView = findViewById(R.id.tv_bid_history);
        resultHistoryView = findViewById(R.id.tv_res_history);
        termsView = findViewById(R.id.tv_term_condition);

        titleView.setText(marketName);

        bidHistoryView.setText(marketName + " Bid History");
        resultHistoryView.setText(marketName + " Result History");

        // Both history screens get the same key and name extras this screen was opened with.
        bidHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StarLine.this, BidHistory2.class);
                intent.putExtra("type_key", marketKey);
                intent.putExtra("type_name", marketName);
                startActivity(intent);
            }
        });
        resultHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StarLine.this, ResultHistory.class);
                intent.putExtra("type_key", marketKey);
                intent.putExtra("type_name", marketName);
                startActivity(intent);
            }
        });

        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Only keys "1" and "2" have a terms page to open in a browser; any other key
                // makes the tap do nothing.
                if (marketKey.equalsIgnoreCase("1")) {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://gameportal.example/pages.php?id=6"));
                    startActivity(intent);
                } else if (marketKey.equalsIgnoreCase("2")) {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://gameportal.example/pages.php?id=7"));
                    startActivity(intent);
                }
            }
        });

        games = new ArrayList<>();
        gameList = findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        gameList.setLayoutManager(layoutManager);
        gameList.setNestedScrollingEnabled(true);

        refreshLayout = findViewById(R.id.sl_data);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        // A refresh without a connection just stops the spinner; with one, it reloads the balance
        // and the games but not the rates.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtils.isConnected(getBaseContext())) {
                    refreshLayout.setRefreshing(false);
                } else {
                    checkAvailAmount(userId);
                    loadGameNames();
                }
            }
        });

        if (!NetworkUtils.isConnected(getBaseContext())) {
            refreshLayout.setRefreshing(false);
        } else {
            refreshLayout.setRefreshing(false);
            // The first load is posted to the swipe layout so it runs on the UI thread after the
            // current work, checks the connection again, and turns the spinner on before the
            // requests start; loadGameNames turns it off.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (!NetworkUtils.isConnected(getBaseContext())) {
                        refreshLayout.setRefreshing(false);
                    } else {
                        refreshLayout.setRefreshing(true);

                        checkAvailAmount(userId);
                        loadGameNames();
                    }
                }
            });
        }
        // Rates load once, chosen by the key alone, with no connection check; without a connection
        // the request simply fails into its empty error listener.
        if (marketKey.equalsIgnoreCase("1")) {
            loadFirstRates();
        } else if (marketKey.equalsIgnoreCase("2")) {
            loadSecondRates();
        }
    }

    /**
     * Inflates the shared top menu, hides its notification item and hooks up the wallet badge. The
     * action view's click is passed to onOptionsItemSelected because a custom action view takes
     * the taps that would otherwise go to the menu item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_menu, menu);
        final MenuItem menuItem = menu.findItem(R.id.wallet);
        MenuItem moreMenu = menu.findItem(R.id.notification);
        moreMenu.setVisible(false);

        View actionView = menuItem.getActionView();
        walletAmount = actionView.findViewById(R.id.wallet_badge);

        // A balance that arrived before the menu existed could not be shown yet, so it is applied
        // here.
        updateWalletBadge();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The wallet item opens the wallet screen with a bottom-up animation; any other item goes
        // to the default handling.
        if (item.getItemId() == R.id.wallet) {
            startActivity(new Intent(StarLine.this, WMoney.class));
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue stops it from dispatching further requests after the screen is gone.
        requestQueue.stop();
        super.onDestroy();
    }
}
