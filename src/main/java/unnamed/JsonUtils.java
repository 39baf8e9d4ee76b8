/*
 * Converts objects to and from UTF-8 JSON bytes through one shared Gson instance, which other
 * classes also read directly.
 */
package unnamed;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

public class JsonUtils {
    static final Gson GSON = new Gson();

    public static byte[] toJson(Object value) {
        return GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
    }

    public static <T> T fromJson(byte[] json, Class<T> type) {
        return GSON.fromJson(new String(json, StandardCharsets.UTF_8), type);
    }
}
