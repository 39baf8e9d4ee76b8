package unnamed;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** A list of strings kept as a JSON array under one key of the default preferences. */
public class ListPrefs {

    public static List<String> getList(String key) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray ja = new JSONArray(PrefUtils.getString(key, "[]"));
            for (int i = 0; i < ja.length(); i++) {
                list.add(ja.getString(i));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return list;
    }

    public static void putList(String key, List<String> list) {
        PrefUtils.putString(key, new JSONArray(list).toString());
    }
}
