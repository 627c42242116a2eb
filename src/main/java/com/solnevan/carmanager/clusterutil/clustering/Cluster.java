package com.solnevan.carmanager.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Items that lie too close together at the current zoom to be told apart; shown as one marker
 * at their mean place.
 */
public class Cluster<T extends ClusterItem> {
    private final List<T> items = new ArrayList<T>();

    void add(T item) {
        items.add(item);
    }

    /** The items, as a List. */
    public Collection<T> getItems() {
        return items;
    }

    LatLng getPosition() {
        double lat = 0;
        double lng = 0;
        for (T item : items) {
            lat += item.getPosition().latitude;
            lng += item.getPosition().longitude;
        }
        return new LatLng(lat / items.size(), lng / items.size());
    }
}
