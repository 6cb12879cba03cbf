package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Stand-in for the simple-crop-image library's CropImage screen (not served by any registry
 * here). It shows nothing: in onCreate it reads the image file named by the extra
 * {@code image-path}, turns it upright by its EXIF orientation, cuts the largest centred
 * rectangle with the aspect ratio {@code aspectX}:{@code aspectY} (ints; without them the ratio
 * of {@code outputX}:{@code outputY}, and without those the whole image), scales that to
 * {@code outputX} x {@code outputY} when {@code scale} is true and both are given, and writes it
 * back to the same file (PNG for .png, WEBP for .webp, otherwise JPEG). It then finishes with
 * RESULT_OK and an intent carrying {@code image-path}, or with RESULT_CANCELED when the file
 * cannot be read or written.
 */
public class CropImage extends Activity {

    private static final String TAG = "CropImage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String path = request.getStringExtra("image-path");
        int aspectX = request.getIntExtra("aspectX", 0);
        int aspectY = request.getIntExtra("aspectY", 0);
        int outputX = request.getIntExtra("outputX", 0);
        int outputY = request.getIntExtra("outputY", 0);
        boolean scale = request.getBooleanExtra("scale", false);
        if (aspectX <= 0 || aspectY <= 0) {
            aspectX = outputX;
            aspectY = outputY;
        }

        if (path != null && crop(path, aspectX, aspectY, scale ? outputX : 0, scale ? outputY : 0)) {
            setResult(RESULT_OK, new Intent().putExtra("image-path", path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static boolean crop(String path, int aspectX, int aspectY, int outputX, int outputY) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            Log.w(TAG, "cannot decode " + path);
            return false;
        }
        source = upright(source, path);

        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                cropWidth = (int) Math.max(1, (long) height * aspectX / aspectY);
            } else {
                cropHeight = (int) Math.max(1, (long) width * aspectY / aspectX);
            }
        }
        Bitmap result = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
        if (outputX > 0 && outputY > 0 && (outputX != cropWidth || outputY != cropHeight)) {
            result = Bitmap.createScaledBitmap(result, outputX, outputY, true);
        }

        String lower = path.toLowerCase(Locale.ROOT);
        Bitmap.CompressFormat format = lower.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : lower.endsWith(".webp") ? Bitmap.CompressFormat.WEBP
                : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(path)) {
            if (!result.compress(format, 90, out)) {
                Log.w(TAG, "cannot encode " + path);
                return false;
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + path, e);
            return false;
        }
        return true;
    }

    /** Rotates/flips the decoded image as its EXIF orientation says, since the rewrite drops EXIF. */
    private static Bitmap upright(Bitmap bitmap, String path) {
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(270);
                matrix.postScale(-1, 1);
                break;
            default:
                return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
