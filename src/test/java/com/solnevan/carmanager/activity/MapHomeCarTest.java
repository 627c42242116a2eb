/*
 * Tests the two popup buttons whose outcome depends on the logged-in user's cars or
 * replacement-car order, using rows from the fake server's database. Each branch logs in first,
 * reopens the place, clicks the popup button and checks which screen was started and with which
 * extras.
 */
package com.solnevan.carmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solnevan.carmanager.R;

import org.junit.Test;

import java.util.List;

/**
 * The popups' jobs that need the user's cars or replacement-car order: user 1 has cars, user 2 none
 * and no replacement-car order.
 */
public class MapHomeCarTest extends MapHomeTestSupport {

    @Test
    public void recordFuelOpensTheFuelBookWithTheCarsOrTheNoCarScreen() {
        // Station 1 is reopened after each change of login, so each branch is clicked from a
        // freshly built popup.
        NewMapMainActivity a = openTab(R.id.tv_refueling, "stations", 1);
        open(a, server.db.byId("stations", 1));
        click(pop(R.id.tv_fuelrecord)); // logged out: login first
        started(a, NewLoginActivity.class);

        login(1);
        open(a, server.db.byId("stations", 1));
        click(pop(R.id.tv_fuelrecord));
        Intent it = started(a, NewFuelBookActivity.class);
        assertEquals("1", it.getStringExtra("stationId"));
        // The car list travels as a serializable extra; its being non-empty is what separates user
        // 1's branch from user 2's below.
        assertTrue(!((List<?>) it.getSerializableExtra("carList")).isEmpty());

        login(2);
        open(a, server.db.byId("stations", 1));
        click(pop(R.id.tv_fuelrecord));
        started(a, NewFuelBookNoCarActivity.class);
    }

    @Test
    public void bookAReplacementCarFromAPointThatOffersIt() {
        login(2);
        // Login comes before the tab opens, so the popup for point 4 is built for user 2.
        NewMapMainActivity a = openTab(R.id.tv_repair, "points", 4);
        open(a, server.db.byId("points", 4));
        assertEquals(android.view.View.VISIBLE, pop(R.id.tv_fixreservation).getVisibility());
        click(pop(R.id.tv_fixreservation));
        Intent it = started(a, NewCompleteResrvationActivity.class);
        // The point id is passed as an int extra, so a missing extra would read as the default 0.
        assertEquals(4, it.getIntExtra("pointId", 0));
    }
}
