package com.solnevan.carmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.solnevan.carmanager.AppTest;
import com.solnevan.carmanager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NewWelcomeActivityTest extends AppTest {

    @Test
    public void firstLaunchShowsWelcomeThenGoInOpensMapAndLaterLaunchSkipsIt() {
        NewWelcomeActivity welcome = Robolectric.buildActivity(NewWelcomeActivity.class).setup().get();
        assertFalse(welcome.isFinishing());
        assertTrue(welcome.findViewById(R.id.tv_goin).isShown());
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());

        welcome.findViewById(R.id.tv_goin).performClick();
        Intent it = shadowOf(welcome).getNextStartedActivity();
        assertEquals(NewMapMainActivity.class.getName(), it.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("loginShared", Context.MODE_PRIVATE)
                .getBoolean("isFirstLogin", false));

        NewWelcomeActivity again = Robolectric.buildActivity(NewWelcomeActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(NewMapMainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        NewMapMainActivity map = Robolectric.buildActivity(NewMapMainActivity.class, it).setup().get();
        settle();
        assertFalse(map.isFinishing());
    }
}
