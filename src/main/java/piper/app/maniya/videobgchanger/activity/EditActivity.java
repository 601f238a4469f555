/*
 * Decodes one fixed PNG from the external storage root and shows it in an ImageView, built in
 * code, that fills the window.
 */
package piper.app.maniya.videobgchanger.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the cut-out that CropActivity saved last. Going back returns to CropActivity, which then
 * ends too.
 */
public class EditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(Environment.getExternalStorageDirectory(), "/temporary_new_cut_out_tai.png");
        ImageView imageView = new ImageView(this);
        // decodeFile gives null for a missing or unreadable file, and the view then shows nothing.
        imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        setContentView(imageView);
    }
}
