package unnamed;

public class FeatureFlags {

    static final String KEY_ENABLED = "feature_flags_enabled";

    public static boolean isEnabled() {
        return PrefUtils.getBoolean(KEY_ENABLED, true);
    }
}
