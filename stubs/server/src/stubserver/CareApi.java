// Backend stand-in for the app's server: car care (recommended and searchable care items with their
// price and score gains, provinces and cities, branches by city, service and distance, care bookings
// per car, suggested new branches).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import static stubserver.CarApi.FREE_WASH;
import static stubserver.CarApi.intOf;
import static stubserver.CarApi.obj;
import static stubserver.CarApi.str;

final class CareApi {
    private final Db db;

    private CareApi(StubServer s) {
        this.db = s.db;
    }

    static void register(StubServer s) {
        CareApi a = new CareApi(s);
        s.on("/api/getOrders", a::getOrders);
        s.on("/api/recommend", a::recommend);
        s.on("/api/services", a::services);
        s.on("/api/getCityList", a::getCityList);
        s.on("/api/getChildCityList", a::getChildCityList);
        s.on("/api/getPointListByCityId", a::getPointListByCityId);
        s.on("/api/order", a::order);
        s.on("/api/addNewServicePoint", a::addNewServicePoint);
    }

    /** The car's care bookings, newest first. */
    private Object getOrders(Req req) {
        JsonObject car = CarApi.car(db, req.integer("carId"));
        List<JsonObject> rows = new ArrayList<>(db.where("careOrders", "carId", car.get("id").getAsString()));
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, "date") + " " + str(o, "time")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject o : rows) {
            JsonObject point = db.byId("points", intOf(o, "pointId"));
            JsonArray names = new JsonArray();
            for (JsonElement id : o.getAsJsonArray("serviceIds")) {
                JsonObject it = CarApi.careItem(db, id.getAsString());
                names.add(it == null ? id.getAsString() : str(it, "name"));
            }
            out.add(obj("pointName", point == null ? "" : str(point, "name"), "time", str(o, "date") + " " + str(o, "time"),
                    "serviceName", names));
        }
        return out;
    }

    /**
     * The car with its value (none without a valuation: brand null) and the care items it has not
     * had in the last half year, the biggest gains first.
     */
    private Object recommend(Req req) {
        JsonObject car = CarApi.car(db, req.integer("carId"));
        JsonObject out = obj("license", str(car, "license"), "brand", null,
                "pic", car.has("pics") && car.getAsJsonArray("pics").size() > 0 ? car.getAsJsonArray("pics").get(0).getAsString() : "",
                "curScore", 0, "curPrice", 0);
        if (car.has("brandId")) {
            CarApi.Value v = CarApi.value(db, car, CarApi.today());
            out.addProperty("brand", str(car, "brand"));
            out.addProperty("curScore", CarApi.round1(v.baseScore + v.changeScore));
            out.addProperty("curPrice", v.curPrice);
        }
        Set<String> recent = new HashSet<>();
        LocalDate since = CarApi.today().minusDays(180);
        for (JsonObject o : db.where("careOrders", "carId", car.get("id").getAsString())) {
            if (!LocalDate.parse(str(o, "date"), CarApi.DAY).isBefore(since)) {
                o.getAsJsonArray("serviceIds").forEach(id -> recent.add(id.getAsString()));
            }
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject it : db.table("careItems")) {
            if (!it.has("free") && !recent.contains(str(it, "itemId"))) {
                items.add(it);
            }
        }
        items.sort(Comparator.comparingDouble((JsonObject it) -> it.get("score").getAsDouble()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject it : items.subList(0, Math.min(4, items.size()))) {
            list.add(CarApi.itemJson(it));
        }
        out.add("items", list);
        return out;
    }

    /** The care items whose name holds the key ("" for all); the free wash is not on offer here. */
    private Object services(Req req) {
        String key = req.get("key") == null ? "" : req.get("key").trim();
        JsonArray out = new JsonArray();
        for (JsonObject it : db.table("careItems")) {
            if (!it.has("free") && str(it, "name").contains(key)) {
                out.add(CarApi.itemJson(it));
            }
        }
        return out;
    }

    /** All provinces, and the province and city of the car (from its city, else its plate) with that province's cities. */
    private Object getCityList(Req req) {
        String carId = req.get("carId");
        JsonObject car = carId != null && carId.matches("\\d+") ? db.byId("cars", Integer.parseInt(carId)) : null;
        int cityId = car == null ? 0 : intOf(car, "cityId");
        if (car != null && cityId == 0) {
            cityId = CarApi.plateCity(db, str(car, "license"));
        }
        JsonObject city = cityId == 0 ? null : db.byId("cities", cityId);
        int provinceId = city == null ? 0 : intOf(city, "parentId");
        JsonArray provinces = new JsonArray();
        for (JsonObject c : db.where("cities", "parentId", "0")) {
            provinces.add(CarApi.cityJson(c));
        }
        return obj("proCityList", provinces, "proCityId", provinceId, "childCityList", children(provinceId),
                "childCityId", city == null ? 0 : cityId);
    }

    private Object getChildCityList(Req req) {
        JsonObject province = db.byId("cities", req.integer("cityId"));
        if (province == null || intOf(province, "parentId") != 0) {
            throw new Fail(-1, "省份不存在");
        }
        return obj("childCityList", children(intOf(province, "id")));
    }

    private JsonArray children(int provinceId) {
        JsonArray out = new JsonArray();
        if (provinceId != 0) {
            for (JsonObject c : db.where("cities", "parentId", String.valueOf(provinceId))) {
                out.add(CarApi.cityJson(c));
            }
        }
        return out;
    }

    /** The branches of the city (any city for "0") that offer every asked service, nearest first. */
    private Object getPointListByCityId(Req req) {
        List<JsonObject> items = items(req.get("serviceIdArray"));
        return nearestIn(db, req, p -> firstNotOffered(p, items) == null);
    }

    /** The points of the asked city (any city for "0") that pass the test, nearest to mLat, mLon first. */
    static JsonArray nearestIn(Db db, Req req, Predicate<JsonObject> test) {
        int cityId = req.integer("cityId");
        double lat = CarApi.coord(req, "mLat");
        double lng = CarApi.coord(req, "mLon");
        List<JsonObject> points = new ArrayList<>();
        for (JsonObject p : db.table("points")) {
            if ((cityId == 0 || CarApi.pointCity(db, p) == cityId) && test.test(p)) {
                points.add(p);
            }
        }
        return nearest(points, lat, lng);
    }

    /** The points as branches, nearest first (in their own order when the place is unknown). */
    static JsonArray nearest(List<JsonObject> points, double lat, double lng) {
        List<double[]> order = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            JsonObject p = points.get(i);
            order.add(new double[]{CarApi.km(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble()), i});
        }
        if (lat != 0 || lng != 0) {
            order.sort(Comparator.comparingDouble(d -> d[0]));
        }
        JsonArray out = new JsonArray();
        for (double[] d : order) {
            out.add(CarApi.branch(points.get((int) d[1]), lat, lng, d[0]));
        }
        return out;
    }

    private List<JsonObject> items(String ids) {
        List<JsonObject> items = new ArrayList<>();
        if (ids == null || ids.trim().isEmpty()) {
            throw new Fail(-1, "还未选择服务");
        }
        for (String id : ids.split(",")) {
            JsonObject it = CarApi.careItem(db, id.trim());
            if (it == null) {
                throw new Fail(-1, "服务项目不存在");
            }
            items.add(it);
        }
        return items;
    }

    /** The first item the point does not offer (a point offers the items of its types), or null. */
    private static JsonObject firstNotOffered(JsonObject point, List<JsonObject> items) {
        for (JsonObject it : items) {
            if (!CarApi.hasType(point, intOf(it, "type"))) {
                return it;
            }
        }
        return null;
    }

    /** A care booking; the free wash uses up one of the owner's free washes. */
    private Object order(Req req) {
        JsonObject car = CarApi.car(db, req.integer("carId"));
        CarApi.checkNotSold(car);
        LocalDate date = CarApi.date(req.need("date"), "预约日期格式不正确");
        String time = req.need("time");
        int end = endHour(time);
        if (date.isBefore(CarApi.today()) || date.equals(CarApi.today()) && LocalTime.now().getHour() >= end) {
            throw new Fail(-1, "预约时间应大于当前时间");
        }
        List<JsonObject> items = items(req.get("serviceIds"));
        JsonObject point = CarApi.point(db, req.integer("pointId"));
        JsonObject missing = firstNotOffered(point, items);
        if (missing != null) {
            throw new Fail(-1, "该网点不提供" + str(missing, "name") + "服务");
        }
        boolean wash = false;
        JsonArray ids = new JsonArray();
        for (JsonObject it : items) {
            ids.add(str(it, "itemId"));
            wash |= str(it, "itemId").equals(FREE_WASH);
        }
        synchronized (db) {
            for (JsonObject o : db.where("careOrders", "carId", car.get("id").getAsString())) {
                if (intOf(o, "status") != 0 && str(o, "date").equals(date.format(CarApi.DAY)) && str(o, "time").equals(time)) {
                    throw new Fail(-1, "该车辆在这个时段已有预约");
                }
            }
            if (wash) {
                JsonObject b = CarApi.benefit(db, intOf(car, "userId"));
                if (intOf(b, "freeWashes") <= 0) {
                    throw new Fail(-1, "您的免费洗车额度为0！");
                }
                b.addProperty("freeWashes", intOf(b, "freeWashes") - 1);
            }
            JsonObject o = db.insert("careOrders", obj("carId", intOf(car, "id"), "userId", intOf(car, "userId"),
                    "pointId", intOf(point, "id"), "date", date.format(CarApi.DAY), "time", time, "serviceIds", ids,
                    "status", 1, "createAt", System.currentTimeMillis()));
            o.addProperty("orderNumber", CarApi.orderNumber("C", date, o));
            if (wash) {
                o.addProperty("freeWash", true);
            }
        }
        return "";
    }

    /** The end hour of "HH:00-HH:00". */
    static int endHour(String time) {
        if (!time.matches("\\d{2}:00-\\d{2}:00")) {
            throw new Fail(-1, "预约时间段格式不正确");
        }
        int start = Integer.parseInt(time.substring(0, 2));
        int end = Integer.parseInt(time.substring(6, 8));
        if (end <= start || end > 24) {
            throw new Fail(-1, "预约时间段格式不正确");
        }
        return end;
    }

    private Object addNewServicePoint(Req req) {
        JsonObject user = CarApi.user(db, req.integer("userId"));
        JsonObject city = db.byId("cities", req.integer("cityId"));
        if (city == null || intOf(city, "parentId") == 0) {
            throw new Fail(-1, "未选择城市");
        }
        String phone = req.need("phone").trim();
        if (!phone.matches("^1[3-9]\\d{9}$") && !phone.matches("^0\\d{2,3}-?\\d{7,8}$")) {
            throw new Fail(-1, "联系方式格式不对");
        }
        String[] des = req.need("des").split(",", 2);
        if (des[0].trim().isEmpty()) {
            throw new Fail(-1, "店名不能为空");
        }
        if (des.length < 2 || des[1].trim().isEmpty()) {
            throw new Fail(-1, "位置不能为空");
        }
        db.insert("pointSuggestions", obj("userId", intOf(user, "id"), "cityId", intOf(city, "id"), "phone", phone,
                "name", des[0].trim(), "address", des[1].trim(), "createAt", System.currentTimeMillis()));
        return "";
    }
}
