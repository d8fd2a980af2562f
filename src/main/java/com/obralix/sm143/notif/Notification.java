/*
 * Shows the notification feed through ListScreen, fetched with a plain GET JsonArrayRequest that
 * sends no parameters; the action-bar up arrow and the back key both go to Home.
 */
package com.obralix.sm143.notif;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.android.volley.toolbox.JsonArrayRequest;
import com.app.core.list.ListScreen;

import com.obralix.sm143.R;
import com.obralix.sm143.secondstep.Home;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification extends ListScreen {

    private void loadNotifications() {
        load(new JsonArrayRequest("http://games-backend.example/api/notification.php", showRows, showError));
    }

    @Override
    protected String[] rowOf(JSONObject object) throws JSONException {
        // The first line is the title; the second line stacks the message and the date with a
        // newline between them.
        return new String[]{object.getString("title"), object.getString("message") + "\n" + object.getString("date")};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Notifications");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs after super.onCreate, which creates the queue and the views that load uses.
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
        // Back opens Home explicitly and then finishes, so this screen is replaced rather than
        // popped.
        startActivity(new Intent(getBaseContext(), Home.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        finish();
    }
}
