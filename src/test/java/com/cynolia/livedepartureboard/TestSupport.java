/*
 * Shared helpers for the Robolectric tests. They start the local site server and point the app at
 * it through a system property, so startSite must run before any screen sends requests. They also
 * write favourites straight into the database and launch the home screen with the disclaimer
 * marked as seen. Work posted to the main thread runs only when the main looper is idled, so idle
 * is called after launches and waitFor keeps idling while it polls a condition.
 */
package com.cynolia.livedepartureboard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolia.livedepartureboard.controllers.http.HTTPRequestPoster;
import com.cynolia.livedepartureboard.database.StopsDao;
import com.cynolia.livedepartureboard.model.AvailableTransport;
import com.cynolia.livedepartureboard.site.TransitSite;
import com.cynolia.livedepartureboard.ui.activities.HomeActivity;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the site stand-in at a fixed noon, saved favourites, a started launcher
 * with its disclaimer already accepted, and waiting for the app's background tasks.
 */
final class TestSupport {

    static HttpServer startSite() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below. The fixed noon clock
        // makes the times the site computes the same on every run.
        HttpServer site = TransitSite.start(0, Paths.get("stubs/site/network.txt"), () -> LocalTime.NOON);
        System.setProperty(HTTPRequestPoster.SITE_PROPERTY, "http://localhost:" + site.getAddress().getPort());
        return site;
    }

    static void saveFavourite(String stop, String line, String direction, String reference) {
        StopsDao dao = StopsDao.getInstance();
        dao.openDatabase();
        // The id is null, and the database is opened just for this add and then closed again.
        dao.add(new AvailableTransport(null, stop, line, direction, reference));
        dao.closeDatabase();
    }

    static HomeActivity startHome() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is stored before the activity reads it and no
        // disclaimer dialog appears.
        context.getSharedPreferences("PrefFile", Context.MODE_PRIVATE).edit().putBoolean("isDisclaimerSeen", true).commit();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Runs what the start posted to the main thread, so the screen is settled when it is
        // returned.
        idle();
        return home;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Ten-second deadline. With 20 ms sleeps that allows about 500 polls, and the main looper
        // is idled before every check so that results posted by background work are delivered.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /** The texts shown in a view and its children, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE is skipped along with all its children, so hidden texts never
        // appear. View groups are walked depth first, children in index order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
