// Backend stand-in for the app's server: a small HTTP server answering every path the app calls,
// whatever host the URL names, with its data in memory (see Db).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StubServer {
    static final Gson GSON = new Gson();

    public final Db db;
    private final HttpServer http;
    private final Map<String, Api> apis = new ConcurrentHashMap<>();
    private final Map<String, String> pages = new HashMap<>();

    private StubServer(int port) throws IOException {
        db = new Db(Paths.get("stubs", "server"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        pages.put("/ahoutus.html", page("关于我们",
                "<p>66车为车主提供停车场、维修网点和加油站的地图查询，以及爱车估值、卖车、加油记账、保养预约、维修预约与免费代步车、免费洗车等服务。</p>"
                        + "<p>客服电话：400-000-0000</p>"));
        pages.put("/jizan.html", page("集赞说明",
                "<p>在地图上为停车场、维修网点或加油站分享信息，您的每条分享都可以被其他车主点赞。</p>"
                        + "<p>累计获得66个赞，即可领取一次免费洗车。</p>"));
        pages.put("/introduce.html", page("邀请好友",
                "<p>邀请好友注册66车，好友完成注册后，您将获得免费代步车天数和免费洗车次数。</p>"));
        MapApi.register(this);
        AccountApi.register(this);
        CarApi.register(this);
        FuelApi.register(this);
        CareApi.register(this);
        BookingApi.register(this);
    }

    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in server on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public void on(String path, Api api) {
        apis.put(path, api);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StubServer s = start(port);
        System.out.println(s.base());
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Req req = new Req(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
            System.out.println(ex.getRequestMethod() + " " + path + " " + req);
            Api api = apis.get(path);
            if (api != null) {
                send(ex, 200, "application/json; charset=utf-8", answer(api, req).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                byte[] data = db.file(path);
                if (data == null && path.startsWith("/files/seed-")) {
                    data = path.endsWith(".apk") ? ("stand-in update file " + path).getBytes(StandardCharsets.UTF_8) : png(path);
                }
                if (data == null) {
                    send(ex, 404, "text/plain; charset=utf-8", ("没有文件 " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, type(path), data);
                }
            } else if (pages.containsKey(path)) {
                send(ex, 200, "text/html; charset=utf-8", pages.get(path).getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject o = new JsonObject();
                o.addProperty("code", -1);
                o.addProperty("message", "未知接口 " + path);
                send(ex, 404, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            ex.close();
        }
    }

    private JsonObject answer(Api api, Req req) {
        JsonObject o = new JsonObject();
        try {
            Object result = api.call(req);
            o.addProperty("code", 1);
            o.add("result", tree(result));
            o.addProperty("message", "成功");
        } catch (Fail f) {
            o.addProperty("code", f.code);
            o.addProperty("result", "");
            o.addProperty("message", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            o.addProperty("code", -1);
            o.addProperty("result", "");
            o.addProperty("message", "服务器错误：" + e);
        }
        System.out.println("  -> " + o);
        return o;
    }

    private static JsonElement tree(Object result) {
        if (result == null) {
            return JsonNull.INSTANCE;
        }
        if (result instanceof JsonElement) {
            return (JsonElement) result;
        }
        return GSON.toJsonTree(result);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static String type(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (p.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        if (p.endsWith(".amr") || p.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        return "application/octet-stream";
    }

    /** A small one-coloured PNG for a seed picture name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(0x406080 | (name.hashCode() & 0x3f3f3f));
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
