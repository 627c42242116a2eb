// Stand-in for the Baidu search SDK's PoiIndoorResult (com.baidu.mapapi.search.poi); the app asks for no indoor places.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
