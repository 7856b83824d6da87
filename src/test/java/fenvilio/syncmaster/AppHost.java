package fenvilio.syncmaster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.facebook.login.LoginManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import graphserver.GraphServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part, as Android plays it: the service is created by the host and handed to
 * bindService, and the launcher activity is started. Used by the launcher and the tests.
 */
class AppHost {

    final AppService service;
    ActivityController<MainActivity> activity;

    AppHost() {
        Application app = RuntimeEnvironment.getApplication();
        // This one instance is created here and bound below, so a test inspects the same service
        // the activity talks to.
        service = Robolectric.buildService(AppService.class).create().get();
        // Robolectric's bindService hands out this binder for the component, so the activity binds
        // to this service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppService.class),
                service.onBind(new Intent(app, AppService.class)));
    }

    /** Starts the launcher activity, as a tap on the app's icon does. */
    AppHost start() {
        // setup() runs create, start, post-create, resume and making the view visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return this;
    }

    /** Signs in with these permissions, starts the app and opens the select screen: its grid. */
    GridView openSelectScreen(String... permissions) {
        LaunchTest.signIn(permissions);
        start();
        click(R.id.select_photos_button);
        assertTrue(screen() instanceof SelectPhotos_Fragment);
        // The adapter may still be null here while the photos load; callers wait for it.
        return screen().getView().findViewById(R.id.photos_grid_view);
    }

    /** Sends the app to the background for good and signs out, as a test's end. */
    void close() {
        activity.pause().stop().destroy();
        // The sign-in state outlives the test, so it is logged out for the next one to start
        // signed out.
        LoginManager.getInstance().logOut();
    }

    /** The screen that shows: the fragment in the activity's holder. */
    Fragment screen() {
        return activity.get().getFragmentManager().findFragmentById(R.id.fragment_holder);
    }

    /**
     * Starts the Graph server stand-in over photo files that the test makes ("uploaded/a.jpg",
     * "tagged/b.png": each holds its own name) and points the app at it.
     */
    static GraphServer graphServer(File folder, int pageSize, String... photos) throws IOException {
        for (String photo : photos) {
            File file = new File(folder, photo);
            file.getParentFile().mkdirs();
            // Each file holds its own name in UTF-8, so "b.png" holds those 5 bytes, and a test
            // can compare a saved file against its name.
            Files.write(file.toPath(), file.getName().getBytes("UTF-8"));
        }
        GraphServer server = new GraphServer(folder, 0, pageSize);
        // This must be set before the app makes its first Graph request.
        System.setProperty("facebook.graph.url", server.getUrl());
        return server;
    }

    /** Clicks a view of the screen that shows. */
    void click(int id) {
        screen().getView().findViewById(id).performClick();
        idle();
    }

    /** Runs the main looper, animations included. */
    static void idle() {
        // Advancing the clock by 2 seconds runs posts and animations due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time because background threads run in real time, not on
        // the looper's clock.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            idle();
            try {
                // The pause gives background threads time to progress between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // This runs what the condition's last change posted.
        idle();
    }
}
