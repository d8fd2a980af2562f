/*
 * Lists the signed-in user's wallet transactions through ListScreen by posting the stored user id;
 * the up arrow and the back key both replace this screen with Home.
 */
package com.obralix.sm143.thirdstep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.app.core.list.ListScreen;
import com.app.core.util.ParamArrayRequest;

import com.obralix.sm143.R;
import com.obralix.sm143.secondstep.Home;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class History extends ListScreen {

    String userId = "";

    private void loadHistory() {
        // The anonymous subclass supplies the form fields; getParams reads userId when the request
        // is sent, after onCreate has set it.
        load(new ParamArrayRequest("https://backend.example/api/wallet_history.php", showRows, showError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                return params;
            }
        });
    }

    @Override
    protected String[] rowOf(JSONObject object) throws JSONException {
        // For example, amount 100, t_type credit and status done give "100 CREDIT - done", with
        // the date on the next line; only t_type is upper-cased.
        return new String[]{object.getString("title"), object.getString("amount") + " " + object.getString("t_type").toUpperCase()
                + " - " + object.getString("status") + "\n" + object.getString("date")};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userId = getSharedPreferences("teraSession", MODE_PRIVATE).getString("uId", "");

        loadHistory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow takes the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Home is started explicitly and this screen is finished.
        startActivity(new Intent(getBaseContext(), Home.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        finish();
    }
}
