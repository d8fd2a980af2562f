/*
 * Robolectric tests of the Login screen against the backend. Each test builds a new Login, types
 * credentials and clicks the button, then checks the toast, the stored session and the next
 * started screen. Successful sign-in stores the data file's user and opens Home. A stored session
 * skips the form entirely.
 */
package com.obralix.sm143;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.obralix.sm143.firststep.Login;
import com.obralix.sm143.firststep.Register;
import com.obralix.sm143.secondstep.Home;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
    private Login typeAndSignIn(String username, String password) {
        // A new activity on each call, so state from an earlier sign-in in the same test does not
        // carry over.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_username)).setText(username);
        ((EditText) login.findViewById(R.id.ed_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void signInStoresTheSessionAndOpensHome() {
        Login login = typeAndSignIn("demo", "demo1234");
        waitFor(login::isFinishing);
        // The data file's demo user has id 1 and referral code DEMO01.
        assertEquals("1", session().getString("uId", ""));
        assertEquals("DEMO01", session().getString("uRCode", ""));
        assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        Login login = typeAndSignIn("demo", "wrong");
        // The toast text comes from the server's reply, not from a local check.
        waitForToast("Invalid username or password.");
        assertTrue(!login.isFinishing() && session().getString("uId", "").isEmpty());
    }

    @Test
    public void blankFieldSendsNothing() {
        // An empty password is refused before any request: a toast shows and no progress dialog
        // opens.
        Login login = typeAndSignIn("demo", "");
        assertEquals("Password field is blank.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void storedSessionGoesStraightToHomeAndRegisterLinkOpensRegister() {
        // With no session stored, Login stays open, and its register link starts Register.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        assertEquals(Register.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Once uId is stored, a new Login starts Home at once and finishes itself.
        session().edit().putString("uId", "1").commit();
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
