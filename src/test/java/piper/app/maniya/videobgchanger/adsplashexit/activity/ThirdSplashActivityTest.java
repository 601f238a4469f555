/*
 * Drives the app's launch path under Robolectric. It builds whatever activity the manifest names
 * as launcher, checks that it is ThirdSplashActivity, clicks its button and answers the gallery
 * pick, then confirms the Uri lands in the static field and that CropActivity is started.
 */
package piper.app.maniya.videobgchanger.adsplashexit.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import piper.app.maniya.videobgchanger.activity.CropActivity;

@RunWith(RobolectricTestRunner.class)
public class ThirdSplashActivityTest {

    /** The app's start: the manifest's launcher, its button, the picked photo. */
    @Test
    public void launcherPicksPhotoAndStartsCrop() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry, so the test fails if another activity is
        // made the launcher.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started " + activity.getClass().getName() + ", resumed");
        assertEquals(ThirdSplashActivity.class, activity.getClass());

        // The content frame's first child is the LinearLayout passed to setContentView, and that
        // layout's first child is the button.
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        ShadowActivity shadowActivity = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // Any Uri works here: onActivityResult only stores it, and Robolectric records
        // CropActivity's start without launching it, so nothing opens the Uri.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // receiveResult matches the pick's intent to its request code and calls onActivityResult
        // with that code.
        shadowActivity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, ThirdSplashActivity.selectedImageUri);
        assertEquals(CropActivity.class.getName(), shadowActivity.getNextStartedActivity().getComponent().getClassName());
    }
}
