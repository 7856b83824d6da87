/*
 * Covers the login screen's buttons, with the facebook.account system property deciding the
 * outcome. With the property set, sign-in succeeds under that name and asks for photo access.
 * Without it, an error toast shows and the login screen stays. Logging out clears the token and
 * returns to the login screen.
 */
package fenvilio.syncmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        // Cleared after each test, so the next test starts without an account and its sign-in
        // fails unless it sets one.
        System.clearProperty("facebook.account");
        host.close();
    }

    @Test
    public void signingInAsksForPhotosAndOpensTheSetupScreen() {
        System.setProperty("facebook.account", "Ada Lovelace");
        host.start();
        host.click(R.id.login_button);

        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_photos"));
        assertTrue(host.screen() instanceof Setup_Fragment);
        TextView name = host.screen().getView().findViewById(R.id.user_name);
        assertEquals("Ada Lovelace", name.getText().toString());
    }

    @Test
    public void aFailedSignInShowsTheErrorAndStays() {
        // No facebook.account is set here, so the sign-in fails.
        host.start();
        host.click(R.id.login_button);

        assertEquals(host.activity.get().getString(R.string.error_facebook_login), ShadowToast.getTextOfLatestToast());
        assertTrue(host.screen() instanceof Login_Fragment);
    }

    @Test
    public void loggingOutReturnsToTheLoginScreen() {
        LaunchTest.signIn("user_photos");
        host.start();
        host.click(R.id.logout_button);

        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(host.screen() instanceof Login_Fragment);
    }
}
