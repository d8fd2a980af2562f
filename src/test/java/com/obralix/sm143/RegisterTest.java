package com.obralix.sm143;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obralix.sm143.firststep.Register;
import com.obralix.sm143.secondstep.Home;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class RegisterTest extends AppTestBase {
    private static final int[] FIELDS = {R.id.ed_name, R.id.ed_uname, R.id.ed_mobile, R.id.ed_email, R.id.ed_pwd, R.id.ed_cpwd};

    private static void submit(Register register, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) register.findViewById(FIELDS[i])).setText(values[i]);
        }
        register.findViewById(R.id.reg_btn).performClick();
    }

    @Test
    public void registrationOpensHomeAndATakenUsernameIsRefused() {
        String name = "r" + System.nanoTime();
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        submit(register, "New Person", name, name.substring(name.length() - 10), name + "@example.com", "pw1234", "pw1234");
        waitFor(register::isFinishing);
        assertEquals(name, session().getString("uUserName", ""));
        assertEquals(Home.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        Register again = Robolectric.buildActivity(Register.class).setup().get();
        submit(again, "Other Person", name, "5550001111", "other@example.com", "pw1234", "pw1234");
        waitForToast("Username already exists.");
        assertFalse(again.isFinishing());
    }

    @Test
    public void eachCheckOfTheChainRefusesWithItsMessage() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        String[][] cases = {
                {"All field is blank.", "", "", "", "", "", ""},
                {"Name field is blank.", "", "user", "9876543210", "a@b.com", "pw", "pw"},
                {"Invalid email.", "Name", "user", "9876543210", "not-an-email", "pw", "pw"},
                {"Invalid mobile.", "Name", "user", "1234", "a@b.com", "pw", "pw"},
                {"Password do not match to Confirm Password.", "Name", "user", "9876543210", "a@b.com", "pw", "other"},
        };
        for (String[] c : cases) {
            submit(register, Arrays.copyOfRange(c, 1, c.length));
            assertEquals(c[0], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        register.findViewById(R.id.ll_tc).performClick();
        assertEquals("http://app-server.example/pages.php?id=3", shadowOf(register).getNextStartedActivity().getDataString());

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        submit(register, "Name", "user", "9876543210", "a@b.com", "pw", "pw");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void whatsappTapAsksForContactsThenSavesTheNumberOnceAndSendsIt() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        TextView whatsapp = register.findViewById(R.id.tv_whatsapp);
        waitFor(() -> whatsapp.getText().toString().equals("+91 98765-43210"));
        whatsapp.performClick();
        assertTrue(Arrays.asList(shadowOf(register).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_CONTACTS));
        idleFor(600);
        Intent sent = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("919876543210@s.whatsapp.net", sent.getStringExtra("jid"));
        assertEquals(List.of(), contactNames("+91 98765-43210"));

        grantContacts();
        for (int tap = 0; tap < 2; tap++) {
            whatsapp.performClick();
            idleFor(600);
            assertEquals("919876543210@s.whatsapp.net", shadowOf(register).getNextStartedActivity().getStringExtra("jid"));
            assertEquals(List.of(register.getString(R.string.app_name)), contactNames("+91 98765-43210"));
        }
    }
}
