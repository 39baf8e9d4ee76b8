/*
 * Immutable bundle of two skin-count limits and two push times; SkinConfigManager's default uses
 * 100, 100 and one day for both times.
 */
package unnamed;

public class SkinConfig {
    private final int externalSkinLimit;
    private final int normalSkinLimit;
    /**
     * Milliseconds, as the one-day default of 86400000 shows.
     */
    private final long firstPushDelay;
    private final long pushInterval;

    public SkinConfig(int externalSkinLimit, int normalSkinLimit, long firstPushDelay, long pushInterval) {
        this.externalSkinLimit = externalSkinLimit;
        this.normalSkinLimit = normalSkinLimit;
        this.firstPushDelay = firstPushDelay;
        this.pushInterval = pushInterval;
    }

    public int getExternalSkinLimit() {
        return externalSkinLimit;
    }

    public int getNormalSkinLimit() {
        return normalSkinLimit;
    }

    public long getFirstPushDelay() {
        return firstPushDelay;
    }

    public long getPushInterval() {
        return pushInterval;
    }
}
