/*
 * Runs CropActivity end to end under Robolectric with native graphics, so bitmaps hold real
 * pixels. Each test writes a two-colour photo, puts its Uri in ThirdSplashActivity's static field,
 * builds the activity and plays CropImageActivity through, so the crop result comes back as it
 * would on a device. Checks read alpha from the drawing bitmap, click buttons by their index in
 * layoutMain and answer results and dialogs through the shadows, idling the main looper after each
 * step so posted work runs.
 */
package piper.app.maniya.videobgchanger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import piper.app.maniya.videobgchanger.R;
import piper.app.maniya.videobgchanger.adsplashexit.activity.ThirdSplashActivity;

/**
 * CropActivity from the crop to the save. The default screen is 320 x 470 px, so the drawing
 * view is 288 x 360 and the markers start at (266, 266).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    /**
     * Child indices in layoutMain, not view IDs; adding or moving a view in that layout shifts
     * them.
     */
    private static final int BRUSH = 2, UNDO = 3, REDO = 4, DONE = 5;
    private Uri photo;

    /** A 200 x 400 photo: red on top, blue below. Its centred 4:5 crop is rows 75 to 325. */
    @Before
    public void writePhoto() throws Exception {
        // At 4:5, CropImageActivity takes w = min(200, 400 * 4 / 5) = 200 and h = 250, starting at
        // (400 - 250) / 2 = 75, so the crop is 125 rows of red over 125 of blue.
        Bitmap bitmap = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        // The clip limits the next drawColor to the top half, so rows 0 to 199 turn red and rows
        // 200 to 399 stay blue.
        canvas.clipRect(0, 0, 200, 200);
        canvas.drawColor(Color.RED);
        File file = File.createTempFile("photo", ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        photo = Uri.fromFile(file);
        // AsyncTask background work now runs inline on the calling thread, so a save is written by
        // the time the test idles the main looper for its onPostExecute.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private CropActivity start(Uri uri) {
        // The activity reads this static Uri as it starts, so it must be set before buildActivity;
        // setup() then runs create, start, resume and visible.
        ThirdSplashActivity.selectedImageUri = uri;
        return Robolectric.buildActivity(CropActivity.class).setup().get();
    }

    /** Runs the crop that the activity started through the crop activity, and hands its result back. */
    private void crop(CropActivity activity) throws Exception {
        // Takes, and removes, the crop request that CropActivity sent; a second call would see the
        // next request.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // Builds the activity the intent names, CropImageActivity, which crops and calls finish
        // inside onCreate, so its result code and intent are already set when setup returns.
        Activity cropper = Robolectric.buildActivity(Class.forName(crop.intent.getComponent().getClassName())
                .asSubclass(Activity.class), crop.intent).setup().get();
        // Delivers that result to CropActivity's onActivityResult as if the cropper had returned.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CropActivity startAndCrop() throws Exception {
        CropActivity activity = start(photo);
        crop(activity);
        return activity;
    }

    private static View child(CropActivity activity, int index) {
        return activity.layoutMain.getChildAt(index);
    }

    private static void stroke(CropActivity activity, int x, int y) {
        // A down and an up at the same point make a one-point stroke, which the drawing view gets
        // as if it came from the screen.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            activity.drawImg.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int alpha(CropActivity activity, int x, int y) {
        return Color.alpha(activity.drawImg.bitmap.getPixel(x, y));
    }

    /** The blurred brush leaves at most a trace of alpha at its centre. */
    private static void assertErased(int alpha) {
        assertTrue("alpha " + alpha, alpha < 8);
    }

    private static void click(CropActivity activity, int button, int times) {
        for (int i = 0; i < times; i++)
            child(activity, button).performClick();
    }

    /** The editor opens, crops the photo at 4:5 and loads the crop. */
    @Test
    public void opensCropsAndLoadsPhoto() throws Exception {
        CropActivity activity = start(photo);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_Ad_Progress).getVisibility());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        assertEquals(photo, shadowOf(activity).peekNextStartedActivityForResult().intent.getData());

        crop(activity);
        Bitmap drawing = activity.drawImg.bitmap;
        // Scaling the 200 x 250 crop by 1.44 fills the 288 x 360 view and puts the red-blue edge
        // at crop row 125 at y 180, so y 170 is red and y 190 is blue.
        assertEquals(Color.RED, drawing.getPixel(10, 170));
        assertEquals(Color.BLUE, drawing.getPixel(10, 190));
        // Row 370 lies below the 360 scaled rows and stays transparent.
        assertEquals(0, Color.alpha(drawing.getPixel(10, 370)));
        assertEquals(View.GONE, activity.layoutSelectPhoto.getVisibility());
        for (int button = BRUSH; button <= DONE; button++)
            assertEquals(View.VISIBLE, child(activity, button).getVisibility());
    }

    /** An unreadable photo keeps the cover, whose button picks and crops another. */
    @Test
    public void unreadablePhotoKeepsCoverAndAnotherCanBePicked() throws Exception {
        // No file has this name, so openInputStream in CropImageActivity throws and the crop ends
        // with the error result code.
        CropActivity activity = start(Uri.fromFile(new File(photo.getPath() + ".missing")));
        crop(activity);
        assertEquals(View.VISIBLE, activity.layoutSelectPhoto.getVisibility());
        assertEquals(View.GONE, child(activity, DONE).getVisibility());

        activity.layoutSelectPhoto.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The pick goes through a chooser: the started intent wraps the ACTION_PICK intent in
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Answering with the real photo makes the activity start a second crop, which crop() plays
        // out like the first.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        crop(activity);
        assertEquals(View.GONE, activity.layoutSelectPhoto.getVisibility());
    }

    /** Strokes erase offset px above the finger; Undo and Redo go one stroke at a time. */
    @Test
    public void erasesAndUndoesAndRedoesStrokes() throws Exception {
        CropActivity activity = startAndCrop();
        // With the default offset of 250 px, a finger at y 310 erases at y 60, and the pixel under
        // the finger stays opaque.
        stroke(activity, 60, 310);
        assertErased(alpha(activity, 60, 60));
        assertEquals(255, alpha(activity, 60, 310));
        stroke(activity, 220, 310);

        click(activity, UNDO, 1);
        assertErased(alpha(activity, 60, 60));
        assertEquals(255, alpha(activity, 220, 60));
        // Two more Undos: the first removes the first stroke, and the spare one leaves (60, 60)
        // opaque.
        click(activity, UNDO, 2);
        assertEquals(255, alpha(activity, 60, 60));
        click(activity, REDO, 1);
        assertErased(alpha(activity, 60, 60));
        assertEquals(255, alpha(activity, 220, 60));
        click(activity, REDO, 2);
        assertErased(alpha(activity, 220, 60));
    }

    /** Only the newest 5 snapshots are kept, so Undo stops after the second of six strokes. */
    @Test
    public void keepsAtMostFiveSnapshots() throws Exception {
        CropActivity activity = startAndCrop();
        // Spots are 104 px apart in x and 160 px apart in y, each erased 250 px above the finger
        // as in the other tests.
        int[][] points = {{40, 40}, {144, 40}, {248, 40}, {40, 200}, {144, 200}, {248, 200}};
        for (int[] point : points)
            stroke(activity, point[0], point[1] + 250);
        click(activity, UNDO, 6);
        assertErased(alpha(activity, 40, 40));
        assertErased(alpha(activity, 144, 40));
        assertEquals(255, alpha(activity, 248, 40));
    }

    /** Brush hides and shows the tools; the bars move, resize and harden the brush. */
    @Test
    public void brushButtonAndBarsTuneTheBrush() throws Exception {
        CropActivity activity = startAndCrop();
        List<View> tools = new ArrayList<>();
        List<SeekBar> bars = new ArrayList<>();
        // Bars go into bars; bars and plain TextViews go into tools, and Buttons are left out
        // because they extend TextView.
        for (int i = 0; i < activity.layoutMain.getChildCount(); i++) {
            View view = child(activity, i);
            if (view instanceof SeekBar)
                bars.add((SeekBar) view);
            if (view instanceof SeekBar || view instanceof TextView && !(view instanceof Button))
                tools.add(view);
        }
        tools.add(activity.layoutEdit);
        click(activity, BRUSH, 1);
        for (View tool : tools)
            assertEquals(View.GONE, tool.getVisibility());
        click(activity, BRUSH, 1);
        for (View tool : tools)
            assertEquals(View.VISIBLE, tool.getVisibility());

        // Bar 0 moves the marker and bar 1 sets its radius: the bounds (246, 146, 286, 186) are a
        // circle of radius 20 centred at (266, 166), 100 px above the starting (266, 266).
        bars.get(0).setProgress(100);
        bars.get(1).setProgress(20);
        RectF marker = new RectF();
        activity.drawImg.circlePath.computeBounds(marker, true);
        assertEquals(new RectF(246, 146, 286, 186), marker);

        // With offset 0 the brush erases at the finger; 4 px outside its radius 20 only the blur reaches.
        bars.get(0).setProgress(0);
        bars.get(2).setProgress(100);
        // tools.get(5) is the TextView whose text reports the hardness bar's value.
        assertEquals("100% Hardness", ((TextView) tools.get(5)).getText().toString());
        stroke(activity, 60, 60);
        assertTrue(alpha(activity, 60, 84) < 255);
        bars.get(2).setProgress(99);
        // A new spot 140 px to the right of the first, so the first stroke's blur cannot reach it.
        stroke(activity, 200, 60);
        assertErased(alpha(activity, 200, 60));
        assertEquals(255, alpha(activity, 200, 84));
    }

    /** Done saves the cut-out as PNG and shows it in EditActivity; coming back ends the editor. */
    @Test
    public void doneSavesCutOutAndShowsIt() throws Exception {
        CropActivity activity = startAndCrop();
        // Erases (60, 60), so the saved file can be checked for the cut.
        stroke(activity, 60, 310);
        click(activity, DONE, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap saved = BitmapFactory.decodeFile(
                new File(Environment.getExternalStorageDirectory(), "temporary_new_cut_out_tai.png").getPath());
        // The PNG keeps the drawing's coordinates: (60, 60) is erased, and (60, 300) lies in the
        // blue part below y 180.
        assertErased(Color.alpha(saved.getPixel(60, 60)));
        assertEquals(Color.BLUE, saved.getPixel(60, 300));
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        // CropActivity waits for EditActivity's result under request code 1111.
        assertEquals(1111, edit.requestCode);
        Activity editActivity = Robolectric.buildActivity(EditActivity.class, edit.intent).setup().get();
        ImageView imageView = (ImageView) ((ViewGroup) editActivity.findViewById(android.R.id.content)).getChildAt(0);
        // sameAs compares size, config and pixels, so the screen shows exactly the saved file.
        assertTrue(saved.sameAs(((BitmapDrawable) imageView.getDrawable()).getBitmap()));

        // A back press from EditActivity returns RESULT_CANCELED with no data; CropActivity still
        // finishes and reports RESULT_OK.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** A save with share true ends in a chooser with the PNG. */
    @Test
    public void sharedSaveOffersThePng() throws Exception {
        CropActivity activity = start(photo);
        // Calls SaveThread directly, with no crop, because a bare bitmap is enough to reach the
        // share branch; the inner class needs an activity instance for new.
        activity.new SaveThread(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), true).execute();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps another intent whose EXTRA_STREAM is the written file, and decoding
        // that file gives the 10 px width back.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(10, BitmapFactory.decodeFile(stream.getPath()).getWidth());
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog refuse(CropActivity activity, boolean rationale) {
        // The rationale flag picks the outcome: with true the dialog's OK asks for the permission
        // again, with false OK leads to the app's settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, rationale);
        // Request code 1 with a single denial; the empty permission array shows that only the
        // results are read.
        activity.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The answers to the storage permission request. */
    @Test
    public void permissionAnswers() throws Exception {
        CropActivity activity = start(photo);
        activity.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        answer(refuse(activity, true), DialogInterface.BUTTON_POSITIVE);
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());
        answer(refuse(activity, true), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        activity = start(photo);
        // Without a rationale, OK opens this package's details screen in Settings and ends the
        // editor, while Cancel only ends it.
        answer(refuse(activity, false), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertTrue(activity.isFinishing());

        activity = start(photo);
        answer(refuse(activity, false), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    /** A no-fill hides the ad cover 2 s later, and the cover is gone after 5 s at most. */
    @Test
    public void adCoverHides() {
        CropActivity activity = start(photo);
        View cover = activity.findViewById(R.id.ll_Ad_Progress);
        // At 1.7 s the cover is still up and by 2.2 s it is gone, which brackets the 2 s delay
        // after the no-fill that com.facebook.ads.InterstitialAd posts right after loadAd.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertEquals(View.VISIBLE, cover.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, cover.getVisibility());

        // Showing the cover again checks the upper bound: 1700 + 500 + 2900 = 5100 ms from the
        // start, which is past the 5 s limit, and the cover is gone.
        cover.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.GONE, cover.getVisibility());
    }
}
