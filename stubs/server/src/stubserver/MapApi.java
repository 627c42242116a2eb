// Backend stand-in for the app's server: the map's parks, service points and gas stations, their reports,
// reviews and likes, and the app version record.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.CarApi.str;

final class MapApi {
    private final StubServer s;
    private final Db db;

    private MapApi(StubServer s) {
        this.s = s;
        this.db = s.db;
    }

    static void register(StubServer s) {
        MapApi m = new MapApi(s);
        s.on("/api/getCarParks", m::getCarParks);
        s.on("/api/getServicePoints", m::getServicePoints);
        s.on("/api/getGasStations", m::getGasStations);
        s.on("/api/carParkData", r -> m.upload(r, "parks"));
        s.on("/api/servicePointData", r -> m.upload(r, "points"));
        s.on("/api/gasStationData", r -> m.upload(r, "stations"));
        s.on("/api/carParkEvaluate", m::carParkEvaluate);
        s.on("/api/gasStationEvaluate", m::gasStationEvaluate);
        s.on("/api/getLastEvaluate", r -> m.lastEvaluate(r, "parkEvaluates", "parkId"));
        s.on("/api/getGasStationLastEvaluate", r -> m.lastEvaluate(r, "stationEvaluates", "stationId"));
        s.on("/api/like", r -> m.like(r, "parkEvaluates", "parkId"));
        s.on("/api/gasStationLike", r -> m.like(r, "stationEvaluates", "stationId"));
        s.on("/api/getLikeNum", m::getLikeNum);
        s.on("/api/getServicePointEvaluates", m::getServicePointEvaluates);
        s.on("/api/servicePointEvaluate", m::servicePointEvaluate);
        s.on("/api/servicePointLike", m::servicePointLike);
        s.on("/api/getAPPLatestVersion", m::getAPPLatestVersion);
    }

    // ---- the map's three kinds of places

    private JsonArray inBox(Req req, String table, String key, String value) {
        double lat1 = req.number("startLat");
        double lat2 = req.number("endLat");
        double lng1 = req.number("startLng");
        double lng2 = req.number("endLng");
        JsonArray out = new JsonArray();
        synchronized (db) {
            for (JsonObject row : db.table(table)) {
                double lat = row.get("lat").getAsDouble();
                double lng = row.get("lng").getAsDouble();
                if (lat < Math.min(lat1, lat2) || lat > Math.max(lat1, lat2)
                        || lng < Math.min(lng1, lng2) || lng > Math.max(lng1, lng2)) {
                    continue;
                }
                if (key != null && !matches(row, key, value)) {
                    continue;
                }
                out.add(row.deepCopy());
            }
        }
        return out;
    }

    private static boolean matches(JsonObject row, String key, String value) {
        switch (key) {
            case "busyLevel":
                return row.get("busyLevel").getAsInt() == Integer.parseInt(value);
            case "types":
                return CarApi.hasType(row, Integer.parseInt(value));
            default: // cheap fuel: some grade got cheaper
                for (JsonElement p : row.getAsJsonArray("prices")) {
                    if (p.getAsJsonObject().get("changePrice").getAsDouble() < 0) {
                        return true;
                    }
                }
                return false;
        }
    }

    private Object getCarParks(Req req) {
        String level = req.get("busyLevel");
        if (level != null && !level.matches("[0-3]")) {
            throw new Fail(-1, "繁忙程度不正确");
        }
        return inBox(req, "parks", level == null ? null : "busyLevel", level);
    }

    private Object getServicePoints(Req req) {
        String type = req.get("type");
        if (type != null && !type.matches("[1-4]")) {
            throw new Fail(-1, "服务类型不正确");
        }
        return inBox(req, "points", type == null ? null : "types", type);
    }

    private Object getGasStations(Req req) {
        String type = req.get("type");
        if (type != null && !"1".equals(type)) {
            throw new Fail(-1, "筛选类型不正确");
        }
        return inBox(req, "stations", type == null ? null : "cheap", type);
    }

    /** Baidu POIs in, the stored records for them out; a POI not yet known becomes a record. */
    private Object upload(Req req, String table) {
        JsonElement data;
        try {
            data = JsonParser.parseString(req.need("data"));
        } catch (RuntimeException e) {
            throw new Fail(-1, "数据格式不正确");
        }
        if (!data.isJsonArray()) {
            throw new Fail(-1, "数据格式不正确");
        }
        JsonArray out = new JsonArray();
        synchronized (db) {
            for (JsonElement e : data.getAsJsonArray()) {
                JsonObject poi = e.getAsJsonObject();
                String uid = str(poi, "uid");
                if (uid.isEmpty()) {
                    continue;
                }
                List<JsonObject> found = db.where(table, "uid", uid);
                JsonObject row = found.isEmpty() ? db.insert(table, newPlace(table, poi)) : found.get(0);
                out.add(row.deepCopy());
            }
        }
        return out;
    }

    private JsonObject newPlace(String table, JsonObject poi) {
        JsonObject row = new JsonObject();
        for (String k : new String[] {"uid", "name", "city", "address"}) {
            row.addProperty(k, str(poi, k));
        }
        row.addProperty("lat", poi.get("lat").getAsDouble());
        row.addProperty("lng", poi.get("lng").getAsDouble());
        switch (table) {
            case "parks":
                row.addProperty("busyLevel", 0);
                row.addProperty("priceLevel", 0);
                break;
            case "points":
                row.addProperty("phone", str(poi, "phone"));
                row.add("types", new JsonArray());
                row.addProperty("score", 0);
                row.addProperty("picUrl", "");
                row.addProperty("priceDes", "");
                break;
            default: // a new station starts with the reference prices
                row.addProperty("phone", "");
                JsonArray prices = new JsonArray();
                for (JsonObject ref : db.table("oilPrices")) {
                    JsonObject p = ref.deepCopy();
                    p.addProperty("changePrice", 0);
                    prices.add(p);
                }
                row.add("prices", prices);
        }
        return row;
    }

    // ---- reports (evaluates) of parks and stations, and their likes

    private Object carParkEvaluate(Req req) {
        JsonObject park = place(req, "parks", "停车场不存在");
        JsonObject user = optionalUser(req);
        int type = req.integer("type");
        int level = req.integer("result");
        if (type != 1 && type != 2) {
            throw new Fail(-1, "上报类型不正确");
        }
        if (level < 1 || level > 3) {
            throw new Fail(-1, "上报内容不正确");
        }
        synchronized (db) {
            park.addProperty(type == 1 ? "busyLevel" : "priceLevel", level);
            JsonObject ev = report("parkId", park, user);
            ev.addProperty("type", type);
            ev.addProperty("level", level);
            db.insert("parkEvaluates", ev);
        }
        return "";
    }

    private Object gasStationEvaluate(Req req) {
        JsonObject station = place(req, "stations", "加油站不存在");
        JsonObject user = optionalUser(req);
        String oil = req.need("oilTypeName");
        double reported;
        try {
            reported = Double.parseDouble(req.need("result"));
        } catch (NumberFormatException e) {
            reported = 0;
        }
        if (!(reported > 0)) {
            throw new Fail(-1, "油价格式不正确");
        }
        synchronized (db) {
            JsonObject grade = null;
            for (JsonElement p : station.getAsJsonArray("prices")) {
                if (oil.equals(p.getAsJsonObject().get("oilTypeName").getAsString())) {
                    grade = p.getAsJsonObject();
                }
            }
            if (grade == null) {
                throw new Fail(-1, "该加油站没有" + oil + "#油品");
            }
            double price = grade.get("price").getAsDouble();
            double change = round2(reported - price);
            grade.addProperty("price", round2(reported));
            grade.addProperty("changePrice", change);
            JsonObject ev = report("stationId", station, user);
            ev.addProperty("oilTypeName", oil);
            ev.addProperty("price", round2(reported));
            ev.addProperty("changePrice", change);
            db.insert("stationEvaluates", ev);
        }
        return "";
    }

    private static JsonObject report(String placeKey, JsonObject place, JsonObject user) {
        JsonObject ev = new JsonObject();
        ev.addProperty(placeKey, place.get("id").getAsInt());
        if (user != null) {
            ev.addProperty("userId", user.get("id").getAsInt());
        }
        ev.addProperty("createAt", System.currentTimeMillis());
        ev.addProperty("likeNum", 0);
        ev.add("likeUserIds", new JsonArray());
        return ev;
    }

    /** The newest report of a place (ids grow with time). */
    private JsonObject latest(String table, String placeKey, int placeId) {
        return db.where(table, placeKey, String.valueOf(placeId)).stream()
                .max(Comparator.comparingInt(e -> e.get("id").getAsInt())).orElse(null);
    }

    private Object lastEvaluate(Req req, String table, String placeKey) {
        int placeId = req.integer("id");
        JsonObject user = optionalUser(req);
        synchronized (db) {
            if (db.byId(placeKey.equals("parkId") ? "parks" : "stations", placeId) == null) {
                throw new Fail(-1, placeKey.equals("parkId") ? "停车场不存在" : "加油站不存在");
            }
            JsonObject ev = latest(table, placeKey, placeId);
            if (ev == null) {
                return "";
            }
            JsonObject zan = new JsonObject();
            zan.addProperty("userName", userName(ev));
            zan.add("createAt", ev.get("createAt"));
            zan.addProperty("hasLike", user != null && liked(ev, user) ? 1 : 0);
            if (placeKey.equals("parkId")) {
                zan.add("type", ev.get("type"));
                zan.add("level", ev.get("level"));
            } else {
                zan.addProperty("type", 3);
                zan.add("changePrice", ev.get("changePrice"));
                zan.add("oilTypeName", ev.get("oilTypeName"));
            }
            return zan;
        }
    }

    /** A like of a place goes to the place's latest report and counts for its author. */
    private Object like(Req req, String table, String placeKey) {
        int placeId = req.integer("id");
        JsonObject user = optionalUser(req);
        synchronized (db) {
            JsonObject ev = latest(table, placeKey, placeId);
            if (ev == null) {
                throw new Fail(-1, "这里还没有最新动态");
            }
            addLike(ev, user, "您最近已经点过赞了！");
        }
        return "";
    }

    private void addLike(JsonObject ev, JsonObject user, String again) {
        if (user != null) {
            if (ev.has("userId") && ev.get("userId").getAsInt() == user.get("id").getAsInt()) {
                throw new Fail(-1, "不能给自己点赞哦。");
            }
            if (liked(ev, user)) {
                throw new Fail(-1, again);
            }
            ev.getAsJsonArray("likeUserIds").add(user.get("id").getAsInt());
        }
        ev.addProperty("likeNum", ev.get("likeNum").getAsInt() + 1);
    }

    private static boolean liked(JsonObject ev, JsonObject user) {
        for (JsonElement id : ev.getAsJsonArray("likeUserIds")) {
            if (id.getAsInt() == user.get("id").getAsInt()) {
                return true;
            }
        }
        return false;
    }

    /** The likes a user's park and station reports and service point reviews have received. */
    private Object getLikeNum(Req req) {
        JsonObject user = user(req);
        int sum = 0;
        synchronized (db) {
            for (String table : new String[] {"parkEvaluates", "stationEvaluates", "pointEvaluates"}) {
                for (JsonObject ev : db.where(table, "userId", user.get("id").getAsString())) {
                    sum += ev.get("likeNum").getAsInt();
                }
            }
        }
        return sum;
    }

    // ---- service point reviews

    private Object getServicePointEvaluates(Req req) {
        JsonObject point = place(req, "points", "维修网点不存在");
        JsonObject user = optionalUser(req);
        String num = req.get("num");
        int limit = num == null || num.isEmpty() ? Integer.MAX_VALUE : req.integer("num");
        JsonArray out = new JsonArray();
        synchronized (db) {
            List<JsonObject> all = new ArrayList<>(db.where("pointEvaluates", "pointId", point.get("id").getAsString()));
            all.sort(Comparator.comparingInt((JsonObject e) -> e.get("id").getAsInt()).reversed());
            for (JsonObject ev : all.subList(0, Math.min(limit, all.size()))) {
                JsonObject c = new JsonObject();
                c.add("id", ev.get("id"));
                c.add("userId", ev.get("userId"));
                c.addProperty("userName", userName(ev));
                c.add("createAt", ev.get("createAt"));
                c.add("content", ev.get("content"));
                c.add("score", ev.get("score"));
                c.addProperty("hasLike", user != null && liked(ev, user) ? 1 : 0);
                out.add(c);
            }
        }
        return out;
    }

    private Object servicePointEvaluate(Req req) {
        JsonObject point = place(req, "points", "维修网点不存在");
        JsonObject user = optionalUser(req);
        if (user == null) {
            throw new Fail(-1, "请先登录后再评价");
        }
        double score = req.number("score");
        String content = req.get("content");
        if (content == null || content.trim().isEmpty()) {
            throw new Fail(-1, "请输入您的评价");
        }
        if (score < 0 || score > 5) {
            throw new Fail(-1, "评分不正确");
        }
        synchronized (db) {
            JsonObject ev = report("pointId", point, user);
            ev.addProperty("score", score);
            ev.addProperty("content", content.trim());
            db.insert("pointEvaluates", ev);
            double sum = 0;
            List<JsonObject> all = db.where("pointEvaluates", "pointId", point.get("id").getAsString());
            for (JsonObject e : all) {
                sum += e.get("score").getAsDouble();
            }
            point.addProperty("score", Math.round(sum / all.size() * 10) / 10.0);
        }
        return "";
    }

    private Object servicePointLike(Req req) {
        int id = req.integer("id");
        JsonObject user = optionalUser(req);
        synchronized (db) {
            JsonObject ev = db.byId("pointEvaluates", id);
            if (ev == null) {
                throw new Fail(-1, "评价不存在");
            }
            addLike(ev, user, "不能重复点赞哦。");
        }
        return "";
    }

    // ---- app version

    private Object getAPPLatestVersion(Req req) {
        JsonObject latest = db.table("versions").stream()
                .max(Comparator.comparingInt(v -> v.get("version").getAsInt())).orElse(null);
        if (latest == null) {
            return "";
        }
        JsonObject v = latest.deepCopy();
        v.remove("id");
        String url = v.get("appVersionUrl").getAsString();
        if (url.startsWith("/")) {
            v.addProperty("appVersionUrl", s.base() + url);
        }
        return v;
    }

    // ---- helpers

    private JsonObject place(Req req, String table, String missing) {
        JsonObject row = db.byId(table, req.integer("id"));
        if (row == null) {
            throw new Fail(-1, missing);
        }
        return row;
    }

    /** The user named by userId, which must be given and known. */
    private JsonObject user(Req req) {
        return CarApi.user(db, req.integer("userId"));
    }

    /** The user named by userId, or null when no userId is sent (not logged in). */
    private JsonObject optionalUser(Req req) {
        String id = req.get("userId");
        return id == null || id.isEmpty() ? null : user(req);
    }

    private String userName(JsonObject ev) {
        JsonObject u = ev.has("userId") ? db.byId("users", ev.get("userId").getAsInt()) : null;
        return u == null ? "匿名车主" : u.get("name").getAsString();
    }

    private static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }
}
