/*
 * Runs the main screen: on creation, if the device is online and the local hour is not 0, it
 * starts Volley requests for the user's profile, wallet balance, organisation settings, game list,
 * device registration and version status. Each reply updates fields of this activity, the
 * "teraSession" or "orgDetails" preferences, and the views. Pull-to-refresh repeats every load
 * except the version check. The version reply writes "app_action", which setupNavigation reads to
 * show or hide the navigation sections, and the organisation reply fills the market names that the
 * starline dialog uses. A deleted, suspended or rejected account clears "teraSession" and moves to
 * Login.
 */
package com.obralix.sm143.secondstep;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.app.core.list.GameAdapter;
import com.app.core.list.GameItem;
import com.app.core.util.JsonParser;
import com.app.core.util.NetworkUtils;
import com.app.core.util.ParamArrayRequest;
import com.app.core.util.ToastUtils;

import com.obralix.sm143.R;
import com.obralix.sm143.dontcheck.ExitActivity;
import com.obralix.sm143.firststep.Login;
import com.obralix.sm143.notif.Notification;
import com.obralix.sm143.thirdstep.activity.History;
import com.obralix.sm143.thirdstep.activity.WMoney;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.suke.widget.SwitchButton;

import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity {
    RequestQueue requestQueue;
    RecyclerView.LayoutManager gameLayoutManager;
    RecyclerView gameListView;
    String userId;
    GameAdapter gameAdapter;
    boolean isConnected;
    SwipeRefreshLayout swipeRefresh;
    TextView noInternetText;
    ProgressBar loadingBar;
    String profilePhoto;
    /**
     * Set by the first back press and cleared by a runnable posted 2 seconds later; a second press
     * while it is still true closes every activity in the task.
     */
    boolean exitPending = false;
    /**
     * Raw balance text from the wallet reply; "null" becomes "" so that parsing falls through to 0
     * below.
     */
    String availableAmountText = "";
    /**
     * Parsed balance; updateWalletView hides the badge exactly when this is 0, and any non-numeric
     * reply sets it to 0.
     */
    double availableAmount = 0;
    TextView walletBadge;
    /**
     * These contact and limit values are reset to "" at the start of every loadOrganisation call,
     * so they read as empty until its reply arrives.
     */
    String orgEmail = "";
    String orgPhone = "";
    String orgWhatsapp = "";
    String orgUpi = "";
    String pointPrice="";
    String minBidPoint="";
    String minWithdrawal = "";
    String minDeposit = "";
    /**
     * Filled only by the organisation reply and read by the starline button at tap time; unlike
     * the other settings they are never written to preferences.
     */
    String marketOne = "";
    String marketTwo = "";
    /**
     * loadGames replaces this list on every call, and its reply appends to whichever list the
     * field holds when the reply runs.
     */
    List<GameItem> gameItems = new ArrayList<>();
    SwitchButton notifySwitch;
    /**
     * "1" or "0", mirroring the notification switch; sent to the server by updateNotifyStatus.
     */
    String notifyStatus = "0";

    /**
     * Device details gathered by registerDevice and sent with updateProfile; fcmToken stays ""
     * until the messaging token task succeeds.
     */
    String appVersionName = "";
    String appVersionCode = "";
    String deviceModel = "";
    String macAddress = "";
    String fcmToken = "";



    /**
     * Reads "app_action" from "orgDetails", defaulting to "0". Only "1", in any case, shows the
     * top, bottom and extra sections, and any other value hides all three. checkVersion writes
     * this value asynchronously, so a call that runs before the version reply uses whatever an
     * earlier run stored. The click listeners are re-set on every call, and setOnClickListener
     * replaces rather than stacks them.
     */
    private void setupNavigation()
    {
        SharedPreferences pref;
        pref = getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
        String app_action = pref.getString("app_action", "0");

        LinearLayout ly_top = findViewById(R.id.ly_top);
        LinearLayout ly_bottom = findViewById(R.id.ly_bottom);
        LinearLayout ly_others = findViewById(R.id.ly_oth_data);

        if (app_action.equalsIgnoreCase("1")){
            ly_top.setVisibility(View.VISIBLE);
            ly_bottom.setVisibility(View.VISIBLE);
            ly_others.setVisibility(View.VISIBLE);
        }else{
            ly_top.setVisibility(View.GONE);
            ly_bottom.setVisibility(View.GONE);
            ly_others.setVisibility(View.GONE);
        }

        LinearLayout ll_notification = findViewById(R.id.ll_notification);
        LinearLayout ll_wallet = findViewById(R.id.ll_wallet);
        LinearLayout ln_profile = findViewById(R.id.ln_profile);
        LinearLayout ln_history = findViewById(R.id.ln_history);
        LinearLayout ln_wallet = findViewById(R.id.ln_wallet);
        // Each tile opens its screen with the same bottom-up animation used for both enter and
        // exit.
        ll_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent( Home.this,Notification.class );
                startActivity(in);
                overridePendingTransition(R.anim.bottom_up,R.anim.bottom_up);
            }
        });
        ll_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ln_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Home.this, Profile.class);
                startActivity(in);
                overridePendingTransition(R.anim.bottom_up,R.anim.bottom_up);
            }
        });
        ln_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Home.this, History.class);
                startActivity(in);
                overridePendingTransition(R.anim.bottom_up,R.anim.bottom_up);
            }
        });
        ln_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Home.this, WMoney.class);
                startActivity(in);
                overridePendingTransition(R.anim.bottom_up,R.anim.bottom_up);
            }
        });

    }
    /**
     * Refreshes userId from "teraSession", for example after loadUserDetails has rewritten that
     * file; the other reads keep no result.
     */
    private void loadSession()
    {
        SharedPreferences pref;
        pref = getSharedPreferences("teraSession", Context.MODE_PRIVATE);

        userId = pref.getString("uId", "");
        pref.getString("uFullName", "");
        pref.getString("uUserName", "");
        pref.getString("uMobile", "");
        pref.getString("uEmail", "");
        pref.getString("uRCode", "");
        if(profilePhoto!=null && !profilePhoto.isEmpty()){
            if(profilePhoto.equalsIgnoreCase("1")){

            }
        }
    }
    /**
     * Posts type "view" and the app id. On a reply whose "error" is "false" it first stores the
     * layout flags and then acts on "type": "1" compares the server version with
     * versionCodeToCompare (the installed code from checkCurrentVersion), "2" shows maintenance,
     * and any other type does nothing.
     */
    private void checkVersion(final int versionCodeToCompare){

            Log.e("Version", "::http://games-backend.example/api/version.php");

            StringRequest versionRequest = new StringRequest(Request.Method.POST,
                    "http://games-backend.example/api/version.php",
                    new com.android.volley.Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {

                            // An empty body or the literal text "null" ends handling before any
                            // parsing.
                            if(response==null || response.equals("null"))return;

                            JsonParser parser = new JsonParser(response);
                            JSONObject jobj = parser.getJsonObject();
                            try{
                                if(jobj.has("error")&& jobj.getString("error").equals("false")){

                                    // A null, "null" or empty "app_action" is stored as "0", which
                                    // makes setupNavigation hide its sections.
                                    if(jobj.has("app_action")){
                                        String app_action = jobj.getString("app_action");

                                        if(app_action==null || app_action.equalsIgnoreCase("null")|| app_action.isEmpty()){
                                            app_action = "0";
                                        }
                                        SharedPreferences shPreference = getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = shPreference.edit();
                                        editor.putString("app_action", app_action);
                                        editor.apply();
                                    }
                                    // "dev_action" is applied after "app_action", so a value of
                                    // "0" overrides whatever was just stored. For example,
                                    // app_action "1" with dev_action "0" leaves "0" saved, and any
                                    // other dev_action leaves the stored value alone.
                                    if(jobj.has("dev_action")){
                                        String dev_action = jobj.getString("dev_action");
                                        if(dev_action.equalsIgnoreCase("0")){
                                            SharedPreferences shPreference = getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = shPreference.edit();
                                            editor.putString("app_action", dev_action);
                                            editor.apply();
                                        }
                                    }

                                    // Example: with an installed code of 12, a server "version" of
                                    // "13" shows the dialog, while "12" or "11" shows nothing.
                                    if(jobj.getString("type").trim().equals("1")){

                                        final int new_version = Integer.parseInt(jobj.getString("version"));

                                        if(!String.valueOf(new_version).equals("") && new_version > versionCodeToCompare) {

                                            showUpdateDialog(jobj.getString("content"), jobj.getString("mandatory"));

                                        }

                                    }else if(jobj.getString("type").trim().equals("2")){

                                        // The maintenance popup exits the app when it is
                                        // dismissed, so type "2" blocks use of the app.
                                        showMaintenance(jobj.getString("m_start"), jobj.getString("m_end"), jobj.getString("m_content"));

                                    }
                                }
                            }catch(JSONException e){
                                e.printStackTrace();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }
            ){
                // Form fields sent in the POST body.
                @Override
                protected Map<String, String> getParams(){
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("type", "view");
                    params.put("appid", "YOUR_APP_ID");
                    return params;
                }

            };
            requestQueue.add(versionRequest);

    }

    /**
     * Uppercases only the first character: "abc def" becomes "Abc def", a string that already
     * starts uppercase is returned as is, and null or "" gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Converts server text in "yyyy-MM-dd HH:mm:ss" to the full month name, the day, the year and
     * 12-hour time with an AM/PM marker, using the default locale. If parsing fails, the input is
     * returned unchanged instead of being blanked.
     */
    private String formatDate(String dateString)
    {
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat outputFormat = new SimpleDateFormat("MMMM dd, yyyy, hh:mm aa");
        Date inDate = null;
        try {
            inDate = inputFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String outputDateStr=dateString;
        if(inDate!=null){
            outputDateStr = outputFormat.format(inDate);
        }

        return outputDateStr;
    }


    /**
     * Shows two market tiles; tapping one opens StarLine with type_key "1" or "2" and the market
     * name as received. The dialog is not dismissed on tap, so it is still showing when the user
     * comes back.
     */
    private void showStarlineDialog(String markOne, String markTwo)
    {
            final Dialog dialog = new Dialog(Home.this);
            dialog.setContentView(R.layout.dialog_starline_type);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCancelable(true);

            TextView tv_title_1 = dialog.findViewById(R.id.tv_title_1);
            TextView tv_title_2 = dialog.findViewById(R.id.tv_title_2);

            // Every single space becomes a line break, so multi-word names stack inside the tile
            // titles; the extras below get the original text.
            String market_1 = markOne.replaceAll(" ","\n");
            String market_2 = markTwo.replaceAll(" ","\n");

            tv_title_1.setText(market_1);
            tv_title_2.setText(market_2);

            final RelativeLayout rl_game_1 = dialog.findViewById(R.id.rl_game_1);
            final RelativeLayout rl_game_2 = dialog.findViewById(R.id.rl_game_2);

            rl_game_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(Home.this, StarLine.class);
                    in.putExtra("type_key","1");
                    in.putExtra("type_name",markOne);
                    startActivity(in);
                }
            });

            rl_game_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(Home.this, StarLine.class);
                    in.putExtra("type_key","2");
                    in.putExtra("type_name",markTwo);
                    startActivity(in);
                }
            });


            dialog.show();
            // The width is set once the dialog is showing, stretching it to the screen width, with
            // the height following the content.
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


    }

    /**
     * Shortens a count by thousands with three decimals. It works on the truncated long value, so
     * 1250.75 becomes 1250 and then "1.250k".
     */
    public static String formatCount(Number value) {
        char[] suffix = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long numValue = value.longValue();
        int power;
        String formatted;
        String formatPattern;
        double size;
        // order is the number of digits minus one: 1250 gives 3 and 999 gives 2. Zero gives
        // -Infinity, which casts to Integer.MIN_VALUE, and a negative value gives NaN, which casts
        // to 0, so both take the plain branch.
        int order = (int) Math.floor(Math.log10(numValue));
        int group = order / 3;
        power = order / 3;

        // The largest long has order 18, group 6, which is the last suffix 'E', so every long of
        // order 3 or more takes this branch.
        if((order >= 3) && (group < suffix.length)) {
            formatPattern = "#0.000";
            // Example: 1,500,000 has order 6 and power 2, so size is 1.5 and the result is
            // "1.500M".
            size = (double) numValue / Math.pow(10, power * 3);
            formatted = new DecimalFormat(formatPattern).format(size) + suffix[power];
        } else {
            // Used below 1000 and for zero or negative values: 999 gives "999.000", 0 gives
            // "0.000", and -5000 gives "-5,000.000".
            formatPattern = "#,##0.000";
            formatted = new DecimalFormat(formatPattern).format(numValue);
        }
        return formatted;
    }

    /**
     * Shows the spinner, fetches the game list with a GET, and builds one GameItem per entry with
     * a masked result string. The list view comes back with the reply, or stays hidden on error.
     */
    private void loadGames()
    {
        Log.e("Games", "::Called");

        loadingBar.setVisibility(View.VISIBLE);
        gameListView.setVisibility(View.GONE);
        // A fresh empty adapter clears the old rows while the request is in flight.
        gameItems = new ArrayList<>();
        gameAdapter = new GameAdapter(Home.this, gameListView, (ArrayList) gameItems);
        gameListView.setAdapter(gameAdapter);

        Log.e("Games", ":http://games-backend.example/api/game_name.php");
        JsonArrayRequest myReq = new JsonArrayRequest(
                "http://games-backend.example/api/game_name.php",
                new Response.Listener<JSONArray>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONArray response) {

                        loadingBar.setVisibility(View.GONE);
                        gameListView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < response.length(); i++)
                        {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);

                                String gameId = jsonObject.getString("id");
                                String gameName = jsonObject.getString("name1");

                                // org.json's getString returns the text "null" for a JSON null,
                                // which is why the checks here compare against "null".
                                String fromTime = jsonObject.getString("from_time");
                                String toTime = jsonObject.getString("to_time");
                                if(fromTime==null||fromTime.equalsIgnoreCase("null"))
                                {
                                    fromTime = "";
                                }
                                if(toTime==null||toTime.equalsIgnoreCase("null"))
                                {
                                    toTime = "";
                                }
                                String openPana = jsonObject.getString("open_pana");
                                String openDigit = jsonObject.getString("open_digit");
                                String closeDigit = jsonObject.getString("close_digit");
                                String closePana = jsonObject.getString("close_pana");

                                // The result has the form open pana, dash, open digit plus close
                                // digit, dash, close pana; unknown parts are shown as stars.
                                String result;

                                // Case 1: all four fields are empty, so the whole result is
                                // masked.
                                if((openPana.isEmpty() && openDigit.isEmpty() && closeDigit.isEmpty() && closePana.isEmpty()))
                                {
                                    Log.e("Games", ":" + "1");

                                    result = "***-**-***";

                                }else if(openPana.equalsIgnoreCase("null") && openDigit.equalsIgnoreCase("null") && closeDigit.equalsIgnoreCase("null") && closePana.equalsIgnoreCase("null")){
                                    Log.e("Games", ":" + "2");

                                    result = "***-**-***";

                                }else if(closeDigit.isEmpty() && closePana.isEmpty())
                                {
                                    Log.e("Games", ":" + "3");

                                    if(openPana==null || openPana.equalsIgnoreCase("null") ||openPana.isEmpty())
                                    {
                                        openPana = "***";
                                    }
                                    if(openDigit==null || openDigit.equalsIgnoreCase("null") ||openDigit.isEmpty())
                                    {
                                        openDigit = "*";
                                    }
                                    result = openPana + "-" + openDigit + "*-***";
                                }else
                                {
                                    Log.e("Games", ":" + "4");

                                    if(openPana==null || openPana.equalsIgnoreCase("null") ||openPana.isEmpty())
                                    {
                                        openPana = "***";
                                    }
                                    if(openDigit==null || openDigit.equalsIgnoreCase("null") ||openDigit.isEmpty())
                                    {
                                        openDigit = "*";
                                    }
                                    if(closeDigit==null || closeDigit.equalsIgnoreCase("null") ||closeDigit.isEmpty())
                                    {
                                        closeDigit = "*";
                                    }
                                    if(closePana==null || closePana.equalsIgnoreCase("null") ||closePana.isEmpty())
                                    {
                                        closePana = "***";
                                    }
                                    result = openPana + "-" + openDigit + closeDigit +"-"+closePana;

                                }

                                String forceClose = jsonObject.getString("force_close");

                                gameItems.add(new GameItem(gameId, gameName, "", fromTime, toTime, result, forceClose));

                            } catch (JSONException e) {

                                e.printStackTrace();

                            }
                        }
                        gameListView.setVisibility(View.VISIBLE);
                        // The adapter is rebuilt around the filled list, and the pull-to-refresh
                        // spinner is stopped.
                        gameAdapter = new GameAdapter(Home.this, gameListView, (ArrayList) gameItems);
                        gameListView.setAdapter(gameAdapter);
                         swipeRefresh.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            // On failure the spinner and the list are both hidden. The toast is skipped if the
            // activity is finishing or destroyed, since the reply can arrive after the user has
            // left.
            @Override
            public void onErrorResponse(VolleyError error) {

                swipeRefresh.setRefreshing(false);

                loadingBar.setVisibility(View.GONE);
                gameListView.setVisibility(View.GONE);
                if(!Home.this.isFinishing() && !Home.this.isDestroyed()) {
                    Toast toast = ToastUtils.makeText(Home.this, "No Data Found.", ToastUtils.DURATION, 3);
                    toast.show();
                }
                }
            });
            // 50-second timeout; retry rethrows the error, so Volley gives up after the first
            // failure instead of resending.
            myReq.setRetryPolicy(new RetryPolicy() {

                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }

            });

            requestQueue.add(myReq);
    }



    /**
     * Finds the interface named "wlan0" and formats its hardware bytes as uppercase two-digit hex
     * joined by colons: bytes 0x0A and 0x1B give "0A:1B". It returns "" when that interface has no
     * hardware address, and a fixed fallback string when there is no such interface or the lookup
     * throws.
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        res1.append(String.format("%02X:",b));
                    }

                    // Drops the trailing colon left by the loop; the guard keeps an empty byte
                    // array from failing on deletion.
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }

        }
        catch (Exception ex) {
        }
        return "02:00:00:00:00:00";
    }

    @Override
    public void onBackPressed() {
        // A second press within 2 seconds of the first closes every activity in the task.
        if(exitPending)
        {
            finishAffinity();
        }else
        {
            exitPending = true;

            Toast.makeText(this, "Press Back Again to Exit from "+getString(R.string.app_name), Toast.LENGTH_SHORT).show();
            // The no-argument Handler runs on this thread's looper, the main thread here, so the
            // flag is reset on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }

    }

    // Returns 1 during the hour after midnight, otherwise 0
    public static int isMidnight()
    {
        // Calendar.getInstance uses the device's default time zone, so hour 0 means 00:00 to 00:59
        // local time.
        Calendar c = Calendar.getInstance();
        Date d = new Date();
        c.setTime(d);

        int hour = c.get(Calendar.HOUR_OF_DAY);
        if(hour==0){
                return 1;
        }else{
            return 0;
        }
    }

    /**
     * Resets the organisation fields, fetches the settings with a GET, fills in defaults for
     * missing limits, and saves them to "orgDetails" for other screens. Errors are ignored, which
     * leaves the fields empty.
     */
    private void loadOrganisation() {

        orgEmail = "";
        orgPhone = "";
        orgWhatsapp = "";
        orgUpi = "";
        pointPrice = "";
        minBidPoint = "";
        minWithdrawal = "";
        minDeposit = "";

        Log.e("Organisation", ":0:http://games-backend.example/api/organisation.php");
        JsonArrayRequest myReq = new JsonArrayRequest(
                "http://games-backend.example/api/organisation.php",
                new Response.Listener<JSONArray>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.e("Organisation", ":" + "0:" + response.length());
                        // Each object in the array overwrites the fields, so the last one wins; an
                        // empty array leaves the values reset above.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);

                                orgEmail = jsonObject.getString("email");
                                orgPhone = jsonObject.getString("phone");
                                orgWhatsapp = jsonObject.getString("whatsapp");
                                orgUpi = jsonObject.getString("upi");
                                pointPrice = jsonObject.getString("point_per_price");
                                minBidPoint = jsonObject.getString("min_bid_point");
                                minWithdrawal = jsonObject.getString("min_withdrawal");
                                marketOne = jsonObject.getString("market1");
                                marketTwo = jsonObject.getString("market2");

                                if(marketOne==null || marketOne.equalsIgnoreCase("null")){
                                    marketOne = "";
                                }if(marketTwo==null || marketTwo.equalsIgnoreCase("null")){
                                    marketTwo = "";
                                }

                                // Defaults when the server sends null: minimum withdrawal "1000",
                                // minimum deposit "500", minimum bid "10".
                                if(minWithdrawal==null || minWithdrawal.equalsIgnoreCase("null")){
                                    minWithdrawal = "1000";
                                }

                                minDeposit = jsonObject.getString("min_deposit");

                                if(minDeposit==null || minDeposit.equalsIgnoreCase("null")){
                                    minDeposit = "500";
                                }
                                String notice_message = jsonObject.getString("notice");

                                if(minBidPoint==null || minBidPoint.equalsIgnoreCase("null")){
                                    minBidPoint = "10";
                                }

                                // Saved under keys that differ from the server names:
                                // point_per_price becomes "point_price" and min_bid_point becomes
                                // "point_minimum". The market names and the notice are not saved.
                                SharedPreferences shPreference = getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = shPreference.edit();
                                editor.putString("email", orgEmail);
                                editor.putString("phone", orgPhone);
                                editor.putString("whatsapp", orgWhatsapp);
                                editor.putString("upi", orgUpi);
                                editor.putString("point_price", pointPrice);
                                editor.putString("point_minimum", minBidPoint);
                                editor.putString("min_withdrawal", minWithdrawal);
                                editor.putString("min_deposit", minDeposit);
                                editor.apply();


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
        myReq.setRetryPolicy(new RetryPolicy() {

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        requestQueue.add(myReq);
    }

    /**
     * Hides the badge when the balance is 0, and otherwise sets its text from formatCount and
     * shows it. The visibility checks skip redundant changes. Example: 1250.75 shows "1.250k".
     */
    private void updateWalletView()
    {

        if(walletBadge!=null){
            if(availableAmount ==0){
                if(walletBadge.getVisibility()==View.GONE)
                    return;
                walletBadge.setVisibility(View.GONE);

            }else{
                walletBadge.setText(Home.formatCount(availableAmount));
                if(walletBadge.getVisibility()==View.VISIBLE)
                    return;
                walletBadge.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Reads the installed integer versionCode and hands it to checkVersion; a
     * NameNotFoundException for this package is only logged.
     */
    private void checkCurrentVersion()
    {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            checkVersion(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the version name and code, the device description and the interface address, then
     * sends them together with the messaging token to updateProfile.
     */
    private void registerDevice()
    {
        appVersionName = "";
        deviceModel = "";
        macAddress = "";
        fcmToken = "";

        Context context = this.getApplicationContext();
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
         String version = info.versionName;
         if(version!=null){
             appVersionName = version;
         }

         // The version text sent is "App Version : " + name + "." + code + " Device : " + model,
         // so name N and code C give "N.C".
         String versionCode = ""+info.versionCode;
         appVersionCode = versionCode;
         // getDeviceModel and getMacAddress each run twice here, once for the null check and once
         // for the value; getMacAddress scans the interfaces again.
         if(this.getDeviceModel()!=null){
             deviceModel = this.getDeviceModel();
         }

         if(Home.getMacAddress()!=null){
             macAddress = Home.getMacAddress();
         }

        // When the token task succeeds, the token is stored and a profile update is sent with it;
        // on failure nothing is sent from here.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull final Task<InstanceIdResult> task) {
                if (!task.isSuccessful())
                    return;

                fcmToken = task.getResult().getToken();
                updateProfile(userId, "App Version : "+appVersionName+"."+appVersionCode+" Device : "+deviceModel, macAddress, fcmToken);

            }

        });

        // After 500 ms a second update goes out with whatever token is held then, "" if the task
        // has not finished, so the server may receive two updates for one call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Log.e("FcmToken", "::"+fcmToken);
                updateProfile(userId, "App Version : "+appVersionName+"."+appVersionCode+" Device : "+deviceModel, macAddress, fcmToken);
            }
        }, 500);

    }

    /**
     * Posts "user_details" for the id and reads the reply as a JSON object. Only an "error" of
     * "true" logs the user out: it clears "teraSession", finishes this screen and opens Login. Any
     * other reply, a parse failure or a network error leaves the user here.
     */
    private void logoutOnInvalidSession(final String id){

        StringRequest loadProfileRequest = new StringRequest(Request.Method.POST,
                "https://games-backend.example/api/customer.php",
                new com.android.volley.Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.e("UserDetails", ":" + response);
                        JSONObject jobj;

                        try {
                            jobj = new JSONObject(response);

                            if(jobj.has("error")&& jobj.getString("error").equals("true")){
                                SharedPreferences shPreference = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = shPreference.edit();
                                editor.clear();
                                editor.apply();

                                finish();
                                Intent ih = new Intent(getBaseContext(), Login.class);
                                startActivity(ih);
                                overridePendingTransition(R.anim.slide_in_right_1,R.anim.slide_out_left_1);


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "user_details");
                params.put("id", id);

                return params;
            }

        };
        // 5,000,000 ms, about 83 minutes, before the request times out; rethrowing in retry means
        // it is sent only once.
        loadProfileRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 5000000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 5000000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.add(loadProfileRequest);
    }

    /**
     * Posts type "wallet" for the user, parses "avail_amount" into availableAmount, and refreshes
     * the badge. A reply without that key leaves the previous amount and badge unchanged.
     */
    private void loadWallet(final String id) {


        StringRequest availableRequest = new StringRequest(Request.Method.POST,
                "https://games-backend.example/api/check_avail_amount.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("AvlMResponse", response);

                        try {
                            JSONObject jobj = new JSONObject(response);
                            if (jobj.has("avail_amount")) {
                                availableAmountText = jobj.getString("avail_amount");
                                if(availableAmountText==null || availableAmountText.equalsIgnoreCase("null"))
                                {
                                    availableAmountText = "";
                                }

                                // "null" was turned into "", which fails to parse and gives 0; so
                                // does any other non-numeric text.
                                try{
                                    availableAmount = Double.parseDouble(availableAmountText);
                                }catch(NumberFormatException e){
                                    availableAmount = 0;
                                }

                                Log.e("AvlMResponse", ":" + "1:" + availableAmount);
                                Log.e("AvlMResponse", ":" + "1:" + availableAmountText);

                                updateWalletView();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "wallet");
                params.put("user_id", id);

                return params;
            }

        };
        availableRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 5000000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 5000000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.add(availableRequest);



    }

    /**
     * Shows a dialog with the server's message that cannot be cancelled by back or by an outside
     * tap. "Update Now" opens this package's store page. "Later" exits the app when mandatory is
     * "1", and only closes the dialog for any other value.
     */
    public void showUpdateDialog(String content, final String mandatory){

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Update Available")
                .setMessage(content)
                .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity( goToMarket);

                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if(mandatory.equals("1")){
                            ExitActivity.exitApplication(Home.this);
                        }

                    }
                })
                .setCancelable(false);

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Returns the capitalised model alone when it already starts with the manufacturer name,
     * ignoring case; otherwise it returns the capitalised manufacturer, the model and the OS
     * release separated by spaces.
     */
    public String getDeviceModel() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        final String version = Build.VERSION.RELEASE;

        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model + " " +version;
        }
    }

    /**
     * Shows a centred, focusable popup with the formatted start and end times and the server
     * message. Any dismissal of the popup exits the app.
     */
    public void showMaintenance(String s_date, String e_date, String s_content){
        final PopupWindow popupWindow = new PopupWindow(Home.this);
        View updateDialog = View.inflate(Home.this, R.layout.maintenance_mode, null);
        popupWindow.setContentView(updateDialog);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        // Context.getColor(int) exists only from API 23, so older devices get no background
        // drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            popupWindow.setBackgroundDrawable(new ColorDrawable(getColor(R.color.transparent)));
        }

        popupWindow.setAnimationStyle(R.style.Animation);

        TextView s_date_txt = updateDialog.findViewById(R.id.m_s_date);
        TextView e_date_txt = updateDialog.findViewById(R.id.m_e_date);
        TextView content = updateDialog.findViewById(R.id.m_content);

        s_date_txt.setText(Home.this.formatDate(s_date));
        e_date_txt.setText(Home.this.formatDate(e_date));

        content.setText(s_content);

        // The popup is shown 100 ms later through PopupShowRunnable, which moves to the UI thread
        // and skips showing if the activity is finishing.
        new Handler().postDelayed(new PopupShowRunnable(this, popupWindow, updateDialog), 100);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ExitActivity.exitApplication(Home.this);
            }
        });

    }

    /**
     * Posts id, app_id, mac_id and version_no as form fields; the reply is only logged, and errors
     * are ignored.
     */
    public void updateProfile(@NonNull String id,
                              @NonNull String version_no,
                              @NonNull String mac_id,
                              @NonNull String app_id)
    {
        Log.e("DeviceDetails", "::"+app_id);
        String url = "https://games-backend.example/api/update_profile.php";
        // This URI with query parameters is built only for the log line; the request itself sends
        // the same values in the POST body.
        Uri.Builder builder = Uri.parse(url).buildUpon();

        builder.appendQueryParameter("id", id);
        builder.appendQueryParameter("app_id", app_id);
        builder.appendQueryParameter("mac_id", mac_id);
        builder.appendQueryParameter("version_no", version_no);

        Log.e("ApiDetails", ":Response:" + builder.toString());

        StringRequest profileRequest = new StringRequest(Request.Method.POST,
                "https://games-backend.example/api/update_profile.php",
                new com.android.volley.Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                       Log.e("DeviceDetails", "::"+response);


                    }
                },
                new com.android.volley.Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                }
        ){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                params.put("app_id", app_id);
                params.put("mac_id", mac_id);
                params.put("version_no", version_no);

                return params;
            }

        };
        profileRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.add(profileRequest);


    }
    /**
     * Sends the switch state as form field "notify_me"; the reply is only logged, and errors are
     * ignored.
     */
    public void updateNotifyStatus( final  String id,final String notifyStatus)
    {
        String url = "https://games-backend.example/api/notify_me.php";
        // The URI is for logging only; its "fstatus" key is not what the request body uses.
        Uri.Builder builder = Uri.parse(url).buildUpon();

        builder.appendQueryParameter("id", id);
        builder.appendQueryParameter("fstatus", notifyStatus);

        Log.e("NotifyDetails", ":Response:" + builder.toString());



        StringRequest notifyRequest = new StringRequest(Request.Method.POST,
                "https://games-backend.example/api/notify_me.php",
                new com.android.volley.Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        Log.e("NotifyDetails", "::"+response);


                    }
                },
                new com.android.volley.Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                }
        ){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                params.put("notify_me", notifyStatus);

                return params;
            }

        };
        notifyRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.add(notifyRequest);
    }


    /**
     * Fetches the profile as an array, syncs the notification switch and topic with the server
     * flag, and logs out deleted or suspended accounts. Otherwise it saves the profile to
     * "teraSession". Parse or network failures are handed to logoutOnInvalidSession, which logs
     * out only if the server reports an error.
     */
    public void loadUserDetails(final String id) {
        ParamArrayRequest jsonArrayRequest = new ParamArrayRequest(
                "https://games-backend.example/api/customer.php",
                new com.android.volley.Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("UserDetails", "::" + response);
                        swipeRefresh.setRefreshing(false);
                        try
                        {

                            // An empty array throws JSONException here, and so does any missing
                            // key below, which leads to logoutOnInvalidSession.
                            JSONObject userObject = response.getJSONObject(0);

                            // This local shadows the field, so the id from the reply is neither
                            // stored in the field nor saved to preferences.
                            String userId = userObject.getString("id");
                            String userFullName = userObject.getString("fullname");
                            String userUIDAI = userObject.getString("uidai");
                            String userName = userObject.getString("username");
                            String userMobile = userObject.getString("mobile");
                            String userEmail = userObject.getString("email");
                            String userRCode = userObject.getString("cref_code");
                            String userProfile = userObject.getString("photo");
                            String userDob = userObject.getString("dob");
                            String userFacebook = userObject.getString("facebook");
                            String userAddress = userObject.getString("address");
                            String userTrash = userObject.getString("trash");

                            String userPaytm = userObject.getString("paytm");
                            String userPhonepe = userObject.getString("phonepe");
                            String userGooglepe = userObject.getString("googlepay");
                            String userBank = userObject.getString("bank_details");
                            String userNotify = userObject.getString("notify_me");

                            // Only "1" subscribes to the topic and checks the switch; any other
                            // value unsubscribes and unchecks it.
                            if(userNotify.equalsIgnoreCase("1")){
                                FirebaseMessaging.getInstance().subscribeToTopic("sm143");
                                notifySwitch.setChecked(true);
                            }else{
                                FirebaseMessaging.getInstance().unsubscribeFromTopic("sm143");
                                notifySwitch.setChecked(false);
                            }

                            // Any "trash" value other than the text "null" counts as a removed
                            // account: the session is cleared and the method returns before the
                            // profile is saved.
                            if(userTrash.equals("null") || userTrash.equalsIgnoreCase("null")){

                            }else{
                                SharedPreferences shPreference = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = shPreference.edit();
                                editor.clear();
                                editor.apply();

                                finish();
                                Intent ih = new Intent(getBaseContext(), Login.class);
                                startActivity(ih);
                                overridePendingTransition(R.anim.slide_in_right_1,R.anim.slide_out_left_1);
                                return;
                            }

                            // The profile is saved only for accounts that passed the trash check;
                            // "uId" is not rewritten.
                            SharedPreferences shPreference = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = shPreference.edit();
                            editor.putString("uFullName", userFullName);
                            editor.putString("uUidai", userUIDAI);
                            editor.putString("uUserName", userName);
                            editor.putString("uMobile", userMobile);
                            editor.putString("uEmail", userEmail);
                            editor.putString("uRCode", userRCode);
                            editor.putString("uProfile", userProfile);
                            editor.putString("uDob", userDob);
                            editor.putString("uFacebook", userFacebook);
                            editor.putString("uAddress", userAddress);
                            editor.putString("uPaytm", userPaytm);
                            editor.putString("uPhonepe", userPhonepe);
                            editor.putString("uGooglePe", userGooglepe);
                            editor.putString("uBank", userBank);
                            editor.apply();

                            loadSession();

                            // A missing "suspend" key means the account is not suspended; any
                            // value other than "0" logs out, after the profile above was already
                            // saved.
                            if(userObject.has("suspend") && !userObject.getString("suspend").equals("0")){

                                SharedPreferences shPreference1 = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = shPreference1.edit();
                                editor1.clear();
                                editor1.apply();

                                finish();
                                Intent ih = new Intent(getBaseContext(), Login.class);
                                startActivity(ih);
                                overridePendingTransition(R.anim.slide_in_right_1,R.anim.slide_out_left_1);

                            }


                        } catch (JSONException e) {


                            logoutOnInvalidSession(id);

                        }
                    }
                },
                new com.android.volley.Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        logoutOnInvalidSession(id);

                    }
                }
        ){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "user_details");
                params.put("id", id);

                return params;
            }

        };
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.add(jsonArrayRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The queue is created before anything else, because every loader adds its request to it.
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.view_home);

        SharedPreferences pref;
        pref = getSharedPreferences("teraSession", Context.MODE_PRIVATE);

        userId = pref.getString("uId", "");
        // Read once here; loadSession checks this value but never reloads it.
        profilePhoto = pref.getString("uProfile", "");



       loadingBar = findViewById(R.id.pbar);
       loadingBar.setVisibility(View.GONE);

        swipeRefresh = findViewById(R.id.s_rlayout);
        // Set color of progress bar
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE,
                Color.CYAN);

        noInternetText = findViewById(R.id.internet_not);
        gameItems = new ArrayList<>();
        gameListView = findViewById(R.id.game_list);
        gameLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        gameListView.setLayoutManager(gameLayoutManager);
        gameListView.setNestedScrollingEnabled(true);

        walletBadge = findViewById(R.id.wallet_badge);

        walletBadge.setText("");

        // The refresh spinner is stopped at once, and loadGames and loadUserDetails stop it again
        // when they finish. Unlike the first load, a refresh does not call checkCurrentVersion.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                isConnected = NetworkUtils.isConnected(Home.this.getBaseContext());

                if (!isConnected) {

                    noInternetText.setVisibility(View.VISIBLE);

                   swipeRefresh.setRefreshing(false);

                } else{

                    swipeRefresh.setRefreshing(false);

                    noInternetText.setVisibility(View.GONE);

                    // During the local hour 0 the list is hidden and no data is requested.
                    if(Home.isMidnight()==1){

                        swipeRefresh.setRefreshing(false);
                        gameListView.setVisibility(View.GONE);

                    }else{

                        gameListView.setVisibility(View.VISIBLE);

                        loadUserDetails(userId);
                        loadWallet(userId);
                        loadSession();
                        loadOrganisation();
                        loadGames();
                        registerDevice();

                     }
                   }

                   // Runs on every pull, online or not, and applies whatever "app_action" is
                   // stored at that moment.
                   setupNavigation();

            }

        });

        isConnected = NetworkUtils.isConnected(this.getBaseContext());

        if (!isConnected){

            noInternetText.setVisibility(View.VISIBLE);

            swipeRefresh.setRefreshing(false);

        }else{

            swipeRefresh.setRefreshing(false);

            noInternetText.setVisibility(View.GONE);

                // Posting queues the block on the main thread to run after onCreate returns, so
                // every field assigned below, including notifySwitch, is set before any loader or
                // its reply uses it.
                swipeRefresh.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            if(Home.isMidnight()==1){

                                swipeRefresh.setRefreshing(false);
                                gameListView.setVisibility(View.GONE);
                            }else{

                                gameListView.setVisibility(View.VISIBLE);
                                loadUserDetails(userId);
                                loadWallet(userId);
                                loadSession();
                                loadOrganisation();
                                loadGames();
                                registerDevice();
                                // The version check runs only on this first load.
                                checkCurrentVersion();
                             }
                         }
                   });
            }

        // Posted whether or not the device is online, so the sections follow the last stored
        // "app_action" even offline.
        swipeRefresh.post(
                new Runnable() {
                    @Override
                    public void run() {

                        setupNavigation();
                    }
                });

        ImageView iv_play_starline = findViewById(R.id.iv_play_starline);
        iv_play_starline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market fields are read when the user taps, so the names come from the most
                // recent organisation reply, or are "" before one arrives.
                showStarlineDialog(marketOne, marketTwo);
            }
        });

                notifySwitch = findViewById(R.id.notf_status);

                // Every toggle subscribes to or unsubscribes from the topic and posts the new
                // state to the server.
                notifySwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton  v, boolean isChecked) {

                        if(isChecked){
                            notifyStatus = "1";
                             FirebaseMessaging.getInstance().subscribeToTopic("sm143");
                         }else{
                            notifyStatus = "0";
                             FirebaseMessaging.getInstance().unsubscribeFromTopic("sm143");
                         }
                        updateNotifyStatus(userId, notifyStatus);

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so requests still queued are not sent after
        // the screen is gone.
        requestQueue.stop();
        super.onDestroy();
    }
}
