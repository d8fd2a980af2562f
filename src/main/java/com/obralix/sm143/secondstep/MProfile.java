/*
 * Shows the signed-in customer's profile from values cached in the "teraSession" shared
 * preferences. The user can edit date of birth, address, facebook and photo, or set a new
 * password. Each server call is a form-encoded POST through one Volley queue that onCreate creates
 * and onDestroy stops. After an update, loadProfile fetches the details again and rewrites the
 * cached preferences. The screen switches between view, edit and password modes by enabling fields
 * and changing visibility, and photoMode decides whether a newly picked image is Base64-encoded
 * and sent.
 */
package com.obralix.sm143.secondstep;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.app.core.util.ParamArrayRequest;
import com.app.core.util.ImagePicker;
import com.app.core.util.NetworkUtils;
import com.app.core.util.JsonParser;
import com.app.core.util.ToastUtils;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.obralix.sm143.R;
import com.obralix.sm143.firststep.Login;
import com.obralix.sm143.thirdstep.activity.Kyc;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MProfile extends AppCompatActivity {

    /**
     * Created in onCreate and stopped in onDestroy; updateProfile, changePassword and loadProfile
     * all add to it, so none of them may run before onCreate.
     */
    RequestQueue requestQueue;

    /**
     * Copies of the cached session values read in onCreate; dob, facebookValue and addressValue
     * are blanked there when the stored text is "null".
     */
    String userId, fullName, userName, mobile, email, photoFlag, dob, facebookValue, addressValue;
    EditText nameField, emailField, mobileField, usernameField, dobField, facebookField, addressField, newPasswordField, confirmPasswordField;
    TextView changePasswordButton;
    CardView passwordCard;
    Button cancelButton, updateButton;
    ImageView profileImage, addImageIcon, cancelImageIcon, editIcon;
    /**
     * Filled from the image view only when an update is sent with photoMode 1; the cancel icon
     * sets it back to null.
     */
    Bitmap selectedBitmap = null;
    /**
     * Reset to empty on every update click so a photo encoded for an earlier update is not sent
     * again.
     */
    String encodedPhoto = "";
    /**
     * 1 means the image view holds a newly picked photo to upload; 0 means no photo is sent (an
     * empty "photo" parameter).
     */
    int photoMode = 0;

    ProgressBar passwordProgressBar;
    /**
     * Holds the parsed reply of the most recent profile update.
     */
    JSONObject profileResponse;
    /**
     * A new dialog is created on each updateProfile call and dismissed by whichever Volley
     * callback runs.
     */
    ProgressDialog progressDialog;

    ImagePicker imagePicker;
    JsonParser responseParser;

    /**
     * Builds initials from the first character of each space-separated word, e.g. "J. R. SMITH"
     * becomes "J R SMITH" after punctuation removal and then "JRS"; null or empty input gives "".
     */
    public static String getInitials(String name) {
        if (name == null || name.isEmpty())
            return "";
        // Dots and commas are stripped first so abbreviations like "J." give their letter and not
        // a punctuation mark.
        name = name.replaceAll("[.,]", "");

        // A name made only of dots and commas, such as "..", is empty at this point and gives "".
        if (name == null || name.isEmpty())
            return "";

        // Splitting on a single space yields empty parts for repeated spaces; the length check
        // below skips them, so "A  B" still gives "AB".
        String[] parts = name.split(" ");

        StringBuilder initials = new StringBuilder();
        for (String part : parts) {
            if (part != null && part.length() > 0)
                initials.append(part.charAt(0));

        }
        return initials.toString();
    }

    /**
     * Sends type "update_profile" with the user id, the edited fields and the photo as Base64 text
     * or "". Success and server-reported failure both show the server's "msg" and reload the
     * profile; a network error only shows the error text.
     */
    private void updateProfile(String dob, String address, String facebook, final String photo) {
        // The dialog must exist before the request is queued, because both callbacks call dismiss
        // on this field.
        progressDialog = new ProgressDialog(MProfile.this);
        progressDialog.setMessage("please wait...");
        progressDialog.show();

        String url = "https://backend.example/api/customer.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("ProfileUpdate", "::" + response);

                        // Dismissed before the reply is parsed, so the dialog is already closed
                        // when the JSON is read.
                        progressDialog.dismiss();
                        responseParser = new JsonParser(response);
                        profileResponse = responseParser.getJsonObject();
                        try {
                            // The server reports its outcome as the string "false" or another
                            // value in "error", not as a JSON boolean, so a string comparison is
                            // used.
                            if (profileResponse.getString("error").equals("false")) {
                                Toast t = ToastUtils.makeText(MProfile.this, profileResponse.getString("msg"), ToastUtils.DURATION, 1);
                                t.show();
                                // Reloading rewrites the cached preferences from the server, so
                                // other screens reading "teraSession" see the saved values.
                                loadProfile(userId);
                            } else {
                                Toast t = ToastUtils.makeText(MProfile.this, profileResponse.getString("msg"), ToastUtils.DURATION, 3);
                                t.show();
                                loadProfile(userId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Handling error
                        progressDialog.dismiss();
                        // No reload on a transport failure; the cached values stay as they were
                        // before the update.
                        Toast t = Toast.makeText(MProfile.this, error.toString(), Toast.LENGTH_LONG);
                        t.show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "update_profile");
                params.put("id", userId);
                params.put("dob", dob);
                params.put("facebook", facebook);
                params.put("address", address);
                params.put("photo", photo);
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Swaps the change-password button for a progress bar while the request is in flight, and both
     * callbacks swap them back, so the button cannot be pressed twice meanwhile. Sends type
     * "change_pass" with the id and the new password.
     */
    private void changePassword(final String userId, final String password) {
        changePasswordButton.setVisibility(View.GONE);
        passwordProgressBar.setVisibility(View.VISIBLE);

        String url = "https://backend.example/api/customer.php";

        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                changePasswordButton.setVisibility(View.VISIBLE);
                passwordProgressBar.setVisibility(View.GONE);

                // The reply is parsed into a local object, so profileResponse keeps the last
                // profile-update reply.
                JSONObject passwordResponse = new JsonParser(response).getJsonObject();
                try {
                    // The edit icon is shown again after any parsed reply, leaving password mode's
                    // hidden icon state.
                    editIcon.setVisibility(View.VISIBLE);
                    // The has("error") check avoids a JSONException when the key is absent. A
                    // reply with neither "error" false nor a "msg" key shows nothing.
                    if (passwordResponse.has("error") && passwordResponse.getString("error").equals("false")) {
                        Toast t = ToastUtils.makeText(MProfile.this, passwordResponse.getString("msg"), ToastUtils.DURATION, 1);
                        t.show();
                    } else if (passwordResponse.has("msg")) {
                        Toast t = ToastUtils.makeText(MProfile.this, passwordResponse.getString("msg"), ToastUtils.DURATION, 3);
                        t.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                changePasswordButton.setVisibility(View.VISIBLE);
                passwordProgressBar.setVisibility(View.GONE);

                // ToastUtils style 2 is used for transport errors, as against 1 for success and 3
                // for server-reported failures elsewhere in this class.
                Toast t = ToastUtils.makeText(MProfile.this, error.toString(), ToastUtils.DURATION, 2);
                t.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "change_pass");
                params.put("id", userId);
                params.put("password", password);
                return params;
            }
        };

        // The timeout is 50000 ms. retry always rethrows, so a timeout or failure goes straight to
        // the error listener and the request is never resent, whatever count getCurrentRetryCount
        // reports.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.add(stringRequest);
    }

    /**
     * Only hides the keyboard when some view holds focus; with no focused view there is no window
     * token to pass.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect on the bytes. Base64.DEFAULT wraps
     * the output in lines. A null bitmap gives "", the same value the update sends when no photo
     * is chosen.
     */
    public String encodeBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return "";

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Posts type "user_details" for the given id and expects a JSON array whose first element
     * holds the account. It either logs the user out or rewrites the cached preferences; it does
     * not touch the fields on screen.
     */
    public void loadProfile(final String userId) {
        String url = "https://backend.example/api/customer.php";

        Request<JSONArray> profileRequest = new ParamArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // Every key below is read with getString, so a missing key throws
                    // JSONException and the empty catch skips both the logout check and the
                    // preference update.
                    JSONObject result = response.getJSONObject(0);
                    String id = result.getString("id");
                    String fullname = result.getString("fullname");
                    String uidai = result.getString("uidai");
                    String username = result.getString("username");
                    String mobile = result.getString("mobile");
                    String email = result.getString("email");
                    String cref_code = result.getString("cref_code");
                    String photo = result.getString("photo");
                    String dob = result.getString("dob");
                    String facebookValue = result.getString("facebook");
                    String addressValue = result.getString("address");
                    String trash = result.getString("trash");
                    String paytm = result.getString("paytm");
                    String phonepe = result.getString("phonepe");
                    String googlepe = result.getString("googlepay");
                    String bank = result.getString("bank_details");
                    String notifyMe = result.getString("notify_me");

                    // A trash value other than "null" ends the session and returns to login
                    if (!trash.equals("null") || !trash.equalsIgnoreCase("null")) {
                        SharedPreferences pref = getSharedPreferences("teraSession", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // clear removes every key, including "uId", so later screens read an empty
                        // user id until a new login stores one.
                        editor.clear();
                        editor.apply();

                        // finish comes before starting Login, so this screen is not left on the
                        // back stack behind the login screen.
                        finish();
                        Intent i = new Intent(getBaseContext(), Login.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                        return;
                    }


                    // id, notify_me and the username-independent "uId" are not written here; only
                    // the listed keys are refreshed, and the one commit happens in apply.
                    SharedPreferences pref = getSharedPreferences("teraSession", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("uFullName", fullname);
                    editor.putString("uUidai", uidai);
                    editor.putString("uUserName", username);
                    editor.putString("uMobile", mobile);
                    editor.putString("uEmail", email);
                    editor.putString("uRCode", cref_code);
                    editor.putString("uProfile", photo);
                    editor.putString("uDob", dob);
                    editor.putString("uFacebook", facebookValue);
                    editor.putString("uPaytm", paytm);
                    editor.putString("uPhonepe", phonepe);
                    editor.putString("uGooglePe", googlepe);
                    editor.putString("uBank", bank);
                    editor.putString("uAddress", addressValue);
                    editor.apply();

                } catch (JSONException e1) {
                }

            }
        }, new Response.ErrorListener() {
            // An empty handler: on a network failure the cached preferences stay unchanged and the
            // user sees nothing.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "user_details");
                params.put("id", userId);

                return params;
            }

        };

        // The timeout is 500000 ms; as with the password request, retry rethrows, so the request
        // is never resent.
        profileRequest.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.add(profileRequest);
    }

    /**
     * ImagePicker receives the result and updates the two views passed to pickImage. photoMode is
     * then recomputed from the cancel icon's visibility, so a photo is sent only while that icon
     * shows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imagePicker.onActivityResult(requestCode, resultCode, data);
        photoMode = cancelImageIcon.getVisibility() == View.VISIBLE ? 1 : 0;
    }

    /**
     * Back always finishes this screen and opens Profile with a left-to-right slide, the same path
     * as the toolbar home button below.
     */
    @Override
    public void onBackPressed() {
        finish();
        Intent i = new Intent(getBaseContext(), Profile.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue is created before any listener can start a request that uses it.
        requestQueue = Volley.newRequestQueue(this);

        setContentView(R.layout.view_my_profile);

        SharedPreferences pref = getSharedPreferences("teraSession", MODE_PRIVATE);
        // Defaults to "" when no session is stored, and that empty id is then sent with every
        // request.
        userId = pref.getString("uId", "");
        fullName = pref.getString("uFullName", "");
        userName = pref.getString("uUserName", "");
        mobile = pref.getString("uMobile", "");
        email = pref.getString("uEmail", "");
        photoFlag = pref.getString("uProfile", "");
        dob = pref.getString("uDob", "");
        facebookValue = pref.getString("uFacebook", "");
        addressValue = pref.getString("uAddress", "");

        // The server can store the text "null", which the cache keeps as it is; blanking it here
        // keeps "null" out of the edit fields.
        if (dob.equalsIgnoreCase("null"))
            dob = "";
        if (facebookValue.equalsIgnoreCase("null"))
            facebookValue = "";
        if (addressValue.equalsIgnoreCase("null"))
            addressValue = "";

        imagePicker = new ImagePicker(MProfile.this);

        // This view is reassigned below to R.id.btn_changepwd, so changePasswordButton ends up
        // meaning that button, which changePassword hides and shows.
        changePasswordButton = findViewById(R.id.tv_changePassword);
        passwordCard = findViewById(R.id.cv4);
        // The screen opens in view mode: password card, photo icons and update button are hidden
        // and every field is disabled.
        passwordCard.setVisibility(View.GONE);
        editIcon = findViewById(R.id.iv_edit);
        profileImage = findViewById(R.id.user_iv_img);
        addImageIcon = findViewById(R.id.add_image);
        cancelImageIcon = findViewById(R.id.cancle_image);
        addImageIcon.setVisibility(View.GONE);
        cancelImageIcon.setVisibility(View.GONE);

        nameField = findViewById(R.id.et_name);
        nameField.setEnabled(false);

        emailField = findViewById(R.id.et_email);
        emailField.setEnabled(false);

        mobileField = findViewById(R.id.et_mobile);
        mobileField.setEnabled(false);

        usernameField = findViewById(R.id.et_username);
        usernameField.setEnabled(false);

        dobField = findViewById(R.id.et_dob);
        dobField.setEnabled(false);

        addressField = findViewById(R.id.et_address);
        addressField.setEnabled(false);
        facebookField = findViewById(R.id.et_facebook);
        facebookField.setEnabled(false);

        cancelButton = findViewById(R.id.btn_cancle);
        changePasswordButton = findViewById(R.id.btn_changepwd);
        passwordProgressBar = findViewById(R.id.pbar_changepwd);
        updateButton = findViewById(R.id.btn_update);
        updateButton.setVisibility(View.GONE);

        newPasswordField = findViewById(R.id.et_newpwd);
        newPasswordField.setEnabled(false);
        confirmPasswordField = findViewById(R.id.et_cnfpwd);
        confirmPasswordField.setEnabled(false);

        nameField.setText(fullName);
        emailField.setText(email);
        mobileField.setText(mobile);
        usernameField.setText(userName);
        dobField.setText(dob);
        addressField.setText(addressValue);
        facebookField.setText(facebookValue);

        // Trimming removes leading and trailing spaces before the initials are taken.
        if (!fullName.isEmpty()) {
            fullName = fullName.trim();
        }

        // Stays "" when no full name is cached, which draws a blank orange circle.
        String name = "";
        if (!fullName.isEmpty())
            name = getInitials(fullName.toUpperCase());

        // Only a cached "uProfile" of "1" (any case) loads the uploaded photo; anything else,
        // including empty, draws an initials circle, e.g. "john smith" gives "JS" on a 60 by 60
        // orange disc with 16-size text.
        if (photoFlag == null || photoFlag.isEmpty() || !photoFlag.equalsIgnoreCase("1")) {
            profileImage.setVisibility(View.VISIBLE);
            TextDrawable.IConfigBuilder builder = TextDrawable.builder().beginConfig();
            builder.width(60);
            builder.height(60);
            builder.fontSize(16);
            TextDrawable drawable = builder.endConfig().buildRound(name, Color.parseColor("#FFA726"));
            profileImage.setImageDrawable(drawable);
        } else {
            profileImage.setVisibility(View.VISIBLE);

            // The photo address is built from the user id, so it does not depend on a file name in
            // the cache.
            String profileUrl = "http://backend.example/back_end/upload/customer/" + userId + ".png";
            Log.e("ProfilePhoto", "::" + profileUrl);

            BaseRequestOptions<RequestOptions> options =
                    new RequestOptions().placeholder(R.drawable.launcher).priority(Priority.HIGH);

            // The memory cache is skipped while the disk cache is kept, so each opening reads from
            // disk or the network and not from memory.
            RequestBuilder<Drawable> thumbnailRequest =
                    Glide.with(MProfile.this).load("" + profileUrl).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).apply(options);

            // A copy at one tenth of the size is shown first while the full image loads, after the
            // placeholder from the options.
            thumbnailRequest.thumbnail(0.1f).into(profileImage);
        }

        // Drops a picked photo: clears the bitmap, sets photoMode to 0 so no photo is sent, hides
        // this icon and redraws the initials circle.
        cancelImageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = "";
                if (!fullName.isEmpty()) {
                    name = getInitials(fullName.toUpperCase());
                }
                selectedBitmap = null;
                photoMode = 0;
                cancelImageIcon.setVisibility(View.GONE);
                profileImage.setVisibility(View.VISIBLE);
                TextDrawable.IConfigBuilder builder = TextDrawable.builder().beginConfig();
                builder.width(60);
                builder.height(60);
                builder.fontSize(16);
                TextDrawable drawable = builder.endConfig().buildRound(name, Color.parseColor("#FFA726"));
                profileImage.setImageDrawable(drawable);
            }
        });
        addImageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the picker opens; onActivityResult then recomputes it from the cancel
                // icon once a result arrives.
                photoMode = 1;
                imagePicker.pickImage(cancelImageIcon, profileImage);
            }
        });


        // Leaves password mode only: the password fields are disabled and the card hidden, and the
        // edit icon shows again; the profile fields keep their enabled state.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoMode = 0;
                editIcon.setVisibility(View.VISIBLE);
                passwordCard.setVisibility(View.GONE);
                newPasswordField.setEnabled(false);
                confirmPasswordField.setEnabled(false);
            }
        });

        // Checks run in this order: empty new password, empty confirmation, mismatch; the request
        // is sent only when all three pass, and focus goes back to the field at fault.
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passwordString = newPasswordField.getText().toString();
                String confirmPasswordString = confirmPasswordField.getText().toString();

                if (passwordString.equals("")) {
                    hideKeyboard();
                    Toast t = ToastUtils.makeText(MProfile.this, getString(R.string.pro_prf_en_pwd), ToastUtils.DURATION, 3);
                    t.show();
                    newPasswordField.setCursorVisible(true);
                    newPasswordField.requestFocus();
                } else if (confirmPasswordString.equals("")) {
                    hideKeyboard();
                    Toast t = ToastUtils.makeText(MProfile.this, getString(R.string.pro_prf_c_pwd), ToastUtils.DURATION, 3);
                    t.show();
                    confirmPasswordField.setCursorVisible(true);
                    confirmPasswordField.requestFocus();
                } else if (!passwordString.equals(confirmPasswordString)) {
                    hideKeyboard();
                    Toast t = ToastUtils.makeText(MProfile.this, getString(R.string.pro_prf_pwd_msg), ToastUtils.DURATION, 3);
                    t.show();
                    confirmPasswordField.setCursorVisible(true);
                    confirmPasswordField.requestFocus();
                } else {
                    hideKeyboard();
                    changePassword(userId, passwordString);
                }
            }
        });

        // Enters edit mode: only dob, address and facebook become editable, while name, email,
        // mobile and username stay locked. The photo add icon and update button appear.
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordCard.setVisibility(View.GONE);
                confirmPasswordField.setEnabled(false);
                newPasswordField.setEnabled(false);
                editIcon.setVisibility(View.INVISIBLE);

                updateButton.setVisibility(View.VISIBLE);
                addImageIcon.setVisibility(View.VISIBLE);
                nameField.setEnabled(false);
                emailField.setEnabled(false);
                mobileField.setEnabled(false);
                usernameField.setEnabled(false);
                dobField.setEnabled(true);
                addressField.setEnabled(true);
                facebookField.setEnabled(true);

                // Puts the cursor at the end of the date-of-birth text so typing appends to it.
                dobField.setSelection(dobField.length());
            }
        });

        // Toggles the password card. Both branches lock every profile field and hide the edit
        // icon, update button and add icon, so edit mode and password mode never show together.
        LinearLayout changePasswordLayout = findViewById(R.id.c_pwd);
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (passwordCard.getVisibility() == View.VISIBLE) {
                    editIcon.setVisibility(View.INVISIBLE);
                    updateButton.setVisibility(View.GONE);
                    addImageIcon.setVisibility(View.GONE);
                    nameField.setEnabled(false);
                    emailField.setEnabled(false);
                    mobileField.setEnabled(false);
                    usernameField.setEnabled(false);
                    dobField.setEnabled(false);
                    addressField.setEnabled(false);
                    facebookField.setEnabled(false);

                    passwordCard.setVisibility(View.GONE);
                    confirmPasswordField.setEnabled(false);
                    newPasswordField.setEnabled(false);
                } else {
                    editIcon.setVisibility(View.INVISIBLE);
                    updateButton.setVisibility(View.GONE);
                    addImageIcon.setVisibility(View.GONE);
                    nameField.setEnabled(false);
                    emailField.setEnabled(false);
                    mobileField.setEnabled(false);
                    usernameField.setEnabled(false);
                    dobField.setEnabled(false);
                    addressField.setEnabled(false);
                    facebookField.setEnabled(false);

                    passwordCard.setVisibility(View.VISIBLE);
                    confirmPasswordField.setEnabled(true);
                    newPasswordField.setEnabled(true);
                    // Focus and cursor go to the new-password field as soon as the card opens.
                    newPasswordField.requestFocus();
                    newPasswordField.setCursorVisible(true);
                }
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared each time so a failed or earlier encoding does not carry over.
                encodedPhoto = "";
                // The connection is checked before validation, so with no network the user sees
                // only the dialog even if fields are blank.
                boolean status = NetworkUtils.isConnected(getBaseContext());

                if (photoMode == 1) {
                    // With photoMode 1, the image view holds the picked image, and its bitmap is
                    // encoded as it is displayed.
                    BitmapDrawable d = (BitmapDrawable) profileImage.getDrawable();
                    selectedBitmap = d.getBitmap();
                    encodedPhoto = encodeBitmap(selectedBitmap);
                    if (encodedPhoto.equals(""))
                        encodedPhoto = "";
                }

                String facebookString = facebookField.getText().toString().trim();
                String dobString = dobField.getText().toString().trim();
                String addressString = addressField.getText().toString().trim();

                if (!status) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MProfile.this);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.internet_unavailable)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else if (dobString.isEmpty() || addressString.equals("")) {
                    Toast t = ToastUtils.makeText(MProfile.this, "All field is blank.", ToastUtils.DURATION, 3);
                    t.show();
                } else {
                    updateProfile(dobString, addressString, facebookString, encodedPhoto);
                }
            }
        });

        // Each card opens Kyc with a "type" extra naming the section; the strings are passed as
        // written ("address", "bank", "paytm", "cv_gpay", "pnpe").
        CardView address = findViewById(R.id.cv_address);
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(MProfile.this, Kyc.class);
                i.putExtra("type", "address");
                startActivity(i);
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });
        CardView bank = findViewById(R.id.cv_bank);
        bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(MProfile.this, Kyc.class);
                i.putExtra("type", "bank");
                startActivity(i);
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });
        CardView paytm = findViewById(R.id.cv_paytm);
        paytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(MProfile.this, Kyc.class);
                i.putExtra("type", "paytm");
                startActivity(i);
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });
        CardView gpay = findViewById(R.id.cv_gpay);
        gpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(MProfile.this, Kyc.class);
                i.putExtra("type", "cv_gpay");
                startActivity(i);
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });
        CardView pnpe = findViewById(R.id.cv_pnpe);
        pnpe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(MProfile.this, Kyc.class);
                i.putExtra("type", "pnpe");
                startActivity(i);
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });
    }

    /**
     * The toolbar home item does the same as back: it finishes and returns to Profile. Other items
     * fall through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            Intent i = new Intent(getBaseContext(), Profile.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue keeps pending requests from reaching their callbacks after the
        // activity is gone.
        requestQueue.stop();
        super.onDestroy();
    }
}
