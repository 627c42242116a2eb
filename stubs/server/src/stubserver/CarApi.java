// Backend stand-in for the app's server: the user's cars (list, value, five scores, price history),
// selling a car, the brand tree, cities, the questionnaire, uploads and adding a car; plus the
// helpers the fuel, care and booking areas share (cars, valuation, cities, distances, benefits).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.net.URI;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds each API path to a handler after turning seed "daysAgo" offsets into real dates, and every
 * handler reads and changes rows of the shared Db, taking the db lock where a check and the write
 * that depends on it must not interleave. A car must be valued, meaning it has a brandId, before
 * the value, score, price-history or sale calls accept it. Otherwise they throw Fail with code -3.
 * value() derives five scores and a price from the car's age, mileage, questionnaire answers,
 * model price and care bookings done by that day. evaluate, getPriveChange and uploadCarBySelf
 * store that day's price in priceHistory, once per day and only for an unsold car. Bad input is
 * refused by throwing Fail with a code and a message.
 */
final class CarApi {
    /** The care item id the free-wash screen books (NewCarMySelectActivity). */
    static final String FREE_WASH = "0-35-80";
    static final String PLATE = "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领][A-Z][A-Z0-9]{5,6}$";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final StubServer s;
    private final Db db;

    private CarApi(StubServer s) {
        this.s = s;
        this.db = s.db;
    }

    static void register(StubServer s) {
        datesFromSeed(s.db);
        CarApi a = new CarApi(s);
        s.on("/api/getCarList", a::getCarList);
        s.on("/api/evaluate", a::evaluate);
        s.on("/api/getFiveAverageScore", a::getFiveAverageScore);
        s.on("/api/getPriveChange", a::getPriveChange);
        s.on("/api/toSellOutIndex", a::toSellOutIndex);
        s.on("/api/subMitSell", a::subMitSell);
        s.on("/api/getBrandList", a::getBrandList);
        s.on("/api/getAllCity", a::getAllCity);
        s.on("/api/getQuestionNaireContent", a::getQuestionNaireContent);
        s.on("/common/uploadImg", a::uploadImg);
        s.on("/api/uploadCarBySelf", a::uploadCarBySelf);
        s.on("/api/createNewCar", a::createNewCar);
    }

    // ---- cars

    private Object getCarList(Req req) {
        JsonObject user = user(db, req.integer("userId"));
        JsonArray out = new JsonArray();
        for (JsonObject car : db.where("cars", "userId", user.get("id").getAsString())) {
            out.add(obj("id", intOf(car, "id"), "license", str(car, "license"), "brand", str(car, "brand"),
                    "status", intOf(car, "status"), "btNumberAndroid", str(car, "btNumberAndroid")));
        }
        return out;
    }

    private Object evaluate(Req req) {
        JsonObject car = valuedCar(req);
        Value v = value(db, car, today());
        recordPrice(car, v);
        return obj("userId", intOf(car, "userId"), "minPrice", offer(v),
                "maxPrice", round100(v.curPrice * 1.08), "curScore", v.baseScore, "changeScore", v.changeScore,
                "changePrice", v.changePrice, "curPrice", v.curPrice);
    }

    private Object getFiveAverageScore(Req req) {
        Value v = value(db, valuedCar(req), today());
        return obj("driveScore", v.five[0], "mileageScore", v.five[1], "useYearScore", v.five[2],
                "curingScore", v.five[3], "accidentScore", v.five[4]);
    }

    /** The latest price of each day, week (from Monday) or month, newest first, at most seven. */
    private Object getPriveChange(Req req) {
        JsonObject car = valuedCar(req);
        int types = req.integer("types");
        if (types < 1 || types > 3) {
            throw new Fail(-1, "统计周期不正确");
        }
        recordPrice(car, value(db, car, today()));
        List<JsonObject> rows = new ArrayList<>(db.where("priceHistory", "carId", car.get("id").getAsString()));
        rows.sort(Comparator.comparing((JsonObject r) -> str(r, "recordTime")).reversed());
        Map<String, JsonObject> buckets = new LinkedHashMap<>();
        for (JsonObject r : rows) {
            LocalDate d = LocalDate.parse(str(r, "recordTime"), DAY);
            String key = types == 1 ? d.toString()
                    : types == 2 ? d.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toString()
                    : d.toString().substring(0, 7);
            if (!buckets.containsKey(key) && buckets.size() < 7) {
                buckets.put(key, r);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject r : buckets.values()) {
            out.add(obj("price", r.get("price").getAsDouble(), "recordTime", str(r, "recordTime")));
        }
        return out;
    }

    /** Today's value joins the car's price history once a day, while the car is not sold. */
    private void recordPrice(JsonObject car, Value v) {
        if (sold(car)) {
            return;
        }
        String day = today().format(DAY);
        synchronized (db) {
            for (JsonObject r : db.where("priceHistory", "carId", car.get("id").getAsString())) {
                if (day.equals(str(r, "recordTime"))) {
                    r.addProperty("price", v.curPrice);
                    return;
                }
            }
            db.insert("priceHistory", obj("carId", intOf(car, "id"), "recordTime", day, "price", v.curPrice));
        }
    }

    /** The buy-back offer: the low end of the value range. */
    private Object toSellOutIndex(Req req) {
        JsonObject car = valuedCar(req);
        checkSellable(car);
        Value v = value(db, car, today());
        JsonArray pics = new JsonArray();
        if (car.has("pics")) {
            for (JsonElement p : car.getAsJsonArray("pics")) {
                pics.add(obj("url", p.getAsString()));
            }
        }
        return obj("carName", str(car, "brand"), "price", offer(v), "carNumber", str(car, "license"),
                "onTime", str(car, "buyYear").substring(0, 7), "mileage", intOf(car, "mileage"), "picList", pics);
    }

    private Object subMitSell(Req req) {
        JsonObject car = valuedCar(req);
        String[] bank = req.need("bankName").split(",", 2);
        if (bank.length < 2 || bank[0].trim().isEmpty()) {
            throw new Fail(-1, "未填写开户行");
        }
        if (bank[1].trim().isEmpty()) {
            throw new Fail(-1, "未填写名字");
        }
        String number = req.need("bankNumber").replace(" ", "");
        if (!number.matches("\\d{12,19}")) {
            throw new Fail(-1, "卡号格式不正确");
        }
        synchronized (db) {
            checkSellable(car);
            Value v = value(db, car, today());
            db.insert("sales", obj("carId", intOf(car, "id"), "userId", intOf(car, "userId"), "bankName", bank[0].trim(),
                    "userName", bank[1].trim(), "bankNumber", number, "price", offer(v),
                    "createAt", System.currentTimeMillis()));
            car.addProperty("status", 3);
        }
        return "";
    }

    /** The buy-back offer, shown and stored alike. */
    private static float offer(Value v) {
        return round100(v.curPrice * 0.92);
    }

    private static void checkSellable(JsonObject car) {
        checkNotSold(car);
        if (intOf(car, "status") == 5) {
            throw new Fail(-1, "此车无法按估计收车价售出");
        }
    }

    private JsonObject valuedCar(Req req) {
        JsonObject car = car(db, req.integer("carId"));
        if (!car.has("brandId")) {
            throw new Fail(-3, "该车辆尚未估价，请先去估价");
        }
        return car;
    }

    // ---- brands, cities, questionnaire

    private Object getBrandList(Req req) {
        int parentId = req.integer("parentId");
        int type = req.integer("type");
        if (type < 1 || type > 3) {
            throw new Fail(-1, "车型级别不正确");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : db.where("brands", "parentId", String.valueOf(parentId))) {
            if (intOf(b, "type") == type) {
                rows.add(b);
            }
        }
        if (type == 1) {
            rows.sort(Comparator.comparing((JsonObject b) -> str(b, "brandLetter")).thenComparing(b -> intOf(b, "id")));
        }
        JsonArray out = new JsonArray();
        for (JsonObject b : rows) {
            JsonObject o = obj("id", intOf(b, "id"), "name", str(b, "name"));
            if (type == 1) {
                o.addProperty("brandLetter", str(b, "brandLetter"));
            }
            out.add(o);
        }
        return out;
    }

    private Object getAllCity(Req req) {
        JsonArray out = new JsonArray();
        for (JsonObject c : db.table("cities")) {
            if (intOf(c, "parentId") != 0) {
                out.add(cityJson(c));
            }
        }
        return out;
    }

    private Object getQuestionNaireContent(Req req) {
        JsonArray out = new JsonArray();
        for (JsonObject q : db.table("questions")) {
            out.add(obj("id", intOf(q, "id"), "content", str(q, "content"), "childList", q.get("childList").deepCopy()));
        }
        return out;
    }

    // ---- uploads and new cars

    /** Stores a picture and answers its full address on this server (the screen loads it as is). */
    private Object uploadImg(Req req) {
        Upload f = req.file("file");
        if (f == null || f.data.length == 0) {
            throw new Fail(-1, "未收到图片");
        }
        // The screen appends "_1"/"_0" and joins addresses with ",", so the name keeps neither.
        String name = f.filename == null ? "" : f.filename.replaceAll("[^A-Za-z0-9.-]", "");
        return s.base() + db.saveFile(name.isEmpty() ? "picture.jpg" : name, f.data);
    }

    private Object uploadCarBySelf(Req req) {
        JsonObject user = user(db, req.integer("userId"));
        String plate = plate(req.need("plateNumber"));
        LocalDate buy = date(req.need("buyYear"), "初次注册日期格式不正确");
        if (buy.isAfter(today())) {
            throw new Fail(-1, "初次注册年份不能超过当前时间");
        }
        int mileage = mileage(req.need("mileage"));
        JsonObject model = db.byId("brands", req.integer("brandId"));
        if (model == null || intOf(model, "type") != 3) {
            throw new Fail(-1, "请选择车型");
        }
        JsonObject city = db.byId("cities", req.integer("cityId"));
        if (city == null || intOf(city, "parentId") == 0) {
            throw new Fail(-1, "请选择所在城市");
        }
        String answers = checkAnswers(req.need("questionNaireAnswer"));
        boolean over = BookingApi.flag(req, "isOverRate");
        List<String> paths = new ArrayList<>();
        String picArray = req.get("picArray");
        if (picArray != null && !picArray.isEmpty()) {
            for (String p : picArray.split(",")) {
                if (p.isEmpty()) {
                    continue;
                }
                String path = URI.create(p.replaceAll("_[01]$", "")).getPath();
                if (path == null || db.file(path) == null) {
                    throw new Fail(-1, "图片不存在，请重新上传");
                }
                // The "_1" picture (the first slot) is the car's main picture.
                paths.add(p.endsWith("_1") ? 0 : paths.size(), path);
            }
        }
        JsonArray pics = new JsonArray();
        paths.forEach(pics::add);
        synchronized (db) {
            JsonObject car = carByPlate(db, user, plate);
            checkNotSold(car);
            if (car == null) {
                checkPlateFree(plate);
                car = db.insert("cars", obj("userId", intOf(user, "id"), "license", plate, "btNumberAndroid", ""));
            }
            JsonObject series = db.byId("brands", intOf(model, "parentId"));
            JsonObject brand = series == null ? null : db.byId("brands", intOf(series, "parentId"));
            car.addProperty("brand", (brand == null ? "" : str(brand, "name") + " ")
                    + (series == null ? "" : str(series, "name") + " ") + str(model, "name"));
            car.addProperty("brandId", intOf(model, "id"));
            car.addProperty("cityId", intOf(city, "id"));
            car.addProperty("buyYear", buy.format(DAY));
            car.addProperty("mileage", mileage);
            car.addProperty("answers", answers);
            car.addProperty("isOverRate", over ? 1 : 0);
            car.addProperty("status", over ? 5 : 1);
            if (pics.size() > 0 || !car.has("pics")) {
                car.add("pics", pics);
            }
            user.addProperty("hasCar", 1);
            recordPrice(car, value(db, car, today()));
            return intOf(car, "id");
        }
    }

    /** "questionId_childId,..." answering every question once with one of its own answers. */
    private String checkAnswers(String text) {
        Map<Integer, Integer> picked = new LinkedHashMap<>();
        for (String pair : text.split(",")) {
            String[] p = pair.split("_");
            JsonObject q = null;
            try {
                q = p.length == 2 ? db.byId("questions", Integer.parseInt(p[0])) : null;
                if (q != null && intOf(q, "id") != 0 && childRank(q, Integer.parseInt(p[1])) > 0) {
                    picked.put(intOf(q, "id"), Integer.parseInt(p[1]));
                    continue;
                }
            } catch (NumberFormatException e) {
                // falls through to the refusal
            }
            throw new Fail(-1, "问卷答案不正确");
        }
        for (JsonObject q : db.table("questions")) {
            if (intOf(q, "id") != 0 && !picked.containsKey(intOf(q, "id"))) {
                throw new Fail(-1, "有未选择的选项！");
            }
        }
        return text;
    }

    private Object createNewCar(Req req) {
        JsonObject user = user(db, req.integer("userId"));
        String plate = plate(req.need("plateNumber"));
        String brandDes = req.get("brandDes") == null ? "" : req.get("brandDes").trim();
        synchronized (db) {
            checkPlateFree(plate);
            JsonObject car = obj("userId", intOf(user, "id"), "license", plate, "status", 8, "btNumberAndroid", "",
                    "cityId", plateCity(db, plate));
            if (!brandDes.isEmpty()) {
                car.addProperty("brand", brandDes);
            }
            db.insert("cars", car);
            user.addProperty("hasCar", 1);
        }
        return "";
    }

    /** The user's car with the plate (the last added), or null. */
    static JsonObject carByPlate(Db db, JsonObject user, String plate) {
        JsonObject car = null;
        for (JsonObject c : db.where("cars", "userId", user.get("id").getAsString())) {
            if (plate.equals(str(c, "license"))) {
                car = c;
            }
        }
        return car;
    }

    static int mileage(String text) {
        if (!text.matches("\\d{1,7}")) {
            throw new Fail(-1, "里程数必须为正整数");
        }
        return Integer.parseInt(text);
    }

    private static String plate(String text) {
        String plate = text.trim().toUpperCase();
        if (!plate.matches(PLATE)) {
            throw new Fail(-1, "车牌号格式不正确");
        }
        return plate;
    }

    /** A plate belongs to one unsold car at a time. */
    private void checkPlateFree(String plate) {
        for (JsonObject c : db.where("cars", "license", plate)) {
            if (!sold(c)) {
                throw new Fail(-1, "该车牌号的车辆已添加");
            }
        }
    }

    // ---- shared helpers

    static LocalDate today() {
        return LocalDate.now();
    }

    static LocalDate date(String text, String message) {
        try {
            return LocalDate.parse(text.trim(), DAY);
        } catch (DateTimeParseException e) {
            throw new Fail(-1, message);
        }
    }

    static JsonObject user(Db db, int id) {
        JsonObject user = db.byId("users", id);
        if (user == null) {
            throw new Fail(-1, "用户不存在，请重新登录");
        }
        return user;
    }

    /** A sold car (status 3 or 4) keeps its history but takes no new business. */
    static boolean sold(JsonObject car) {
        int status = intOf(car, "status");
        return status == 3 || status == 4;
    }

    /** An order's number: its kind, its day and its id, as R202612170003. */
    static String orderNumber(String kind, LocalDate date, JsonObject order) {
        return kind + date.format(DAY).replace("-", "") + String.format("%04d", intOf(order, "id"));
    }

    /** Whether the point's types (what it offers) include the type. */
    static boolean hasType(JsonObject point, int type) {
        if (point.has("types")) {
            for (JsonElement t : point.getAsJsonArray("types")) {
                if (t.getAsInt() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    /** No new business for a sold car; a car not given (null) passes. */
    static void checkNotSold(JsonObject car) {
        if (car != null && sold(car)) {
            throw new Fail(-1, "该车辆已售出");
        }
    }

    static JsonObject point(Db db, int id) {
        JsonObject point = db.byId("points", id);
        if (point == null) {
            throw new Fail(-1, "服务网点不存在");
        }
        return point;
    }

    static JsonObject car(Db db, int id) {
        JsonObject car = db.byId("cars", id);
        if (car == null) {
            throw new Fail(-1, id <= 0 ? "未选择车辆" : "车辆不存在");
        }
        return car;
    }

    /** The free replacement-car days and free washes of a user (a new user starts with 3 and 1). */
    static JsonObject benefit(Db db, int userId) {
        synchronized (db) {
            List<JsonObject> rows = db.where("benefits", "userId", String.valueOf(userId));
            if (!rows.isEmpty()) {
                return rows.get(0);
            }
            return db.insert("benefits", obj("userId", userId, "freeDays", 3, "freeWashes", 1));
        }
    }

    static JsonObject careItem(Db db, String id) {
        for (JsonObject it : db.table("careItems")) {
            if (str(it, "itemId").equals(id)) {
                return it;
            }
        }
        return null;
    }

    static JsonObject itemJson(JsonObject it) {
        return obj("id", str(it, "itemId"), "name", str(it, "name"), "check", false,
                "changePrice", it.get("changePrice").getAsFloat(), "score", it.get("score").getAsFloat());
    }

    /** A care booking counts as done once its day has passed (or when stored as done, status 2). */
    static boolean careDone(JsonObject order) {
        int status = intOf(order, "status");
        return status == 2 || status == 1 && LocalDate.parse(str(order, "date"), DAY).isBefore(today());
    }

    static JsonObject cityJson(JsonObject c) {
        return obj("id", intOf(c, "id"), "name", str(c, "name"), "parentId", intOf(c, "parentId"));
    }

    /** The city (second level) of a service point: its own per-point data, or its city name. */
    static int pointCity(Db db, JsonObject point) {
        JsonObject info = pointInfo(db, intOf(point, "id"));
        if (info != null && info.has("cityId")) {
            return intOf(info, "cityId");
        }
        String name = str(point, "city").replaceAll("市$", "");
        for (JsonObject c : db.table("cities")) {
            if (intOf(c, "parentId") != 0 && str(c, "name").equals(name)) {
                return intOf(c, "id");
            }
        }
        return 0;
    }

    static JsonObject pointInfo(Db db, int pointId) {
        List<JsonObject> rows = db.where("pointInfo", "pointId", String.valueOf(pointId));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The city a plate is registered in: the city with its two-letter prefix, else the province's first. */
    static int plateCity(Db db, String plate) {
        int province = 0;
        for (JsonObject c : db.table("cities")) {
            if (str(c, "plate").equals(plate.substring(0, 2))) {
                return intOf(c, "id");
            }
            if (intOf(c, "parentId") == 0 && str(c, "plate").equals(plate.substring(0, 1))) {
                province = intOf(c, "id");
            }
        }
        for (JsonObject c : db.table("cities")) {
            if (province != 0 && intOf(c, "parentId") == province) {
                return intOf(c, "id");
            }
        }
        return 0;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(a));
    }

    /** A service point with its distance in km from (lat, lng), "--" when the place is unknown. */
    static JsonObject branch(JsonObject p, double lat, double lng, double dist) {
        JsonObject sp = obj("id", intOf(p, "id"), "name", str(p, "name"), "address", str(p, "address"),
                "picUrl", str(p, "picUrl"), "priceDes", str(p, "priceDes"), "cellphone", str(p, "phone"));
        return obj("servicePoint", sp, "distance", lat == 0 && lng == 0 ? "--" : String.format("%.2f", dist));
    }

    static double coord(Req req, String name) {
        String v = req.get(name);
        return v == null || v.isEmpty() ? 0 : req.number(name);
    }

    // ---- valuation

    static final class Value {
        float[] five = new float[5];   // drive, mileage, useYear, curing, accident (0-10)
        float baseScore;               // 2 x the sum of the five (0-100), before care
        float changeScore;             // score gained by finished care bookings
        float changePrice;             // price gained by finished care bookings
        float curPrice;                // value in yuan with the care gains
    }

    /**
     * The value of a valued car at a day: the five scores come from its age, mileage and
     * questionnaire answers; the price from its model's new price, its age and its score; the gains
     * from its finished care bookings.
     */
    static Value value(Db db, JsonObject car, LocalDate at) {
        Value v = new Value();
        double age = Math.max(0, ChronoUnit.DAYS.between(LocalDate.parse(str(car, "buyYear"), DAY), at) / 365.0);
        double[] sum = new double[5];
        int[] n = new int[5];
        for (String pair : str(car, "answers").split(",")) {
            String[] p = pair.split("_");
            if (p.length != 2) {
                continue;
            }
            JsonObject q = db.byId("questions", Integer.parseInt(p[0]));
            if (q == null) {
                continue;
            }
            int k = "drive".equals(str(q, "category")) ? 0 : "curing".equals(str(q, "category")) ? 3 : 4;
            sum[k] += childRank(q, Integer.parseInt(p[1])) * 2;
            n[k]++;
        }
        v.five[0] = round1(n[0] == 0 ? 6 : sum[0] / n[0]);
        v.five[1] = round1(clamp(10 - intOf(car, "mileage") / 20000.0));
        v.five[2] = round1(clamp(10 - age));
        v.five[3] = round1(n[3] == 0 ? 6 : sum[3] / n[3]);
        v.five[4] = round1(n[4] == 0 ? 6 : sum[4] / n[4]);
        v.baseScore = round1(2 * (v.five[0] + v.five[1] + v.five[2] + v.five[3] + v.five[4]));
        JsonObject model = db.byId("brands", intOf(car, "brandId"));
        double newPrice = model == null ? 0 : model.get("price").getAsDouble();
        float basePrice = round100(newPrice * Math.pow(0.88, age) * (0.6 + 0.4 * v.baseScore / 100));
        float gainScore = 0;
        for (JsonObject o : db.where("careOrders", "carId", car.get("id").getAsString())) {
            if (!careDone(o) || LocalDate.parse(str(o, "date"), DAY).isAfter(at)) {
                continue;
            }
            for (JsonElement id : o.getAsJsonArray("serviceIds")) {
                JsonObject it = careItem(db, id.getAsString());
                if (it != null) {
                    gainScore += it.get("score").getAsFloat();
                    v.changePrice += it.get("changePrice").getAsFloat();
                }
            }
        }
        v.changeScore = round1(Math.min(gainScore, 100 - v.baseScore));
        v.curPrice = basePrice + v.changePrice;
        return v;
    }

    /** 1..5: the place of an answer among its question's five answers, 0 when it is not one of them. */
    static int childRank(JsonObject q, int childId) {
        JsonArray children = q.getAsJsonArray("childList");
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).getAsJsonObject().get("id").getAsInt() == childId) {
                return i + 1;
            }
        }
        return 0;
    }

    private static double clamp(double x) {
        return Math.max(0, Math.min(10, x));
    }

    static float round1(double x) {
        return Math.round(x * 10) / 10f;
    }

    static float round100(double x) {
        return Math.round(x / 100) * 100f;
    }

    /** "300" or "312.5": a money or volume figure as the screens print it. */
    static String num(double x) {
        String t = String.format("%.2f", x);
        return t.replaceAll("\\.?0+$", "");
    }

    // ---- seed dates and JSON

    /**
     * Seed rows of these tables may give "daysAgo" instead of a date, so that the seed stays
     * recent: it becomes the row's date (and "time" its clock time).
     */
    private static void datesFromSeed(Db db) {
        String[][] tables = {{"priceHistory", "recordTime"}, {"oilRecords", "createTime"}, {"careOrders", "date"},
                {"repairOrders", "date"}, {"sales", "createAt"}, {"fuelCardReservations", "createAt"}};
        synchronized (db) {
            for (String[] t : tables) {
                for (JsonObject r : db.table(t[0])) {
                    if (!r.has("daysAgo")) {
                        continue;
                    }
                    LocalDate d = today().minusDays(r.remove("daysAgo").getAsInt());
                    String time = r.has("time") && t[1].equals("createTime") ? r.remove("time").getAsString() : "10:00";
                    if (t[1].equals("createAt")) {
                        r.addProperty(t[1], d.atTime(10, 0).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
                    } else if (t[1].equals("createTime")) {
                        r.addProperty(t[1], LocalDateTime.parse(d.format(DAY) + " " + time, MINUTE).format(MINUTE));
                    } else {
                        r.addProperty(t[1], d.format(DAY));
                    }
                }
            }
        }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) {
                o.add(k, JsonNull.INSTANCE);
            } else if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int intOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
