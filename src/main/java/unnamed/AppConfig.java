package unnamed;

public class AppConfig {
    public static final String KEY_SERVER_URL = "skin_server_url";

    public static int getNewSkinResetDays() {
        return 7;
    }

    public static String getServerUrl() {
        return PrefUtils.getString(KEY_SERVER_URL, "http://127.0.0.1:8765");
    }
}
