/*
 * Wires each icon on the detail screen to an action on currentItem and keeps a static MediaPlayer
 * that onResume, onBackPressed and onDestroy stop. The alarm, notification and call icons go
 * through setAsRingtone, which on API 23+ needs write-settings access and otherwise shows a dialog
 * to grant it. The contact icon records the item in RingtoneState and needs both contacts
 * permissions. In every case the work is handed to RingtoneDownloadTask with a type code. The play
 * icon toggles playback of the raw resource named after the item's file, tracking it in
 * RingtoneAdapter.playingFile.
 */
package com.dalrinor.funny.ringtone;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import unnamed.RingtoneAdapter;
import unnamed.RingtoneDownloadTask;
import unnamed.RingtoneItem;
import unnamed.RingtoneState;

/**
 * Detail screen for the entry of RingtoneAdapter.items at the "position" extra, which
 * defaults to 0. It previews the bundled raw sound and starts downloads that set it as
 * notification, alarm, call or contact ringtone.
 */
public class Ringtone_DetailsActivity extends AppCompatActivity {

    private List<String> filesList = new ArrayList<String>();
    public ImageView notificationIcon, alarmIcon, callIcon, contactIcon, playingStatusIcon;
    public TextView nameView;
    public View.OnClickListener playClickListener = new PlayClickListener();
    /**
     * Static so that a later visit can release the previous instance in onCreate; each play tap
     * replaces it again.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Entry of RingtoneAdapter.items at position; every icon action reads it.
     */
    public RingtoneItem currentItem;
    public int position;
    /**
     * Set on the first play tap, just before requestAudioFocus, which needs it.
     */
    public AudioManager audioManager;
    public ProgressBar progressBar;
    public ImageButton backButton ;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.populartone_activity_detail);
        // The static player of an earlier visit is released before it is replaced.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
         mediaPlayer = new MediaPlayer();
        nameView = findViewById(R.id.text_name);
        // Defaults to 0 when the extra is absent; an index past the list's end makes get throw
        // IndexOutOfBoundsException.
        position = getIntent().getIntExtra("position", 0);
        currentItem = RingtoneAdapter.items.get(position);

        notificationIcon = findViewById(R.id.icon_set_notification);
        alarmIcon = findViewById(R.id.icon_set_alarm);
        callIcon = findViewById(R.id.icon_set_call);
        contactIcon = findViewById(R.id.icon_set_contact);
        playingStatusIcon = findViewById(R.id.icon_playing_status);
        playingStatusIcon.setOnClickListener(playClickListener);
        backButton = findViewById(R.id.back_detail);
        progressBar = findViewById(R.id.progress_bar_waiting);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        nameView.setText(currentItem.title);
        alarmIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAsRingtone(currentItem.fileName, currentItem.title, RingtoneManager.TYPE_ALARM, Ringtone_DetailsActivity.this, position - 1);
            }
        });
        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAsRingtone(currentItem.fileName, currentItem.title, RingtoneManager.TYPE_NOTIFICATION, Ringtone_DetailsActivity.this, position - 1);
            }
        });
        callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAsRingtone(currentItem.fileName, currentItem.title, RingtoneManager.TYPE_RINGTONE, Ringtone_DetailsActivity.this, position - 1);
            }
        });
        contactIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the item in RingtoneState before anything else, so onActivityResult can
                // still read the title after the round trip.
                RingtoneState.fileName = currentItem.fileName;
                RingtoneState.title = currentItem.title;
                // When either permission is missing, this tap only sends the request.
                if (hasContactsPermission()) {
                    new RingtoneDownloadTask(currentItem.fileName, currentItem.title, null, RingtoneDownloadTask.CONTACT, Ringtone_DetailsActivity.this)
                            .execute("");
                } else {
                    requestContactsPermission();
                }
            }
        });
       loadBannerAd();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; then the player stops and MainActivity is started
        // again.
        super.onBackPressed();
        mediaPlayer.stop();
        startActivity(new Intent(Ringtone_DetailsActivity.this, MainActivity.class));
    }

    /**
     * Returns true only if the system grants the gain request; the listener ignores later focus
     * changes.
     */
    public final boolean requestAudioFocus() {
        final int result = audioManager.requestAudioFocus(new AudioFocusListener(), AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * On API 23+ without write-settings access it only shows the dialog and starts no task, so the
     * icon must be tapped again after access is granted. Older versions start the task directly.
     */
    public void setAsRingtone(final String fileName, String title, final int type, final Context context, int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                //show dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.sys_permission));
                builder.setMessage(context.getString(R.string.permission_msg));
                builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        i.setData(Uri.parse("package:" + context.getPackageName()));
                        // NEW_TASK is needed because context is only typed as a Context here and
                        // need not be an activity.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                });
                builder.setNegativeButton(context.getResources().getString(R.string.cancel), new NegativeClickListener());
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                new RingtoneDownloadTask(fileName, title, null, type, context).execute("");
            }
        } else {
            new RingtoneDownloadTask(fileName, title, null, type, context).execute("");
        }
    }

    public class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A tap while this same file is playing stops it. Any other state, including a
            // finished or different preview, starts playback from the beginning.
            if (mediaPlayer.isPlaying() && RingtoneAdapter.playingFile.equals(currentItem.fileName)) {
                RingtoneAdapter.playingFile = null;
                mediaPlayer.stop();

                playingStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause_big));
                progressBar.setVisibility(View.GONE);
                return;
            }
            // Example: "laugh.mp3" resolves to the raw resource "laugh". A name with no dot makes
            // lastIndexOf return -1, and substring then throws.
            RingtoneAdapter.playingFile = currentItem.fileName;
            audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            // The old player is reset and released, because MediaPlayer.create below returns a new
            // instance.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                progressBar.setVisibility(View.GONE);
                playingStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause_big));
                mediaPlayer.reset();
                mediaPlayer.release();
            }

            // the raw resource is named after the file without its extension
            mediaPlayer = MediaPlayer.create(Ringtone_DetailsActivity.this,
                    getResources().getIdentifier(RingtoneAdapter.playingFile.substring(0, RingtoneAdapter.playingFile.lastIndexOf('.')),
                            "raw", getPackageName()));
            // Focus is requested before start, and playback starts whether or not focus is
            // granted.
            requestAudioFocus();
            mediaPlayer.start();
            // The progress bar is shown only while playing; CompletionListener and the stop branch
            // hide it again.
            progressBar.setVisibility(View.VISIBLE);
            playingStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_playing_big));
            // On completion the listener restores the paused icon and hides the bar, but
            // playingFile keeps the file name.
            mediaPlayer.setOnCompletionListener(new CompletionListener());
        }
    }

    public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    }

    public class NegativeClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    public class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            progressBar.setVisibility(View.GONE);
            playingStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause_big));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the player rather than releasing it, so the instance stays for the next onCreate
        // to release.
        mediaPlayer.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any preview left playing stops whenever the screen returns to the front.
        mediaPlayer.stop();
    }

    /**
     * True only if both permissions are granted; WRITE_CONTACTS is checked only after
     * READ_CONTACTS passes.
     */
    public boolean hasContactsPermission() {
        int granted = PermissionChecker.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS);
        if (granted == PackageManager.PERMISSION_GRANTED) {
            granted = PermissionChecker.checkSelfPermission(this, android.Manifest.permission.WRITE_CONTACTS);
            if (granted == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public void requestContactsPermission() {
        // Uses MainActivity's request code, so onActivityResult below matches on the same value.
        ActivityCompat.requestPermissions(Ringtone_DetailsActivity.this, new String[]{android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS}, MainActivity.PERMISSION_REQUEST);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Performs the same contact update as MainActivity. The first row's _ID selects which
        // contact gets RingtoneState.ringtoneUri, and any exception becomes a toast.
        super.onActivityResult(reqCode, resultCode, data);

        if (reqCode == MainActivity.PERMISSION_REQUEST && resultCode == RESULT_OK) {
            try {
                Uri contactData = data.getData();
                Cursor cursor = getContentResolver().query(contactData, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
                cursor.moveToFirst();

                String  id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                cursor.close();

                //now write to database
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, RingtoneState.ringtoneUri);
                getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
                        ContactsContract.Contacts._ID + " = ?", new String[]{id});
                Toast.makeText(this, RingtoneState.title + " " +
                        getString(R.string.success_contact_ring) + " " + name, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void loadBannerAd() {
        // The banner is added to banner_container before loading, so it shows as soon as it loads.
        // Load errors only read the error's message.
        AdView adView = new AdView(this, getString(R.string.fb_banner2), AdSize.BANNER_HEIGHT_50);

// Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);

// Add the ad view to your activity layout
        adContainer.addView(adView);

        adView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
// Ad error callback


                adError.getErrorMessage();}
            @Override
            public void onAdLoaded(Ad ad) {
// Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
// Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
// Ad impression logged callback
            }
        });

// Request an ad
        adView.loadAd();
    }


}
