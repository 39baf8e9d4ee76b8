package unnamed;

import android.content.Context;

/** A part of the app that MainApp creates and starts. */
public interface SkinModule {

    void initSkins(Context context);

    String getTag();
}
