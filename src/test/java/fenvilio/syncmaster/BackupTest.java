/*
 * Drives the backup flow end to end in Robolectric. Photos served by a local GraphServer are
 * checked on the select screen, the power and Wi-Fi checks are answered through their dialogs, and
 * the service measures, saves and sums up. Once select has run, every AsyncTask goes to a paused
 * executor, so each test steps the service's background work itself with measure and
 * runBackgroundWork. The main looper idles between steps so that results reach the screen. Saved
 * files are read back and compared with the bytes the server served.
 */
package fenvilio.syncmaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import graphserver.GraphServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;

import fenvilio.syncmaster.dialogs.NoPower_Dialog;
import fenvilio.syncmaster.dialogs.NoRoom_Dialog;
import fenvilio.syncmaster.dialogs.NoWIFI_Dialog;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();
    /**
     * Holds queued AsyncTask work until the test runs it. It receives tasks only after select
     * installs it, so the select screen's photo list loads on the normal executor.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private GraphServer server;

    @Before
    public void photos() throws Exception {
        // A page size of 25 puts all four photos on one page. Grid positions 0 to 3 are a, b, c
        // and d, as the device test shows when select(1, 2, 3) saves b, c and d.
        server = AppHost.graphServer(folder.getRoot(), 25,
                "uploaded/a.jpg", "uploaded/b.png", "uploaded/c.gif", "tagged/d.jpg");
    }

    @After
    public void close() {
        host.close();
        server.stop();
    }

    private void phone(boolean onPower, boolean onWifi) {
        Context app = host.activity.get().getApplicationContext();
        // The broadcast is sticky, so the app's battery check reads it without waiting for a new
        // one; BATTERY_PLUGGED_AC counts as on power and 0 as unplugged.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, onPower ? BatteryManager.BATTERY_PLUGGED_AC : 0));
        // The last argument is the connected flag, so a Wi-Fi network that is present but not
        // connected gives the no-Wi-Fi case.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, onWifi));
    }

    /** Signs in, checks the photos at these places on the select screen and returns to setup. */
    private void select(int... positions) {
        GridView grid = host.openSelectScreen("user_photos");
        // The adapter is set only once the photo list has loaded on a background thread.
        AppHost.waitFor(() -> grid.getAdapter() != null);
        // The item id passed is the position itself.
        for (int position : positions)
            grid.performItemClick(grid.getChildAt(position), position, position);
        host.click(R.id.done_button);
        // From here on, AsyncTask work waits in background until measure or runBackgroundWork runs
        // it.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Runs the waiting background work until the size is measured and the download waits. */
    private void measure() {
        do {
            // Fails if nothing is queued, which would mean the backup never started measuring.
            assertTrue(background.runNext());
            AppHost.idle();
        } while (!text(R.id.progress_text).endsWith("measured"));
    }

    /** Runs the service's work that is waiting, and what it starts in turn. */
    private void runBackgroundWork() {
        // runAll returns how many tasks ran. Idling delivers their results on the main looper,
        // which can queue more work, so the loop ends only when a pass finds nothing to run.
        while (background.runAll() > 0)
            AppHost.idle();
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // Only an added fragment counts, so a dismissed dialog yields null, which the tests use to
        // assert that it has closed.
        for (Fragment fragment : host.activity.get().getFragmentManager().getFragments())
            if (type.isInstance(fragment) && fragment.isAdded())
                return type.cast(fragment);
        return null;
    }

    private void clickIn(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        AppHost.idle();
    }

    private String text(int id) {
        return ((TextView) host.screen().getView().findViewById(id)).getText().toString();
    }

    private static String fileName(int n, String extension) {
        Calendar date = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so the name carries the month index rather than its
        // number, and n is the photo's place in the selection. The date is read when the test
        // checks, so the backup and the check must fall on the same day.
        return "sm_" + date.get(Calendar.DAY_OF_MONTH) + "_" + date.get(Calendar.MONTH) + "_"
                + date.get(Calendar.YEAR) + "_" + n + "." + extension;
    }

    @Test
    public void theStartChecksAskAboutPowerAndWifiAndWantAPhoto() {
        // No photo is checked, so once both warnings are passed the backup has nothing to do.
        select();
        phone(false, false);

        host.click(R.id.backup_button);
        // Cancel on the first warning ends the start, and the Wi-Fi warning never shows.
        clickIn(shown(NoPower_Dialog.class), R.id.dialog_cancel_button);
        assertEquals(null, shown(NoPower_Dialog.class));
        assertEquals(null, shown(NoWIFI_Dialog.class));
        assertTrue(host.screen() instanceof Setup_Fragment);

        host.click(R.id.backup_button);
        clickIn(shown(NoPower_Dialog.class), R.id.dialog_continue_button);
        clickIn(shown(NoWIFI_Dialog.class), R.id.dialog_continue_button);
        // Continuing past both warnings with an empty selection gives the nothing_selected toast
        // and leaves the service idle.
        assertEquals(host.activity.get().getString(R.string.nothing_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(host.screen() instanceof Setup_Fragment);
        assertFalse(host.service.isBusy());

        // a phone without Wi-Fi hardware has no Wi-Fi either
        shadowOf((ConnectivityManager) host.activity.get().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // With no Wi-Fi network info at all, continuing past the power warning still brings up the
        // Wi-Fi warning.
        host.click(R.id.backup_button);
        clickIn(shown(NoPower_Dialog.class), R.id.dialog_continue_button);
        assertNotNull(shown(NoWIFI_Dialog.class));
    }

    @Test
    public void aBackupToTheDeviceSavesTheCheckedPhotosAndSumsUp() throws Exception {
        // Positions 1, 2 and 3 are b.png, c.gif and d.jpg.
        select(1, 2, 3);
        phone(true, true);
        host.click(R.id.backup_button);
        assertTrue(host.screen() instanceof BackupProcess_Fragment);
        assertEquals("Backing up your photos",
                shadowOf(shadowOf(host.service).getLastForegroundNotification()).getContentText());

        // Measuring covers all three photos before any of them is saved.
        measure();
        assertEquals("3/3\nmeasured", text(R.id.progress_text));

        runBackgroundWork();
        ViewPager pager = host.screen().getView().findViewById(R.id.viewPager);
        // Index 2 is the third and last page, one page per photo.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/3\nsaved", text(R.id.progress_text));
        assertEquals("Done", text(R.id.result_text));
        assertEquals("Successful : 3\nFailed : 0\nSkipped : 0", text(R.id.details_text));
        // The service leaves the foreground once the summary is up.
        assertTrue(shadowOf(host.service).isForegroundStopped());

        // The default destination is the device's public Pictures folder.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BackupMaster");
        // Files are numbered 0, 1 and 2 in selection order. Each keeps its source extension and
        // holds the served bytes.
        assertArrayEquals("b.png".getBytes(), Files.readAllBytes(new File(saved, fileName(0, "png")).toPath()));
        assertArrayEquals("c.gif".getBytes(), Files.readAllBytes(new File(saved, fileName(1, "gif")).toPath()));
        assertArrayEquals("d.jpg".getBytes(), Files.readAllBytes(new File(saved, fileName(2, "jpg")).toPath()));

        host.click(R.id.finish_button);
        assertTrue(host.screen() instanceof Setup_Fragment);
    }

    @Test
    public void aBackupToTheCardCountsAPhotoThatCannotBeFetchedAsFailed() throws Exception {
        select(1, 3);
        // The card destination saves under the app's external files folder.
        host.activity.get().onSetDestination(Setup_Fragment.SetupFragmentCallbacks.DESTINATION_CARD);
        phone(true, true);
        // Deleting b.png on the server makes its download fail.
        new File(folder.getRoot(), "uploaded/b.png").delete();
        host.click(R.id.backup_button);
        runBackgroundWork();

        assertEquals("Done with errors", text(R.id.result_text));
        assertEquals("Successful : 1\nFailed : 1\nSkipped : 0", text(R.id.details_text));
        File saved = new File(host.activity.get().getExternalFilesDir(null), "BackupMaster");
        // d.jpg gets number 1 although it is the only file saved: the number is its place in the
        // selection, and the failed b.png took 0.
        assertArrayEquals("d.jpg".getBytes(), Files.readAllBytes(new File(saved, fileName(1, "jpg")).toPath()));
    }

    @Test
    public void aSecondBackupOnTheSameDayKeepsTheFirstOnesFiles() throws Exception {
        select(0);
        phone(true, true);
        host.click(R.id.backup_button);
        runBackgroundWork();
        host.click(R.id.finish_button);
        // The served photo changes, so the second backup's file can be told apart from the first.
        Files.write(new File(folder.getRoot(), "uploaded/a.jpg").toPath(), "a.jpg, edited".getBytes());
        host.click(R.id.backup_button);
        runBackgroundWork();

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BackupMaster");
        assertArrayEquals("a.jpg".getBytes(), Files.readAllBytes(new File(saved, fileName(0, "jpg")).toPath()));
        // The name is already taken, so the second save puts _1 before the extension, as in
        // sm_..._0_1.jpg, and the first file is left as it was.
        assertArrayEquals("a.jpg, edited".getBytes(),
                Files.readAllBytes(new File(saved, fileName(0, "jpg").replace(".", "_1.")).toPath()));
    }

    @Test
    public void withoutRoomTheShortfallShowsAndTheBackupFails() throws Exception {
        // The photo is 4096 bytes, so the shortfall reads as 4 KB.
        Files.write(new File(folder.getRoot(), "uploaded/a.jpg").toPath(), new byte[4096]);
        select(0);
        phone(true, true);
        // a Pictures folder on a file system with no free space
        Path storage = folder.newFolder("storage").toPath();
        Files.createSymbolicLink(storage.resolve(Environment.DIRECTORY_PICTURES), Paths.get("/proc"));
        // The public Pictures directory now resolves through the link.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        host.click(R.id.backup_button);
        runBackgroundWork();

        NoRoom_Dialog noRoom = shown(NoRoom_Dialog.class);
        assertEquals("The storage needs 4 KB more to hold the selected photos.",
                ((TextView) noRoom.getView().findViewById(R.id.dialog_text)).getText().toString());
        assertEquals("Failed", text(R.id.result_text));
        // Nothing was fetched, so the one photo counts as skipped, not failed.
        assertEquals("Successful : 0\nFailed : 0\nSkipped : 1", text(R.id.details_text));
        clickIn(noRoom, R.id.dialog_ok_button);
        assertEquals(null, shown(NoRoom_Dialog.class));
    }

    @Test
    public void cancellingTheEstimateClosesTheBackupScreenAndABroadcastFromOutsideDoesNot() {
        select(0);
        phone(true, true);
        host.click(R.id.backup_button);
        // any app can send a broadcast with the service's action names; the app hears only its own
        host.activity.get().sendBroadcast(new Intent(AppService.BROADCAST_SIZE_CANCEL));
        // Idling lets any receiver run before the screen is checked.
        AppHost.idle();
        assertTrue(host.screen() instanceof BackupProcess_Fragment);

        // The cancel comes during the estimate, before measuring ends, so the app goes back to
        // setup rather than to a summary.
        host.click(R.id.cancel_button);
        runBackgroundWork();

        assertTrue(host.screen() instanceof Setup_Fragment);
        assertFalse(host.service.isBusy());
    }

    @Test
    public void cancellingTheBackupShowsTheCancelledSummary() {
        select(0, 1);
        phone(true, true);
        host.click(R.id.backup_button);
        measure();
        // The cancel comes after measuring, so both photos count as skipped and the summary screen
        // stays up with its finish button.
        host.click(R.id.cancel_button);
        runBackgroundWork();

        assertEquals("Cancelled", text(R.id.result_text));
        assertEquals("Successful : 0\nFailed : 0\nSkipped : 2", text(R.id.details_text));
        assertEquals(View.VISIBLE, host.screen().getView().findViewById(R.id.finish_button).getVisibility());
    }

    @Test
    public void aBackupThatEndsInTheBackgroundSumsUpWhenTheAppComesBack() {
        select(0);
        phone(true, true);
        host.click(R.id.backup_button);
        measure();

        // Paused and stopped, the activity no longer counts as resumed in LifecycleHandler's
        // counters, so the service keeps its result and stays in the foreground.
        host.activity.pause().stop();
        runBackgroundWork();
        assertNotNull(shadowOf(host.service).getLastForegroundNotification());
        assertFalse(shadowOf(host.service).isForegroundStopped());

        // Once the app resumes, the kept summary is shown and the service leaves the foreground.
        host.activity.restart().resume();
        AppHost.idle();
        assertEquals("Done", text(R.id.result_text));
        assertEquals("Successful : 1\nFailed : 0\nSkipped : 0", text(R.id.details_text));
        assertTrue(shadowOf(host.service).isForegroundStopped());
    }
}
