/*
 * Lists one market's bid history through ListScreen, posting the stored user id and the market key
 * passed in the launching intent.
 */
package com.obralix.sm143.thirdstep.activity;

import android.os.Bundle;

import com.app.core.list.ListScreen;
import com.app.core.util.ParamArrayRequest;

import com.obralix.sm143.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BidHistory2 extends ListScreen {

    String userId = "";
    String marketKey = "", marketName = "";

    private void loadBids() {
        // getParams runs when Volley sends the request, reading userId and marketKey as onCreate
        // set them before loadBids.
        load(new ParamArrayRequest("https://gameportal.example/api/starline_bid_history.php", showRows, showError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("market", marketKey);
                return params;
            }
        });
    }

    @Override
    protected String[] rowOf(JSONObject object) throws JSONException {
        // For example, time 10:00, digit 5 and points 20 give "10:00  5  (20 points)"; the second
        // line joins date and status with a dash.
        return new String[]{object.getString("time") + "  " + object.getString("digit") + "  (" + object.getString("points") + " points)",
                object.getString("date") + " - " + object.getString("status")};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        marketKey = getIntent().getStringExtra("type_key");
        marketName = getIntent().getStringExtra("type_name");
        getSupportActionBar().setTitle(marketName);

        // An empty id is sent when no session is stored.
        userId = getSharedPreferences("teraSession", MODE_PRIVATE).getString("uId", "");

        loadBids();
    }

    @Override
    public void onBackPressed() {
        // Back only finishes, returning to whichever screen launched this one.
        finish();
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }
}
