/*
 * Shared singleton whose two request overloads map each request type to its server path and reply
 * class, both going through one blocking POST helper. markUsed instead builds a small type and id
 * map and sends it on the app's task scheduler, logging failures rather than throwing them.
 */
package unnamed;

import com.rendalia.ime.MainApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Talks to the skin server at AppConfig.getServerUrl(): POSTs the request as JSON, parses the JSON answer. */
public class NetworkClient {
    private static final Logger LOG = LoggerFactory.getLogger("NetworkClient");
    private static final NetworkClient INSTANCE = new NetworkClient();

    public static NetworkClient getInstance() {
        return INSTANCE;
    }

    public SkinPageResponse request(SkinPageRequest request) throws IOException {
        return post("/skins/page", request, SkinPageResponse.class);
    }

    public SkinListResponse request(SkinListRequest request) throws IOException {
        return post("/skins/list", request, SkinListResponse.class);
    }

    /**
     * Returns at once; the reply is parsed as Object and dropped.
     */
    public void markUsed(SkinTypes type, String id) {
        final Map<String, String> body = new HashMap<>();
        body.put("type", type.name());
        body.put("id", id);
        MainApp.getInstance().getTaskScheduler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    post("/skins/used", body, Object.class);
                } catch (IOException e) {
                    LOG.warn("markUsed: ", e);
                }
            }
        });
    }

    /**
     * Blocks the calling thread, waiting up to 10 s to connect and 20 s for each read.
     */
    private <T> T post(String path, Object body, Class<T> type) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.getServerUrl() + path).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(JsonUtils.toJson(body));
            out.close();
            // Any status other than 200 fails with the path and code in the message, e.g.
            // "/skins/list: HTTP 500".
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(path + ": HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            String json = TextUtils2.readString(in, "utf-8");
            in.close();
            // An empty body makes Gson return null, so callers can receive null.
            return JsonUtils.GSON.fromJson(json, type);
        } finally {
            // Runs even when writing, reading or parsing throws.
            conn.disconnect();
        }
    }
}
