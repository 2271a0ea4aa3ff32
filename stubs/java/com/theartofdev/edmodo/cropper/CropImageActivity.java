// Stand-in for Android-Image-Cropper's crop screen (com.theartofdev.edmodo.cropper), which is not
// served. It decodes the source image, crops it to a centred square when the aspect ratio is
// fixed, shows it with a Rotate button (when rotation is allowed) and a Crop button, and on Crop
// writes it as a JPEG to the output Uri (or the cache directory) and returns that Uri.
// Back cancels. A failure returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the exception.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    /** Larger images are decoded at a half, a quarter... until their longer side fits. */
    private static final int MAX_SIDE = 2048;

    private Bitmap mBitmap;
    private ImageView mPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            mBitmap = decode((Uri) intent.getParcelableExtra(CropImage.EXTRA_SOURCE));
        } catch (IOException e) {
            finishWithError(e);
            return;
        }
        // Only a fixed aspect ratio changes the saved area here, and then always to the centred
        // square. The library's crop screen instead shows a crop window that the user can move and
        // resize. So this stub never crops to an area the user picks, and without a fixed ratio it
        // saves the whole image.
        if (intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false)) {
            int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
            mBitmap = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2,
                    (mBitmap.getHeight() - side) / 2, side, side);
        }

        mPreview = new ImageView(this);
        mPreview.setBackgroundColor(Color.BLACK);
        mPreview.setImageBitmap(mBitmap);

        int color = intent.getIntExtra(CropImage.EXTRA_MENU_ICON_COLOR, Color.WHITE);
        LinearLayout bar = new LinearLayout(this);
        // A dark bar behind light buttons, a light one behind dark buttons.
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        bar.setBackgroundColor(brightness > 127 ? Color.DKGRAY : Color.LTGRAY);
        if (intent.getBooleanExtra(CropImage.EXTRA_ALLOW_ROTATION, false)) {
            bar.addView(button("Rotate", color, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Matrix quarterTurn = new Matrix();
                    quarterTurn.postRotate(90);
                    mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), quarterTurn, true);
                    mPreview.setImageBitmap(mBitmap);
                }
            }));
        }
        bar.addView(button("Crop", color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        }));

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(mPreview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        screen.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(screen);
    }

    private Button button(String text, int color, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(color);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        return button;
    }

    private Bitmap decode(Uri source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(source)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = open(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + source);
        }
        return bitmap;
    }

    private InputStream open(Uri uri) throws IOException {
        return "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath())
                : getContentResolver().openInputStream(uri);
    }

    private void save() {
        Uri output = getIntent().getParcelableExtra(CropImage.EXTRA_OUTPUT);
        if (output == null) {
            output = Uri.fromFile(new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));
        }
        try (OutputStream out = "file".equals(output.getScheme())
                ? new FileOutputStream(output.getPath())
                : getContentResolver().openOutputStream(output)) {
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            finishWithError(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, output));
        finish();
    }

    private void finishWithError(Exception error) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, error));
        finish();
    }
}
