// Stand-in for the Baidu search SDK's PoiResult (com.baidu.mapapi.search.poi): the places of one search.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private final List<PoiInfo> allPoi;

    PoiResult(ERRORNO error, List<PoiInfo> allPoi) {
        this.error = error;
        this.allPoi = allPoi;
    }

    /** The places found; null unless error is NO_ERROR. */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    /** Cities to search in when the keyword was ambiguous; the stand-in never suggests any. */
    public List<CityInfo> getSuggestCityList() {
        return null;
    }
}
