package com.obralix.sm143.thirdstep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.app.core.util.ParamArrayRequest;
import com.app.core.util.ToastUtils;

import com.obralix.sm143.R;
import com.obralix.sm143.secondstep.Home;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class History extends AppCompatActivity {

    String userId = "";
    ProgressBar loadingBar;
    ListView listView;

    private void loadHistory() {
        loadingBar.setVisibility(View.VISIBLE);
        ParamArrayRequest request = new ParamArrayRequest("http://backend.example/api/wallet_history.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        loadingBar.setVisibility(View.GONE);
                        if (response.length() == 0) {
                            if (!isFinishing()) {
                                ToastUtils.makeText(History.this, "No Data Found.", ToastUtils.DURATION, 3).show();
                            }
                            return;
                        }
                        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject object = response.getJSONObject(i);
                                HashMap<String, String> row = new HashMap<>();
                                row.put("text1", object.getString("title"));
                                row.put("text2", object.getString("amount") + " " + object.getString("t_type").toUpperCase()
                                        + " - " + object.getString("status") + "\n" + object.getString("date"));
                                rows.add(row);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SimpleAdapter adapter = new SimpleAdapter(History.this, rows,
                                android.R.layout.simple_list_item_2,
                                new String[]{"text1", "text2"},
                                new int[]{android.R.id.text1, android.R.id.text2});
                        listView.setAdapter(adapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingBar.setVisibility(View.GONE);
                if (!isFinishing()) {
                    ToastUtils.makeText(History.this, "No Data Found.", ToastUtils.DURATION, 3).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                return params;
            }
        };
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
            public void retry(VolleyError error) throws VolleyError {

            }
        });
        Volley.newRequestQueue(this).add(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_list);
        getSupportActionBar().setTitle("History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userId = getSharedPreferences("teraSession", MODE_PRIVATE).getString("uId", "");

        loadingBar = findViewById(R.id.pbar);
        listView = findViewById(R.id.lv_list);

        loadHistory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getBaseContext(), Home.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        finish();
    }
}
