/*
 * Drives the staff profile screen end to end under Robolectric. Each test signs in, opens the
 * profile from the home screen's menu through openProfile, enters edit mode and fills the form.
 * The save helper turns a Save tap into one string: either the first field error in FORM order or
 * the message of the dialog that follows. The photo test registers Media as the "media" provider
 * and feeds camera and gallery results back through the shadow activity, then checks the drawn
 * bitmaps' widths and alpha. The spinner property set before each test and cleared after it
 * brackets every activity the test builds.
 */
package com.dalmeza.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.dalmeza.appointment.activity.MainActivity;
import com.dalmeza.appointment.activity.StaffProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Jobs 5 (view / edit the profile) and the profile photo, then the rules the form rests on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaffProfileTest extends AppTestBase {

    /**
     * The order decides which error save reports when several fields are wrong, because the first
     * field here that holds an error wins; the validation tests therefore break one field at a
     * time.
     */
    private static final int[] FORM = {R.id.editTextFirstName, R.id.editTextMiddleName, R.id.editTextLastName,
            R.id.editTextMobile, R.id.editTextLandLine, R.id.editTextFees, R.id.editTextDiscount};

    /** Robolectric's spinner otherwise calls the listener inside setSelection; a device posts it, as the screen expects. */
    @Before
    public void realSpinnerSelection() {
        // Set in @Before so it is already in place when openProfile builds the activities.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Cleared after each test so the property does not leak into other test classes that run in
     * the same JVM.
     */
    @After
    public void clearSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Holds the activity's controller so the paused-answer test can drive the lifecycle of the
     * same screen openProfile returned; it is null until openProfile runs.
     */
    private ActivityController<StaffProfileActivity> controller;

    /** Signs in, opens the profile from the home screen's menu and waits for the configuration and the profile. */
    private StaffProfileActivity openProfile() {
        // Clicking the menu item only records the intent MainActivity starts, and that exact
        // intent is then used to build the profile activity.
        Activity main = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_profile);
        controller = Robolectric.buildActivity(StaffProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        StaffProfileActivity profile = controller.get();
        // The first-name view stays empty until the profile has been loaded, so waiting for text
        // means every test reads a filled screen.
        waitFor(() -> text(profile, R.id.textViewFirstName).length() > 0);
        return profile;
    }

    /**
     * Replaces the field's whole content, so passing an empty string clears it before the next
     * save.
     */
    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Taps Save: returns the first field error, else the dialog's message (after OK, back in edit mode). */
    private static String save(Activity p) {
        click(p, R.id.textViewSaveProfile);
        // Field errors are checked before waiting for any dialog. Each error is cleared on reading
        // so the next save call cannot report the same stale error.
        for (int id : FORM) {
            EditText field = p.findViewById(id);
            if (field.getError() != null) {
                String error = field.getError().toString();
                field.setError(null);
                return error;
            }
        }
        // With no field error, the dialog comes only after the answer arrives, so the message is
        // waited for rather than read at once.
        waitFor(() -> dialogMessage() != null);
        String message = dialogMessage();
        // OK closes the dialog, and idle lets the screen finish whatever the close starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        idle();
        // If the screen went back to view mode, Edit is tapped again so the caller can keep
        // typing; this is what lets discountAndPhoneRules chain save after save.
        if (p.findViewById(R.id.textViewEditProfile).getVisibility() == View.VISIBLE) {
            click(p, R.id.textViewEditProfile);
        }
        return message;
    }

    /** Picks an option of the photo dialog (0 take photo, 1 gallery, 2 remove). */
    private static void photoOption(Activity p, int option) {
        // The picture opens an AlertDialog list, and performItemClick with position and id both
        // equal to option picks that row as a tap would. Idle then runs whatever the choice
        // starts.
        click(p, R.id.imageViewEditProfilePic);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, option, option);
        idle();
    }

    private static void writeJpeg(File file, int width, int height) throws IOException {
        // JPEG has no alpha channel, so every pixel written here is opaque, and any transparent
        // pixel seen later comes from the screen's own processing.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(20, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Stands in for the device's media provider: the path of a picture; files the camera is given are scanned. */
    public static class Media extends ContentProvider {
        /**
         * Set by the gallery part of the photo test. query reads its path for every call, so a
         * query made before it is set throws NullPointerException.
         */
        static File picture;

        @Override public boolean onCreate() { return true; }
        /**
         * Answers every call, whatever the method or arguments, with the same fixed content uri
         * under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }
        /**
         * Returns one row for any uri and ignores projection, selection and order, so every image
         * lookup resolves to picture's path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Writes are accepted and change nothing: insert returns null, and delete and update
         * report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void viewEditCancelAndSaveProfile() {
        StaffProfileActivity p = openProfile();
        assertEquals("Dr", text(p, R.id.textViewTitle));
        assertEquals("Female", text(p, R.id.textViewGender));
        assertEquals("Riverside Medical Centre", text(p, R.id.textViewHospitalName));
        assertEquals(EMAIL, text(p, R.id.textViewLoginIdEmail));
        Spinner speciality = p.findViewById(R.id.spinnerSpecialityEhr);
        // Six entries are expected in the speciality list; index 1 is selected later and then
        // shows as Cardiology.
        assertEquals(6, speciality.getAdapter().getCount());

        click(p, R.id.textViewEditProfile);
        // Edit mode hides the read-only views, and the gender spinner opens on the stored value.
        assertEquals(View.GONE, p.findViewById(R.id.textViewFirstName).getVisibility());
        assertEquals("Female", ((Spinner) p.findViewById(R.id.spinnerGender)).getSelectedItem());
        type(p, R.id.editTextFirstName, "Zed");
        // Cancel drops the typed "Zed": the read-only views return and the field goes back to the
        // stored "Anna".
        click(p, R.id.textViewCancel);
        assertEquals(View.VISIBLE, p.findViewById(R.id.textViewFirstName).getVisibility());
        assertEquals("Anna", text(p, R.id.editTextFirstName));

        click(p, R.id.textViewEditProfile);
        // Names are typed in lower case, and the read-only view later shows "Maria", so the saved
        // first name is capitalised.
        type(p, R.id.editTextFirstName, "maria");
        type(p, R.id.editTextLastName, "lopez");
        speciality.setSelection(1);
        assertEquals(p.getString(R.string.msg_profile_edit_confirmation), save(p));
        // save leaves the screen in edit mode, so Cancel is needed to reach the read-only views
        // that hold the saved values.
        click(p, R.id.textViewCancel);
        assertEquals("Maria", text(p, R.id.textViewFirstName));
        assertEquals("Cardiology", text(p, R.id.textViewSpecialityEhr));
        // The home screen's static name view is updated too, as first and last name joined by a
        // space.
        assertEquals("Maria Lopez", MainActivity.textViewUserName.getText().toString());
    }

    @Test
    public void everyProfileCheckShowsItsMessage() {
        StaffProfileActivity p = openProfile();
        click(p, R.id.textViewEditProfile);
        // A field holding only a space counts as empty, so the full-name error appears, not the
        // invalid-name one.
        type(p, R.id.editTextFirstName, " ");
        assertEquals("Please enter full name", save(p));
        // Each later step fixes the field checked before it, because save reports only the first
        // error.
        type(p, R.id.editTextFirstName, "Ann3");
        assertEquals("Please enter valid full name", save(p));
        type(p, R.id.editTextFirstName, "Ann");
        type(p, R.id.editTextMiddleName, "B2");
        assertEquals("Please enter valid middle name", save(p));
        // An empty middle name is accepted, since the checks after it are reached.
        type(p, R.id.editTextMiddleName, "");
        type(p, R.id.editTextLastName, "Lee#");
        assertEquals("Please enter valid last name", save(p));
        type(p, R.id.editTextLastName, "Lee");
        // With both numbers empty, a single combined error is shown.
        type(p, R.id.editTextMobile, "");
        type(p, R.id.editTextLandLine, "");
        assertEquals(p.getString(R.string.mobile_landline_number_err_msg), save(p));
        // Five digits is below the ten-digit minimum for a mobile number.
        type(p, R.id.editTextMobile, "12345");
        assertEquals(p.getString(R.string.invalid_mobile_number_err_msg), save(p));
        type(p, R.id.editTextMobile, "9876543210");
        // A three-digit landline is refused even when the mobile number is valid.
        type(p, R.id.editTextLandLine, "020");
        assertEquals(p.getString(R.string.land_line_number_err_msg), save(p));
        type(p, R.id.editTextLandLine, "");
        type(p, R.id.editTextFees, "");
        // A nonzero discount with no fee is refused.
        type(p, R.id.editTextDiscount, "10");
        assertEquals(p.getString(R.string.enter_fees), save(p));
        type(p, R.id.editTextFees, "450");
        // 101 is one above the top value of 100.
        type(p, R.id.editTextDiscount, "101");
        assertEquals(p.getString(R.string.invalid_discount_err_msg), save(p));
        // nothing was sent: the stored profile is unchanged
        assertEquals("Anna", text(p, R.id.textViewFirstName));
    }

    @Test
    public void changePhotoFromGalleryCameraOrRemove() throws Exception {
        StaffProfileActivity p = openProfile();
        click(p, R.id.textViewEditProfile);
        ImageView picture = p.findViewById(R.id.imageViewProfilePic);
        Robolectric.setupContentProvider(Media.class, "media");

        // take photo: the storage permission is asked for; refused, then granted
        photoOption(p, 0);
        // The first Take photo only shows a toast and asks for storage; 1000 is the request code
        // the screen acts on.
        assertEquals("Access storage permission not granted", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(p).getLastRequestedPermission().requestedPermissions[0]);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // A refusal shows an explaining dialog, which is dismissed so the next dialog lookup finds
        // the right one.
        p.onRequestPermissionsResult(1000, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please grant permission to access storage for take photo from camera.", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // The permission is also granted in the shadow application, so the second Take photo finds
        // it held and skips the request.
        shadowOf(p.getApplication()).grantPermissions(storage);
        p.onRequestPermissionsResult(1000, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // the grant goes on to the camera it was asked for; once granted, Take photo opens it at once
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(p).getNextStartedActivityForResult().intent.getAction());
        photoOption(p, 0);
        Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The captured file, temp2.jpg under external storage, is written before the result
        // arrives, because the result carries no data intent and the screen takes the picture from
        // that file.
        writeJpeg(new File(Environment.getExternalStorageDirectory(), "temp2.jpg"), 80, 60);
        shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
        // An 80x60 capture is drawn 60 wide, the length of its shorter side.
        assertEquals(60, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        // remove: the gender placeholder
        photoOption(p, 2);
        // Remove shows a placeholder bitmap 96 pixels wide.
        assertEquals(96, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        // gallery: decoded, cut round, sent; the server's picture then comes back through Picasso
        Media.picture = File.createTempFile("pick", ".jpg");
        writeJpeg(Media.picture, 300, 200);
        Uri chosenUri = Uri.parse("content://media/external/images/media/7");
        shadowOf(p.getContentResolver()).registerInputStreamSupplier(chosenUri, () -> {
            try {
                return new FileInputStream(Media.picture);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        photoOption(p, 1);
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery result carries chosenUri as its data.
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosenUri));
        Bitmap chosen = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // 300x200 becomes 200 wide, the shorter side, and the corner pixel at (0,0) is fully
        // transparent, so the picture was cut round.
        assertEquals(200, chosen.getWidth());
        assertEquals(0, Color.alpha(chosen.getPixel(0, 0)));
        assertEquals(p.getString(R.string.msg_profile_edit_confirmation), save(p));
        // After the save, the home screen's picture holds a bitmap equal to the chosen one.
        assertEquals(chosen, ((BitmapDrawable) MainActivity.imageViewProfilePic.getDrawable()).getBitmap());
        // Picasso's dispatcher batches its results for 200 ms of the (paused) clock
        waitFor(() -> {
            // Each pass advances the paused main clock by 250 ms, more than Picasso's 200 ms
            // batch, then checks whether the reloaded picture is 200 wide.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 200;
        });
        Bitmap loaded = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // The picture loaded from the server is also 200 by 200 and round: its corner is
        // transparent and its centre at (100,100) is opaque.
        assertEquals(200, loaded.getHeight());
        assertEquals(0, Color.alpha(loaded.getPixel(0, 0)));
        assertNotEquals(0, Color.alpha(loaded.getPixel(100, 100)));
    }

    @Test
    public void aSaveAnsweredWhileTheScreenIsPausedIsStillShown() {
        StaffProfileActivity p = openProfile();
        click(p, R.id.textViewEditProfile);
        type(p, R.id.editTextFirstName, "maria");
        // Clicked directly so that the progress dialog Save shows can be captured as the latest
        // dialog.
        p.findViewById(R.id.textViewSaveProfile).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The answer is let through while the controller holds the screen paused, until the
        // progress dialog closes; the confirmation must still appear afterwards.
        answerWhilePaused(controller, () -> !progress.isShowing());
        assertEquals(p.getString(R.string.msg_profile_edit_confirmation), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        idle();
        assertEquals("Maria", text(p, R.id.textViewFirstName));
        // The last name stays the stored "Reyes", since only the first name changed.
        assertEquals("Maria Reyes", MainActivity.textViewUserName.getText().toString());
    }

    @Test
    public void titleChoosesTheGenderButNotOnOpening() {
        StaffProfileActivity p = openProfile();
        click(p, R.id.textViewEditProfile);
        Spinner title = p.findViewById(R.id.spinnerTitle);
        Spinner gender = p.findViewById(R.id.spinnerGender);
        // the stored "Dr" with "Female" stays as stored
        assertEquals("Dr", title.getSelectedItem());
        assertEquals("Female", gender.getSelectedItem());
        // The expected gender for each title position. Each step idles so the posted listener runs
        // before the gender is read, and each assertion carries the title as its message to name
        // the failing one.
        String[] expected = {"Male", "Male", "Female", "Female", "Female", "Male"};
        for (int i = title.getCount() - 1; i >= 0; i--) {
            title.setSelection(i);
            idle();
            assertEquals(title.getSelectedItem().toString(), expected[i], gender.getSelectedItem());
        }
    }

    @Test
    public void discountAndPhoneRules() {
        StaffProfileActivity p = openProfile();
        click(p, R.id.textViewEditProfile);
        String saved = p.getString(R.string.msg_profile_edit_confirmation);
        // discount: 1 needs a fee, 0 and empty do not (empty is sent as 0); 100 is the top
        type(p, R.id.editTextFees, "");
        type(p, R.id.editTextDiscount, "1");
        assertEquals(p.getString(R.string.enter_fees), save(p));
        type(p, R.id.editTextDiscount, "");
        assertEquals(saved, save(p));
        assertEquals("0", text(p, R.id.textViewDiscount));
        type(p, R.id.editTextFees, "450");
        type(p, R.id.editTextDiscount, "100");
        assertEquals(saved, save(p));
        assertEquals("100", text(p, R.id.textViewDiscount));
        // only spaces count as empty; a decimal is refused like any other bad discount
        type(p, R.id.editTextDiscount, "   ");
        assertEquals(saved, save(p));
        assertEquals("0", text(p, R.id.textViewDiscount));
        type(p, R.id.editTextDiscount, "12.5");
        assertEquals(p.getString(R.string.invalid_discount_err_msg), save(p));
        type(p, R.id.editTextDiscount, "100");
        // phones: 10 to 13 digits with an optional "+"; a landline alone is enough
        String mobileError = p.getString(R.string.invalid_mobile_number_err_msg);
        // Nine digits fails the ten-digit minimum, "+" with 14 digits fails the 13-digit maximum,
        // and "+" with 13 digits passes.
        type(p, R.id.editTextMobile, "987654321");
        assertEquals(mobileError, save(p));
        type(p, R.id.editTextMobile, "+98765432101234");
        assertEquals(mobileError, save(p));
        type(p, R.id.editTextMobile, "+9876543210123");
        assertEquals(saved, save(p));
        // With the mobile cleared, a ten-digit landline alone saves, and the mobile view then
        // shows empty.
        type(p, R.id.editTextMobile, "");
        type(p, R.id.editTextLandLine, "0201234569");
        assertEquals(saved, save(p));
        assertEquals("", text(p, R.id.textViewMobile));
        assertEquals("0201234569", text(p, R.id.textViewLandline));
    }
}
