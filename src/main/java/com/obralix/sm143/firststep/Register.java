/*
 * Runs the sign-up screen for a new user. On creation it builds a Volley queue, binds the input
 * fields and fetches an organisation contact number that is shown in a text view. Tapping the
 * register button copies the trimmed inputs into string fields, checks them in a fixed order, then
 * posts them as a form; a successful reply is saved to the "teraSession" preferences before Home
 * opens. Tapping the contact number saves it to the device contacts when both contacts permissions
 * are granted, then opens a chat intent after a short delay. The string fields link the click
 * listener to getParams, so they must be filled before registerUser enqueues its request.
 */
package com.obralix.sm143.firststep;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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

import com.app.core.util.JsonParser;
import com.app.core.util.ToastUtils;
import com.app.core.util.NetworkUtils;

import com.obralix.sm143.R;
import com.obralix.sm143.secondstep.Home;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends AppCompatActivity {

    /**
     * Shared by the contact-number request and the registration request. It is created in onCreate
     * before loadWhatsappNumber runs, because that method adds to it at once, and it is stopped in
     * onDestroy.
     */
    RequestQueue requestQueue;

    /**
     * Bound in onCreate and read only in the register button's click listener.
     */
    EditText nameField, usernameField, emailField, passwordField, confirmPasswordField, mobileField,referralField;
    /**
     * Each tap overwrites these values with the trimmed field text. getParams reads them later,
     * when Volley builds the request body, not when the request is created.
     */
    String fullName="";
    String userName="";
    String mobileNumber="";
    String emailAddress="";
    /**
     * No input field feeds this value. The click listener resets it to an empty string on every
     * tap, so the log line and the posted form always carry it empty.
     */
    String uidaiNumber="";
    String password="";
    String confirmPassword="";
    String referralCode="";

    /**
     * Shown in registerUser and dismissed in both the success and the error listener. It is not
     * cancelable, so the user cannot dismiss it while a request is in flight.
     */
    ProgressDialog progressDialog;

    /* ***************************************
        Internet Availability - Starts
    *************************************** */
    boolean isInternetAvailable;
    /* ***************************************
        Internet Availability - Ends
    *************************************** */
    String whatsappNumber="";

    /**
     * Requests the organisation record, shows its contact number, and attaches the tap handler
     * that saves the number and starts a chat. The number lives in a field because the tap handler
     * runs later and reads whatever the response stored.
     */
    private void loadWhatsappNumber(){
        final TextView whatsapp = findViewById(R.id.tv_whatsapp);

        // Cleared before the request starts, so a tap that comes before any response fails the
        // non-empty check in the click handler and does nothing.
        whatsappNumber ="";

        String url = "http://app-server.example/api/organisation.php";

        Log.e("WhatsappInfo",":0:"+url);


        // Request a json response from the provided URL
        final Request<JSONArray> organisationRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onResponse(JSONArray obj) {

                        Log.e("WhatsappInfo",":0:"+obj.length());

                        // Walks every element of the array. Each one overwrites whatsappNumber, so
                        // the last element that has a "whatsapp" key decides the stored number.
                        // The text view changes only when that value is non-empty and not the
                        // literal text "null".
                        for (int i = 0; i < obj.length(); i++) {

                            JSONObject jsonObject;

                            try {

                                // A non-object element or a missing key throws JSONException. It
                                // is caught for that element only, so the loop goes on and the
                                // number keeps the value from an earlier element.
                                jsonObject = obj.getJSONObject(i);

                                whatsappNumber = jsonObject.getString("whatsapp");

                                if(whatsappNumber!=null && !whatsappNumber.equalsIgnoreCase("null") & !whatsappNumber.isEmpty()){
                                    whatsapp.setText(""+whatsappNumber);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }


                }, new Response.ErrorListener() {
            // A failed request is ignored. The number stays empty, the text view keeps its layout
            // text, and taps do nothing.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Each attempt may wait 50000 ms. retry rethrows the error it receives, so Volley ends the
        // request on the first failure and calls the error listener instead of sending it again.
        organisationRequest.setRetryPolicy(new RetryPolicy() {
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


        // Add the request to the queue
        requestQueue.add(organisationRequest);


        // The handler checks the same non-empty, non-"null" condition as the response code,
        // because the stored value can be the literal "null" even when the text was not updated.
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(whatsappNumber!=null && !whatsappNumber.equalsIgnoreCase("null") && !whatsappNumber.isEmpty()) {
                    // If either contacts permission is missing, this call only asks for
                    // permissions and saves nothing. The chat intent below still runs either way.
                    saveContactIfMissing(whatsappNumber,getString(R.string.app_name));
                    // The Runnable runs 500 ms later on this thread's Handler, so startActivity is
                    // called from the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Strips the characters - + . ^ : and commas, then spaces. For
                                // example, "+1 555-0100" becomes "15550100", and that digit string
                                // forms the jid extra.
                                String contact = whatsappNumber.replaceAll("[-+.^:,]", "").replaceAll(" ","");

                                String message = "Hello Sir," + "\n";
                                // setPackage limits the send intent to a single app. When that app
                                // is not installed, startActivity throws
                                // ActivityNotFoundException, which is caught and ignored, so the
                                // tap has no visible effect.
                                Intent i = new Intent(Intent.ACTION_SEND);

                                i.putExtra("jid", contact + "@s.whatsapp.net");
                                i.putExtra(Intent.EXTRA_TEXT, "" + message);
                                i.setPackage("com.whatsapp");
                                i.setType("text/plain");
                                startActivity(i);
                            } catch (ActivityNotFoundException ignored) {

                            }
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Returns true when the PhoneLookup filter URI finds at least one contact whose number matches
     * the given number. The number is URI-encoded so that characters such as + or spaces stay part
     * of the path segment. The finally block closes the cursor on both return paths.
     */
    private boolean contactExists(Context context, String number) {
        /// number is the phone number
        Uri lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };
        Cursor cur = context.getContentResolver().query(lookupUri,mPhoneNumberProjection, null, null, null);

        try {
            if (cur.moveToFirst()) {
                return true;
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return false;
    }

    /**
     * Builds one batch that creates a raw contact and attaches a name row and a mobile-number row
     * to it. A null name or number skips that row only.
     */
    private void insertContact(String mobileNo, String fullName){
        ArrayList< ContentProviderOperation > ops = new ArrayList < ContentProviderOperation > ();

        // This insert must stay first in the list. The later rows use withValueBackReference(...,
        // 0) to take the new raw contact's id from the result at index 0. Null account type and
        // name make it a local contact not tied to any sync account.
        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        //------------------------------------------------------ Names
        if(fullName != null) {
            ops.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                            fullName).build());
        }

        //------------------------------------------------------ Mobile Number
        if(mobileNo != null) {
            ops.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobileNo).withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) // Type like HOME, MOBILE etc
                    .build());
        }

        // Asking the Contact provider to create a new contact
        try {
            // All operations go to the contacts provider in one applyBatch call. Any exception is
            // printed and swallowed, so the caller cannot tell whether the contact was saved.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both READ_CONTACTS and WRITE_CONTACTS. If either is missing, both branches request the
     * pair with request code 5 and return without saving. A later tap, after the user grants them,
     * takes the else branch, which inserts only when no existing contact matches the number.
     */
    public void saveContactIfMissing(String mobileNo, String fullName){
        String[] PERMISSIONS = {
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
        };
        if (!(ContextCompat.checkSelfPermission(Register.this, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) || !(ContextCompat.checkSelfPermission(Register.this, PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED)) {//permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS[0])) { //ask for permission

                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,
                }, 5);

            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,
                }, 5);
            }
        }else{
            if (!contactExists(this, mobileNo)) {
                insertContact(mobileNo,fullName);
            }
        }
    }


    /**
     * Shows the progress dialog and enqueues a form POST built from the string fields that the
     * click listener filled. It must only be called after those fields are set, because getParams
     * reads them when the request is sent.
     */
    private void registerUser() {
        Uri.Builder builder = Uri.parse("https://app-server.example/api/customer.php").buildUpon();
        builder.appendQueryParameter("type", "register");
        builder.appendQueryParameter("fullname", fullName);
        builder.appendQueryParameter("username", userName);
        builder.appendQueryParameter("uidai", uidaiNumber);
        builder.appendQueryParameter("mobile", mobileNumber);
        builder.appendQueryParameter("email", emailAddress);
        // the builder is only logged, so the password is masked
        builder.appendQueryParameter("password", "***");
        builder.appendQueryParameter("referral", referralCode);
        Log.e("ApiDetails",":Response:"+builder.toString());
        // Shown before enqueueing. Both listeners dismiss it, so every completed request closes
        // it.
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app-server.example/api/customer.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("ApiDetails","::"+response);
                        progressDialog.dismiss();
                        // The reply body is parsed into a JSONObject through JsonParser. Success
                        // requires the "error" value to be exactly the string "false".
                        JsonParser responseParser = new JsonParser(response);
                        JSONObject obj = responseParser.getJsonObject();
                        try {
                            if(obj.getString("error").equals("false")){
                                // Each of these keys must be present in a success reply. A missing
                                // one throws JSONException, which the catch below prints; by then
                                // the dialog is already dismissed, nothing is saved and no message
                                // is shown.
                                String id = obj.getString("id");
                                String fullname = obj.getString("fullname");
                                String uidai = obj.getString("uidai");
                                String username = obj.getString("username");
                                String mobile = obj.getString("mobile");
                                String email = obj.getString("email");
                                String cref_code = obj.getString("cref_code");

                                // Stores the server's profile values, not the typed ones, under
                                // the u-prefixed keys in the private "teraSession" file. apply
                                // updates memory at once and writes to disk in the background.
                                SharedPreferences.Editor preferences = getSharedPreferences("teraSession", MODE_PRIVATE).edit();
                                preferences.putString("uId", id);
                                preferences.putString("uFullName", fullname);
                                preferences.putString("uUidai", uidai);
                                preferences.putString("uUserName", username);
                                preferences.putString("uMobile", mobile);
                                preferences.putString("uEmail", email);
                                preferences.putString("uRCode", cref_code);
                                preferences.apply();
                                ToastUtils.makeText(Register.this, obj.getString("msg"), ToastUtils.DURATION, 1).show();
                                // finish after starting Home removes this screen from the back
                                // stack, so Back from Home does not return to the form.
                                Intent intent = new Intent(Register.this, Home.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                            }else{
                                // Any "error" value other than "false" shows the server's "msg"
                                // text and leaves the form filled, so the user can correct it and
                                // tap again.
                                ToastUtils.makeText(Register.this, obj.getString("msg"), ToastUtils.DURATION, 3).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        /* ***************************************
                        Error device Toast -- Starts
                        *************************************** */
                        progressDialog.dismiss();
                        // The toast shows the VolleyError's toString text, which covers timeouts
                        // and connection failures as well as HTTP error responses.
                        Toast.makeText(Register.this, error.toString(), Toast.LENGTH_LONG).show();
                        /* ***************************************
                        Error device Toast -- Ends
                        *************************************** */
                    }
                })
        {
            // Volley calls this when it builds the form-encoded POST body. The body carries the
            // typed password, while the logged URI above does not.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "registration");
                params.put("fullname", fullName);
                params.put("username", userName);
                params.put("uidai", uidaiNumber);
                params.put("mobile", mobileNumber);
                params.put("email", emailAddress);
                params.put("password", password);
                params.put("referral", referralCode);
                return params;
            }
        };
        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }

    /**
     * Order matters here. setContentView must run before any findViewById, and the request queue
     * must exist before loadWhatsappNumber adds to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.view_register);
        setSupportActionBar(findViewById(R.id.tool_layout));

        /* ***************************************
            Internet Availability - Starts
        *************************************** */
        isInternetAvailable = NetworkUtils.isConnected(getBaseContext());
        /* ***************************************
            Internet Availability - Ends
        *************************************** */

        //Initialise the progressDialog
        progressDialog = new ProgressDialog(this, R.style.StyledDialog);
        progressDialog.setMessage(getString(R.string.pro_loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Combined with the spinner style, this gives a blocking dialog that only code can close.
        progressDialog.setCancelable(false);

        nameField = findViewById(R.id.ed_name);
        usernameField = findViewById(R.id.ed_uname);
        mobileField = findViewById(R.id.ed_mobile);
        emailField = findViewById(R.id.ed_email);
        passwordField = findViewById(R.id.ed_pwd);
        confirmPasswordField = findViewById(R.id.ed_cpwd);
        referralField = findViewById(R.id.ed_referral);

        Button registerButton = findViewById(R.id.reg_btn);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* ***************************************
                    Internet Availability - Starts
                *************************************** */
                isInternetAvailable = NetworkUtils.isConnected(getBaseContext());
                /* ***************************************
                    Internet Availability - Ends
                *************************************** */
                fullName = nameField.getText().toString().trim();
                userName = usernameField.getText().toString().trim();
                mobileNumber = mobileField.getText().toString().trim();
                emailAddress = emailField.getText().toString().trim();
                uidaiNumber = "";
                password = passwordField.getText().toString().trim();
                confirmPassword = confirmPasswordField.getText().toString().trim();
                referralCode = referralField.getText().toString().trim();
                // When offline, the listener shows a non-cancelable dialog whose OK button only
                // closes it, and no request is made.
                if(!isInternetAvailable) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Register.this);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.internet_unavailable);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }else {
                    // This message needs all five listed fields to be blank; email and referral
                    // are not part of the check. Otherwise the checks run in order — name, email,
                    // email format, mobile, mobile length, username, password, confirmation, match
                    // — and the first one that fails shows its toast and focuses its field.
                    if(fullName.equals("") && userName.equals("") && mobileNumber.equals("") && password.equals("") && confirmPassword.equals("")){
                        ToastUtils.makeText(Register.this, "All field is blank.", ToastUtils.DURATION, 3).show();
                    }else if(fullName.equals("")){
                        ToastUtils.makeText(Register.this, "Name field is blank.", ToastUtils.DURATION, 3).show();
                        nameField.setCursorVisible(true);
                        nameField.requestFocus();
                    }else if(emailAddress.equals("")){
                        ToastUtils.makeText(Register.this, "Email field is blank.", ToastUtils.DURATION, 3).show();
                        emailField.setCursorVisible(true);
                        emailField.requestFocus();
                    }else if(!emailAddress.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.[a-z]+")){
                        ToastUtils.makeText(Register.this, "Invalid email.", ToastUtils.DURATION, 3).show();
                        emailField.setCursorVisible(true);
                        emailField.requestFocus();
                    }else if(mobileNumber.equals("")){
                        ToastUtils.makeText(Register.this, "Mobile field is blank.", ToastUtils.DURATION, 3).show();
                        mobileField.setCursorVisible(true);
                        mobileField.requestFocus();
                    }else if(mobileNumber.length()<5){
                        ToastUtils.makeText(Register.this, "Invalid mobile.", ToastUtils.DURATION, 3).show();
                        mobileField.setCursorVisible(true);
                        mobileField.requestFocus();
                    }else if(userName.equals("")){
                        ToastUtils.makeText(Register.this, "Username field is blank.", ToastUtils.DURATION, 3).show();
                        usernameField.setCursorVisible(true);
                        usernameField.requestFocus();
                    }else if(password.equals("")){
                        ToastUtils.makeText(Register.this, "Password field is blank.", ToastUtils.DURATION, 3).show();
                        passwordField.setCursorVisible(true);
                        passwordField.requestFocus();
                    }else if(confirmPassword.equals("")){
                        ToastUtils.makeText(Register.this, "Confirm Password field is blank.", ToastUtils.DURATION, 3).show();
                        confirmPasswordField.setCursorVisible(true);
                        confirmPasswordField.requestFocus();
                    }else if(!password.equals(confirmPassword)){
                        ToastUtils.makeText(Register.this, "Password do not match to Confirm Password.", ToastUtils.DURATION, 3).show();
                        confirmPasswordField.setCursorVisible(true);
                        confirmPasswordField.requestFocus();
                    }else{
                        // Reached only when every check passes and the device was online at tap
                        // time.
                        registerUser();
                    }
                }
            }
        });
        // Runs once per creation, so the contact number is fetched again only when the activity is
        // recreated.
        loadWhatsappNumber();

        LinearLayout terms = findViewById(R.id.ll_tc);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the page address to whichever app handles ACTION_VIEW for it. If none
                // exists, startActivity throws ActivityNotFoundException, which is not caught
                // here.
                Intent e = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-server.example/pages.php?id=3"));
                startActivity(e);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For the toolbar's home item, this starts Login with a right-to-left slide. There is no
        // break, so control falls into default and returns the superclass result. This screen
        // stays in the back stack, unlike onBackPressed.
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity.
                Intent parentActivityIntent = new Intent(getBaseContext(), Login.class);
                startActivity(parentActivityIntent);
                overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always starts Login with the slide animation and then finishes this screen, instead
        // of returning to whatever screen opened it.
        Intent parentActivityIntent = new Intent(getBaseContext(), Login.class);
        startActivity(parentActivityIntent);
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatcher threads that Volley.newRequestQueue started in onCreate, before the
        // activity is torn down.
        requestQueue.stop();
        super.onDestroy();
    }
}
