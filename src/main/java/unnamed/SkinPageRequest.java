/*
 * Bundles request headers with the category, the page number and separate page sizes for normal
 * and external skins, all fixed at construction.
 */
package unnamed;

public class SkinPageRequest {
    RequestHeaders headers;
    String category;
    int page;
    int normalPageSize;
    int externalPageSize;

    /** category null = all; a page size of -1 = every skin. */
    public SkinPageRequest(RequestHeaders headers, String category, int page, int normalPageSize, int externalPageSize) {
        this.headers = headers;
        this.category = category;
        this.page = page;
        this.normalPageSize = normalPageSize;
        this.externalPageSize = externalPageSize;
    }
}
