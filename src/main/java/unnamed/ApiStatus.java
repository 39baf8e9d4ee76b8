package unnamed;

public enum ApiStatus {
    SUCCESS(0), FAILED(-1);

    private final int code;

    ApiStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
