/*
 * Lists the past results of one market. onCreate takes the market key and name from the launch
 * intent and puts the name in the action bar. It then requests a JSON array from the results
 * endpoint, with the key as the market query value, and hands it to ListScreen through showRows
 * and showError. Back finishes the screen with a slide animation.
 */
package com.obralix.sm143.thirdstep.activity;

import android.os.Bundle;

import com.android.volley.toolbox.JsonArrayRequest;
import com.app.core.list.ListScreen;

import com.obralix.sm143.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultHistory extends ListScreen {

    String marketKey = "", marketName = "";

    private void loadResults() {
        load(new JsonArrayRequest("http://gameportal.example/api/starline_result.php?market=" + marketKey, showRows, showError));
    }

    @Override
    protected String[] rowOf(JSONObject object) throws JSONException {
        // Each result object becomes two cells: date and time joined by two spaces, then pana and
        // digit joined by a hyphen.
        return new String[]{object.getString("date") + "  " + object.getString("time"),
                object.getString("pana") + "-" + object.getString("digit")};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        marketKey = getIntent().getStringExtra("type_key");
        marketName = getIntent().getStringExtra("type_name");
        getSupportActionBar().setTitle(marketName);

        loadResults();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }
}
