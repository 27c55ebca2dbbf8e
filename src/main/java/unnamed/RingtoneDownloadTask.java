/*
 * Saves a sound and sets it as a default ringtone in two steps. doInBackground runs off the main
 * thread: it copies the bytes into the public Ringtones folder, inserts a MediaStore audio row
 * flagged for the task's type, and returns the row's content Uri. If any step fails, it stores the
 * exception in error and returns null. onPostExecute then runs on the main thread and branches on
 * that Uri and on type. The constructor fixes every input, and error is the only state passed from
 * the first step to the second.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dalrinor.funny.ringtone.MainActivity;
import com.dalrinor.funny.ringtone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Saves a sound in the shared Ringtones folder, registers it in MediaStore and then makes it the
 * default ringtone of its type (RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM),
 * or, for CONTACT, opens the contact picker whose result sets it on the picked contact.
 */
@SuppressWarnings("deprecation")
public class RingtoneDownloadTask extends AsyncTask<String, Void, Uri> {
    /**
     * A type value kept apart from the RingtoneManager TYPE_ constants (1, 2, 4 and 7). In the
     * MediaStore flags it counts as a ringtone, but it never reaches setActualDefaultRingtoneUri,
     * because onPostExecute sends it to the contact picker instead.
     */
    public static final int CONTACT = 100;

    /**
     * This is both the name of the saved file and, when url is null, the source of the raw
     * resource name, for example "x.ogg" gives "x". A name without a dot makes substring(0, -1)
     * throw, which ends in the error toast.
     */
    public final String fileName;
    public final String title;
    public final String url;
    /**
     * This value is compared with the RingtoneManager TYPE_ values and with CONTACT. A value that
     * matches none of them, such as TYPE_ALL, sets every flag false and still becomes the default
     * of that type.
     */
    public final int type;
    /**
     * When type is CONTACT this must be an Activity, because onPostExecute casts it to start the
     * picker.
     */
    public final Context context;
    /**
     * Set only in the catch of doInBackground, just before it returns null, which is the case
     * onPostExecute reads it in.
     */
    public Exception error;

    /**
     * The sound is read from url when one is given, else from the raw resource named by fileName
     * before its dot.
     */
    public RingtoneDownloadTask(String fileName, String title, String url, int type, Context context) {
        this.fileName = fileName;
        this.title = title;
        this.url = url;
        this.type = type;
        this.context = context;
    }

    @Override
    public Uri doInBackground(String... params) {
        try {
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
            // mkdirs returns false when the folder already exists, so its result is not checked. A
            // folder that cannot be made shows up instead as the FileOutputStream failure below,
            // which goes to the same catch.
            folder.mkdirs();
            File file = new File(folder, fileName);
            // try-with-resources closes both streams even if the copy throws. getIdentifier
            // returns 0 for an unknown name, and openRawResource(0) then throws, which also
            // reaches the catch.
            try (InputStream in = url != null ? new URL(url).openStream()
                    : context.getResources().openRawResource(context.getResources().getIdentifier(
                            fileName.substring(0, fileName.lastIndexOf('.')), "raw", context.getPackageName()));
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // For a non-empty buffer, read returns at least one byte or -1 at the end of the
                // stream, so the loop copies the whole stream in chunks of up to 8192 bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            ContentValues values = new ContentValues();
            // The MediaStore row points at the absolute path of the file just written. The MIME
            // type is always audio/ogg, whatever the source is.
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
            // Only the flag that matches the type is true; for example, TYPE_NOTIFICATION sets
            // IS_NOTIFICATION alone.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE || type == CONTACT);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // A null insert is turned into an exception so that it takes the same error-toast path
            // as I/O failures, with the file path in the message.
            if (uri == null) {
                throw new IllegalStateException("MediaStore did not register " + file);
            }
            return uri;
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    public void onPostExecute(Uri uri) {
        // doInBackground returns null only from its catch, so error is never null on this branch.
        if (uri == null) {
            Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
        } else if (type == CONTACT) {
            // The Uri is stored as a string for the activity's result handler, which writes it to
            // the picked contact. The picker's result returns with the request code
            // MainActivity.PERMISSION_REQUEST.
            RingtoneState.ringtoneUri = uri.toString();
            ((Activity) context).startActivityForResult(
                    new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), MainActivity.PERMISSION_REQUEST);
        } else {
            // This writes to system settings, which needs the write-settings grant. The tests show
            // that the icons only prompt for that grant and start no task when it is missing.
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
            Toast.makeText(context, context.getString(R.string.success_ring, title), Toast.LENGTH_LONG).show();
        }
    }
}
