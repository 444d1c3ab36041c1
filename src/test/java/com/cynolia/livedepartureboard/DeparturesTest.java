/*
 * Runs HomeActivity under Robolectric against the local HttpServer from TestSupport, with three
 * favourites saved before each start. Each test drives the UI through clicks and shadow calls and
 * waits through waitFor. It then checks the adapter's items and the rows' texts. open() restarts
 * the activity, showing that sorting and deletions were persisted.
 */
package com.cynolia.livedepartureboard;

import static com.cynolia.livedepartureboard.TestSupport.idle;
import static com.cynolia.livedepartureboard.TestSupport.saveFavourite;
import static com.cynolia.livedepartureboard.TestSupport.startHome;
import static com.cynolia.livedepartureboard.TestSupport.texts;
import static com.cynolia.livedepartureboard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cynolia.livedepartureboard.model.AvailableTransport;
import com.cynolia.livedepartureboard.ui.activities.HomeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Next departures, sort, the row popup and multi-select delete, against the site stand-in at noon
 * with three favourites: T1 and S1 at Gare Centrale (S1 has no departure left) and 31 at
 * Université.
 */
@RunWith(RobolectricTestRunner.class)
public class DeparturesTest {

    private HttpServer site;
    private HomeActivity home;
    private ListView list;

    @Before
    public void start() throws Exception {
        site = TestSupport.startSite();
        saveFavourite("Gare Centrale", "T1", "Hôpital", "T1.0.1");
        saveFavourite("Université", "31", "Colline", "31.0.1");
        // Saved in this order, so before any sort the rows are T1, 31, S1.
        saveFavourite("Gare Centrale", "S1", "Université", "S1.0.1");
        open();
    }

    @After
    public void stop() {
        site.stop(0);
    }

    private void open() throws InterruptedException {
        home = startHome();
        list = (ListView) home.findViewById(R.id.favorites_list);
        // Done only when every row has a next departure, so S1 must also get a value set even
        // though it has no departure left.
        waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (item(i).getNextDeparture() == null) {
                    return false;
                }
            }
            return true;
        });
    }

    private AvailableTransport item(int position) {
        return (AvailableTransport) list.getItemAtPosition(position);
    }

    private List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            lines.add(item(i).getLineName());
        }
        return lines;
    }

    private void clickPopupItem(int row, int position) {
        // getChildAt counts visible rows, which match positions here because all three rows fit
        // from the top.
        list.getChildAt(row).findViewById(R.id.favoriteContextButton).performClick();
        idle();
        // The popup is the application's latest PopupWindow; in its list, position 0 shows the
        // last departure, 1 refreshes and 2 deletes.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void openingTheListShowsEachRowsDepartures() {
        // At noon T1 leaves at 12:00 then 12:10, and 31 at 12:05 then 12:25.
        assertTrue(texts(list.getChildAt(0)).containsAll(List.of("Gare Centrale", "Hôpital", "12:00", "12:10")));
        assertTrue(texts(list.getChildAt(1)).containsAll(List.of("Université", "31", "12:05", "12:25")));
        assertTrue(texts(list.getChildAt(2)).contains("Not available"));
        // S1's row hides its following-departure view.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.suivant).getVisibility());
    }

    @Test
    public void sortByNameAndByTypeIsKeptAcrossStarts() throws Exception {
        for (int choice = 0; choice < 2; choice++) {
            assertTrue(shadowOf(home).clickMenuItem(R.id.menu_sort));
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            dialog.onItemClick(dialog.getListView(), null, choice, choice);
            idle();
            // Choice 0 expects S1, T1, 31. Choice 1 puts 31 and S1 first, both bus by getLineType,
            // then the tramway T1.
            assertEquals(choice == 0 ? List.of("S1", "T1", "31") : List.of("31", "S1", "T1"), lines());
        }
        open();
        // After a restart the last choice, by type, still applies.
        assertEquals(List.of("31", "S1", "T1"), lines());
    }

    @Test
    public void popupShowsTheLastDeparture() throws Exception {
        clickPopupItem(0, 0);
        View content = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        TextView result = (TextView) content.findViewById(R.id.last_departure_result);
        // The last departure loads after the dialog opens, so the test waits for text.
        waitFor(() -> result.getText().length() > 0);
        assertEquals("Last departure of the day: 22:00", result.getText().toString());
        assertEquals(View.INVISIBLE, content.findViewById(R.id.last_departure_progress_bar).getVisibility());
    }

    @Test
    public void popupRefreshesItsRow() throws Exception {
        item(1).setNextDeparture("old");
        clickPopupItem(1, 1);
        waitFor(() -> "12:05".equals(item(1).getNextDeparture()));
        assertTrue(texts(list.getChildAt(1)).contains("12:05"));
    }

    @Test
    public void popupDeletesItsRow() throws Exception {
        clickPopupItem(0, 2);
        // Deleting T1 leaves 31 then S1, and the restart shows the row is gone from the database.
        assertEquals(List.of("31", "S1"), lines());
        open();
        assertEquals(List.of("31", "S1"), lines());
    }

    @Test
    public void longPressSelectsRowsToDelete() throws Exception {
        View row = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, row.getTop() + 10, 0));
        // Waits the long-press timeout plus 200 ms on the main looper between down and up, so row
        // 0 is long-pressed and selected; the click then adds S1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, row.getTop() + 10, 0));
        list.performItemClick(list.getChildAt(2), 2, 2);
        idle();
        assertTrue(texts(home.getWindow().getDecorView()).contains("2 selected"));
        for (View view : home.getWindow().getDecorView().getTouchables()) {
            if (view instanceof TextView && "Delete".contentEquals(((TextView) view).getText())) {
                view.performClick();
            }
        }
        idle();
        assertEquals("2 favourites deleted", ShadowToast.getTextOfLatestToast());
        // T1 and S1 are gone, and the selection count disappears.
        assertEquals(List.of("31"), lines());
        assertFalse(texts(home.getWindow().getDecorView()).contains("2 selected"));
    }

    @Test
    public void withTheSiteDownARefreshKeepsTheRows() throws Exception {
        site.stop(0);
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_refresh));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.favorites_swipe_layout);
        // With the server down, the test waits for the spinner to stop and checks that the old
        // 12:00 and 12:10 remain.
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("12:00", item(0).getNextDeparture());
        assertTrue(texts(list.getChildAt(0)).contains("12:10"));
    }
}
