package fenvilio.syncmaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric from its launcher activity and prints which screen shows. Not a
 * test: run only by the README's start command (mvn test -Dtest=AppLauncher).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        AppHost host = new AppHost().start();
        // For example, "Screen: Login_Fragment" when signed out.
        System.out.println("Screen: " + host.screen().getClass().getSimpleName());
    }
}
