/*
 * Profile menu screen: tapping the my-profile row opens MProfile and closes this screen, and back
 * returns to Home rather than to an earlier screen.
 */
package com.obralix.sm143.secondstep;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.obralix.sm143.R;

public class Profile extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_profile);

        LinearLayout myProfile = findViewById(R.id.ll_my_profile);
        myProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Profile.this, MProfile.class));
                // Profile finishes as it leaves, so it does not stay on the back stack under
                // MProfile.
                finish();
                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getBaseContext(), Home.class));
        // The transition is set right after Home starts, sliding in from the left as a backward
        // move.
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        finish();
    }
}
