package unnamed;

public class GiphyServiceApi {
    private static final GiphyServiceApi sInstance = new GiphyServiceApi();
    private String searchUrl;

    public static GiphyServiceApi getInstance() {
        return sInstance;
    }

    /** Keeps the GIF search endpoint. */
    public void init(String url) {
        searchUrl = url;
    }
}
