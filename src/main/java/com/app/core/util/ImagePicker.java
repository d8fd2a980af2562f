/*
 * Lets an activity pick an image through a content chooser and show it in a given ImageView.
 * pickImage remembers the target view and a cancel icon, then launches the picker. The host
 * activity must forward its onActivityResult here; that method decodes the chosen content and, on
 * success, shows the bitmap and reveals the icon.
 */
package com.app.core.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class ImagePicker {
    public static final int REQUEST_PICK_IMAGE = 7001;

    private final Activity activity;
    private ImageView cancelIcon;
    private ImageView image;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void pickImage(ImageView cancelIcon, ImageView image) {
        this.cancelIcon = cancelIcon;
        this.image = image;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, a cancelled pick, a missing URI, or a result that arrives
        // before pickImage has set the target view.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null || image == null) {
            return;
        }
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // Content that cannot be decoded leaves both views unchanged.
            if (bitmap == null) {
                return;
            }
            image.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap));
            cancelIcon.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
