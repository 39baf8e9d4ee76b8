package unnamed;

public class SkinSettings {

    private static final SkinSettings INSTANCE = new SkinSettings();

    public static SkinSettings getInstance() {
        return INSTANCE;
    }

    /** True when this app's input method is the default one. */
    public boolean isKeyboardActive() {
        return ImeState.isActive();
    }

    /** No input view of this app exists to report itself shown, so it is never visible. */
    public boolean isKeyboardVisible() {
        return false;
    }
}
