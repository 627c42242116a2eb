// Stand-in for the Baidu search SDK's PoiSearch (com.baidu.mapapi.search.poi). The places come from a JSON
// data file: the system property baidu.poi.file, default "stubs/poi.json" (relative to the working dir),
// an array of {"uid","name","city","address","lat","lng","phoneNum","tag"}. A place matches a keyword when
// its tag or name contains it. Answers are posted on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * searchInBound re-reads and filters the data file on the calling thread at each search, keeps
 * places inside the box until pageCapacity are found, and posts a NO_ERROR or RESULT_NOT_FOUND
 * result; the listener is read only when the post runs, so a destroy before then drops the answer,
 * and a null option or bound posts nothing and returns false.
 */
public class PoiSearch {
    private static final String TAG = "PoiSearch";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInBound(PoiBoundSearchOption option) {
        if (option == null || option.bound == null) {
            return false;
        }
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        for (PoiInfo info : load(option.keyword)) {
            if (found.size() >= option.pageCapacity) {
                break;
            }
            if (option.bound.contains(info.location)) {
                found.add(info);
            }
        }
        final PoiResult result = found.isEmpty()
                ? new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                : new PoiResult(SearchResult.ERRORNO.NO_ERROR, found);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetPoiSearchResultListener l = listener;
                if (l != null) {
                    l.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    /** The places of the data file whose tag or name contains the keyword, in file order. */
    private static List<PoiInfo> load(String keyword) {
        List<PoiInfo> places = new ArrayList<PoiInfo>();
        File file = new File(System.getProperty("baidu.poi.file", "stubs/poi.json"));
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                String tag = o.optString("tag");
                String name = o.optString("name");
                if (keyword != null && !tag.contains(keyword) && !name.contains(keyword)) {
                    continue;
                }
                PoiInfo info = new PoiInfo();
                info.uid = o.optString("uid");
                info.name = name;
                info.city = o.optString("city");
                info.address = o.optString("address");
                info.location = new LatLng(o.getDouble("lat"), o.getDouble("lng"));
                info.phoneNum = o.optString("phoneNum");
                places.add(info);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "cannot read " + file.getAbsolutePath() + ": " + e);
        }
        return places;
    }
}
