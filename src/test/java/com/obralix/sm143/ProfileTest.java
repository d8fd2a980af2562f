/*
 * Robolectric tests of the profile screens and the KYC form against the backend. Most tests sign
 * in a fresh user, open MProfile, switch to edit mode and submit, then read the result back both
 * from the backend's user details and from the session preferences. Photo tests feed a picked
 * image through the shadow content resolver and an activity result. They cover a kept photo, a
 * cancelled one and a cancelled picker. Password tests walk each local check in order before a
 * real change.
 */
package com.obralix.sm143;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.app.core.util.ImagePicker;
import com.obralix.sm143.secondstep.MProfile;
import com.obralix.sm143.secondstep.Profile;
import com.obralix.sm143.thirdstep.activity.Kyc;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

public class ProfileTest extends AppTestBase {
    /**
     * Header bytes the uploaded file must start with; only that prefix of the stored image is
     * compared.
     */
    private static final byte[] PNG_SIG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    private MProfile open() {
        return Robolectric.buildActivity(MProfile.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * A 4 by 4 ARGB bitmap compressed to PNG, giving real image bytes for the picker to return.
     */
    private static byte[] pngBytes() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void profileOpensMyProfileAndBackReturnsToProfile() {
        // Profile's my-profile row opens MProfile, and back from MProfile starts Profile again and
        // finishes.
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        profile.findViewById(R.id.ll_my_profile).performClick();
        assertEquals(MProfile.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        MProfile mine = open();
        mine.onBackPressed();
        assertEquals(Profile.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mine.isFinishing());
    }

    @Test
    public void showsTheSessionsDetailsDisabledWithInitialsAvatar() throws Exception {
        signInNewUser();
        MProfile mine = open();
        // Field ids and session keys line up by index. Each field must show its session value and
        // stay disabled until edit mode.
        int[] ids = {R.id.et_name, R.id.et_email, R.id.et_mobile, R.id.et_username};
        String[] keys = {"uFullName", "uEmail", "uMobile", "uUserName"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(session().getString(keys[i], "?"), text(mine, ids[i]));
            assertFalse(mine.findViewById(ids[i]).isEnabled());
        }
        // With no photo, the avatar is a TextDrawable built from text rather than an image.
        assertTrue(((ImageView) mine.findViewById(R.id.user_iv_img)).getDrawable() instanceof TextDrawable);
    }

    @Test
    public void updateSavesDobAndAddressAndReloadsTheSession() throws Exception {
        String id = signInNewUser();
        MProfile mine = open();
        // The edit icon enables the editable fields and shows the update button.
        mine.findViewById(R.id.iv_edit).performClick();
        assertTrue(mine.findViewById(R.id.et_dob).isEnabled() && mine.findViewById(R.id.et_address).isEnabled()
                && mine.findViewById(R.id.et_facebook).isEnabled());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_update).getVisibility());

        type(mine, R.id.et_dob, "01-02-1990");
        // With only the date of birth filled, update is refused locally: a toast shows and no
        // progress dialog opens.
        mine.findViewById(R.id.btn_update).performClick();
        assertEquals("All field is blank.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        type(mine, R.id.et_address, "12 Lake Road");
        mine.findViewById(R.id.btn_update).performClick();
        waitForToast("Profile updated successfully.");
        // Both values reach the backend, and the session is then refreshed with them, which may
        // lag behind the toast, hence the wait.
        assertEquals("01-02-1990", userDetails(id).getString("dob"));
        assertEquals("12 Lake Road", userDetails(id).getString("address"));
        waitFor(() -> "01-02-1990".equals(session().getString("uDob", "")));
        assertEquals("12 Lake Road", session().getString("uAddress", ""));
    }

    @Test
    public void pickedPhotoIsShownAndUploadedAsPng() throws Exception {
        String id = signInNewUser();
        MProfile mine = open();
        mine.findViewById(R.id.iv_edit).performClick();
        mine.findViewById(R.id.add_image).performClick();
        // The edit image opens a content picker with ImagePicker's request code. Its result is fed
        // back below through the shadow.
        ShadowActivity.IntentForResult pick = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(ImagePicker.REQUEST_PICK_IMAGE, pick.requestCode);

        Uri uri = Uri.parse("content://media/external/images/1");
        // Registers the PNG under the uri so the screen can read the picked image through its
        // content resolver.
        shadowOf(mine.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(pngBytes()));
        shadowOf(mine).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // A picked photo shows the cancel control and replaces the avatar with a bitmap.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.cancle_image).getVisibility());
        assertTrue(((ImageView) mine.findViewById(R.id.user_iv_img)).getDrawable() instanceof BitmapDrawable);

        type(mine, R.id.et_dob, "01-02-1990");
        type(mine, R.id.et_address, "12 Lake Road");
        mine.findViewById(R.id.btn_update).performClick();
        waitForToast("Profile updated successfully.");
        // With a photo attached, the backend marks photo as 1 and stores the file under the user's
        // id with a .png name.
        assertEquals("1", userDetails(id).getString("photo"));
        try (InputStream in = new URL("http://backend.example/back_end/upload/customer/" + id + ".png").openStream()) {
            assertArrayEquals(PNG_SIG, Arrays.copyOf(in.readAllBytes(), PNG_SIG.length));
        }
    }

    @Test
    public void cancelledPhotoIsDroppedAndUpdateSavesWithoutIt() throws Exception {
        String id = signInNewUser();
        MProfile mine = open();
        mine.findViewById(R.id.iv_edit).performClick();
        mine.findViewById(R.id.add_image).performClick();
        Uri uri = Uri.parse("content://media/external/images/2");
        shadowOf(mine.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(pngBytes()));
        shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(uri));
        // Cancelling drops the picked image: the control hides and the initials avatar returns, so
        // the later update sends no photo and photo stays 0.
        mine.findViewById(R.id.cancle_image).performClick();
        assertEquals(View.GONE, mine.findViewById(R.id.cancle_image).getVisibility());
        assertTrue(((ImageView) mine.findViewById(R.id.user_iv_img)).getDrawable() instanceof TextDrawable);

        type(mine, R.id.et_dob, "01-02-1990");
        type(mine, R.id.et_address, "12 Lake Road");
        mine.findViewById(R.id.btn_update).performClick();
        waitForToast("Profile updated successfully.");
        assertEquals("0", userDetails(id).getString("photo"));
    }

    @Test
    public void backingOutOfThePickerLeavesPhotoModeOffAndUpdateSaves() throws Exception {
        String id = signInNewUser();
        MProfile mine = open();
        mine.findViewById(R.id.iv_edit).performClick();
        mine.findViewById(R.id.add_image).performClick();
        // A cancelled picker result carries no data, and the update still saves without a photo.
        shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        type(mine, R.id.et_dob, "03-04-1991");
        type(mine, R.id.et_address, "7 Hill Street");
        mine.findViewById(R.id.btn_update).performClick();
        waitForToast("Profile updated successfully.");
        assertEquals("03-04-1991", userDetails(id).getString("dob"));
        assertEquals("0", userDetails(id).getString("photo"));
    }

    @Test
    public void passwordChecksThenChangeLetsTheNewPasswordSignIn() throws Exception {
        signInNewUser();
        MProfile mine = open();
        mine.findViewById(R.id.c_pwd).performClick();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.cv4).getVisibility());
        View change = mine.findViewById(R.id.btn_changepwd);

        // The checks run in order: an empty new password, then an empty confirmation, then a
        // mismatch, each with its own string resource as the toast.
        change.performClick();
        assertEquals(mine.getString(R.string.pro_prf_en_pwd), ShadowToast.getTextOfLatestToast());
        type(mine, R.id.et_newpwd, "fresh123");
        change.performClick();
        assertEquals(mine.getString(R.string.pro_prf_c_pwd), ShadowToast.getTextOfLatestToast());
        type(mine, R.id.et_cnfpwd, "fresh124");
        change.performClick();
        assertEquals(mine.getString(R.string.pro_prf_pwd_msg), ShadowToast.getTextOfLatestToast());

        type(mine, R.id.et_cnfpwd, "fresh123");
        change.performClick();
        waitForToast("Password changed successfully.");
        // Logs in through the backend with the new password. An error value of false shows the
        // change took effect.
        String reply = post("https://backend.example/api/customer.php", "type", "login",
                "username", session().getString("uUserName", ""), "password", "fresh123");
        assertEquals("false", new org.json.JSONObject(reply).getString("error"));
    }

    @Test
    public void kycRefusesBlankThenSavesBankDetails() throws Exception {
        String id = signInNewUser();
        session().edit().putString("uBank", "old").commit();
        // The type extra selects the bank form, which shows its title and prefills the stored
        // uBank value.
        Kyc kyc = Robolectric.buildActivity(Kyc.class, new Intent(context, Kyc.class).putExtra("type", "bank")).setup().get();
        assertEquals("old", text(kyc, R.id.et_kyc_value));
        assertEquals("Bank Details", text(kyc, R.id.tv_kyc_title));

        // A single space counts as blank, so the check ignores surrounding whitespace, and no
        // request starts.
        type(kyc, R.id.et_kyc_value, " ");
        kyc.findViewById(R.id.btn_kyc_save).performClick();
        assertEquals("Bank Details field is blank.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(kyc.isFinishing());

        type(kyc, R.id.et_kyc_value, "HDFC 1234");
        kyc.findViewById(R.id.btn_kyc_save).performClick();
        // On success the form finishes and the value is stored both in the session as uBank and on
        // the backend as bank_details.
        waitForToast("Details saved successfully.");
        assertTrue(kyc.isFinishing());
        assertEquals("HDFC 1234", session().getString("uBank", ""));
        assertEquals("HDFC 1234", userDetails(id).getString("bank_details"));
    }
}
