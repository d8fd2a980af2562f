/*
 * Edits one stored payment or address detail, chosen by the type extra of the launching intent.
 * onCreate maps that type to a heading, to the session key that holds the current value and to the
 * server field name, then prefills the text box from the session. The save button posts the
 * trimmed value. On a success reply the same value is written to the session under that key and
 * the screen closes. The title, sessionKey, field and value fields are shared by the click
 * handler, getParams and the listener.
 */
package com.obralix.sm143.thirdstep.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Kyc extends AppCompatActivity {

    RequestQueue requestQueue;

    String userId = "";
    String title = "", sessionKey = "", field = "";
    String value = "";
    EditText valueField;

    ProgressDialog progressDialog;

    private void saveKyc() {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/api/customer.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // A reply that is not JSON becomes an empty object, so getString throws
                        // and nothing but a stack trace results.
                        JSONObject obj = new JsonParser(response).getJsonObject();
                        try {
                            // Only the exact string false counts as success; anything else shows
                            // msg as an error toast.
                            if (obj.getString("error").equals("false")) {
                                SharedPreferences.Editor preferences = getSharedPreferences("teraSession", MODE_PRIVATE).edit();
                                // Stores the value that was sent, so the next visit prefills it;
                                // getParams and this listener both read the value field.
                                preferences.putString(sessionKey, value);
                                preferences.apply();
                                ToastUtils.makeText(Kyc.this, obj.getString("msg"), ToastUtils.DURATION, 1).show();
                                finish();
                                // The screen slides out as a backward move after a save.
                                overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
                            } else {
                                ToastUtils.makeText(Kyc.this, obj.getString("msg"), ToastUtils.DURATION, 3).show();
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
                        // Transport failures show Volley's error text in a plain toast and keep
                        // the screen open.
                        Toast.makeText(Kyc.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "update_kyc");
                params.put("id", userId);
                params.put("field", field);
                params.put("value", value);
                return params;
            }
        };
        // Allows 50000 ms per attempt with no repeat, since retry rethrows.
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
        // The queue exists before any save can be tapped, and onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.view_kyc);

        // Five types are known; any other or missing type leaves title, sessionKey and field as
        // empty strings.
        String type = getIntent().getStringExtra("type");
        if ("address".equals(type)) {
            title = "Address";
            sessionKey = "uAddress";
            field = "address";
        } else if ("bank".equals(type)) {
            title = "Bank Details";
            sessionKey = "uBank";
            field = "bank_details";
        } else if ("paytm".equals(type)) {
            title = "Paytm";
            sessionKey = "uPaytm";
            field = "paytm";
        } else if ("cv_gpay".equals(type)) {
            title = "Google Pay";
            sessionKey = "uGooglePe";
            field = "googlepay";
        } else if ("pnpe".equals(type)) {
            title = "PhonePe";
            sessionKey = "uPhonepe";
            field = "phonepe";
        }

        getSupportActionBar().setTitle(title);

        progressDialog = new ProgressDialog(this, R.style.StyledDialog);
        progressDialog.setMessage(getString(R.string.pro_loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so a second save cannot start while one is pending.
        progressDialog.setCancelable(false);

        SharedPreferences pref = getSharedPreferences("teraSession", MODE_PRIVATE);
        // userId is read once here and sent as id when saving.
        userId = pref.getString("uId", "");
        String current = pref.getString(sessionKey, "");
        // A stored literal null, in any letter case, shows as an empty box rather than as text.
        if (current.equalsIgnoreCase("null")) {
            current = "";
        }

        TextView titleView = findViewById(R.id.tv_kyc_title);
        titleView.setText(title);

        valueField = findViewById(R.id.et_kyc_value);
        valueField.setText(current);

        Button saveButton = findViewById(R.id.btn_kyc_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is trimmed, so spaces alone count as blank; for example, "  " on the
                // Address screen gives "Address field is blank."
                value = valueField.getText().toString().trim();
                if (value.equals("")) {
                    ToastUtils.makeText(Kyc.this, title + " field is blank.", ToastUtils.DURATION, 3).show();
                    valueField.setCursorVisible(true);
                    valueField.requestFocus();
                } else if (!NetworkUtils.isConnected(getBaseContext())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Kyc.this);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.internet_unavailable);
                    // Ok only closes the dialog, which cannot be cancelled any other way.
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    saveKyc();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back finishes without saving, which discards any edit.
        finish();
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    @Override
    protected void onDestroy() {
        // Ends the queue's dispatcher threads along with the screen.
        requestQueue.stop();
        super.onDestroy();
    }
}
