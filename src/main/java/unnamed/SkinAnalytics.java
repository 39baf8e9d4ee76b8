/*
 * Gives each skin event a fixed action name and, where it has data, a label made by joining values
 * with colons, then hands both to Analytics.skin. Nested classes only group events by area and use
 * the same log path. One method also writes preference values besides logging.
 */
package unnamed;

/** Skin events, reported through the one sink, Analytics. */
public class SkinAnalytics {

    /**
     * A null label marks events that carry no detail.
     */
    static void log(String action) {
        Analytics.skin(action, null);
    }

    static void log(String action, Object label) {
        Analytics.skin(action, label);
    }

    public static void logBlurAdjusted() { log("blur_adjusted"); }
    public static void logBrightnessAdjusted() { log("brightness_adjusted"); }
    public static void logContrastAdjusted() { log("contrast_adjusted"); }
    public static void logColorClicked() { log("color_clicked"); }
    public static void logHatchingToggled() { log("hatching_toggled"); }
    public static void logNextClicked() { log("next_clicked"); }
    public static void logSaveClicked() { log("save_clicked"); }
    public static void logSaveDialogShown() { log("save_dialog_shown"); }
    /**
     * Label is id and percent, e.g. "42:30".
     */
    public static void onDownloadFailedAt(String id, String percent) { log("download_failed_at", id + ":" + percent); }
    /**
     * e.g. id 42 from tab hot gives "42:hot".
     */
    public static void onDownloadSuccess(String id, String tab) { log("download_success", id + ":" + tab); }
    /** Also keeps the time and id, which the package receiver reads to tell an install after this download. */
    public static void onExternalDownloadSuccess(String id) {
        log("external_download_success", id);
        // Epoch milliseconds; both values overwrite those of the previous external download.
        PrefUtils.putLong("download_skin_success", System.currentTimeMillis());
        PrefUtils.putString("download_skin_id", id);
    }
    public static void onExternalPackageAdded() { log("external_package_added"); }
    public static void onExternalPackageRemoved() { log("external_package_removed"); }
    public static void onExternalSkinDisabled() { log("external_skin_disabled"); }
    public static void onExternalSkinEnabled() { log("external_skin_enabled"); }
    public static void onRetriedDownloadSuccess(String id) { log("retried_download_success", id); }
    public static void onSilentDownloadSuccess(String id) { log("silent_download_success", id); }
    public static void onSkinPackageRemoved(String pkg) { log("package_removed", pkg); }

    public static class Events {
        /**
         * Label joins numeric type and name, e.g. "2:Ocean".
         */
        public static void logSkinSelected(int type, String name) { log("skin_selected", type + ":" + name); }
    }

    public static class Request {
        public static void onSkinListSuccess() { log("skin_list_success"); }
    }

    public static class Install {
        public static void onSkinPackageInstalled(String pkg) { log("package_installed", pkg); }
    }

    public static class Download {
        /**
         * Label is type, id and source joined by colons, e.g. "1:42:banner".
         */
        public static void onStart(int type, String id, String from) { log("download_start", type + ":" + id + ":" + from); }
        public static void onComplete(int type, String id, String from) { log("download_complete", type + ":" + id + ":" + from); }
        /**
         * The boolean prints as true or false in the label, e.g. "1:42:false".
         */
        public static void onFailed(int type, String id, boolean reason) { log("download_failed", type + ":" + id + ":" + reason); }
        public static void onInstallPrompted(String id) { log("install_prompted", id); }
        public static void onInstalledAfterDownload(String pkg) { log("installed_after_download", pkg); }
        public static void onNotificationShown(String id) { log("notification_shown", id); }
    }
}
