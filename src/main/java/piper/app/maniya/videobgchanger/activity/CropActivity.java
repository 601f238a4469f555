/*
 * Builds a screen for cutting an image out of its background. It crops a source image to 4:5,
 * draws it into a custom view, and lets the user erase pixels with a soft circular eraser placed
 * some distance above the finger. Snapshots taken after loading and after each stroke feed undo
 * and redo. On done, the view is captured to a PNG on external storage and EditActivity is opened;
 * when that returns, this screen finishes with RESULT_OK. The activity and MyView share the static
 * screen size, the canvas over MyView's bitmap, and the snapshot list with its index, so MyView
 * must exist before any handler draws.
 */
package piper.app.maniya.videobgchanger.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import piper.app.maniya.videobgchanger.R;
import piper.app.maniya.videobgchanger.adsplashexit.activity.BaseActivity;
import piper.app.maniya.videobgchanger.adsplashexit.activity.ThirdSplashActivity;

/**
 * Views are built in code and positioned absolutely with setX/setY from the screen size, not from
 * the XML layout.
 */
public class CropActivity extends BaseActivity {
    /**
     * Screen size in pixels, set in onCreate before MyView is built, because MyView's field
     * initializers and constructor read both values.
     */
    static int height;
    static int width;
    /**
     * Canvas over MyView's bitmap, created in MyView's constructor; the crop result, each eraser
     * touch, undo and redo all paint through it.
     */
    Canvas bitmapCanvas;
    /**
     * View captures taken after an image loads and after each finished stroke; onTouch trims the
     * oldest entry so the list stays around five entries.
     */
    private ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();
    /**
     * Position in the snapshot list that undo and redo step through and repaint from.
     */
    private int bitmapIndex = 0;
    MediaScannerConnection msConn;
    private String selectedImagePath;
    ProgressDialog savingProcessing;
    private static final int SELECT_PICTURE = 1;
    FrameLayout layoutMain;
    private int w;
    private int h;
    /**
     * Holds the decoded, scaled crop result once it arrives; the initial 600 by 600 bitmap is
     * replaced then.
     */
    private Bitmap bitmapSR = Bitmap.createBitmap(600, 600, Bitmap.Config.RGB_565);
    private Button buttonBrush;
    private Button buttonUndo;
    private Button buttonRedo;
    private Button buttonDone;
    private Button buttonSelectPhoto;
    private TextView textViewOffset;
    private TextView textViewEaser;
    private TextView textViewHardness;
    private SeekBar seekBarOffset;
    private SeekBar seekBarEaser;
    private SeekBar seekBarHardness;
    LinearLayout layoutEdit;
    LinearLayout layoutSelectPhoto;
    /**
     * Eraser radius in pixels; it starts at 40 while the size bar starts at 30, so 40 applies
     * until that bar is moved.
     */
    private int easerSize = 40;
    ProgressDialog progressStatus;
    private boolean controlsHidden = false;
    /**
     * Path written by SaveThread on its background thread and read in onPostExecute; an empty
     * string means the save failed.
     */
    private String linkSave = "";
    private FrameLayout frameLayoutSave;
    /**
     * Vertical distance in pixels between the touch point and the erased circle, so the finger
     * does not hide the area being erased.
     */
    private int offsetSize = 250;
    MyView drawImg;
    private InterstitialAd interstitialAd;
    private RelativeLayout ll_Ad_Progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The size stored here sizes every view below and MyView's bitmap.
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        Log.d("w x h", width + " x " + height);

        setContentView(R.layout.activity_main);
        initAdmobInterstitial();
        loadAdmobInterstitial();

        ll_Ad_Progress = findViewById(R.id.ll_Ad_Progress);
        // The loading overlay is hidden after at most 5 seconds; showFbFullAd can hide it sooner
        // when an ad loads, or 2 seconds after an ad error.
        ll_Ad_Progress.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_Ad_Progress.setVisibility(View.GONE);
            }
        }, 5000);

        showFbFullAd();

        verifyStoragePermissions(this);


        layoutMain = findViewById(R.id.ln1);

        // Constructing MyView also creates bitmapCanvas, so it must happen before any listener or
        // result handler draws.
        drawImg = new MyView(CropActivity.this);
        // Screens up to 1080 px wide get a view 90% of the width, wider screens 50%, always at
        // 4:5; for 1080 that is 972 by 1215.
        if (width <= 1080) {
            drawImg.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.9), (int) (width * 0.9 * 5.0 / 4.0)));
        } else drawImg.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.5), (int) (width * 0.5 * 5.0 / 4.0)));

        drawImg.onOffset(offsetSize, easerSize);

        //==========Setting layout edit==========//
        layoutEdit = new LinearLayout(this);
        layoutEdit.setBackgroundColor(Color.parseColor("#dddddd"));
        // The edit panel is a third of the screen tall and starts at 71% of the height, behind the
        // three bars placed between 73% and 85%.
        layoutEdit.setLayoutParams(new LinearLayout.LayoutParams(width, height / 3));
        layoutEdit.setY((int) (height * 0.71));

        //==========Setting select photo==========/
        layoutSelectPhoto = new LinearLayout(this);
        layoutSelectPhoto.setBackgroundColor(Color.parseColor("#e9e9e9"));
        // Full-screen cover that hides the editor until an image has been cropped and loaded.
        layoutSelectPhoto.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        layoutSelectPhoto.setY(0);

        //==========Setting frame layout to save image==========//
        frameLayoutSave = new FrameLayout(this);
        frameLayoutSave.setBackgroundColor(Color.parseColor("#12c2e3"));

        if (width <= 1080) {
            frameLayoutSave.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.9), (int) (width * 0.9 * 5.0 / 4.0)));
            // Centers the frame horizontally: for width 1080 the frame is 972 wide and sits at x =
            // 54.
            frameLayoutSave.setX((int) ((width - width * 0.9) / 2.0));
        } else {
            frameLayoutSave.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.5), (int) (width * 0.5 * 5.0 / 4.0)));
            frameLayoutSave.setX((int) ((width - width * 0.5) / 2.0));
        }

        //==========Setting button==========//
        buttonBrush = new Button(this);
        // Each bottom button is a quarter of the width, with height 4/7 of that in integer math;
        // for width 1080 that is 270 by 154, placed at height minus 154. The four buttons sit at x
        // = 0, w/4, w/2 and 3w/4.
        buttonBrush.setLayoutParams(new LinearLayout.LayoutParams(width / 4, width / 4 * 4 / 7));
        buttonBrush.setBackgroundResource(R.drawable.button_brush);
        buttonBrush.setX(0);
        buttonBrush.setY(height - width / 4 * 4 / 7);
        buttonBrush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first press hides the controls, since they start visible.
                if (controlsHidden) {
                    seekBarOffset.setVisibility(View.VISIBLE);
                    seekBarEaser.setVisibility(View.VISIBLE);
                    seekBarHardness.setVisibility(View.VISIBLE);

                    textViewOffset.setVisibility(View.VISIBLE);
                    textViewHardness.setVisibility(View.VISIBLE);
                    textViewEaser.setVisibility(View.VISIBLE);

                    layoutEdit.setVisibility(View.VISIBLE);
                    buttonBrush.setBackgroundResource(R.drawable.button_brush);
                } else {
                    seekBarOffset.setVisibility(View.GONE);
                    seekBarEaser.setVisibility(View.GONE);
                    seekBarHardness.setVisibility(View.GONE);

                    textViewOffset.setVisibility(View.GONE);
                    textViewHardness.setVisibility(View.GONE);
                    textViewEaser.setVisibility(View.GONE);

                    layoutEdit.setVisibility(View.GONE);
                    buttonBrush.setBackgroundResource(R.drawable.button_brush);
                }
                controlsHidden = !controlsHidden;
            }
        });

        buttonUndo = new Button(this);
        buttonUndo.setLayoutParams(new LinearLayout.LayoutParams(width / 4, width / 4 * 4 / 7));
        buttonUndo.setBackgroundResource(R.drawable.button_undo);
        buttonUndo.setX(width / 4);
        buttonUndo.setY(height - width / 4 * 4 / 7);
        buttonUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index never goes below 0, so undo at the first snapshot only repaints it.
                // Clearing with CLEAR mode before drawing matters, because drawing the snapshot
                // alone would not restore pixels erased by later strokes.
                if (bitmapIndex >= 1)
                    bitmapIndex--;
                if (bitmapIndex >= 0) {
                    bitmapCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    bitmapCanvas.drawBitmap(bitmapArrayList.get(bitmapIndex), 0, 0, null);
                }
                Log.d("bitmapIndex", bitmapIndex + "");
            }
        });

        buttonRedo = new Button(this);
        buttonRedo.setLayoutParams(new LinearLayout.LayoutParams(width / 4, width / 4 * 4 / 7));
        buttonRedo.setBackgroundResource(R.drawable.button_redo);
        buttonRedo.setX(width / 2);
        buttonRedo.setY(height - width / 4 * 4 / 7);
        buttonRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Redo stops at the last snapshot; at the end it only repaints the current one.
                if (bitmapIndex < bitmapArrayList.size() - 1)
                    bitmapIndex++;
                //Draw
                if (bitmapIndex < bitmapArrayList.size()) {
                    bitmapCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    bitmapCanvas.drawBitmap(bitmapArrayList.get(bitmapIndex), 0, 0, null);
                }
                Log.d("bitmapIndex", bitmapIndex + "");
                Log.d("Bitmap siza", bitmapArrayList.size() + "");

            }
        });

        buttonDone = new Button(this);
        buttonDone.setLayoutParams(new LinearLayout.LayoutParams(width / 4, width / 4 * 4 / 7));
        buttonDone.setBackgroundResource(R.drawable.button_done);
        buttonDone.setX(width * 3 / 4);
        buttonDone.setY(height - width / 4 * 4 / 7);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawImg.post(new Runnable() {
                    @Override
                    public void run() {
                        // The marker paths are cleared first so the red and green circles are not
                        // part of the saved image.
                        drawImg.circlePath.reset();
                        drawImg.fingerPath.reset();
                        // Passing false for share sends onPostExecute to the branch that opens
                        // EditActivity.
                        new SaveThread(getBitmapFromView(drawImg), false).execute();
                    }
                });
            }
        });

        buttonSelectPhoto = new Button(this);
        buttonSelectPhoto.setText("Select Photo");
        buttonSelectPhoto.setLayoutParams(new LinearLayout.LayoutParams(width / 3, width / 3 * 4 / 7));
        // Centers a button a third of the width wide on the screen; for 1080 by 1920 it is 360 by
        // 205 at (360, 857).
        buttonSelectPhoto.setX((width - width / 3) / 2);
        buttonSelectPhoto.setY((height - width / 3 * 4 / 7) / 2);
        buttonSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadImage();
            }
        });

        //==========Setting seekbar==========//
        seekBarOffset = new SeekBar(this);
        seekBarOffset.setMax(600);
        // The bar's range is 0 to 600, and its start of 250 matches the initial offsetSize.
        seekBarOffset.setProgress(250);
        seekBarOffset.setY((int) (height * 0.85));
        seekBarOffset.setX(width / 8);
        seekBarOffset.setLayoutParams(new LinearLayout.LayoutParams(width * 9 / 10, height / 20));
        seekBarOffset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                offsetSize = i;
                // Redraws both marker circles at the last touch point, so the user sees the new
                // distance at once.
                drawImg.onOffset(offsetSize, easerSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBarEaser = new SeekBar(this);
        seekBarEaser.setMax(150);
        // Brush radius range is 0 to 150 px.
        seekBarEaser.setProgress(30);
        seekBarEaser.setY((int) (height * 0.79));
        seekBarEaser.setX(width / 8);
        seekBarEaser.setLayoutParams(new LinearLayout.LayoutParams(width * 9 / 10, height / 20));
        seekBarEaser.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                easerSize = i;
                drawImg.onOffset(offsetSize, easerSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarHardness = new SeekBar(this);
        seekBarHardness.setMax(100);
        // The start of 75 matches the hardness label's initial text.
        seekBarHardness.setProgress(75);
        seekBarHardness.setY((int) (height * 0.73));
        seekBarHardness.setX(width / 8);
        seekBarHardness.setLayoutParams(new LinearLayout.LayoutParams(width * 9 / 10, height / 20));
        seekBarHardness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                textViewHardness.setText(i + "% Hardness");
                // Blur radius is 100 minus hardness: 75% gives 25, the radius the eraser paint
                // starts with. At 100 no new filter is set, so the previous blur stays.
                if (i != 100)
                    drawImg.eraserPaint.setMaskFilter(new BlurMaskFilter(100 - i, BlurMaskFilter.Blur.NORMAL));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //==========Setting textview==========//
        textViewOffset = new TextView(this);
        textViewOffset.setText("Offset distance");
        textViewOffset.setY((int) (height * 0.85));
        textViewOffset.setX(0);
        textViewOffset.setTextColor(Color.DKGRAY);
        textViewOffset.setGravity(Gravity.CENTER);
        // setTextSize takes scaled pixels here; for width 1080 the labels are 13 sp.
        textViewOffset.setTextSize(width / 80);
        textViewOffset.setLayoutParams(new LinearLayout.LayoutParams(width / 7, height / 20));

        textViewEaser = new TextView(this);
        textViewEaser.setText("Brush Size");
        textViewEaser.setY((int) (height * 0.79));
        textViewEaser.setX(0);
        textViewEaser.setTextColor(Color.DKGRAY);
        textViewEaser.setGravity(Gravity.CENTER);
        textViewEaser.setTextSize(width / 80);
        textViewEaser.setLayoutParams(new LinearLayout.LayoutParams(width / 7, height / 20));

        textViewHardness = new TextView(this);
        textViewHardness.setText("75% Hardness");
        textViewHardness.setY((int) (height * 0.73));
        textViewHardness.setX(0);
        textViewHardness.setTextColor(Color.DKGRAY);
        textViewHardness.setGravity(Gravity.CENTER);
        textViewHardness.setTextSize(width / 80);
        textViewHardness.setLayoutParams(new LinearLayout.LayoutParams(width / 7, height / 20));

        // Children added later draw on top, so the select-photo cover, added last, hides
        // everything until it is set to GONE.
        frameLayoutSave.addView(drawImg);

        layoutMain.addView(frameLayoutSave);
        layoutMain.addView(layoutEdit);
        layoutMain.addView(buttonBrush);
        layoutMain.addView(buttonUndo);
        layoutMain.addView(buttonRedo);
        layoutMain.addView(buttonDone);
        layoutMain.addView(seekBarOffset);
        layoutMain.addView(seekBarEaser);
        layoutMain.addView(seekBarHardness);
        layoutMain.addView(textViewOffset);
        layoutMain.addView(textViewEaser);
        layoutMain.addView(textViewHardness);
        layoutSelectPhoto.addView(buttonSelectPhoto);
        layoutMain.addView(layoutSelectPhoto);

        // The editing buttons stay hidden until a crop result has been drawn.
        buttonBrush.setVisibility(View.GONE);
        buttonUndo.setVisibility(View.GONE);
        buttonRedo.setVisibility(View.GONE);
        buttonDone.setVisibility(View.GONE);

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity = Gravity.TOP;
        frameLayoutParams.topMargin = 0;

        // Opens the crop screen on the image URI held by ThirdSplashActivity; 4:5 matches the
        // drawing view. The result comes back through onActivityResult with the crop request code.
        CropImage.activity(ThirdSplashActivity.selectedImageUri).setAspectRatio(4, 5).setGuidelines(CropImageView.Guidelines.ON).start(this);

    }

    /**
     * Writes the bitmap as PNG to a fixed name in the external storage root, so each save replaces
     * the previous file. SaveThread calls it on a background thread.
     */
    public String saveCutOut(Bitmap bit) {
        File file = new File(Environment.getExternalStorageDirectory(), "/temporary_new_cut_out_tai.png");
        // The result is the file path after a successful write, and "" when the stream cannot be
        // opened or compressing or flushing throws.
        try {

            FileOutputStream fileOutputStream = new FileOutputStream(file);

            try {
                bit.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // After a successful write, the media scanner is asked to index the file before
                // the path is returned.
                scanPhoto(file.toString());
                return file.toString();
            } catch (Exception e) {
                e.printStackTrace();
                fileOutputStream.close();
                return "";
            }

        } catch (Exception e2) {
            return "";
        }
    }

    /**
     * The constructor runs on the calling (UI) thread and shows the progress dialog; the write
     * happens in doInBackground, and onPostExecute dismisses the dialog on the UI thread.
     */
    public class SaveThread extends AsyncTask<Void, Void, Void> {
        private boolean share;
        Bitmap bitmap;

        public SaveThread(Bitmap bitmap, boolean share) {
            this.bitmap = bitmap;
            this.share = share;
            savingProcessing = new ProgressDialog(CropActivity.this);
            savingProcessing.setMessage("Please wait...");
            savingProcessing.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            linkSave = saveCutOut(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            savingProcessing.dismiss();

            // Only a successful save with share set opens the share chooser. Every other case,
            // including a failed save, opens EditActivity for request 1111 and shows the
            // interstitial.
            if (!linkSave.equals("") && share) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("image/*");

                String shareBody = "Here is the share content body";

                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");

                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(linkSave)));

                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            } else {
                startActivityForResult(new Intent(CropActivity.this, EditActivity.class), 1111);
                showAdmobIntrestitial();
            }
        }
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of the view's current size, painting the
     * background or white first and then the view. MyView's background is a transparent color, so
     * erased pixels stay transparent in the capture. Drawing exceptions are swallowed and the
     * bitmap is returned as drawn so far.
     */
    public static Bitmap getBitmapFromView(View view) {

        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(returnedBitmap);
            Drawable bgDrawable = view.getBackground();
            if (bgDrawable != null)
                bgDrawable.draw(canvas);
            else canvas.drawColor(Color.WHITE);

            view.draw(canvas);
        } catch (Exception e) {
        }

        return returnedBitmap;
    }

    /**
     * Reads the file path from the DATA column of the first row. When the resolver returns no
     * cursor, it falls back to the URI's own path.
     */
    public String getPath(Uri uri) {
        String path = null;
        String[] projection = {MediaStore.Files.FileColumns.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            path = uri.getPath();
        } else {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
            path = cursor.getString(columnIndex);
            cursor.close();
        }

        return path;
    }

    public void loadImage() {
        // Opens the gallery picker; the chosen image comes back as SELECT_PICTURE and is sent on
        // to the crop screen.
        Intent i = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(i, "Select Picture"), SELECT_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                // The crop result is decoded from its file path and then scaled to the view's
                // width while keeping its aspect.
                selectedImagePath = getPath(result.getUri());
                bitmapSR = BitmapFactory.decodeFile(selectedImagePath);

                w = bitmapSR.getWidth();
                h = bitmapSR.getHeight();
                // Scaling keeps the aspect: a 800 by 1000 crop on a 1080-wide screen becomes 972
                // by 1215.
                if (width <= 1080) {
                    bitmapSR = Bitmap.createScaledBitmap(bitmapSR, (int) (width * 0.9), (int) (width * 0.9 * h / w), false);
                } else
                    bitmapSR = Bitmap.createScaledBitmap(bitmapSR, (int) (width * 0.5), (int) (width * 0.5 * h / w), false);

                // Clears the canvas first so nothing from a previous image shows through
                // transparent areas.
                bitmapCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                bitmapCanvas.drawBitmap(bitmapSR, 0, 0, null);

                // Posting lets the new bitmap be drawn first. The capture then becomes the first
                // undo snapshot, and onOffset brings the markers back after it.
                drawImg.post(new Runnable() {
                    @Override
                    public void run() {
                        drawImg.circlePath.reset();
                        drawImg.fingerPath.reset();
                        bitmapArrayList.add(getBitmapFromView(drawImg));
                        drawImg.onOffset(offsetSize, easerSize);
                    }
                });

                // Hides the cover and reveals the editing buttons only after a successful crop.
                layoutSelectPhoto.setVisibility(View.GONE);
                buttonBrush.setVisibility(View.VISIBLE);
                buttonUndo.setVisibility(View.VISIBLE);
                buttonRedo.setVisibility(View.VISIBLE);
                buttonDone.setVisibility(View.VISIBLE);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        if (resultCode == RESULT_OK) {
            // A picked image goes straight to the crop screen, whose result re-enters this method
            // under the crop request code.
            if (requestCode == SELECT_PICTURE) {
                Uri selectedImageUri = data.getData();
                Log.d("URI VAL", "selectedImageUri = " + selectedImageUri.toString());
                CropImage.activity(selectedImageUri)
                        .setAspectRatio(4, 5).setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);
            }
        }

        // Whatever EditActivity returns, this screen reports RESULT_OK to its caller and closes.
        if (requestCode == 1111) {
            setResult(Activity.RESULT_OK);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void scanPhoto(final String imageFileName) {
        // The connection is kept in a field so its callbacks can reach it. The scan starts only
        // once the connection is up, and the connection is closed when the scan completes.
        msConn = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {

            @Override
            public void onMediaScannerConnected() {
                msConn.scanFile(imageFileName, null);
                Log.i("msClient obj", "connection established");
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                msConn.disconnect();
                Log.i("msClient obj", "scan completed");
            }
        });
        // Connecting is asynchronous, so the scan happens later in the callbacks, not in this
        // call.
        msConn.connect();
    }

    /**
     * Shares the value 1 with SELECT_PICTURE; permission results and activity results arrive
     * through different callbacks, so the two do not clash.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Only write access is checked, but both read and write are requested together when it is
     * missing.
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On denial, a rationale dialog offers to ask again or leave. When the system says no
        // rationale should be shown, a second dialog offers the app settings page or leaves. Both
        // dialogs can only be closed through their buttons.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted, nothing else to do
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    final AlertDialog.Builder builder = new AlertDialog.Builder(CropActivity.this);
                    builder.setMessage("You won't be able to create Cut Out without giving access to your device's storage." +
                            " Will you allow access to your device's storage? If you select no, you will exit this editor.");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(CropActivity.this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(CropActivity.this);
                    builder.setMessage("You can always change your permissions by going to Setting / Apps / Photo Background Changer / Permission")
                            .setTitle("Need access to storage");
                    builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            // The screen closes after opening settings, so a changed permission
                            // applies the next time it is opened.
                            finish();
                        }
                    });

                    builder.setNegativeButton("Go back", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
        }
    }

    /**
     * Draws the erasable bitmap with two marker circles on top: a red one where the eraser acts
     * and a green 30 px one at the finger. It also erases into the bitmap on every touch.
     */
    public class MyView extends View implements View.OnTouchListener {

        Paint circlePaint;
        Path circlePath;
        Paint fingerPaint;
        Path fingerPath;


        Bitmap bitmap;
        private final Paint eraserPaint = new Paint();
        private final Paint paint = new Paint();


        /**
         * Starting marker position before any touch: 5/6 of the width on both axes, 900 for width
         * 1080. The constructor moves it to 5/12 on wider screens, to match the 50% view.
         */
        private int x = width * 5 / 6;
        private int y = width * 5 / 6;

        public MyView(Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
            this.setOnTouchListener(this);
            this.setBackgroundColor(Color.TRANSPARENT);

            // The backing bitmap is sized from 90% or 50% of both screen dimensions, not from the
            // 4:5 view size.
            if (width <= 1080) {
                bitmap = Bitmap.createBitmap((int) (width * 0.9), (int) (height * 0.9), Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap((int) (width * 0.5), (int) (height * 0.5), Bitmap.Config.ARGB_8888);
            }

            bitmapCanvas = new Canvas();
            bitmapCanvas.setBitmap(bitmap);
            bitmapCanvas.drawColor(Color.TRANSPARENT);

            circlePath = new Path();
            circlePaint = new Paint();
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(Color.RED);
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setStrokeJoin(Paint.Join.MITER);

            // CLEAR mode turns covered pixels transparent. The blur mask softens the circle's
            // edge, and the hardness bar replaces this blur later.
            eraserPaint.setAlpha(0x0);
            eraserPaint.setStrokeJoin(Paint.Join.ROUND);
            eraserPaint.setStrokeCap(Paint.Cap.ROUND);
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            eraserPaint.setAntiAlias(true);
            eraserPaint.setMaskFilter(new BlurMaskFilter(25, BlurMaskFilter.Blur.NORMAL));

            fingerPath = new Path();
            fingerPaint = new Paint();
            fingerPaint.setAntiAlias(true);
            fingerPaint.setColor(Color.GREEN);
            fingerPaint.setStyle(Paint.Style.FILL);
            fingerPaint.setStrokeJoin(Paint.Join.MITER);
            fingerPaint.setStrokeWidth(4f);

            if (width > 1080) {
                x = (int) (width * 0.5 * 5.0 / 6.0);
                y = (int) (width * 0.5 * 5.0 / 6.0);
            }

        }

        @Override
        public void onDraw(Canvas canvas) {

            // The bitmap is drawn first so both markers stay visible on top of it.
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.drawPath(circlePath, circlePaint);
            canvas.drawPath(fingerPath, fingerPaint);


        }

        /**
         * Rebuilds both markers at the last touch point; it is called when the offset or size
         * changes and after an image loads.
         */
        public void onOffset(int distance, int size) {
            circlePath.reset();
            circlePath.addCircle(x, y - distance, size, Path.Direction.CW);

            fingerPath.reset();
            fingerPath.addCircle(x, y, 30, Path.Direction.CW);

            invalidate();

        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Down, move and up events all erase a circle offsetSize pixels above the finger, so a
            // drag leaves a trail of overlapping circles.
            x = (int) event.getX();
            y = (int) event.getY();

            bitmapCanvas.drawCircle(x, y - offsetSize, easerSize, eraserPaint);
            circlePath.reset();
            circlePath.addCircle(x, y - offsetSize, easerSize, Path.Direction.CW);

            fingerPath.reset();
            fingerPath.addCircle(x, y, 30, Path.Direction.CW);

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The markers added just below stay on screen until this runnable runs. It then
                // clears them so the snapshot, and the screen after it, show only the image.
                drawImg.post(new Runnable() {
                    @Override
                    public void run() {
                        circlePath.reset();
                        fingerPath.reset();
                        bitmapArrayList.add(getBitmapFromView(drawImg));
                    }
                });
                circlePath.addCircle(x, y - offsetSize, easerSize, Path.Direction.CW);
                fingerPath.addCircle(x, y, 30, Path.Direction.CW);

                // The index points at the newest snapshot: the one the posted capture will add.
                bitmapIndex = bitmapArrayList.size();
                // With five or more snapshots stored, the oldest is dropped first. From 5 entries,
                // removal leaves 4, the index becomes 4, and the posted capture lands at index 4
                // of 5.
                if (bitmapArrayList.size() >= 5) {
                    bitmapArrayList.remove(0);
                    bitmapIndex = bitmapArrayList.size();
                }

                Log.d("Bitmap siza", bitmapArrayList.size() + "");
                Log.d("Bitmap index", bitmapIndex + "");
            }
            invalidate();
            return true;
        }
    }

    /**
     * Creates and loads an interstitial using an id from string resources. When it loads, the
     * overlay is hidden and the ad shown; on error the overlay is hidden after 2 seconds. The
     * other callbacks do nothing.
     */
    private void showFbFullAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_Ad_Progress.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    ll_Ad_Progress.setVisibility(View.GONE);
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }
}
