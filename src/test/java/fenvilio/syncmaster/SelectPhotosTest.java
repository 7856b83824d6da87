/*
 * Tests the select screen against photos served from a temporary folder. It covers the grid's
 * contents, deduplication and running count, checking one photo and all photos, reloading, a
 * server that answers with non-JSON, and the case without the photo permission.
 * openSelectScreenAndWait signs in with user_photos and waits until the list has loaded and the
 * grid has its adapter.
 */
package fenvilio.syncmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import graphserver.GraphServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotosTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();
    private GraphServer server;

    @After
    public void close() {
        host.close();
        // Null in tests that start no GraphServer.
        if (server != null)
            server.stop();
    }

    private GridView openSelectScreenAndWait() {
        GridView grid = host.openSelectScreen("user_photos");
        // The adapter is set only when the background fetch is done, so its presence marks the end
        // of loading.
        AppHost.waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    private boolean checked(GridView grid, int position) {
        // A child index equals the position only while the grid shows its items from the first one
        // on, as it does in these tests.
        return ((CheckBox) grid.getChildAt(position).findViewById(R.id.item_check_box)).isChecked();
    }

    @Test
    public void theGridShowsUploadedAndTaggedPhotosOnceWithTheRunningCount() throws Exception {
        // A page size of 2 spreads the five files over several pages. c.png appears in both
        // folders yet is listed once, so the grid holds 4 items.
        server = AppHost.graphServer(folder.getRoot(), 2,
                "uploaded/a.jpg", "uploaded/b.jpg", "uploaded/c.png", "tagged/c.png", "tagged/d.gif");
        GridView grid = openSelectScreenAndWait();

        assertEquals(4, grid.getAdapter().getCount());
        // A photo's id is its file name, and tagged photos come after uploaded ones.
        assertEquals("d.gif", ((PhotoListItem) grid.getAdapter().getItem(3)).getId());
        TextView loading = host.screen().getView().findViewById(R.id.loading_sign_text);
        // The count climbs as pages arrive and ends at the number of distinct photos.
        assertEquals("Loading 4", loading.getText().toString());
        assertEquals(View.VISIBLE, grid.getVisibility());
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.item_thumb);
        // Thumbnails load after the grid shows, and the placeholder turns into a BitmapDrawable
        // once loadPhoto's download finishes.
        AppHost.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void tappingTogglesAPhotoAndCheckAllTogglesAllByTheFirst() throws Exception {
        server = AppHost.graphServer(folder.getRoot(), 25, "uploaded/a.jpg", "uploaded/b.jpg");
        GridView grid = openSelectScreenAndWait();
        MainActivity activity = host.activity.get();

        // Tapping position 1 checks that photo, and the activity's state and the cell's check box
        // must agree.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(activity.selectPhotosRequestItemState(1));
        assertTrue(checked(grid, 1));

        // Item 0 is unchecked, so check all checks every photo.
        host.click(R.id.check_all_button);
        assertTrue(activity.selectPhotosRequestItemState(0) && activity.selectPhotosRequestItemState(1));
        assertTrue(checked(grid, 0) && checked(grid, 1));

        // Item 0 is now checked, so the same button unchecks every photo.
        host.click(R.id.check_all_button);
        assertFalse(activity.selectPhotosRequestItemState(0) || activity.selectPhotosRequestItemState(1));
        assertFalse(checked(grid, 0) || checked(grid, 1));
    }

    @Test
    public void reloadFetchesAnewAndDoneReturnsToSetup() throws Exception {
        server = AppHost.graphServer(folder.getRoot(), 25, "uploaded/a.jpg");
        GridView grid = openSelectScreenAndWait();
        assertEquals(1, grid.getAdapter().getCount());

        // A photo added on disk shows up after reload, so reload asks the server again rather than
        // reusing the first list.
        Files.write(new File(folder.getRoot(), "uploaded/b.jpg").toPath(), new byte[]{1});
        host.click(R.id.reload_button);
        AppHost.waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());

        host.click(R.id.done_button);
        assertTrue(host.screen() instanceof Setup_Fragment);
    }

    @Test
    public void aPageThatIsNotJsonGivesAnEmptyList() throws Exception {
        HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        garbage.createContext("/", exchange -> {
            // The length 8 matches the eight bytes of the body written below.
            exchange.sendResponseHeaders(200, 8);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write("not json".getBytes());
            }
        });
        garbage.start();
        System.setProperty("facebook.graph.url", "http://127.0.0.1:" + garbage.getAddress().getPort() + "/");
        try {
            GridView grid = openSelectScreenAndWait();
            // A body that does not parse as JSON still ends loading, with an adapter holding no
            // items.
            assertEquals(0, grid.getAdapter().getCount());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            garbage.stop(0);
        }
    }

    @Test
    public void withoutThePhotosPermissionNothingIsFetched() throws Exception {
        server = AppHost.graphServer(folder.getRoot(), 25, "uploaded/a.jpg");
        // No permissions are granted.
        GridView grid = host.openSelectScreen();
        // Gives any background fetch time to start and finish before the check.
        Thread.sleep(300);
        AppHost.idle();

        // No adapter means no fetch finished, and the service also stays idle.
        assertNull(grid.getAdapter());
        assertFalse(host.service.isBusy());
    }
}
