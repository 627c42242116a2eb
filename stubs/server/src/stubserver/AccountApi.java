// Backend stand-in for the app's server: verification codes, login and registration (phone or a
// third-party identity bound to a phone), phone change, feedback and the car-check booking.
package stubserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

final class AccountApi {
    private final Db db;

    private AccountApi(StubServer s) {
        this.db = s.db;
    }

    static void register(StubServer s) {
        AccountApi a = new AccountApi(s);
        s.on("/api/sendCode", a::sendCode);
        s.on("/api/getValidCode", a::getValidCode);
        s.on("/api/login", a::login);
        s.on("/api/register", a::register);
        s.on("/api/upUseIntroduceCode", a::upUseIntroduceCode);
        s.on("/api/changePhone", a::changePhone);
        s.on("/api/feedBack", a::feedBack);
        s.on("/api/checkCarSubmit", a::checkCarSubmit);
    }

    // ---- verification codes

    /** A code for any phone (registration, binding, the new phone of a phone change). */
    private Object sendCode(Req req) {
        return issue(phone(req));
    }

    /** A code for a registered phone (login, the old phone of a phone change). */
    private Object getValidCode(Req req) {
        String phone = phone(req);
        if (byPhone(phone) == null) {
            throw new Fail(-1, "该手机号尚未注册，请先注册");
        }
        return issue(phone);
    }

    private String issue(String phone) {
        String code = String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
        synchronized (db) {
            db.table("codes").removeAll(db.where("codes", "phone", phone));
            JsonObject row = new JsonObject();
            row.addProperty("phone", phone);
            row.addProperty("code", code);
            row.addProperty("createAt", System.currentTimeMillis());
            db.insert("codes", row);
        }
        // The code is printed and handed back in the reply instead of being sent to the phone by
        // text message.
        System.out.println("code for " + phone + ": " + code);
        return code;
    }

    /** Checks the last code issued for the phone and uses it up. */
    private void checkCode(String phone, String code) {
        synchronized (db) {
            List<JsonObject> rows = db.where("codes", "phone", phone);
            if (rows.isEmpty() || !rows.get(0).get("code").getAsString().equals(code)) {
                throw new Fail(-1, "验证码不正确");
            }
            db.table("codes").removeAll(rows);
        }
    }

    // ---- login and registration

    private Object login(Req req) {
        String types = req.get("types");
        if (types != null && !types.isEmpty()) {
            JsonObject binding = binding(types, req.need("token"));
            if (binding == null) {
                throw new Fail(3, "请绑定手机号");
            }
            return db.byId("users", binding.get("userId").getAsInt()).deepCopy();
        }
        String phone = phone(req);
        String code = req.need("code");
        JsonObject user = byPhone(phone);
        if (user == null) {
            throw new Fail(-1, "该手机号尚未注册，请先注册");
        }
        checkCode(phone, code);
        return user.deepCopy();
    }

    /** Registers a phone, or (with types and token) binds a third-party identity to a phone. */
    private Object register(Req req) {
        String phone = phone(req);
        String name = req.need("name").trim();
        String code = req.need("code");
        String types = req.get("types");
        String token = null;
        if (types != null && !types.isEmpty()) {
            if (!types.matches("[123]")) {
                throw new Fail(-1, "登录方式不正确");
            }
            token = req.need("token");
        }
        synchronized (db) {
            JsonObject user = byPhone(phone);
            if (token == null && user != null) {
                throw new Fail(-1, "该手机号已注册，请直接登录");
            }
            if (token != null && binding(types, token) != null) {
                throw new Fail(-1, "该账号已绑定手机号，请直接登录");
            }
            checkCode(phone, code);
            if (user == null) {
                user = new JsonObject();
                user.addProperty("name", name);
                user.addProperty("phone", phone);
                user.addProperty("passport", phone);
                user.addProperty("hasCar", 0);
                db.insert("users", user);
            }
            if (token != null) {
                JsonObject b = new JsonObject();
                b.addProperty("types", types);
                b.addProperty("token", token);
                b.addProperty("userId", user.get("id").getAsInt());
                db.insert("bindings", b);
            }
            return user.deepCopy();
        }
    }

    private Object upUseIntroduceCode(Req req) {
        JsonObject row = new JsonObject();
        row.addProperty("phone", phone(req));
        row.addProperty("code", req.need("code"));
        row.addProperty("createAt", System.currentTimeMillis());
        db.insert("introduceCodes", row);
        return "";
    }

    private Object changePhone(Req req) {
        String phone = phone(req);
        String code = req.need("code");
        synchronized (db) {
            JsonObject user = user(req);
            JsonObject other = byPhone(phone);
            if (other != null && other != user) {
                throw new Fail(-1, "该手机号已被其他账号使用");
            }
            checkCode(user.get("passport").getAsString(), req.need("oldCode"));
            checkCode(phone, code);
            user.addProperty("phone", phone);
            user.addProperty("passport", phone);
        }
        return "";
    }

    // ---- feedback and the car-check booking

    private Object feedBack(Req req) {
        JsonObject user = user(req);
        String content = req.get("content");
        if (content == null || content.trim().isEmpty()) {
            throw new Fail(-1, "内容不能为空");
        }
        JsonObject row = new JsonObject();
        row.addProperty("userId", user.get("id").getAsInt());
        row.addProperty("content", content.trim());
        row.addProperty("createAt", System.currentTimeMillis());
        db.insert("feedbacks", row);
        return "提交成功，感谢您的反馈！";
    }

    /** A car-check booking: type 1 or 2, at a service point when pointId is given, else at the address. */
    private Object checkCarSubmit(Req req) {
        JsonObject user = user(req);
        int type = req.integer("type");
        String serviceTime = req.need("serviceTime");
        String timeRange = req.need("timeRange");
        String address = req.need("address");
        JsonObject row = new JsonObject();
        if (type == 2 && req.get("pointId") != null) {
            JsonObject point = CarApi.point(db, req.integer("pointId"));
            row.addProperty("pointId", point.get("id").getAsInt());
        } else if (type != 1 && type != 2) {
            throw new Fail(-1, "预约类型不正确");
        }
        synchronized (db) {
            for (JsonObject b : db.where("checkCars", "userId", user.get("id").getAsString())) {
                if (b.get("serviceTime").getAsString().equals(serviceTime)
                        && b.get("timeRange").getAsString().equals(timeRange)) {
                    throw new Fail(-1, "您已预约过该时段，请选择其他时间");
                }
            }
            row.addProperty("userId", user.get("id").getAsInt());
            row.addProperty("type", type);
            row.addProperty("serviceTime", serviceTime);
            row.addProperty("timeRange", timeRange);
            row.addProperty("address", address);
            row.addProperty("createAt", System.currentTimeMillis());
            db.insert("checkCars", row);
        }
        return "";
    }

    // ---- helpers

    private static String phone(Req req) {
        String phone = req.need("phone").trim();
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(-1, "手机号格式不正确");
        }
        return phone;
    }

    private JsonObject byPhone(String phone) {
        List<JsonObject> rows = db.where("users", "phone", phone);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private JsonObject binding(String types, String token) {
        for (JsonObject b : db.where("bindings", "token", token)) {
            if (b.get("types").getAsString().equals(types)) {
                return b;
            }
        }
        return null;
    }

    private JsonObject user(Req req) {
        return CarApi.user(db, req.integer("userId"));
    }
}
