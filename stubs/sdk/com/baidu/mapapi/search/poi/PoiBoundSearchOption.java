// Stand-in for the Baidu search SDK's PoiBoundSearchOption (com.baidu.mapapi.search.poi): a search in a box.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLngBounds;

public class PoiBoundSearchOption {
    LatLngBounds bound;
    String keyword;
    int pageCapacity = 10;

    public PoiBoundSearchOption bound(LatLngBounds bound) {
        this.bound = bound;
        return this;
    }

    public PoiBoundSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public PoiBoundSearchOption pageCapacity(int pageCapacity) {
        this.pageCapacity = pageCapacity;
        return this;
    }
}
