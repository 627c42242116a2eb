/*
 * Checks the welcome screen across two launches. On the first launch it stays open, shows the
 * go-in button and starts nothing until that button is clicked. The click then starts the map,
 * finishes the welcome screen and stores true under "isFirstLogin" in the login preferences.
 */
package com.solnevan.carmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solnevan.carmanager.AppTest;
import com.solnevan.carmanager.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewWelcomeActivityTest extends AppTest {

    @Test
    public void firstLaunchShowsWelcomeThenGoInOpensMapAndLaterLaunchSkipsIt() {
        NewWelcomeActivity welcome = Robolectric.buildActivity(NewWelcomeActivity.class).setup().get();
        assertFalse(welcome.isFinishing());
        assertTrue(welcome.findViewById(R.id.tv_goin).isShown());
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());

        welcome.findViewById(R.id.tv_goin).performClick();
        Intent it = started(welcome, NewMapMainActivity.class);
        assertTrue(welcome.isFinishing());
        assertTrue(loginShared().getBoolean("isFirstLogin", false));

        // That stored flag is why a second launch finishes at once and goes straight to the map,
        // and the intent from the first launch still opens a map that stays open.
        NewWelcomeActivity again = Robolectric.buildActivity(NewWelcomeActivity.class).setup().get();
        assertTrue(again.isFinishing());
        started(again, NewMapMainActivity.class);
        NewMapMainActivity map = start(NewMapMainActivity.class, it);
        assertFalse(map.isFinishing());
    }
}
