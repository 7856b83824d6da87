/*
 * Checks which screen the launcher activity opens: the login screen when signed out, the setup
 * screen with the user's name and fonts when signed in, and the backup screen when the service is
 * already mid-backup. signIn, which the other tests also use, sets the SDK's current access token
 * and profile directly, so no sign-in flow runs.
 */
package fenvilio.syncmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final AppHost host = new AppHost();

    static void signIn(String... permissions) {
        // The token carries exactly the given permissions, and the tests vary them to grant or
        // withhold photo access.
        AccessToken.setCurrentAccessToken(new AccessToken("token", new HashSet<>(Arrays.asList(permissions))));
        Profile.setCurrentProfile(new Profile("Ada", "Lovelace"));
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void signedOutShowsTheLoginScreen() {
        assertTrue(host.start().screen() instanceof Login_Fragment);
    }

    @Test
    public void signedInShowsTheSetupScreenWithTheUsersNameInItsTypeface() {
        signIn("user_photos");
        host.start();
        assertTrue(host.screen() instanceof Setup_Fragment);
        TextView name = host.screen().getView().findViewById(R.id.user_name);
        assertEquals("Ada Lovelace", name.getText().toString());
        assertEquals("fonts/MerriweatherSans-ExtraBoldItalic.otf", fontOf(name));
        assertEquals("fonts/MerriweatherSans-BoldItalic.otf",
                fontOf(host.screen().getView().findViewById(R.id.backup_button)));
    }

    static String fontOf(TextView view) {
        Typeface typeface = view.getTypeface();
        // The shadow typeface records the asset path it was loaded from and returns it here as the
        // family name.
        return shadowOf(typeface).getFontDescription().getFamilyName();
    }

    @Test
    public void aServiceMidBackupShowsTheBackupScreenWithItsListAndStartsNoSecondBackup() throws Exception {
        signIn("user_photos");
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        int closedPort;
        // Binding to port 0 takes a free port and closing the socket frees it again, so requests
        // to that port are refused and the photo's download fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        PhotoListItem photo = new PhotoListItem("1", "http://127.0.0.1:" + closedPort + "/a.jpg",
                "http://127.0.0.1:" + closedPort + "/a.jpg");
        photo.setCheckedForBackup(true);
        List<PhotoListItem> list = Collections.singletonList(photo);
        // The service starts its estimate before any activity exists, so the activity has to find
        // the running backup when it starts.
        host.service.estimateRequiredSize(list, 0);

        host.start();
        assertTrue(host.screen() instanceof BackupProcess_Fragment);
        assertEquals(list, host.activity.get().getProcessedList());

        // lets the running backup end, the photo counted as failed: one backup, one summary
        while (background.runAll() > 0)
            AppHost.idle();
        // All queued work has run: the backup ended with its single photo failed, and no second
        // backup was started.
        assertFalse(host.service.isBusy());
        TextView details = host.screen().getView().findViewById(R.id.details_text);
        assertEquals("Successful : 0\nFailed : 1\nSkipped : 0", details.getText().toString());
    }
}
