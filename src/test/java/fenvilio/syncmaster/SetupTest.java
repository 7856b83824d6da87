/*
 * Robolectric tests of the setup screen after sign-in. One test checks that the user's picture
 * turns into a CircularDrawable when the Graph server serves a photo, and another that the picture
 * stays as it is when the request fails. A third checks that the destination radios choose between
 * device and card, following the external storage state. Each test signs in with the user_photos
 * permission and then starts the app through the shared AppHost, which is closed after every test.
 */
package fenvilio.syncmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ImageView;
import android.widget.RadioGroup;

import graphserver.GraphServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import fenvilio.syncmaster.utils.CircularDrawable;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();

    /**
     * JUnit runs this after each test, failing ones included, so no host outlives its test.
     */
    @After
    public void close() {
        host.close();
    }

    @Test
    public void theUsersPictureIsDrawnRound() throws Exception {
        GraphServer server = AppHost.graphServer(folder.getRoot(), 25, "uploaded/me.png");
        // Stopping in finally frees the server's port and threads even when waitFor fails.
        try {
            LaunchTest.signIn("user_photos");
            host.start();
            ImageView picture = host.screen().getView().findViewById(R.id.user_picture);
            // The picture is set after start returns, so the test polls for it instead of checking
            // once.
            AppHost.waitFor(() -> picture.getDrawable() instanceof CircularDrawable);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPictureRequestThatFailsLeavesThePictureAsItIs() throws Exception {
        // no network: nothing answers at the Graph address
        AppHost.graphServer(folder.getRoot(), 25).stop();
        // A paused executor holds the app's background tasks until the test runs them, so the
        // download runs only after the screen is up.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        LaunchTest.signIn("user_photos");
        host.start();
        // Until the app has queued its download, runAll would have nothing to run.
        AppHost.waitFor(background::hasQueuedTasks);
        // the picture's download, which throws here where it would crash the app
        background.runAll();
        AppHost.idle();

        ImageView picture = host.screen().getView().findViewById(R.id.user_picture);
        assertFalse(picture.getDrawable() instanceof CircularDrawable);
    }

    @Test
    public void theDestinationIsChosenByTheRadiosAndFallsBackToDeviceWithoutACard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LaunchTest.signIn("user_photos");
        host.start();
        RadioGroup radios = host.screen().getView().findViewById(R.id.destination_radios);
        assertEquals(R.id.radio_destination_device, radios.getCheckedRadioButtonId());

        radios.check(R.id.radio_destination_card);
        // The card radio gives destination 1, and the device radio gives 0, as asserted below.
        assertEquals(1, host.activity.get().setupRequestDestination());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The storage state is read again on resume, so the removed card only shows after this
        // pause and resume.
        host.activity.pause().resume();
        assertEquals(R.id.radio_destination_device, radios.getCheckedRadioButtonId());
        assertEquals(0, host.activity.get().setupRequestDestination());
        assertFalse(radios.findViewById(R.id.radio_destination_card).isEnabled());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounting again enables the card radio at the next resume.
        host.activity.pause().resume();
        assertTrue(radios.findViewById(R.id.radio_destination_card).isEnabled());
    }
}
