// Backend stand-in for the app's server: the fuel book (refuelling records per car and the figures
// computed from them).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static stubserver.CarApi.MINUTE;
import static stubserver.CarApi.intOf;
import static stubserver.CarApi.num;
import static stubserver.CarApi.obj;
import static stubserver.CarApi.str;

final class FuelApi {
    private static final List<String> OIL_TYPES = Arrays.asList("89", "92", "95", "98", "0", "-10");

    private final Db db;

    private FuelApi(StubServer s) {
        this.db = s.db;
    }

    static void register(StubServer s) {
        FuelApi a = new FuelApi(s);
        s.on("/api/getOilCosts", a::getOilCosts);
        s.on("/api/recordOilCost", a::recordOilCost);
    }

    /**
     * The car's records, newest first, with: over all records and over the last interval, the
     * distance (km), the consumption (litres per 100 km: the fuel put in after the first fill-up over
     * the distance) and the cost per km; this year's spending and its monthly average. Fewer than two
     * records give no distance figures.
     */
    private Object getOilCosts(Req req) {
        JsonObject car = CarApi.car(db, req.integer("carId"));
        List<JsonObject> rows = new ArrayList<>(db.where("oilRecords", "carId", car.get("id").getAsString()));
        rows.sort(Comparator.comparingInt((JsonObject r) -> intOf(r, "mileage")).thenComparing(r -> str(r, "createTime")));
        JsonObject out = obj("allMile", "", "allMileCost", "", "allMileMoney", "", "nearMile", "", "nearMileCost", "",
                "nearMileMoney", "");
        if (rows.size() >= 2) {
            int first = intOf(rows.get(0), "mileage");
            int last = intOf(rows.get(rows.size() - 1), "mileage");
            double litres = 0;
            double money = 0;
            for (JsonObject r : rows.subList(1, rows.size())) {
                litres += volume(r);
                money += r.get("totalAmount").getAsDouble();
            }
            figures(out, "allMile", last - first, litres, money);
            JsonObject latest = rows.get(rows.size() - 1);
            figures(out, "nearMile", last - intOf(rows.get(rows.size() - 2), "mileage"), volume(latest),
                    latest.get("totalAmount").getAsDouble());
        }
        LocalDate today = CarApi.today();
        double year = 0;
        for (JsonObject r : rows) {
            if (LocalDateTime.parse(str(r, "createTime"), MINUTE).getYear() == today.getYear()) {
                year += r.get("totalAmount").getAsDouble();
            }
        }
        out.addProperty("yearTotal", num(year));
        out.addProperty("yearAverage", num(year / today.getMonthValue()));
        rows.sort(Comparator.comparing((JsonObject r) -> str(r, "createTime")).thenComparingInt(r -> intOf(r, "mileage"))
                .reversed());
        JsonArray records = new JsonArray();
        for (JsonObject r : rows) {
            records.add(obj("createTime", str(r, "createTime"), "totalAmount", num(r.get("totalAmount").getAsDouble()),
                    "volume", String.format("%.2f", volume(r)), "mileage", String.valueOf(intOf(r, "mileage"))));
        }
        out.add("records", records);
        return out;
    }

    private static void figures(JsonObject out, String key, int km, double litres, double money) {
        String prefix = key.substring(0, key.length() - 4);
        out.addProperty(key, String.valueOf(km));
        out.addProperty(prefix + "MileCost", km <= 0 ? "0" : String.format("%.2f", litres * 100 / km));
        out.addProperty(prefix + "MileMoney", km <= 0 ? "0" : String.format("%.2f", money / km));
    }

    private static double volume(JsonObject r) {
        return r.get("totalAmount").getAsDouble() / r.get("price").getAsDouble();
    }

    private Object recordOilCost(Req req) {
        String carId = req.get("carId");
        if (carId == null || carId.isEmpty() || carId.equals("-1") || carId.equals("0")) {
            throw new Fail(-1, "请先添加车辆");
        }
        JsonObject car = CarApi.car(db, req.integer("carId"));
        int mileage = CarApi.mileage(req.need("curMileage").trim());
        String oilType = req.need("oilTypeName");
        if (!OIL_TYPES.contains(oilType)) {
            throw new Fail(-1, "油品不正确");
        }
        double amount = positive(req, "totalAmount", "加油金额不正确");
        double price = positive(req, "price", "请输入正确格式的油价！");
        JsonObject row = obj("carId", intOf(car, "id"), "createTime", LocalDateTime.now().format(MINUTE),
                "totalAmount", amount, "price", price, "mileage", mileage, "oilTypeName", oilType);
        String station = req.get("stationId");
        if (station != null && station.matches("\\d+") && db.byId("stations", Integer.parseInt(station)) != null) {
            row.addProperty("stationId", Integer.parseInt(station));
        }
        synchronized (db) {
            int last = 0;
            for (JsonObject r : db.where("oilRecords", "carId", car.get("id").getAsString())) {
                last = Math.max(last, intOf(r, "mileage"));
            }
            if (mileage < last) {
                throw new Fail(-1, "当前里程不能小于上次记录的里程" + last + "公里");
            }
            db.insert("oilRecords", row);
            if (mileage > intOf(car, "mileage")) {
                car.addProperty("mileage", mileage);
            }
        }
        return "";
    }

    private static double positive(Req req, String name, String message) {
        try {
            double v = Double.parseDouble(req.need(name).trim());
            if (v > 0 && v < 100000) {
                return v;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Fail(-1, message);
    }
}
