/*
 * Holds the app's version code and channel, filled by create from ConfigUtils; getResultCode turns
 * a missing page response into the failed status code.
 */
package unnamed;

import com.rendalia.ime.MainApp;

public class RequestHeaders {
    int versionCode;
    String channel;

    public static RequestHeaders create() {
        RequestHeaders headers = new RequestHeaders();
        headers.versionCode = ConfigUtils.getVersionCode(MainApp.getInstance());
        headers.channel = ConfigUtils.getChannel(MainApp.getInstance());
        return headers;
    }

    public static int getResultCode(SkinPageResponse response) {
        return response == null ? ApiStatus.FAILED.getCode() : response.code;
    }
}
