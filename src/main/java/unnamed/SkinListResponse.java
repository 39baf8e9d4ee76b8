/*
 * Pairs a result code with the skin lists that came with it.
 */
package unnamed;

public class SkinListResponse {
    int code;
    SkinListCache data;

    public int getCode() {
        return code;
    }

    public SkinListCache getData() {
        return data;
    }
}
