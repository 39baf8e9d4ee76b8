/*
 * Carries an app version code and a channel, both fixed when the request is constructed.
 */
package unnamed;

public class SkinListRequest {
    int versionCode;
    String channel;

    public SkinListRequest(int versionCode, String channel) {
        this.versionCode = versionCode;
        this.channel = channel;
    }
}
