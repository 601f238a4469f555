/*
 * Shows one centred button that opens the gallery for a result. A photo picked there is stored in
 * a static field and CropActivity is started; a cancelled pick leaves this screen as it is.
 */
package piper.app.maniya.videobgchanger.adsplashexit.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import piper.app.maniya.videobgchanger.activity.CropActivity;

/**
 * The start of the app: the photo picked here is kept in selectedImageUri, which CropActivity
 * crops as soon as it starts.
 */
public class ThirdSplashActivity extends Activity {
    /**
     * Static, so it outlives this activity and another class can read it. Each successful pick
     * replaces it, and it stays null until the first one.
     */
    public static Uri selectedImageUri;
    private static final int SELECT_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button buttonSelectPhoto = new Button(this);
        buttonSelectPhoto.setText("Select Photo");
        buttonSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for a pick from the shared external images collection; the result comes
                // back through onActivityResult under SELECT_PICTURE.
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_PICTURE);
            }
        });

        LinearLayout layoutMain = new LinearLayout(this);
        layoutMain.setGravity(Gravity.CENTER);
        layoutMain.addView(buttonSelectPhoto);
        setContentView(layoutMain);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A back press gives RESULT_CANCELED and is ignored here, so the last stored Uri stays and
        // no crop starts.
        if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
            selectedImageUri = data.getData();
            startActivity(new Intent(this, CropActivity.class));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
