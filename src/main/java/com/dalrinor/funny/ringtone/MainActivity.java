/*
 * Hosts the ringtone tab pager and coordinates the permissions, the shared player and an
 * interstitial ad around it. onCreate seeds the database once, replaces the static MediaPlayer,
 * and then takes one of two paths. Below API 23, or when the "permission" flag is already stored,
 * it builds the tabs at once. Otherwise it asks for storage permission first; a granted result
 * stores the flag and posts message 0, whose handler callback then calls setupTabs. Contact
 * ringtones use PERMISSION_REQUEST: granting both contacts permissions starts a
 * RingtoneDownloadTask, and a contact URI returned under that code gets RingtoneState.ringtoneUri
 * written as its custom ringtone.
 */
package com.dalrinor.funny.ringtone;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.RingtoneDownloadTask;
import unnamed.RingtonePagerAdapter;
import unnamed.RingtoneState;
import unnamed.StartupHelper;

@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity
{
    /**
     * Request code for both the contacts permission request and the contact result read in
     * onActivityResult; Ringtone_DetailsActivity reuses it.
     */
    public static final int PERMISSION_REQUEST = 1;
    /**
     * Request code for the storage request; onRequestPermissionsResult uses it to tell that result
     * apart from PERMISSION_REQUEST.
     */
    private static final int STORAGE_PERMISSION_REQUEST = 5;

    public StartupHelper dbHelper;
    public SlidingTabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Static, so it holds the adapter from the latest setupTabs call; onPageSelected reads
     * fragments from it.
     */
    public static RingtonePagerAdapter adapter;
    public Fragment currentFragment;
    /**
     * Default preferences holding the "permission" and "insertedInDB" flags and the "url" string
     * read when a contact download starts.
     */
    public SharedPreferences prefs;
    /**
     * Static and replaced on every onCreate, which releases the one it replaces.
     */
    public static MediaPlayer player;
    /**
     * Replaced by a freshly loaded ad on every onResume, so showInterstitialAd shows the latest
     * one.
     */
    public InterstitialAd interstitialAd;
    /**
     * Created along with the activity on its thread, so messages reach PermissionHandlerCallback
     * on that thread's looper.
     */
    public Handler handler = new Handler(new PermissionHandlerCallback());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Must run after prefs is set, because initDatabase reads the insertedInDB flag from it.
        initDatabase();
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.stop();

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Below API 23 permissions come with the install, so the tabs are built at once. From API
        // 23 on, a flag stored by an earlier grant skips the request. Example: on API 30 with no
        // stored flag, requestStoragePermission runs instead of setupTabs.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || prefs.getBoolean("permission", false))
        {
            setupTabs();
        } else {
            requestStoragePermission();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestStoragePermission()
    {
        int writeSettings = checkSelfPermission(Manifest.permission.WRITE_SETTINGS);
        List<String> requestedPermissions = new ArrayList<String>();
        if (writeSettings != PackageManager.PERMISSION_GRANTED)
        {
            requestedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }
        // Requests only when something was added; the answer arrives later in
        // onRequestPermissionsResult under STORAGE_PERMISSION_REQUEST.
        if (!requestedPermissions.isEmpty())
        {
            requestPermissions(requestedPermissions.toArray(new String[requestedPermissions.size()]), STORAGE_PERMISSION_REQUEST);
        }
        // The request is asynchronous, so tabs are built here only if an earlier grant already
        // stored the flag; otherwise the result callback does it through the handler.
        if (prefs.getBoolean("permission", false)) {
            setupTabs();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only a successful result under PERMISSION_REQUEST is handled. Any exception on the way,
        // such as null data or an empty cursor, is caught and its message is shown as a toast.
        if (reqCode == PERMISSION_REQUEST && resultCode == RESULT_OK) {
            try {
                Uri contactData = data.getData();
                Cursor cursor = getContentResolver().query(contactData, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
                // Only the first row of the returned contact is read.
                cursor.moveToFirst();

                String  id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                cursor.close();

                //now write to database
                ContentValues values = new ContentValues();
                // The update's selection matches the picked contact's _ID, so only that row gets
                // the custom ringtone.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_share_androids) {
            // The ad is shown right after the settings screen starts; the method returns true for
            // every item, handled or not.
            startActivity(new Intent(this, Setting_Activity.class));
            showInterstitialAd();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST:
                // Index 0 is READ_CONTACTS and index 1 is WRITE_CONTACTS, in the order
                // requestContactsPermission asks for them.
                if (grantResults.length > 0) {
                    boolean reading = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writing = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    // With both granted, it starts the task for the item saved in RingtoneState
                    // with the CONTACT type and the stored "url" preference, which is null if
                    // never saved.
                    if (reading && writing) {
                        //download ringtone
                        new RingtoneDownloadTask(RingtoneState.fileName, RingtoneState.title, prefs.getString("url", null),
                                RingtoneDownloadTask.CONTACT, MainActivity.this).execute("");
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
                        // Asked again only while the system may still show the prompt; after
                        // "don't ask again" a new request would be denied at once, without end.
                        requestContactsPermission();
                    }
                }
                break;
            // Each granted entry stores the flag and posts message 0. The handler then builds the
            // tabs on a later turn of the main loop, not inside this callback. A denied entry asks
            // again, so the prompt repeats until the user grants or chooses not to be asked again.
            case STORAGE_PERMISSION_REQUEST:

                for (int i =0; i < permissions.length; i++)
                {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    {
                        SharedPreferences.Editor e = prefs.edit();
                        e.putBoolean("permission", true);
                        e.apply();
                        handler.sendEmptyMessage(0);
                    }
                    else if (grantResults[i] == PackageManager.PERMISSION_DENIED
                            && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
                    {
                        requestStoragePermission();
                    }
                }
                break;
            default:
                // Other request codes go to the superclass handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new interstitial is loaded each time the activity comes to the front.
        loadInterstitialAd();
    }

    /**
     * On API 23+ it shows the write-settings dialog when that access is missing, but builds the
     * tabs either way. The pager has the single "hot" tab, and each call makes a new adapter and
     * adds one more page listener.
     */
    public final void setupTabs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (!Settings.System.canWrite(this))
            {
                showPermissionDialog();
            }
        }
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.pager);
        adapter = new RingtonePagerAdapter(getSupportFragmentManager(), new CharSequence[]{getResources().getString(R.string.hot)});
        tabLayout.setCustomTabView(R.layout.custom_tab, 0);
        viewPager.setAdapter(adapter);
        adapter.refresh();
        tabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Only page selection acts; the two scroll callbacks are empty.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Stops the shared player, then calls onResume on the fragment at this position if the adapter
         * holds one.
         */
        @Override
        public void onPageSelected(int position) {
            player.stop();
            currentFragment = adapter.getFragment(position);
            if (currentFragment != null) {
                currentFragment.onResume();
            }
        }
    }

    /**
     * Acts only on message 0 and only if the flag is still stored. Returning false lets the
     * Handler's own handleMessage run as well.
     */
    public class PermissionHandlerCallback implements Handler.Callback
    {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0 && prefs.getBoolean("permission", false))
            {
                onPermissionGranted(MainActivity.this);
            }
            return false;
        }
    }

    public static void onPermissionGranted(MainActivity context) {
        context.setupTabs();
    }

    /**
     * Seeds the database through StartupHelper on first launch only. The insertedInDB flag is
     * written after the insert, so if insertIntoDatabase throws, the flag stays unset and the next
     * onCreate tries again.
     */
    public final void initDatabase() {

        dbHelper = new StartupHelper(getApplicationContext());
        boolean isInserted = prefs.getBoolean("insertedInDB", false);
        if (!isInserted) {
            dbHelper.insertIntoDatabase();
            SharedPreferences.Editor e = prefs.edit();
            e.putBoolean("insertedInDB", true);
            e.apply();
        }
    }


    public void loadInterstitialAd() {

        // A new ad object is made on each call. Its listener callbacks do nothing beyond reading
        // the error message in onError.
        interstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.fbintertital2));
        interstitialAd.loadAd();


        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback


                adError.getErrorMessage();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded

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

    }

    public void showInterstitialAd() {

        // Relies on onResume having created interstitialAd.
        interstitialAd.show();

    }

    /**
     * OK opens the system screen where the user can let this package modify system settings;
     * Cancel only closes the dialog.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void showPermissionDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getString(R.string.sys_permission));
        builder.setMessage(getString(R.string.permission_msg));
        builder.setPositiveButton(getResources().getString(R.string.ok), new SettingsClickListener());
        builder.setNegativeButton(getResources().getString(R.string.cancel), new CancelClickListener());
        builder.create().show();
    }

    public class SettingsClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }

    public class CancelClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    /**
     * Context.getColor exists from API 23 on. Older versions use the deprecated
     * Resources.getColor, which the class-level SuppressWarnings covers.
     */
    public static int getCompatColor(Context context, int resId)
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getColor(resId) : context.getResources().getColor(resId);
    }

    /**
     * The permissions are asked for in the order READ then WRITE, which the PERMISSION_REQUEST
     * branch relies on when it reads grantResults.
     */
    public void requestContactsPermission()
    {
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS}, PERMISSION_REQUEST);
    }
}
