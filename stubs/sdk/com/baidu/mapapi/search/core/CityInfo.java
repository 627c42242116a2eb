// Stand-in for the Baidu search SDK's CityInfo (com.baidu.mapapi.search.core): a city suggested for a search.
package com.baidu.mapapi.search.core;

public class CityInfo {
    public String city;
}
