/*
 * Drives the stop search end to end against a local HTTP server run by TransitSite, whose clock is
 * fixed at noon. Each test starts from openSearch: it launches the favourites screen with the
 * disclaimer already accepted, taps the floating button and builds the search activity from the
 * intent that tap started. searchStop then types a name, fires the keyboard's search action and
 * builds the per-stop activity that the search started, if any. The tests cover suggestions, the
 * chosen stop's transports, saving the ticked ones as favourites, and the failures for an unknown
 * name or an unreachable site.
 */
package com.cynolia.livedepartureboard;

import static com.cynolia.livedepartureboard.TestSupport.idle;
import static com.cynolia.livedepartureboard.TestSupport.startHome;
import static com.cynolia.livedepartureboard.TestSupport.texts;
import static com.cynolia.livedepartureboard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cynolia.livedepartureboard.database.StopsDao;
import com.cynolia.livedepartureboard.ui.activities.HomeActivity;
import com.cynolia.livedepartureboard.ui.activities.ListPerStopActivity;
import com.cynolia.livedepartureboard.ui.activities.SearchActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Searching a stop from the favourites' floating button and adding its transports, against the
 * site stand-in at noon.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Local HTTP server that the app reaches through the site property; it is started in
     * openSearch and stopped after each test.
     */
    private HttpServer site;
    private SearchActivity search;
    private AutoCompleteTextView searchText;

    @Before
    public void openSearch() throws Exception {
        site = TestSupport.startSite();
        HomeActivity home = startHome();
        home.findViewById(R.id.fab).performClick();
        // Robolectric records started activities but does not launch them, so the intent the
        // button fired is taken from the shadow and built by hand; the other screens in these
        // tests are reached the same way.
        search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The text field is taken as the first child of the content frame rather than by id.
        searchText = (AutoCompleteTextView) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
    }

    @After
    public void stop() {
        // A delay of 0 closes the server without waiting for open exchanges.
        site.stop(0);
    }

    private ListPerStopActivity searchStop(String name) throws Exception {
        searchText.setText(name);
        searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A found stop finishes the search screen and an unmatched name shows a toast, so waiting
        // for either one ends once the site has answered; ten seconds with neither fails the test.
        waitFor(() -> search.isFinishing() || ShadowToast.getLatestToast() != null);
        Intent stop = shadowOf(search).getNextStartedActivity();
        // If no intent was started, the search led nowhere, and callers get null.
        return stop == null ? null : Robolectric.buildActivity(ListPerStopActivity.class, stop).setup().get();
    }

    @Test
    public void partOfANameGivesItsSuggestions() throws Exception {
        ListAdapter adapter = searchText.getAdapter();
        AtomicBoolean changed = new AtomicBoolean();
        // The observer is registered before the text changes, so it cannot miss the change caused
        // by the filtered suggestions.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed.set(true);
            }
        });
        // The site returns the stop names that contain the lower-cased text, sorted, so Hôpital
        // comes before Hôtel de Ville.
        searchText.setText("hô");
        waitFor(changed::get);
        assertEquals(2, adapter.getCount());
        assertEquals(List.of("Hôpital", "Hôtel de Ville"), List.of(adapter.getItem(0), adapter.getItem(1)));
    }

    @Test
    public void searchingAStopOpensItsTransportsAndAddsTheTickedOnes() throws Exception {
        // Lower case is enough because the site compares names ignoring case, so "colline" finds
        // the stop Colline.
        ListPerStopActivity stop = searchStop("colline");
        ListView list = (ListView) ((ViewGroup) stop.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getCount());
        assertTrue(texts(list.getChildAt(0)).contains("Place du Marché"));
        assertTrue(texts(list.getChildAt(1)).containsAll(List.of("31", "Université")));
        // Both rows are ticked, so Add has two favourites to save.
        list.getChildAt(0).findViewById(R.id.checkbox).performClick();
        list.getChildAt(1).findViewById(R.id.checkbox).performClick();
        assertTrue(shadowOf(stop).clickMenuItem(R.id.action_add));
        // Adding finishes the stop screen and starts the favourites screen, which is rebuilt here
        // from that intent.
        waitFor(stop::isFinishing);
        Intent back = shadowOf(stop).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, back).setup().get();
        ListView favourites = (ListView) home.findViewById(R.id.favorites_list);
        waitFor(() -> texts(favourites).contains("12:25"));
        assertTrue(texts(favourites.getChildAt(0)).containsAll(List.of("Colline", "Place du Marché", "12:00", "12:15")));
        assertTrue(texts(favourites.getChildAt(1)).containsAll(List.of("Colline", "31", "Université", "12:05", "12:25")));
    }

    @Test
    public void aNameThatMatchesNoStopOpensNothing() throws Exception {
        // No stop name contains "nowhere", so the site reports that no stop was found, no activity
        // starts and a toast is shown.
        assertNull(searchStop("Nowhere"));
        assertEquals(search.getString(R.string.search_no_stop), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheSiteDownAddingSavesNothing() throws Exception {
        ListPerStopActivity stop = searchStop("Colline");
        // The server is closed only after the stop's transports have loaded, so the failure falls
        // on the add step.
        site.stop(0);
        ListView list = (ListView) ((ViewGroup) stop.findViewById(android.R.id.content)).getChildAt(0);
        list.getChildAt(0).findViewById(R.id.checkbox).performClick();
        assertTrue(shadowOf(stop).clickMenuItem(R.id.action_add));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(stop.getString(R.string.error_add_favorites), ShadowToast.getTextOfLatestToast());
        // Nothing is started and the database stays empty, so a failed add saves no favourite at
        // all.
        assertNull(shadowOf(stop).getNextStartedActivity());
        // The database is opened before reading and closed afterwards, as saveFavourite also does.
        StopsDao.getInstance().openDatabase();
        assertEquals(0, StopsDao.getInstance().getFavourites().size());
        StopsDao.getInstance().closeDatabase();
    }
}
