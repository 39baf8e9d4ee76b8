/*
 * Robolectric tests of SkinManager that pin its built-in skin lists, the selected-skin list,
 * picture-based skins and the resource maps that follow a skin's brightness. Most tests work on
 * the instance from SkinManager.getInstance(). The restart helper builds a fresh SkinManager and
 * runs initSkins on it to check which skin was stored and restored. The solid helper makes the
 * single-colour bitmaps used as skin pictures.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode gives bitmaps real pixels, so eraseColor and getPixel in these tests work
 * on actual colour values.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinManagerTest {

    /**
     * The shared instance under test; restart deliberately builds a separate SkinManager so
     * persisted state can be read back.
     */
    SkinManager manager = SkinManager.getInstance();

    @Test
    public void startLoadsBuiltInSkinsAndDefaultIsFirstPreset() {
        assertEquals(2, manager.getDefaultSkins().size());
        assertEquals(6, manager.getCustomSkins().size());
        // The expected 8 here equals the 2 default plus the 6 custom skins counted above.
        assertEquals(8, manager.getNormalSkinInfos().size());
        assertEquals(manager.getPresetSkins().get(0), manager.getCurrentSkin());
        assertTrue(SkinManager.isBlackSkin(manager.getDefaultSkin()));
        // Key backgrounds are looked up by skin id; ids 2 and 42 are pinned to the red and black
        // key drawables.
        assertEquals(R.drawable.bg_red_skin_key, manager.getKeyBackground(2));
        assertEquals(R.drawable.bg_black_skin_key, manager.getKeyBackground(42));
        assertEquals(R.string.local_skin_blue, manager.getLocalSkinName(5));
        // Index 3 of getSkinIds must hold the presetId of custom skin 3, so the two lists are
        // compared position by position.
        assertEquals(manager.getCustomSkins().get(3).presetId, (int) manager.getSkinIds().get(3));
        assertTrue(manager.applyPresetSkin(manager.getPresetSkins().get(1)));
        // applyPresetSkin accepts an entry of getPresetSkins but must return false for a custom
        // skin.
        assertFalse(manager.applyPresetSkin(manager.getCustomSkins().get(1)));
    }

    @Test
    public void currentSkinIsStoredBroadcastAndRestoredOnNextStart() throws Exception {
        // The first argument to saveHandMakeSkin is null, and the saved result is passed straight
        // to applyHandMadeSkin.
        SkinInfo skin = manager.createSkinFromBitmap(solid(Color.BLUE));
        assertTrue(manager.applyHandMadeSkin(manager.saveHandMakeSkin(null, skin)));
        // Running the main looper lets queued work finish before the broadcast list is read. Only
        // the last broadcast is checked, since earlier ones may have been sent before it.
        shadowOf(getMainLooper()).idle();
        List<Intent> sent = shadowOf(MainApp.getInstance()).getBroadcastIntents();
        assertEquals(SkinManager.ACTION_SKIN_CHANGED, sent.get(sent.size() - 1).getAction());
        assertTrue(manager.isHandMadeSkinSelected());

        // Type 3 is the type that createSkinFromBitmap gives, as the picture test asserts. Reading
        // pixel (1,1) of the restored bitmap shows the blue picture was stored and loaded back,
        // not just the skin id.
        SkinInfo restored = restart(3);
        assertEquals(manager.getCurrentSkin().id, restored.id);
        assertEquals(Color.BLUE, restored.backgroundBitmap.getPixel(1, 1));

        // Custom skin 2 is written as a .skn file in the cache dir and registered as an external
        // skin under a package name. After a restart, the test expects type 4 and a background of
        // #C62828.
        File packageSkin = new File(MainApp.getInstance().getCacheDir(), "package.skn");
        assertTrue(manager.getCustomSkins().get(2).saveTo(packageSkin.getPath()));
        manager.updateCurrentExternalSkin("com.iskin.red", packageSkin);
        assertTrue(manager.isExternalSkinSelected());
        restored = restart(4);
        assertEquals(4, restored.type);
        assertEquals(Color.parseColor("#C62828"), restored.backgroundColor);
    }

    /**
     * Polls up to 100 times, sleeping 50 ms each round (about 5 s at most), running the main
     * looper until the new manager's current skin has the wanted type. This allows for the skin
     * being set after initSkins returns. On timeout it still returns the current skin, so the
     * caller's asserts fail instead of hanging.
     */
    static SkinInfo restart(int type) throws Exception {
        SkinManager next = new SkinManager();
        next.initSkins(MainApp.getInstance());
        for (int i = 0; i < 100 && next.getCurrentSkin().type != type; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        return next.getCurrentSkin();
    }

    /**
     * The selected list starts at 3 and stays at 3 after two more custom skins are added. The last
     * one added ends up at index 2 and becomes the current skin as the same object. Adding a
     * normal skin also leaves the size at 3.
     */
    @Test
    public void selectedPureSkinsStayThree() {
        assertEquals(3, manager.loadSelectedSkins().size());
        manager.addSelectedSkin(manager.getCustomSkins().get(4));
        manager.addSelectedSkin(manager.getCustomSkins().get(5));
        List<SkinInfo> selected = manager.loadSelectedSkins();
        assertEquals(3, selected.size());
        assertEquals(manager.getCustomSkins().get(5), selected.get(2));
        assertSame(manager.getCustomSkins().get(5), manager.getCurrentSkin());
        manager.addSelectedSkin(manager.getNormalSkinInfos().get(0));
        assertEquals(3, manager.loadSelectedSkins().size());
    }

    /**
     * A red-ish picture of (230,50,50) must map to preset 20 and a blue-ish (30,130,230) to preset
     * 25. The skin keeps the very same bitmap object (assertSame) and takes the picture's colour
     * as imageColor.
     */
    @Test
    public void pictureSkinTakesTheNearestPresetAndKeepsThePicture() {
        Bitmap red = solid(Color.rgb(230, 50, 50));
        SkinInfo skin = manager.createSkinFromBitmap(red);
        assertEquals(20, skin.presetId);
        assertEquals(3, skin.type);
        assertSame(red, skin.backgroundBitmap);
        assertEquals(Color.rgb(230, 50, 50), skin.imageColor);
        assertEquals(25, manager.findClosestSkinId(solid(Color.rgb(30, 130, 230))));
        // Rebuilding with white and 0x4d000000 must give a white font and the background image
        // name imageBk.png.
        SkinInfo white = manager.buildSkinWithId(skin, Color.WHITE, 0x4d000000);
        assertEquals(Color.WHITE, white.fontColor);
        assertEquals("imageBk.png", white.backgroundImage);
    }

    /**
     * The colour or drawable passed in does not decide the result; the skin does. For example,
     * black with the light emoji colour still gives emoji_content_bg, and yellow with edit_up_dark
     * gives edit_up_light.
     */
    @Test
    public void lookMapsFollowTheSkinsBrightness() {
        SkinInfo black = manager.getCustomSkins().get(0);
        SkinInfo white = manager.getCustomSkins().get(1);
        SkinInfo yellow = manager.getCustomSkins().get(3);
        SkinInfo blue = manager.getCustomSkins().get(5);
        assertEquals(R.color.emoji_content_bg, SkinManager.getColorForSkin(black, R.color.emoji_content_bg_light));
        assertEquals(R.color.emoji_content_bg_white, SkinManager.getColorForSkin(white, R.color.emoji_content_bg));
        assertEquals(R.color.emoji_content_bg_light, SkinManager.getColorForSkin(yellow, R.color.emoji_content_bg));
        assertEquals(R.color.emoji_content_bg_dark, SkinManager.getColorForSkin(blue, R.color.emoji_content_bg));
        assertEquals(R.drawable.edit_up_dark, SkinManager.getDrawableForSkin(black, R.drawable.edit_up_light));
        assertEquals(R.drawable.edit_up_light, SkinManager.getDrawableForSkin(yellow, R.drawable.edit_up_dark));
        assertEquals(R.drawable.ic_emotion_add_white, SkinManager.getDrawableForSkin(white, R.drawable.ic_emotion_add));
        assertEquals(R.drawable.edit_search_light, SkinManager.getDrawableForSkin(white, R.drawable.edit_search_dark));
    }

    /**
     * 40x30 ARGB_8888, so pixel (1,1) read in the restore test lies inside the bitmap.
     */
    static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
