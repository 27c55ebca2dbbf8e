/*
 * Robolectric tests of Ringtone_DetailsActivity. They cover preview playback, the banner, the
 * three default icons, the write-settings prompt and the contact flow. setUp registers a recording
 * provider for MediaStore and another for Contacts, and runs the AsyncTask background step inline.
 * Each test opens the details screen the way a user does, through MainActivityTest's helpers, and
 * then checks what was written to those providers and to RingtoneManager.
 */
package com.dalrinor.funny.ringtone;

import static com.dalrinor.funny.ringtone.MainActivityTest.assertOkOpensWriteSettings;
import static com.dalrinor.funny.ringtone.MainActivityTest.denyWriteSettings;
import static com.dalrinor.funny.ringtone.MainActivityTest.giveMediaInfo;
import static com.dalrinor.funny.ringtone.MainActivityTest.launchGranted;
import static com.dalrinor.funny.ringtone.MainActivityTest.mayAskAgain;
import static com.dalrinor.funny.ringtone.MainActivityTest.settle;
import static com.dalrinor.funny.ringtone.MainActivityTest.tapChild;
import static com.dalrinor.funny.ringtone.MainActivityTest.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.RingtoneState;

@RunWith(RobolectricTestRunner.class)
public class RingtoneDetailsActivityTest {

    /** Stands in for the system's MediaStore and Contacts providers: keeps what is written. */
    public static class SystemProvider extends ContentProvider {
        /**
         * Each insert appends its values here, and the new row's id is the list's new size, so ids
         * run 1, 2, 3 within one test.
         */
        final List<ContentValues> inserted = new ArrayList<>();
        final List<Object[]> updates = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query returns one row, an id of "7" and a name, whatever it asks for. The
            // projection must therefore have exactly two columns, or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"7", "Ann"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/ogg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Stores the Uri, values, selection and arguments of each update, in that order, so
            // tests can index them 0 to 3.
            updates.add(new Object[]{uri, values, selection, args});
            return 1;
        }
    }

    SystemProvider mediaStore;
    SystemProvider contacts;

    @Before
    public void setUp() {
        // The same class serves both authorities, but each registration is its own instance, so
        // MediaStore inserts and contact updates are kept apart.
        mediaStore = Robolectric.setupContentProvider(SystemProvider.class, MediaStore.AUTHORITY);
        contacts = Robolectric.setupContentProvider(SystemProvider.class, ContactsContract.AUTHORITY);
        // doInBackground now runs on the calling thread, but onPostExecute still goes through the
        // main looper, so the tests settle after each tap that starts a task.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Opens the details of the first ringtone as the app does: a tap on its row in the list. */
    static Ringtone_DetailsActivity openDetails() {
        // Expanding header 0 puts its child at position 1, and tapping that child starts the
        // details screen for the first ringtone.
        MainActivity main = launchGranted();
        tapRow(main, 0, R.id.relativeFull);
        tapChild(main, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Ringtone_DetailsActivity.class, intent).setup().get();
    }

    static int shownResource(ImageView view) {
        // Gives the resource id the ImageView's drawable was created from, so tests can tell which
        // icon is shown.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playIconPreviewsTheSoundAndBackReturnsToTheList() {
        giveMediaInfo();
        Ringtone_DetailsActivity details = openDetails();
        // The first tap starts the preview: the progress bar shows and the playing icon replaces
        // the pause icon.
        details.playingStatusIcon.performClick();
        assertTrue(Ringtone_DetailsActivity.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, details.progressBar.getVisibility());
        assertEquals(R.drawable.icon_playing_big, shownResource(details.playingStatusIcon));

        // The second tap stops the preview and puts the pause icon back.
        details.playingStatusIcon.performClick();
        assertFalse(Ringtone_DetailsActivity.mediaPlayer.isPlaying());
        assertEquals(View.GONE, details.progressBar.getVisibility());
        assertEquals(R.drawable.icon_pause_big, shownResource(details.playingStatusIcon));

        // Back finishes the details screen and starts MainActivity again.
        details.backButton.performClick();
        assertTrue(details.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerSitsInItsContainer() {
        LinearLayout container = openDetails().findViewById(R.id.banner_container);
        // The banner container's first child is the ad view.
        assertTrue(container.getChildAt(0) instanceof AdView);
    }

    @Test
    public void eachIconSavesTheSoundAndMakesItTheDefaultOfItsType() {
        Ringtone_DetailsActivity details = openDetails();
        ImageView[] icons = {details.callIcon, details.notificationIcon, details.alarmIcon};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        for (int i = 0; i < icons.length; i++) {
            // Each tap runs one task, so the i-th icon makes insert number i + 1.
            icons[i].performClick();
            settle();
            assertEquals(i + 1, mediaStore.inserted.size());
            ContentValues values = mediaStore.inserted.get(i);
            // Only the flag of the icon's type is checked; RingtoneDownloadTask sets the other two
            // false.
            assertTrue(values.getAsBoolean(flags[i]));
            assertEquals(details.currentItem.title, values.getAsString(MediaStore.MediaColumns.TITLE));
            File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
            assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES),
                    details.currentItem.fileName), file);
            // A non-empty file shows the raw resource was copied, because this task has no url.
            assertTrue(file.length() > 0);
            // The provider's ids follow the insert count. For example, the alarm icon, third in
            // the loop, is set to EXTERNAL_CONTENT_URI/3.
            assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, i + 1),
                    RingtoneManager.getActualDefaultRingtoneUri(details, types[i]));
        }
    }

    @Test
    public void withoutWriteSettingsTheIconsOnlyPrompt() {
        denyWriteSettings();
        Ringtone_DetailsActivity details = openDetails();
        // Without the write-settings grant, the icon shows the prompt and starts no task.
        details.alarmIcon.performClick();
        settle();
        assertTrue(mediaStore.inserted.isEmpty());
        assertOkOpensWriteSettings(details, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void contactIconAsksForContactsThenSetsThePickedContactsRingtone() {
        Ringtone_DetailsActivity details = openDetails();
        // Without the contacts grants, the first tap only requests both with
        // MainActivity.PERMISSION_REQUEST and saves nothing.
        details.contactIcon.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(details).getLastRequestedPermission();
        assertEquals(MainActivity.PERMISSION_REQUEST, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                request.requestedPermissions);
        assertTrue(mediaStore.inserted.isEmpty());

        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Once both grants are in place, a tap runs the task with CONTACT. The settle delivers
        // onPostExecute, which starts the picker.
        details.contactIcon.performClick();
        settle();
        ShadowActivity.IntentForResult pick = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(MainActivity.PERMISSION_REQUEST, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        // This is the first insert, so the Uri stored for the contact ends in 1.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1).toString(), RingtoneState.ringtoneUri);

        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7);
        // The picked contact's id 7 matches the id in the row the provider's query returns.
        shadowOf(details).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        Object[] update = contacts.updates.get(0);
        // The saved sound's Uri is written to the contact's custom ringtone.
        assertEquals(RingtoneState.ringtoneUri, ((ContentValues) update[1]).getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        // The update selects the contact by _ID with the queried id as its only argument.
        assertEquals(ContactsContract.Contacts._ID + " = ?", update[2]);
        assertArrayEquals(new String[]{"7"}, (String[]) update[3]);
        // The success toast joins the title, the success text and the contact's name from the
        // query row.
        assertEquals(details.currentItem.title + " " + details.getString(R.string.success_contact_ring) + " Ann",
                ShadowToast.getTextOfLatestToast());

        // A result with no data makes no update, but it still shows a second toast.
        shadowOf(details).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, contacts.updates.size());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void contactsGrantOnTheMainScreenRunsTheTaskAndADenialAsksAgainUnlessNotToBeAsked() {
        MainActivity main = launchGranted();
        // MainActivity reads the sound for the task from RingtoneState, so the test sets it in
        // advance.
        RingtoneState.fileName = "beep_low.ogg";
        RingtoneState.title = "Low beep";
        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        int[] denial = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        // One denied permission counts as a denial. Without the rationale flag, no new request is
        // made.
        main.onRequestPermissionsResult(MainActivity.PERMISSION_REQUEST, permissions, denial);
        assertNull(shadowOf(main).getLastRequestedPermission());

        mayAskAgain(Manifest.permission.WRITE_CONTACTS);
        // With the rationale flag set for WRITE_CONTACTS, the same denial requests both
        // permissions again, and still nothing is saved.
        main.onRequestPermissionsResult(MainActivity.PERMISSION_REQUEST, permissions, denial);
        assertEquals(MainActivity.PERMISSION_REQUEST, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(mediaStore.inserted.isEmpty());

        main.onRequestPermissionsResult(MainActivity.PERMISSION_REQUEST, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        settle();
        // A full grant runs the task: one MediaStore insert, then the contact picker.
        assertEquals(1, mediaStore.inserted.size());
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }
}
