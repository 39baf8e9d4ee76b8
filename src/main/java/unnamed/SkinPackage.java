package unnamed;

/** The downloadable file of a catalogue skin (catalogue JSON, by Gson). */
public class SkinPackage {

    String url;
    String fileName;
    String md5;
    long length;

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMd5() {
        return md5;
    }

    public long getLength() {
        return length;
    }
}
