/*
 * Base activity for screens that fetch a JSON array and show each element as a two-line row. A
 * subclass builds a Volley request whose listeners are showRows and showError, passes it to load,
 * and turns each element into its two lines through rowOf. onCreate creates the request queue and
 * looks up the progress bar and list, so load may run only after super.onCreate.
 */
package com.app.core.list;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.app.core.util.ToastUtils;

import com.obralix.sm143.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A screen that lists the server's JSON array, two lines a row; empty or failed shows "No Data Found.". */
public abstract class ListScreen extends AppCompatActivity {

    /**
     * Created in onCreate and stopped in onDestroy, giving one queue per screen instance.
     */
    RequestQueue requestQueue;

    protected ProgressBar loadingBar;
    protected ListView listView;

    /** The two lines of the row for one item of the reply. */
    protected abstract String[] rowOf(JSONObject object) throws JSONException;

    protected final Response.Listener<JSONArray> showRows = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            loadingBar.setVisibility(View.GONE);
            // An empty array hides the bar and shows the toast without setting a new adapter on
            // the list.
            if (response.length() == 0) {
                showNoData();
                return;
            }
            ArrayList<HashMap<String, String>> rows = new ArrayList<>();
            try {
                for (int i = 0; i < response.length(); i++) {
                    String[] lines = rowOf(response.getJSONObject(i));
                    HashMap<String, String> row = new HashMap<>();
                    // The keys text1 and text2 must match the from-array below, which maps them
                    // onto the two text views of simple_list_item_2.
                    row.put("text1", lines[0]);
                    row.put("text2", lines[1]);
                    rows.add(row);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SimpleAdapter adapter = new SimpleAdapter(ListScreen.this, rows,
                    android.R.layout.simple_list_item_2,
                    new String[]{"text1", "text2"},
                    new int[]{android.R.id.text1, android.R.id.text2});
            listView.setAdapter(adapter);
        }
    };

    protected final Response.ErrorListener showError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadingBar.setVisibility(View.GONE);
            showNoData();
        }
    };

    private void showNoData() {
        // A reply or error that arrives after the screen has begun finishing shows no toast.
        if (!isFinishing()) {
            ToastUtils.makeText(this, "No Data Found.", ToastUtils.DURATION, 3).show();
        }
    }

    /** Sends the request, whose listeners are showRows and showError. */
    protected void load(Request<JSONArray> request) {
        loadingBar.setVisibility(View.VISIBLE);
        // Each attempt waits up to 50000 ms, and retry rethrows the error, so a failed attempt is
        // never repeated and goes straight to showError.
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
                throw error;
            }
        });
        requestQueue.add(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.view_list);
        loadingBar = findViewById(R.id.pbar);
        listView = findViewById(R.id.lv_list);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue ends its dispatcher threads along with the activity.
        requestQueue.stop();
        super.onDestroy();
    }
}
