package com.obralix.sm143.notif;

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
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.app.core.util.ToastUtils;

import com.obralix.sm143.R;
import com.obralix.sm143.secondstep.Home;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification extends AppCompatActivity {

    ProgressBar loadingBar;
    ListView listView;

    private void loadNotifications() {
        loadingBar.setVisibility(View.VISIBLE);
        JsonArrayRequest request = new JsonArrayRequest("http://games-backend.example/api/notification.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        loadingBar.setVisibility(View.GONE);
                        if (response.length() == 0) {
                            if (!isFinishing()) {
                                ToastUtils.makeText(Notification.this, "No Data Found.", ToastUtils.DURATION, 3).show();
                            }
                            return;
                        }
                        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject object = response.getJSONObject(i);
                                HashMap<String, String> row = new HashMap<>();
                                row.put("text1", object.getString("title"));
                                row.put("text2", object.getString("message") + "\n" + object.getString("date"));
                                rows.add(row);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SimpleAdapter adapter = new SimpleAdapter(Notification.this, rows,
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
                    ToastUtils.makeText(Notification.this, "No Data Found.", ToastUtils.DURATION, 3).show();
                }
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
            public void retry(VolleyError error) throws VolleyError {

            }
        });
        Volley.newRequestQueue(this).add(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_list);
        getSupportActionBar().setTitle("Notifications");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadingBar = findViewById(R.id.pbar);
        listView = findViewById(R.id.lv_list);

        loadNotifications();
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
