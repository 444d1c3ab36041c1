/*
 * Checks the launcher screen as a user first meets it: its two tabs, the disclaimer and what each
 * of its buttons does, the favourites tab with and without saved rows, the map tab and the menus.
 * Most tests use startHome, which marks the disclaimer as seen so no dialog gets in the way; the
 * disclaimer tests launch HomeActivity directly so the dialog still appears. Favourites are
 * written with saveFavourite before the screen is started, and the list shows them straight after
 * startHome. Started activities are checked through the intents Robolectric records, except
 * AboutActivity, which is built so its text can be read.
 */
package com.cynolia.livedepartureboard;

import static com.cynolia.livedepartureboard.TestSupport.idle;
import static com.cynolia.livedepartureboard.TestSupport.saveFavourite;
import static com.cynolia.livedepartureboard.TestSupport.startHome;
import static com.cynolia.livedepartureboard.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cynolia.livedepartureboard.ui.activities.AboutActivity;
import com.cynolia.livedepartureboard.ui.activities.HomeActivity;
import com.cynolia.livedepartureboard.ui.activities.LicensesActivity;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The start: tabs, disclaimer, the favourites read from the database, the map and the menus.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTwoTabs() {
        ViewPager pager = (ViewPager) startHome().findViewById(R.id.pager);
        assertEquals("FAVORITES", pager.getAdapter().getPageTitle(0));
        assertEquals("MAP", pager.getAdapter().getPageTitle(1));
    }

    @Test
    public void acceptedDisclaimerIsStoredAndNotShownAgain() {
        // Without startHome the preference is unset, so the launcher shows the disclaimer; idling
        // lets the dialog appear.
        Robolectric.setupActivity(HomeActivity.class);
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // Accepting stores true under isDisclaimerSeen in PrefFile, the same flag that startHome
        // sets.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("PrefFile", Context.MODE_PRIVATE)
                                     .getBoolean("isDisclaimerSeen", false));
        // Clearing the recorded dialog means that a null below can only mean the second launch
        // showed none.
        ShadowDialog.reset();
        HomeActivity again = Robolectric.setupActivity(HomeActivity.class);
        idle();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(again.isFinishing());
    }

    @Test
    public void refusingTheDisclaimerOrAskingMoreInfoClosesTheApp() {
        // Each button is tried on a fresh launch, and each launch must show the dialog again.
        for (DialogAction action : new DialogAction[]{DialogAction.NEGATIVE, DialogAction.NEUTRAL}) {
            HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
            idle();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
            idle();
            assertTrue(home.isFinishing());
            Intent site = shadowOf(home).getNextStartedActivity();
            // Only the neutral button also starts a VIEW intent; the negative one only closes the
            // screen.
            assertEquals(action == DialogAction.NEUTRAL, site != null && Intent.ACTION_VIEW.equals(site.getAction()));
        }
    }

    @Test
    public void withoutFavouritesTheTabShowsTheEmptyNoticeAndSortToasts() {
        HomeActivity home = startHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.favorites_empty_notice).getVisibility());
        assertEquals(0, ((ListView) home.findViewById(R.id.favorites_list)).getCount());
        // With no favourites, the sort menu shows a toast instead of sorting.
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_sort));
        assertEquals(home.getString(R.string.homeNoFavorites), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesTabShowsTheSavedFavourites() {
        // References use the site's "line.stop.direction" form.
        saveFavourite("Gare Centrale", "A", "Université", "A.0.1");
        saveFavourite("Colline", "31", "Université", "31.2.0");
        HomeActivity home = startHome();
        ListView list = (ListView) home.findViewById(R.id.favorites_list);
        assertEquals(View.GONE, home.findViewById(R.id.favorites_empty_notice).getVisibility());
        assertEquals(2, list.getCount());
        // Rows appear in the order the favourites were saved.
        View metroRow = list.getChildAt(0);
        assertTrue(texts(metroRow).containsAll(List.of("Gare Centrale", "Direction", "Université")));
        // The line A row shows an image for its line, while the row for 31 has no image and shows
        // its number as text.
        assertNotNull(((ImageView) metroRow.findViewById(R.id.image_line_number)).getDrawable());
        View busRow = list.getChildAt(1);
        assertTrue(texts(busRow).containsAll(List.of("31", "Colline")));
        assertEquals(null, ((ImageView) busRow.findViewById(R.id.image_line_number)).getDrawable());
    }

    @Test
    public void mapTabShowsTheNetworkMap() throws Exception {
        HomeActivity home = startHome();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        SubsamplingScaleImageView map = (SubsamplingScaleImageView) home.findViewById(R.id.map_view);
        // The source image is 1800 by 1600, and its size is known only once decoding has finished,
        // so the test waits for it.
        TestSupport.waitFor(() -> map.getSWidth() == 1800 && map.getSHeight() == 1600);
        Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
        // Drawing into an off-screen bitmap of the view's size lets the view run the setup it does
        // while drawing, and isReady is read after each draw.
        TestSupport.waitFor(() -> {
            map.draw(canvas);
            return map.isReady();
        });
        // The scale is checked as 0.653 of the maximum scale, within 0.001. The centre is half the
        // source size, 900 by 800.
        assertEquals(map.getMaxScale() * 0.653f, map.getScale(), 0.001f);
        assertEquals(900, map.getCenter().x, 0.01f);
        assertEquals(800, map.getCenter().y, 0.01f);
        // The About menu can also be reached from the map tab.
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_about));
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menusOpenLicencesAndAbout() {
        HomeActivity home = startHome();
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_licenses));
        assertEquals(LicensesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // AboutActivity is built directly rather than from the menu's intent; its first visible
        // text starts with the app name and version.
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertTrue(texts(about.findViewById(android.R.id.content)).get(0).startsWith("Live Departure Board 1.0"));
    }
}
