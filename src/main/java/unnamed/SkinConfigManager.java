package unnamed;

/** Catalogue limits and push timing: the app's plain defaults; the notification switch is a preference. */
public class SkinConfigManager {
    public static final String KEY_NOTIFICATION = "skin_notification_enabled";
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final SkinConfig DEFAULT = new SkinConfig(100, 100, DAY, DAY);
    private static final SkinConfigManager INSTANCE = new SkinConfigManager();

    public static SkinConfigManager getInstance() {
        return INSTANCE;
    }

    public SkinConfig getConfig() {
        return DEFAULT;
    }

    public static SkinConfig getDefaultConfig() {
        return DEFAULT;
    }

    public boolean isNotificationEnabled() {
        return PrefUtils.getBoolean(KEY_NOTIFICATION, false);
    }
}
