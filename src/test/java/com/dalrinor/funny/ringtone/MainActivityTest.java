/*
 * Robolectric tests of MainActivity. They cover the storage-permission flow, the first-launch
 * database fill, the write-settings prompt, the Hot tab's list, and header play, expand and
 * collapse. The static helpers are shared with RingtoneDetailsActivityTest through static imports.
 * Rows are reached through MainActivity.adapter's page-0 fragment, and the main looper is driven
 * by settle, because the activity builds the tabs and finishes playback on later looper turns.
 */
package com.dalrinor.funny.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import es.claucookie.miniequalizerlibrary.EqualizerView;
import unnamed.RingtoneAdapter;
import unnamed.StartupHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A later launch: the storage grant is already stored, so the tabs are built at once. */
    static MainActivity launchGranted() {
        // commit is synchronous, so the stored grant is visible to onCreate in the setup call
        // below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("permission", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs any tab work the setup posted to the main looper.
        settle();
        return activity;
    }

    static void settle() {
        // With Robolectric's paused looper, idleFor moves the clock forward 50 ms and runs every
        // task due by then. That covers posted work and short delays, but not the 500 ms playback
        // from giveMediaInfo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static RecyclerView list(MainActivity activity) {
        // The page fragment's root view is the RecyclerView that RingtoneListFragment inflates.
        return (RecyclerView) MainActivity.adapter.getFragment(0).getView();
    }

    static void tapRow(MainActivity activity, int position, int viewId) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so callers
        // pass only positions on screen.
        list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        settle();
    }

    static void tapChild(MainActivity activity, int position) {
        // Clicks the whole row rather than a child view, which is how a child row opens the
        // details screen.
        list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    static void mayAskAgain(String permission) {
        // A true rationale flag stands for "not told never to ask again". It is the case in which
        // the activities request a denied permission again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
    }

    static void denyWriteSettings() {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the WRITE_SETTINGS app op to errored for this app's uid, so the app sees the
        // write-settings grant as missing.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    /** A tap on the write-settings dialog's OK opens this app's own write-settings page. */
    static void assertOkOpensWriteSettings(Activity activity, View okButton) {
        // The click's handler may post work, so the looper runs before the started activity is
        // read.
        okButton.performClick();
        settle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        // The page is scoped to this package by a package: Uri.
        assertEquals(Uri.parse("package:" + activity.getPackageName()), intent.getData());
    }

    static void giveMediaInfo() {
        // Every data source reports a 500 ms duration with no preparation delay. A sound therefore
        // finishes once the clock moves past 500 ms, which the one-second idle in the play test
        // relies on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void firstLaunchInsertsTheBundledRingtonesOnceAndShowsTheToolbar() {
        // The first launch runs with no stored grant and fills the database.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // A second launch must not insert again, so the row count below still equals the number of
        // titles.
        Robolectric.buildActivity(MainActivity.class).setup();
        StartupHelper helper = new StartupHelper(activity);
        assertEquals(activity.getResources().getStringArray(R.array.ringtone_titles).length,
                DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), StartupHelper.TABLE));
        helper.close();
    }

    @Test
    public void storageGrantBuildsTheTabsOnTheNextTurnAndADenialAsksAgainUnlessNotToBeAsked() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 5 is the request code that MainActivity uses for the storage permission.
        assertEquals(5, request.requestCode);
        activity.onRequestPermissionsResult(5, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial without the rationale flag makes no new request, so the last request is still
        // the same object.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());

        mayAskAgain(request.requestedPermissions[0]);
        // With the rationale flag set, the same denial leads to a fresh request with code 5.
        activity.onRequestPermissionsResult(5, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(request, again);
        assertEquals(5, again.requestCode);

        activity.onRequestPermissionsResult(5, again.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.prefs.getBoolean("permission", false));
        // The grant stores the flag at once but builds the tabs on a later looper turn, so the
        // pager is still null here.
        assertNull(activity.viewPager);
        settle();
        assertEquals(1, activity.viewPager.getAdapter().getCount());

        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A launch with the stored flag neither asks again nor waits: its pager exists right after
        // setup, without a settle.
        assertNull(shadowOf(later).getLastRequestedPermission());
        assertNotNull(later.viewPager);
    }

    @Test
    public void withoutWriteSettingsTheTabsPromptAndOkOpensTheAppsOwnPage() {
        denyWriteSettings();
        MainActivity activity = launchGranted();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel closes the dialog without starting any activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Each call to setupTabs checks the grant again and shows a new dialog.
        activity.setupTabs();
        assertOkOpensWriteSettings(activity, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void hotTabListsOneHeaderPerBundledRingtone() {
        MainActivity activity = launchGranted();
        // The first tab's root view is the TextView that holds its title.
        TextView tab = (TextView) activity.tabLayout.tabStrip.getChildAt(0);
        assertEquals(activity.getString(R.string.hot), tab.getText().toString());
        // markSelected runs for the pager's current item, 0, when setViewPager is called.
        assertTrue(tab.isSelected());
        String[] titles = activity.getResources().getStringArray(R.array.ringtone_titles);
        RecyclerView list = list(activity);
        assertEquals(titles.length, list.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            // Every row starts as a collapsed header (type 0), in the order of the resource array.
            assertEquals(0, list.getAdapter().getItemViewType(i));
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.header_title);
            assertEquals(titles[i], title.getText().toString());
        }
    }

    @Test
    public void playOnAHeaderPlaysItsSoundWithTheEqualizerOnThatRowAlone() {
        giveMediaInfo();
        MainActivity activity = launchGranted();
        tapRow(activity, 1, R.id.btn_play);
        assertTrue(MainActivity.player.isPlaying());
        // The adapter records the playing row by its path, and that is what lets exactly one row
        // show the equalizer.
        assertEquals(RingtoneAdapter.items.get(1).path, RingtoneAdapter.playingFile);
        assertEquals(View.VISIBLE, equalizer(activity, 1).getVisibility());
        assertEquals(View.GONE, equalizer(activity, 0).getVisibility());

        // A second tap on the same row stops playback instead of restarting it.
        tapRow(activity, 1, R.id.btn_play);
        assertFalse(MainActivity.player.isPlaying());
        assertEquals(View.GONE, equalizer(activity, 1).getVisibility());

        tapRow(activity, 2, R.id.btn_play);
        assertEquals(View.VISIBLE, equalizer(activity, 2).getVisibility());
        // One second is past the 500 ms duration, so the completion fires, stops the player and
        // hides row 2's equalizer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(MainActivity.player.isPlaying());
        assertEquals(View.GONE, equalizer(activity, 2).getVisibility());
    }

    /**
     * Reads the equalizer view of a laid-out row.
     */
    static EqualizerView equalizer(MainActivity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.equalizer_view);
    }

    @Test
    public void tapOnAHeaderExpandsItsChildWhichOpensTheDetails() {
        MainActivity activity = launchGranted();
        String title = RingtoneAdapter.items.get(0).title;
        tapRow(activity, 0, R.id.relativeFull);
        // The count goes from 4 headers to 5 rows: the expanded header's single child is inserted
        // at position 1, right after it.
        assertEquals(5, RingtoneAdapter.items.size());
        assertEquals(1, RingtoneAdapter.items.get(1).type);
        // Tapping a header only expands it; it neither starts an activity nor finishes the list
        // screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        tapChild(activity, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Ringtone_DetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The child's adapter position travels as the "position" extra, and the list screen
        // finishes as the details open.
        assertEquals(1, intent.getIntExtra("position", -1));
        assertTrue(activity.isFinishing());

        Ringtone_DetailsActivity details = Robolectric.buildActivity(Ringtone_DetailsActivity.class, intent).setup().get();
        // The details screen shows the title of the header whose child was tapped.
        assertEquals(title, details.nameView.getText().toString());
    }

    @Test
    public void expandingAnotherHeaderCollapsesTheFirstAndASecondTapCollapses() {
        MainActivity activity = launchGranted();
        tapRow(activity, 0, R.id.relativeFull);
        // After the first expansion, the second header sits at position 2. Tapping it collapses
        // header 0, so that header moves to position 1 and its child to position 2, and the count
        // stays 5.
        tapRow(activity, 2, R.id.relativeFull);
        assertEquals(5, RingtoneAdapter.items.size());
        assertEquals(0, RingtoneAdapter.items.get(1).type);
        assertEquals(1, RingtoneAdapter.items.get(2).type);
        assertEquals(RingtoneAdapter.items.get(1).fileName, RingtoneAdapter.items.get(2).fileName);
        // Collapsing puts the child rows back into the header's children list.
        assertNotNull(RingtoneAdapter.items.get(0).children);

        tapRow(activity, 1, R.id.relativeFull);
        // Tapping the expanded header again collapses it: 4 rows remain, and its single child
        // returns to children.
        assertEquals(4, RingtoneAdapter.items.size());
        assertEquals(4, list(activity).getChildCount());
        assertEquals(1, RingtoneAdapter.items.get(1).children.size());
    }

    @Test
    public void menuItemOpensTheSettingsScreenAndUpLeaves() {
        MainActivity activity = launchGranted();
        // The menu item with this id opens the settings screen.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_share_androids));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Setting_Activity.class.getName(), intent.getComponent().getClassName());
        Setting_Activity settings = Robolectric.buildActivity(Setting_Activity.class, intent).setup().get();
        assertNotNull(settings.findViewById(android.R.id.content));
        // The content frame holds one child, the layout that Setting_Activity inflates.
        assertEquals(1, ((android.view.ViewGroup) settings.findViewById(android.R.id.content)).getChildCount());

        // The home (up) item finishes the list screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
