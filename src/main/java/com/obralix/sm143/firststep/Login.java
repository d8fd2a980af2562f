/*
 * Signs a customer in, or skips straight to Home when a session is already stored. The login
 * button trims both fields and checks connectivity and blank fields; only then does loginUser post
 * the form. getParams reads the userName and password fields when Volley builds the body, so they
 * must be set before loginUser runs. A successful reply stores the user's profile in the
 * teraSession preferences, whose uId entry is what onCreate checks on later launches.
 */
package com.obralix.sm143.firststep;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.core.util.JsonParser;
import com.app.core.util.NetworkUtils;
import com.app.core.util.ToastUtils;

import com.obralix.sm143.R;
import com.obralix.sm143.secondstep.Home;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

    RequestQueue requestQueue;

    EditText usernameField, passwordField;
    String userName = "";
    String password = "";

    ProgressDialog progressDialog;

    private void loginUser() {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app-server.example/api/customer.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // A reply that is not a JSON object parses to an empty object, so
                        // getString below throws and only a stack trace is printed; the dialog is
                        // already gone by then.
                        JSONObject obj = new JsonParser(response).getJsonObject();
                        try {
                            // Success needs the error field to be exactly the string false; any
                            // other value shows msg as an error toast.
                            if (obj.getString("error").equals("false")) {
                                SharedPreferences.Editor preferences = getSharedPreferences("teraSession", MODE_PRIVATE).edit();
                                preferences.putString("uId", obj.getString("id"));
                                preferences.putString("uFullName", obj.getString("fullname"));
                                preferences.putString("uUidai", obj.getString("uidai"));
                                preferences.putString("uUserName", obj.getString("username"));
                                preferences.putString("uMobile", obj.getString("mobile"));
                                preferences.putString("uEmail", obj.getString("email"));
                                preferences.putString("uRCode", obj.getString("cref_code"));
                                // All seven puts come before apply, so a missing key throws before
                                // anything is saved, and the user stays on this screen.
                                preferences.apply();
                                ToastUtils.makeText(Login.this, obj.getString("msg"), ToastUtils.DURATION, 1).show();
                                Intent intent = new Intent(Login.this, Home.class);
                                startActivity(intent);
                                finish();
                                // Called after finish so that Home slides in from the right.
                                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                            } else {
                                ToastUtils.makeText(Login.this, obj.getString("msg"), ToastUtils.DURATION, 3).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // Network failures and timeouts show Volley's error text in a plain toast,
                        // not a coloured one.
                        Toast.makeText(Login.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "login");
                params.put("username", userName);
                params.put("password", password);
                return params;
            }
        };
        // Allows 50000 ms per attempt; retry rethrows, so there is only one attempt.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue is created before the session check, so onDestroy can stop it even when the
        // screen finishes early.
        requestQueue = Volley.newRequestQueue(this);

        SharedPreferences pref = getSharedPreferences("teraSession", MODE_PRIVATE);
        // A non-empty stored uId means a user is signed in; Login then finishes before inflating
        // its layout, so no view or dialog is created.
        if (!pref.getString("uId", "").isEmpty()) {
            startActivity(new Intent(Login.this, Home.class));
            finish();
            return;
        }

        setContentView(R.layout.view_login);

        progressDialog = new ProgressDialog(this, R.style.StyledDialog);
        progressDialog.setMessage(getString(R.string.pro_loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user cannot start a second login while one is pending.
        progressDialog.setCancelable(false);

        usernameField = findViewById(R.id.ed_username);
        passwordField = findViewById(R.id.ed_password);

        Button loginButton = findViewById(R.id.login_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input made only of spaces counts as blank; for
                // example, "  " and "abc" give the username message.
                userName = usernameField.getText().toString().trim();
                password = passwordField.getText().toString().trim();
                // Connectivity is checked first, so with no network the blank-field messages never
                // show.
                if (!NetworkUtils.isConnected(getBaseContext())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.internet_unavailable);
                    // The Ok button only closes the dialog, which cannot be dismissed any other
                    // way.
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else if (userName.equals("") && password.equals("")) {
                    ToastUtils.makeText(Login.this, "All field is blank.", ToastUtils.DURATION, 3).show();
                } else if (userName.equals("")) {
                    ToastUtils.makeText(Login.this, "Username field is blank.", ToastUtils.DURATION, 3).show();
                    usernameField.setCursorVisible(true);
                    usernameField.requestFocus();
                } else if (password.equals("")) {
                    ToastUtils.makeText(Login.this, "Password field is blank.", ToastUtils.DURATION, 3).show();
                    passwordField.setCursorVisible(true);
                    passwordField.requestFocus();
                } else {
                    loginUser();
                }
            }
        });

        TextView registerLink = findViewById(R.id.tv_register);
        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, Register.class));
                // Login leaves the back stack when Register opens.
                finish();
                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes every activity in this task that shares the same affinity, instead of
        // returning to an earlier screen.
        finishAffinity();
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }
}
