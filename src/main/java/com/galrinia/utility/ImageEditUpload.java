/*
 * The dialog is built and shown by the constructor itself. Camera creates a fresh file name, uses
 * external storage when it is mounted and the app's files directory otherwise, creates the
 * folders, stores the file and its URI in the static VariableConstants fields, and only then
 * launches the capture. Each choice closes the dialog after launching, and the calling activity
 * reads VariableConstants when the camera result comes back.
 */
package com.galrinia.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.galrinia.driverapp.R;

import java.io.File;

/**
 * Not an activity: a chooser dialog shown over the given activity. Camera starts the camera with
 * request code 11, writing into a new VariableConstants.newFile through the app's FileProvider
 * (newProfileImageUri is that file's file:// URI);
 * gallery starts the picker with request code 12. The activity handles both results.
 */
public class ImageEditUpload {
    /**
     * The activity's onActivityResult must test these same two values to tell the camera result
     * from the gallery result.
     */
    private static final int CAMERA_PIC_REQUEST = 11;
    private static final int GALLERY_PIC_REQUEST = 12;

    /**
     * Kept so the click handlers can launch intents after the constructor has returned.
     */
    private final Activity activity;

    public ImageEditUpload(Activity activity) {
        this.activity = activity;

        final Dialog dialog = new Dialog(activity);
        dialog.setTitle(activity.getResources().getString(R.string.AddPhoto));
        // A touch outside the dialog does not close it; only Cancel or one of the two choices
        // does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_select_photo_sources);
        // The remove option and its separator are hidden, leaving only camera, gallery and cancel.
        dialog.findViewById(R.id.btnRemovePhoto).setVisibility(View.GONE);
        dialog.findViewById(R.id.removeViewseperator).setVisibility(View.GONE);
        dialog.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicFromCamera();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.galery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void takePicFromCamera() {
        // System.nanoTime makes each name different, for example "Driver123456789.png", so earlier
        // photos are not overwritten.
        String takenNewImage = "Driver" + String.valueOf(System.nanoTime()) + ".png";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            VariableConstants.newFile = new File(Environment.getExternalStorageDirectory() + "/Driver/Media/Images/CropImages/", takenNewImage);
        } else {
            VariableConstants.newFile = new File(activity.getFilesDir() + "/Driver/Media/Images/CropImages/", takenNewImage);
        }
        // mkdirs creates every missing folder up to CropImages and does nothing when they already
        // exist.
        VariableConstants.newFile.getParentFile().mkdirs();
        // Stored before the launch so the activity can find the file when the result arrives;
        // because VariableConstants is static and shared, a second launch replaces these values.
        VariableConstants.newProfileImageUri = Uri.fromFile(VariableConstants.newFile);
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app gets the file through the app's FileProvider: a file:// URI may not leave the app.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", VariableConstants.newFile));
            // Lets the camera app write to the content URI it was given.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, CAMERA_PIC_REQUEST);
        } catch (ActivityNotFoundException e) {
            // With no camera app only a log line is written, and VariableConstants still point to
            // the new, unwritten file.
            Utility.printLog("ImageEditUpload cannot take picture: " + e);
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, GALLERY_PIC_REQUEST);
    }
}
