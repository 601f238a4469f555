// Stand-in for the image cropper's crop screen: with no screen, it crops at once. It reads the
// photo through the content resolver, cuts the largest centred region of the asked aspect ratio,
// writes it as a PNG file in the cache folder and finishes with RESULT_OK and that file's Uri.
// A photo that can't be read ends with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the exception.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int aspectRatioX = intent.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 1);
        int aspectRatioY = intent.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 1);
        try {
            InputStream in = getContentResolver().openInputStream(intent.getData());
            Bitmap photo = BitmapFactory.decodeStream(in);
            in.close();
            if (photo == null)
                throw new IOException("Not an image: " + intent.getData());

            // For a 200 x 400 photo at 4:5, w = min(200, 320) = 200, h = 250 and the top is 75;
            // the library instead shows a screen where the user places the frame.
            int w = Math.min(photo.getWidth(), photo.getHeight() * aspectRatioX / aspectRatioY);
            int h = w * aspectRatioY / aspectRatioX;
            Bitmap cropped = Bitmap.createBitmap(photo, (photo.getWidth() - w) / 2, (photo.getHeight() - h) / 2, w, h);

            File file = new File(getCacheDir(), "cropped.png");
            FileOutputStream out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }
}
