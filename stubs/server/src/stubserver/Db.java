// Backend stand-in for the app's server: its data, in memory, seeded from stubs/server/seed*.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class Db {
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int fileCount;

    Db(Path dir) {
        List<Path> seeds = new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            s.filter(p -> p.getFileName().toString().matches("seed.*\\.json")).sorted().forEach(seeds::add);
        } catch (IOException e) {
            throw new IllegalStateException("no seed folder " + dir.toAbsolutePath(), e);
        }
        for (Path p : seeds) {
            JsonObject root;
            try {
                root = JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + p, e);
            }
            for (Map.Entry<String, JsonElement> t : root.entrySet()) {
                if (!t.getValue().isJsonArray()) {
                    continue;
                }
                JsonArray rows = t.getValue().getAsJsonArray();
                for (JsonElement r : rows) {
                    table(t.getKey()).add(r.getAsJsonObject());
                }
            }
        }
    }

    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized JsonObject byId(String table, int id) {
        for (JsonObject row : table(table)) {
            if (row.has("id") && row.get("id").getAsInt() == id) {
                return row;
            }
        }
        return null;
    }

    public synchronized List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) {
            JsonElement v = row.get(key);
            if (v != null && v.isJsonPrimitive() && v.getAsString().equals(value)) {
                out.add(row);
            }
        }
        return out;
    }

    public synchronized JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) {
            row.addProperty("id", nextId(table));
        }
        table(table).add(row);
        return row;
    }

    public synchronized int nextId(String table) {
        int max = 0;
        for (JsonObject row : table(table)) {
            if (row.has("id")) {
                max = Math.max(max, row.get("id").getAsInt());
            }
        }
        return max + 1;
    }

    public synchronized String saveFile(String name, byte[] data) {
        String clean = name == null || name.isEmpty() ? "file" : name.substring(name.replace('\\', '/').lastIndexOf('/') + 1);
        String path = "/files/" + (++fileCount) + "-" + clean;
        files.put(path, data);
        return path;
    }

    synchronized byte[] file(String path) {
        return files.get(path);
    }
}
