/*
 * Screen for asking to withdraw money from the wallet. On creation it reads the signed-in user's
 * details from the "teraSession" preferences, then sends two Volley requests on one shared queue:
 * one fills in the available balance, the other fetches the organisation's contact number. The
 * send button checks the typed amount against the loaded balance and a minimum taken from the
 * "orgDetails" preferences, then posts a pending debit entry to the backend. If the backend
 * reports no error, the same amount goes to sendWhatsappMessage, which saves the number as a
 * device contact and then opens a prefilled share into WhatsApp. Asynchronous callbacks write the
 * balance text and the contact number into fields that click handlers read later, so what a tap
 * does depends on whether those responses have arrived.
 */
package com.obralix.sm143.thirdstep.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obralix.sm143.R;
import com.obralix.sm143.secondstep.Home;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.app.core.util.JsonParser;
import com.app.core.util.ToastUtils;

public class WMoney extends AppCompatActivity {

    /**
     * The queue is created in onCreate before either load method runs. Both loads and the
     * withdrawal post go through it, and onDestroy stops it.
     */
    RequestQueue requestQueue;

    /**
     * Holds the trimmed balance text from the balance response and stays empty until that response
     * arrives. The send button parses it, so empty or non-numeric text counts as a balance of 0.
     */
    String availAmount = "";
    /**
     * These are filled from the session preferences in onCreate and copied into the chat message.
     * Each organisation record later overwrites email.
     */
    String fullName, userName, mobile, email;
    /**
     * userId is sent with both the balance lookup and the withdrawal post. whatsapp holds the
     * organisation number and decides whether taps on the two text views do anything.
     */
    String userId, whatsapp = "";

    @Override
    public void onBackPressed() {
        // Back starts Home with the slide animation and finishes this screen, so it does not
        // return to the screen that opened this one.
        startActivity(new Intent(getBaseContext(), Home.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up button also starts Home, but it does not call finish, so this activity stays on
        // the stack beneath Home.
        if (id == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), Home.class));
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue must exist before the two load calls below, because both add requests to it.
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.view_withdraw_money);
        getSupportActionBar().setTitle("Withdraw Funds");

        // A missing key falls back to an empty string, so an empty userId is still sent to the
        // backend instead of stopping the screen.
        SharedPreferences pref = getSharedPreferences("teraSession", MODE_PRIVATE);
        userId = pref.getString("uId", "");
        fullName = pref.getString("uFullName", "");
        userName = pref.getString("uUserName", "");
        mobile = pref.getString("uMobile", "");
        email = pref.getString("uEmail", "");
        loadWalletBalance(userId);

        // Besides fetching the number, loadOrganisation attaches the click listeners for the
        // number and note views.
        loadOrganisation();
        final EditText edAmount = findViewById(R.id.ed_amt);

        Button btnSend = findViewById(R.id.btn_send_money);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Balance stays 0 until the wallet amount has loaded
                double yourBalance = 0;
                try {
                    // For example, a loaded balance of "2500.50" parses to 2500.5. Before the
                    // balance arrives, availAmount is empty, parsing throws, and the balance stays
                    // 0.
                    yourBalance = Double.parseDouble(availAmount);
                } catch (NumberFormatException e) {
                }
                String amount = edAmount.getText().toString().trim();

                double minWithdraw = 0;
                double withDrawAmt = 0;

                SharedPreferences orgDetails = getSharedPreferences("orgDetails", Context.MODE_PRIVATE);

                // The minimum comes from stored organisation details and defaults to "1000" when
                // the key is absent. A stored non-numeric value leaves minWithdraw at 0.
                String min_withdrawal = orgDetails.getString("min_withdrawal", "1000");

                try {
                    // Input that is not a number leaves withDrawAmt at 0, so with the default
                    // minimum of 1000 the minimum check below stops it.
                    withDrawAmt = Double.parseDouble(amount);
                } catch (NumberFormatException e) {
                }

                try {
                    minWithdraw = Double.parseDouble(min_withdrawal);
                } catch (NumberFormatException e) {
                }

                // The checks run in this order: blank, then balance, then minimum, and only the
                // first one that fails is shown. With a balance of 2500.5 and a minimum of 1000,
                // "3000" fails on balance, "500" fails on minimum and "1500" passes.
                if (amount.equals("")) {
                    ToastUtils.makeText(WMoney.this, getString(R.string.a_f_blank), ToastUtils.DURATION, 3).show();
                    edAmount.setCursorVisible(true);
                    edAmount.requestFocus();
                } else if (withDrawAmt > yourBalance) {
                    ToastUtils.makeText(WMoney.this, "Low balance in wallet!", ToastUtils.DURATION, 3).show();
                    edAmount.setCursorVisible(true);
                    edAmount.requestFocus();
                } else if (withDrawAmt < minWithdraw) {
                    ToastUtils.makeText(WMoney.this, "Withdrawal amound should be greater than " + minWithdraw, ToastUtils.DURATION, 3).show();
                    edAmount.setCursorVisible(true);
                    edAmount.requestFocus();

                } else {
                    // The amount is parsed again and turned back into text, so "1500" is posted as
                    // "1500.0". That same text later appears in the chat message.
                    sendWithdrawRequest("" + Double.parseDouble(amount), "Request From App");
                }
            }
        });
    }

    /**
     * Posts a pending wallet debit for the current user and moves on to the chat step when the
     * reply reports no error. The dialog is dismissed first in both listeners, before the reply or
     * error is examined.
     */
    private void sendWithdrawRequest(final String amount, final String desc) {
        final ProgressDialog bar = new ProgressDialog(WMoney.this);
        bar.show();
        String url = "https://backend.example/api/add_wallet.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        bar.dismiss();

                        Log.e("WalletResponse", "::" + response);
                        // The raw body goes to JsonParser. The code then reads an error field from
                        // the result and, on a rejection, a msg field.
                        JsonParser parser = new JsonParser(response);
                        JSONObject responseJson = parser.getJsonObject();

                        try {
                            String statuscode = responseJson.getString("error");
                            // getString also turns a JSON boolean into text, so both false and
                            // "false" count as success. Any other value shows the server's msg
                            // instead.
                            if (statuscode.equals("false")) {

                                sendWhatsappMessage("" + amount, "withdraw");

                            } else {
                                ToastUtils.makeText(WMoney.this, responseJson.getString("msg"), ToastUtils.DURATION, 3).show();
                            }
                        } catch (JSONException e) {
                            // A reply missing error, or missing msg on rejection, is only logged,
                            // and the user sees no message.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                bar.dismiss();
                Log.e("WalletResponse", error.toString());
                // Network failures and timeouts show the Volley error text as it is.
                ToastUtils.makeText(WMoney.this, error.toString(), ToastUtils.DURATION, 3).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley builds these params when it sends the request, so they use the userId
                // value at that moment. The entry goes out as a "dr" of type WALLET with tax "0"
                // and status "pending".
                params.put("f_uid", userId);
                params.put("title", "Money Withdraw From");
                params.put("subject", "Wallet");
                params.put("description", desc);
                params.put("t_type", "dr");
                params.put("type", "WALLET");
                params.put("amount", amount);
                params.put("tax", "0");
                params.put("status", "pending");
                return params;
            }
        };

        // The policy sets a 50000 ms timeout, and its retry rethrows, so the first failure goes
        // straight to the error listener. The retry count is only the number the policy reports.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the user's available wallet amount, shows it after the rupee sign, and stores the
     * text in availAmount for the send button's balance check.
     */
    private void loadWalletBalance(final String userId) {

        final TextView availText = findViewById(R.id.wal_avl_price);

        String url = "https://backend.example/api/check_avail_amount.php";
        Log.e("WUrl", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("AvlMResponse", response);

                        JSONObject jsonData = null;

                        try {
                            jsonData = new JSONObject(response);

                            // A reply without avail_amount leaves both the label and availAmount
                            // unchanged.
                            if (jsonData.has("avail_amount")) {
                                // availAmount is set before the number is parsed. A non-numeric
                                // value is therefore kept here while the label shows 0.0, and the
                                // send button also reads it as 0.
                                availAmount = jsonData.getString("avail_amount").trim();

                                // For example, "2500.56" is shown as the rupee sign followed by
                                // 2500.6.
                                availText.setText("\u20B9" + formatAmount(Double.valueOf(availAmount)));

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            // A non-numeric amount shows as 0.0 instead of leaving the label as it
                            // was.
                            availText.setText("\u20B9" + formatAmount(0));
                        }
                    }
                }, new Response.ErrorListener() {
            // Errors are ignored: the label keeps its layout text and availAmount stays empty,
            // which the send button reads as a balance of 0.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "wallet");
                params.put("user_id", userId);
                return params;
            }
        };
        // Same rethrowing policy as the withdrawal post, but with a 5000000 ms timeout.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 5000000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 5000000;
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Uses US symbols so the decimal separator is a dot, with no grouping and exactly one decimal
     * place. For example, 0 gives "0.0", 7 gives "7.0" and 1234.56 gives "1234.6".
     */
    public String formatAmount(double value) {


        try {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            DecimalFormat formatter = new DecimalFormat("##0.0", symbols);

            return formatter.format(value);
        } catch (NumberFormatException e) {
        }


        // The fallback is Java's own text for the double, such as "1234.56".
        return value + "";
    }

    /**
     * Both contact permissions are required. If either is missing, the method asks for both with
     * request code 5 and returns without touching contacts, so the contact can only be added by a
     * later call made after both are granted.
     */
    public void ensureContactWithPermission(String number, String name) {

        String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

        if (ContextCompat.checkSelfPermission(this, PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, PERMISSIONS[1]) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    PERMISSIONS[0])) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 5);

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 5);

            }

        } else {

            // A number that already matches a contact is not added again.
            if (!hasContact(this, number)) {
                addContact(number, name);
            }

        }

    }

    /**
     * Looks the number up through the phone-lookup filter URI and returns true as soon as the
     * first matching row exists.
     */
    private boolean hasContact(Context mContext, String phoneNumber) {

        // The number is URI-encoded so that characters such as + or spaces stay inside one path
        // segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};

        Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return true;
            }
        } finally {
            // The cursor is closed on both the found and not-found paths.
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Fetches the organisation records with a GET request and sets up both contact views to open a
     * chat with the number that was found.
     */
    private void loadOrganisation() {

        final TextView tvWhatsApp = findViewById(R.id.tv_whatsapp);
        final TextView tvNote = findViewById(R.id.tv_note);
        // The number is reset first, so until the response arrives the click handlers see an empty
        // number and do nothing.
        whatsapp = "";
        String url = "http://backend.example/api/organisation.php";
        Log.e("Organisation", ":0:" + url);


        JsonArrayRequest stringRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.e("Organisation", ":0:" + response.length());


                        // Each record overwrites whatsapp and email, so with several records the
                        // last usable one wins. A record missing whatsapp keeps the earlier value,
                        // but one missing only email has already replaced whatsapp before the
                        // exception is thrown.
                        for (int i = 0; i < response.length(); i++) {

                            try {
                                JSONObject c = response.getJSONObject(i);

                                whatsapp = c.getString("whatsapp");
                                email = c.getString("email");

                                // The text "null" is rejected as well as an empty value, because
                                // getString returns that text for a JSON null.
                                if (whatsapp != null && !whatsapp.equalsIgnoreCase("null") & !whatsapp.isEmpty()) {
                                    tvWhatsApp.setText("" + whatsapp);
                                    tvNote.setText("Note Send Details of transaction on Whatsapp " + whatsapp);
                                }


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
        // Same rethrowing policy with a 50000 ms timeout.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        requestQueue.add(stringRequest);


        // Both listeners are attached right away, before the response arrives, and they read the
        // whatsapp field only at the moment of the tap.
        tvWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tap saves the number as a contact under the app's name when permission allows.
                // After a 500 ms delay on this thread's looper, it starts a share into WhatsApp
                // carrying a greeting.
                if (whatsapp != null && !whatsapp.equalsIgnoreCase("null") && !whatsapp.isEmpty()) {
                    ensureContactWithPermission(whatsapp, getString(R.string.app_name));
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // Removes -, +, ., ^, :, commas and spaces to get the digits for
                                // the jid extra. For example, "+12 345-678" becomes "12345678".
                                String Waid = whatsapp.replaceAll("[-+.^:,]", "").replaceAll(" ", "");
                                String waMessage = "Hello Sir," + "\n";

                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.putExtra("jid", Waid + "@s.whatsapp.net");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "" + waMessage);

                                // Because the intent is tied to this package, it throws
                                // ActivityNotFoundException when that app is missing, and the
                                // catch ignores it silently.
                                sendIntent.setPackage("com.whatsapp");
                                sendIntent.setType("text/plain");
                                startActivity(sendIntent);


                            } catch (ActivityNotFoundException e) {

                            }
                        }
                    }, 500);
                }
            }
        });

        // The note view behaves the same as the number view, so a tap on either one opens the same
        // chat.
        tvNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (whatsapp != null && !whatsapp.equalsIgnoreCase("null") && !whatsapp.isEmpty()) {

                    ensureContactWithPermission(whatsapp, getString(R.string.app_name));
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                String Waid = whatsapp.replaceAll("[-+.^:,]", "").replaceAll(" ", "");
                                String waMessage = "Hello Sir," + "\n";

                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.putExtra("jid", Waid + "@s.whatsapp.net");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "" + waMessage);

                                sendIntent.setPackage("com.whatsapp");
                                sendIntent.setType("text/plain");
                                startActivity(sendIntent);


                            } catch (ActivityNotFoundException e) {

                            }
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Builds a chat message for the deposit or withdraw type. It reads the number from the
     * "orgDetails" preferences, not from the whatsapp field set by loadOrganisation.
     */
    public void sendWhatsappMessage(final String amount, String type) {


        SharedPreferences orgDetails = getSharedPreferences("orgDetails", Context.MODE_PRIVATE);

        final String number = orgDetails.getString("whatsapp", "");

        // When the number is missing, empty or "null", the method stops here with a toast. On the
        // withdrawal path, the debit has already been posted by then.
        if (number == null || number.equalsIgnoreCase("null") || number.isEmpty()) {

            Toast.makeText(this, "WhatsApp number is not available now, try again later", Toast.LENGTH_SHORT).show();
            return;
        }

        // The contact step runs before the type check, so an unknown type still adds the contact
        // but opens no chat.
        ensureContactWithPermission(number, getString(R.string.app_name));
        final Handler handler = new Handler();

        // The type is compared ignoring case, and only "deposit" and "withdraw" post a message.
        if (type.equalsIgnoreCase("deposit")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        String Waid = number.replaceAll("[-+.^:,]", "").replaceAll(" ", "");
                        // The deposit text has the same layout as the withdraw text below, only
                        // with a different first verb.
                        String waMessage = "I want to deposit " + amount + "\n\n";

                        waMessage += "My Details are," + "\n";

                        waMessage += "Fullname : " + WMoney.this.fullName + "\n";
                        waMessage += "Mobile No. : " + WMoney.this.mobile + "\n";
                        waMessage += "Username : " + WMoney.this.userName;

                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.putExtra("jid", Waid + "@s.whatsapp.net");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "" + waMessage);

                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);


                    } catch (ActivityNotFoundException e) {

                    }
                }
            }, 500);
        } else if (type.equalsIgnoreCase("withdraw")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        String Waid = number.replaceAll("[-+.^:,]", "").replaceAll(" ", "");
                        String waMessage = "I want to withdraw " + amount + "\n\n";

                        waMessage += "My Details are," + "\n";

                        waMessage += "Fullname : " + WMoney.this.fullName + "\n";
                        waMessage += "Mobile No. : " + WMoney.this.mobile + "\n";
                        waMessage += "Username : " + WMoney.this.userName;

                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.putExtra("jid", Waid + "@s.whatsapp.net");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "" + waMessage);

                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);


                    } catch (ActivityNotFoundException e) {

                    }
                }
            }, 500);
        }

    }

    /**
     * Adds one device contact in a single batch: a raw contact row first, then name and phone data
     * rows that refer back to it, with a null account type and name.
     */
    private void addContact(String phone, String name) {
        // Creates a new array of CPO objects
        ArrayList<ContentProviderOperation> ops =
                new ArrayList<ContentProviderOperation>();

        //Building an insert for the ContactsContract.RawContacts table
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        // Display name row
        if (name != null) {
            // Back reference 0 fills RAW_CONTACT_ID with the id that the first operation in the
            // batch produces, so the raw contact insert must stay first in ops.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                            name)
                    .build());
        }
        if (phone != null) {
            // The phone row uses the same back reference and stores the number as a mobile number.
            ops.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                            phone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());

        }
        try {
            // Saves the contact through the contacts provider
            this.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            // Any failure of the batch is only logged, and the caller gets no result either way.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so requests still waiting may never reach
        // their callbacks, which refer to this activity's views.
        requestQueue.stop();
        super.onDestroy();
    }
}
