/*
 * Checks under Robolectric that two session ids made with one IdManager have the grouped
 * uppercase-hex form and are not equal.
 */
package com.crashlytics.android;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import io.fabric.sdk.android.services.common.IdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CLSUUIDTest {

    @Test
    public void sessionIdsHaveTheirFormAndDiffer() {
        IdManager idManager = new IdManager(RuntimeEnvironment.getApplication());
        String first = new CLSUUID(idManager).toString();
        String second = new CLSUUID(idManager).toString();
        // The id itself is the failure message, so a mismatch shows the text that failed.
        assertTrue(first, first.matches("[0-9A-F]{12}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}"));
        assertNotEquals(first, second);
    }
}
