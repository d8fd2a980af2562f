package com.obralix.sm143;

import static org.junit.Assert.assertNotNull;

import com.obralix.sm143.firststep.Login;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmokeTest extends AppTestBase {
    @Test
    public void loginStarts() {
        assertNotNull(Robolectric.buildActivity(Login.class).setup().get().findViewById(R.id.login_btn));
    }
}
