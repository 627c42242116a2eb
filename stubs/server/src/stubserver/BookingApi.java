// Backend stand-in for the app's server: repair bookings with a free replacement car (orders per
// user, free days, cancelling, date checks, points with replacement cars), the free car wash and the
// fuel-card pre-order.
package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;

import static stubserver.CarApi.intOf;
import static stubserver.CarApi.obj;
import static stubserver.CarApi.str;

final class BookingApi {
    /** Repair order statuses: 0 cancelled, 4 booked (cancellable), 5 to be brought in, 6 in repair, 7 done. */
    private static final int CANCELLED = 0;
    private static final int BOOKED = 4;
    private static final int DONE = 7;
    /** How many days a car stays in repair after its booked day. */
    private static final int REPAIR_DAYS = 3;
    private static final int MAX_DAYS_AHEAD = 30;

    private final StubServer s;
    private final Db db;

    private BookingApi(StubServer s) {
        this.s = s;
        this.db = s.db;
    }

    static void register(StubServer s) {
        BookingApi a = new BookingApi(s);
        s.on("/api/getReplaceCarDate", a::getReplaceCarDate);
        s.on("/api/cancelRepairOrder", a::cancelRepairOrder);
        s.on("/api/checkDate", a::checkDate);
        s.on("/api/repairOrder", a::repairOrder);
        s.on("/api/getPointHasReplaceCar", a::getPointHasReplaceCar);
        s.on("/api/reservation", a::reservation);
        s.on("/api/getFreeWashCarIntroduceCode", a::getFreeWashCarIntroduceCode);
        s.on("/api/checkCarHasFreeWash", a::checkCarHasFreeWash);
    }

    // ---- repair orders and the replacement car

    /** The user's open repair order (or null), free replacement-car days and invitation page. */
    private Object getReplaceCarDate(Req req) {
        JsonObject user = CarApi.user(db, req.integer("userId"));
        JsonObject order = openOrder(intOf(user, "id"));
        return obj("carOrder", order == null ? null : carOrder(order, status(order)),
                "freeDays", intOf(CarApi.benefit(db, intOf(user, "id")), "freeDays"), "introduceUrl", introduceUrl(user));
    }

    private Object cancelRepairOrder(Req req) {
        JsonObject order = db.byId("repairOrders", req.integer("orderId"));
        if (order == null) {
            throw new Fail(-1, "订单不存在");
        }
        synchronized (db) {
            if (status(order) != BOOKED) {
                throw new Fail(-1, "该订单当前状态不能取消");
            }
            order.addProperty("status", CANCELLED);
            order.addProperty("cancelAt", System.currentTimeMillis());
        }
        return "";
    }

    /** A repair day must be from today to 30 days ahead, for a user without an open repair order. */
    private Object checkDate(Req req) {
        JsonObject user = CarApi.user(db, req.integer("userId"));
        checkDay(CarApi.date(req.need("dateStr"), "预约日期格式不正确"));
        if (openOrder(intOf(user, "id")) != null) {
            throw new Fail(-1, "您已预约过了代步车订单，请至首页查看");
        }
        return "";
    }

    private static void checkDay(LocalDate day) {
        if (day.isBefore(CarApi.today())) {
            throw new Fail(-1, "预约时间应大于当前时间!");
        }
        if (day.isAfter(CarApi.today().plusDays(MAX_DAYS_AHEAD))) {
            throw new Fail(-1, "只能预约" + MAX_DAYS_AHEAD + "天以内的日期");
        }
    }

    /**
     * A repair booking. From the booking form: userId, carId or a typed carNumber, name, phone,
     * cardNumber; from the branch list: carId (its owner books) and a time period. Both: date,
     * pointId, needReplaceCar, needPullCar.
     */
    private Object repairOrder(Req req) {
        JsonObject user;
        JsonObject car = null;
        String carId = req.get("carId");
        if (req.get("userId") != null) {
            user = CarApi.user(db, req.integer("userId"));
            if (carId != null) {
                car = CarApi.car(db, req.integer("carId"));
                if (intOf(car, "userId") != intOf(user, "id")) {
                    throw new Fail(-1, "车辆不存在");
                }
            }
        } else {
            car = CarApi.car(db, req.integer("carId"));
            user = CarApi.user(db, intOf(car, "userId"));
        }
        String plate;
        if (car != null) {
            plate = str(car, "license");
        } else {
            plate = req.need("carNumber").trim().toUpperCase();
            if (!plate.matches(CarApi.PLATE)) {
                throw new Fail(-1, "车牌号格式不正确!");
            }
            car = CarApi.carByPlate(db, user, plate);
        }
        CarApi.checkNotSold(car);
        LocalDate date = CarApi.date(req.need("date"), "预约日期格式不正确");
        checkDay(date);
        String time = req.get("time");
        if (time != null && !time.isEmpty()) {
            CareApi.endHour(time);
        }
        boolean replace = flag(req, "needReplaceCar");
        boolean pull = flag(req, "needPullCar");
        JsonObject point = CarApi.point(db, req.integer("pointId"));
        String name = req.get("name");
        String phone = req.get("phone");
        String cardNumber = req.get("cardNumber");
        if (phone != null && !phone.matches("^1[3-9]\\d{9}$")) {
            throw new Fail(-1, "手机号格式不正确!");
        }
        if (cardNumber != null && !cardNumber.matches("^(\\d{15}|\\d{17}[\\dXx])$")) {
            throw new Fail(-1, "身份证号格式不正确!");
        }
        synchronized (db) {
            int userId = intOf(user, "id");
            if (openOrder(userId) != null) {
                throw new Fail(-1, "您已预约过了代步车订单，请至首页查看");
            }
            if (replace) {
                int cars = replaceCars(point);
                if (cars == 0) {
                    throw new Fail(-1, "该网点不提供代步车服务");
                }
                int taken = 0;
                for (JsonObject o : db.where("repairOrders", "pointId", point.get("id").getAsString())) {
                    if (intOf(o, "needReplaceCar") == 1 && status(o) != CANCELLED && status(o) != DONE
                            && str(o, "date").equals(date.format(CarApi.DAY))) {
                        taken++;
                    }
                }
                if (taken >= cars) {
                    throw new Fail(-1, "该网点当天的代步车已约满，请选择其他日期或网点");
                }
                if (intOf(CarApi.benefit(db, userId), "freeDays") <= 0) {
                    throw new Fail(-1, "您的免费代步车天数已用完");
                }
            }
            JsonObject o = obj("userId", userId, "carId", car == null ? 0 : intOf(car, "id"), "carNumber", plate,
                    "pointId", intOf(point, "id"), "date", date.format(CarApi.DAY), "time", time == null ? "" : time,
                    "needReplaceCar", replace ? 1 : 0, "needPullCar", pull ? 1 : 0, "name", name == null ? str(user, "name") : name,
                    "phone", phone == null ? str(user, "phone") : phone, "cardNumber", cardNumber == null ? "" : cardNumber,
                    "status", BOOKED, "createAt", System.currentTimeMillis());
            db.insert("repairOrders", o);
            o.addProperty("orderNumber", CarApi.orderNumber("R", date, o));
        }
        return "";
    }

    static boolean flag(Req req, String name) {
        String v = req.need(name);
        if (!v.equals("0") && !v.equals("1")) {
            throw new Fail(-1, "参数" + name + "不正确");
        }
        return v.equals("1");
    }

    /** The user's latest repair order that is neither cancelled nor done. */
    private JsonObject openOrder(int userId) {
        JsonObject open = null;
        for (JsonObject o : db.where("repairOrders", "userId", String.valueOf(userId))) {
            int st = status(o);
            if (st != CANCELLED && st != DONE && (open == null || intOf(o, "id") > intOf(open, "id"))) {
                open = o;
            }
        }
        return open;
    }

    /**
     * A booked order moves on with its day: booked before it, to be brought in on it, in repair for
     * three days after it, then done.
     */
    private static int status(JsonObject order) {
        int st = intOf(order, "status");
        if (st != BOOKED) {
            return st;
        }
        LocalDate day = LocalDate.parse(str(order, "date"), CarApi.DAY);
        LocalDate today = CarApi.today();
        if (day.isAfter(today)) {
            return BOOKED;
        }
        if (day.equals(today)) {
            return 5;
        }
        return day.plusDays(REPAIR_DAYS).isBefore(today) ? DONE : 6;
    }

    /** An open repair or wash order as the screens read it, with the status they show. */
    private JsonObject carOrder(JsonObject order, int status) {
        return obj("id", intOf(order, "id"), "status", status,
                "pickTime", (str(order, "date") + " " + str(order, "time")).trim(),
                "servicePoint", servicePoint(intOf(order, "pointId")), "orderNumber", str(order, "orderNumber"),
                "payMoney", "0");
    }

    private JsonObject servicePoint(int pointId) {
        JsonObject p = db.byId("points", pointId);
        return p == null ? null : obj("name", str(p, "name"), "address", str(p, "address"));
    }

    /** Replacement cars of a point: its per-point number, if its types include 4 (代步车). */
    private int replaceCars(JsonObject point) {
        JsonObject info = CarApi.pointInfo(db, intOf(point, "id"));
        return CarApi.hasType(point, 4) && info != null ? intOf(info, "replaceCars") : 0;
    }

    /** Points of the city (any city for "0") with replacement cars, nearest first. */
    private Object getPointHasReplaceCar(Req req) {
        return CareApi.nearestIn(db, req, p -> replaceCars(p) > 0);
    }

    private String introduceUrl(JsonObject user) {
        return s.base() + "/introduce.html?userId=" + intOf(user, "id");
    }

    // ---- free wash and fuel card

    /** The user's free washes, invitation page and open free-wash booking (or null). */
    private Object getFreeWashCarIntroduceCode(Req req) {
        JsonObject user = CarApi.user(db, req.integer("userId"));
        JsonObject wash = openWash(intOf(user, "id"));
        return obj("carOrder", wash == null ? null : carOrder(wash, intOf(wash, "status")),
                "freeDays", intOf(CarApi.benefit(db, intOf(user, "id")), "freeWashes"), "introduceUrl", introduceUrl(user));
    }

    private JsonObject openWash(int userId) {
        for (JsonObject o : db.where("careOrders", "userId", String.valueOf(userId))) {
            if (o.has("freeWash") && intOf(o, "status") == 1 && !CarApi.careDone(o)) {
                return o;
            }
        }
        return null;
    }

    /** The chosen car's owner may book a free wash while washes are left and none is booked. */
    private Object checkCarHasFreeWash(Req req) {
        JsonObject car = CarApi.car(db, req.integer("carId"));
        JsonObject user = CarApi.user(db, intOf(car, "userId"));
        int washes = intOf(CarApi.benefit(db, intOf(user, "id")), "freeWashes");
        if (washes <= 0) {
            throw new Fail(-1, "您的免费洗车额度为0！");
        }
        if (openWash(intOf(user, "id")) != null) {
            throw new Fail(-1, "您已预约了免费洗车，请先完成本次洗车");
        }
        return washes;
    }

    private Object reservation(Req req) {
        JsonObject user = CarApi.user(db, req.integer("userId"));
        synchronized (db) {
            if (!db.where("fuelCardReservations", "userId", user.get("id").getAsString()).isEmpty()) {
                throw new Fail(-1, "您已预订过加油卡，届时将通过系统推送的方式通知您购买");
            }
            db.insert("fuelCardReservations", obj("userId", intOf(user, "id"), "phone", str(user, "phone"),
                    "createAt", System.currentTimeMillis()));
        }
        return "";
    }
}
