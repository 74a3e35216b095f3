/*
 * Tests the problem-report form under Robolectric: permissions, photo capture through a registered
 * camera activity, a simulated GPS fix, and the e-mail intent the send button starts. The first
 * test drives the form inside the drawer activity, then leaves and reopens it to check that
 * location updates stop off the form and that the text, photo and chosen type survive. The second
 * hosts the fragment alone in a plain activity, configured through its options string, to check a
 * mail without photo or position and a refused camera permission. installCamera registers an
 * activity that answers the capture intent, and both tests call it before the form asks for the
 * camera.
 */
package com.fenlara.lib.business;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.fenlara.lib.NavigationMainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.fragments.ReportFragment;
import com.fenlara.lib.util.M2AConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.idleUntil;
import static com.fenlara.lib.GuideTestSupport.launch;
import static com.fenlara.lib.GuideTestSupport.openFromDrawer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportBusinessTest {

    /** A report with its type, photo and position goes out by e-mail; the form is kept. */
    @Test
    public void reportIsMailedWithPhotoAndPositionAndItsFormKept() throws Exception {
        freshApp();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Registered before launch so the capture intent can resolve when the form asks for the
        // camera.
        installCamera(app);
        // as on a phone, the shared Pictures folder is on the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        NavigationMainActivity activity = launch();
        View form = openFromDrawer(activity, "Report a problem").getView();
        // button3 selects a report type; its selected background colour is checked again after the
        // form is reopened.
        form.findViewById(R.id.button3).performClick();
        ((EditText) form.findViewById(R.id.message_text)).setText("Broken bin");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.9);
        fix.setLongitude(12.5);
        // The simulated fix at 41.9, 12.5 reappears in the mail body as both the place and the
        // centre of the maps link.
        shadowOf((LocationManager) app.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);

        form.findViewById(R.id.camera).performClick();
        // The camera is started for a result, so its intent comes from the for-result queue, and
        // EXTRA_OUTPUT names where the photo must be written.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // the camera app writes the photo into the file the Uri stands for
        File taken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // A 40 by 30 PNG written to that file gives the form a real image to load.
        try (OutputStream photo = new FileOutputStream(taken)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        }
        // RESULT_OK arrives with no data, so the form must rely on the output Uri it chose; the
        // close button becoming visible marks the photo as attached.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idleUntil(() -> form.findViewById(R.id.close).getVisibility() == View.VISIBLE);

        form.findViewById(R.id.send_button).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"reports@city.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Report from the city guide", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Report\nBroken bin\nPosition: https://www.google.it/maps/place/41.9,12.5/@41.9,12.5\n",
                mail.getStringExtra(Intent.EXTRA_TEXT));
        // The attachment is the very Uri the camera wrote to.
        assertEquals(output, mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // away from the form, the GPS is left alone; back on it, it is asked again
        LocationManager locations = (LocationManager) app.getSystemService(Activity.LOCATION_SERVICE);
        openFromDrawer(activity, "Home");
        // Leaving the form removes its location listener, and reopening adds exactly one, so
        // listeners do not pile up across visits.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        View again = openFromDrawer(activity, "Report a problem").getView();
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        idleUntil(() -> again.findViewById(R.id.close).getVisibility() == View.VISIBLE);
        // Typed text, photo and the selected type all survive the trip through Home and back.
        assertEquals("Broken bin", ((EditText) again.findViewById(R.id.message_text)).getText().toString());
        assertEquals(app.getResources().getColor(R.color.report_icon_bg_sel),
                ((ColorDrawable) again.findViewById(R.id.button3).getBackground()).getColor());
    }

    @Test
    public void mailWithoutPhotoOrPositionAndACancelledCameraRequest() throws Exception {
        freshApp();
        installCamera(RuntimeEnvironment.getApplication());
        // A bare AppCompatActivity hosts the fragment, so the drawer activity plays no part in
        // this test.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle options = new Bundle();
        // The options string has unquoted keys; its email entry sets the mail recipient checked
        // below.
        options.putString(M2AConstants.EXTRA_OPTIONS_PARAM, "{email: 'reports@city.example', default: 'false'}");
        ReportFragment report = ReportFragment.newInstance(options);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, report).commitNow();
        // Taken off the queue so that the next read returns the mail intent.
        shadowOf(activity).getNextStartedActivity(); // the location permission request

        // a picked image that the media store has no row for: no photo
        report.onActivityResult(ReportBusiness.PICK_IMAGE_REQUEST, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        report.getView().findViewById(R.id.send_button).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[]{"reports@city.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // With no message, photo or fix, the body is just the Report label and two line breaks,
        // and no stream extra is added.
        assertEquals("Report\n\n", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));

        // the camera permission dialog cancelled: no camera
        report.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[0]);
        // An empty grant-results array counts as a refusal: no camera intent starts and a toast
        // asks for the permission.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.warning_msg_permission_needed), ShadowToast.getTextOfLatestToast());
    }

    /** A camera app the capture intent resolves to. */
    private static void installCamera(Application app) throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // The activity is added before its filter is attached; the DEFAULT category is needed
        // because implicit intents passed to startActivity only match filters that declare it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
    }
}
