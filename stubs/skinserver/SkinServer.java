// Stands in for the skin catalogue server, which can't be had. It serves the catalogue in
// stubs/skinserver/catalogue.json (normal skins, skin packages, hot and new lists), the skin files
// (ZIPs with skin.json made from each row's "skin") and package files (any bytes) with their real
// size and md5, and records markUsed calls. Start it from the project root after `mvn compile`:
//   java -cp target/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.11.0/gson-2.11.0.jar skinserver.SkinServer 8765
package skinserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SkinServer {
    public static final String CATALOGUE = "stubs/skinserver/catalogue.json";
    public final List<String> used = Collections.synchronizedList(new ArrayList<String>());
    private final JsonObject catalogue;
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;

    public SkinServer() throws IOException {
        catalogue = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(CATALOGUE)),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public int start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
        for (String kind : new String[] {"normalSkins", "externalSkins"}) {
            for (JsonElement e : catalogue.getAsJsonArray(kind)) {
                JsonObject row = e.getAsJsonObject();
                String name = row.has("skin") ? "skin_" + row.get("id") + ".skn" : row.get("packageName").getAsString() + ".apk";
                byte[] data = row.has("skin") ? zip(row.get("skin").toString()) : ("package " + name).getBytes(StandardCharsets.UTF_8);
                files.put(name, data);
                String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
                JsonObject pkg = new JsonObject();
                pkg.addProperty("url", base + name);
                // the app keeps a downloaded file under its md5
                pkg.addProperty("fileName", md5);
                pkg.addProperty("md5", md5);
                pkg.addProperty("length", data.length);
                row.add("packageInfo", pkg);
            }
        }
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out = path.startsWith("/files/") ? files.get(path.substring(7)) : answer(path, ex);
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null) {
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    private byte[] answer(String path, HttpExchange ex) {
        JsonObject req = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject res = new JsonObject();
        res.addProperty("code", 0);
        if (path.equals("/skins/page")) {
            int page = req.get("page").getAsInt();
            res.add("normalSkins", slice("normalSkins", req, page, req.get("normalPageSize").getAsInt()));
            res.add("externalSkins", slice("externalSkins", req, page, req.get("externalPageSize").getAsInt()));
        } else if (path.equals("/skins/list")) {
            JsonObject data = new JsonObject();
            for (String list : new String[] {"normalHotList", "normalNewList", "externalHotList", "externalNewList"}) {
                data.add(list, catalogue.get(list));
            }
            res.add("data", data);
        } else if (path.equals("/skins/used")) {
            used.add(req.get("type").getAsString() + ":" + req.get("id").getAsString());
        } else {
            return null;
        }
        return res.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The rows of one page (page size -1 = all), of the request's category if it names one. */
    private JsonArray slice(String kind, JsonObject req, int page, int size) {
        JsonArray result = new JsonArray();
        int index = 0;
        for (JsonElement e : catalogue.getAsJsonArray(kind)) {
            JsonElement category = e.getAsJsonObject().get("category");
            if (req.has("category") && (category == null || !category.equals(req.get("category")))) {
                continue;
            }
            if (size < 0 || (index >= (page - 1) * size && index < page * size)) {
                result.add(e);
            }
            index++;
        }
        return result;
    }

    private static byte[] zip(String skinJson) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("skin.json"));
        zip.write(skinJson.getBytes(StandardCharsets.UTF_8));
        zip.close();
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("skin server on port " + new SkinServer().start(Integer.parseInt(args[0])));
    }
}
