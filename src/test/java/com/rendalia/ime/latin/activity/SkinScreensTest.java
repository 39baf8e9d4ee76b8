/*
 * Drives the skin-making screens under Robolectric: choosing a picture from the gallery or the
 * camera, and cropping it to the keyboard's size. It then covers adjusting brightness, blur and
 * font colour, saving under a name, leaving without saving, and editing a saved hand-made skin.
 * Helpers write striped test pictures and feed results back to screens. They also wait on
 * background executors before running what those executors posted to the main looper. The checks
 * read the current skin of the shared SkinManager, so each test starts only after that manager's
 * startup work has finished.
 */
package com.rendalia.ime.latin.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.imgcrop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import unnamed.HandMadeSkin;
import unnamed.KeyboardManager;
import unnamed.SkinInfo;
import unnamed.SkinManager;
import unnamed.SkinNameDialog;
import unnamed.TipDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinScreensTest {
    /**
     * The shadow colour expected when hatching is on; it is also given to the hand-made skin in
     * editHandMadeSkin.
     */
    private static final int SHADOW = 0x4d000000;

    private static SkinManager sm() {
        return SkinManager.getInstance();
    }

    /* A 200x150 picture of 2-pixel grey stripes, written as PNG. */
    private static File picture() throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        // x % 4 < 2 makes columns 0-1 dark and columns 2-3 light, repeating. Their red values are
        // 64 and 160, so a row averages 112, and pixels two columns apart differ by 96.
        for (int x = 0; x < 200; x++) for (int y = 0; y < 150; y++) b.setPixel(x, y, x % 4 < 2 ? 0xFF404040 : 0xFFA0A0A0);
        // nanoTime keeps the files from separate calls apart.
        File f = new File(MainApp.getInstance().getFilesDir(), "pic" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        return f;
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start and resume, so the screen is ready to be clicked.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent next(Activity a) {
        // Idling first lets work posted by the last click run before the started intent is read;
        // null means nothing was started.
        shadowOf(getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /* Waits for a single-thread queue (the app's or a screen's), then runs what it posted. */
    private static void drain(Executor e) throws Exception {
        waitFor(e);
        shadowOf(getMainLooper()).idle();
    }

    private static void waitFor(Executor e) throws Exception {
        // The queue runs one task at a time in order, so this empty task ends only after
        // everything queued before it. The 20 s limit fails the test instead of letting it hang.
        FutureTask<Void> t = new FutureTask<>(() -> null);
        e.execute(t);
        t.get(20, TimeUnit.SECONDS);
    }

    /**
     * Idles after the click so that its posted effects are visible to the next check.
     */
    private static void click(Activity a, int id) { a.findViewById(id).performClick(); shadowOf(getMainLooper()).idle(); }

    private static ActivityController<SkinMakeActivity> makeScreenController() {
        // Goes through the main screen's button so the make screen gets the intent the app builds.
        Activity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.btn_custom_skin).performClick();
        return Robolectric.buildActivity(SkinMakeActivity.class, next(main)).setup();
    }

    private static SkinMakeActivity makeScreen() {
        return makeScreenController().get();
    }

    private static Intent adjustIntent() throws Exception {
        // The adjust screen reads type 1 and the picture's path; the test decodes the same path to
        // compare against the skin the screen makes.
        return new Intent().setData(Uri.parse("content://x/1")).putExtra("filePath", picture().getPath()).putExtra("type", 1);
    }

    /* Answers the system's permission screen for CAMERA with the given result. */
    private static void answerPermission(Activity a, int result) {
        // The extras carry the platform's permission result, where 0 means granted and -1 means
        // denied.
        shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    private static void homeKey() {
        // The broadcast the system sends on the home key; the screens drop unsaved changes when it
        // arrives, as leavingWithoutSavingRestoresOriginal checks.
        MainApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(getMainLooper()).idle();
    }

    private static int luminance(Bitmap b) {
        long s = 0;
        // The mean red value along the middle row; the striped picture gives (64 + 160) / 2 = 112.
        for (int x = 0; x < b.getWidth(); x++) s += Color.red(b.getPixel(x, b.getHeight() / 2));
        return (int) (s / b.getWidth());
    }

    private static void pick(GridView grid, int pos) {
        // Builds the item view from the adapter so the click goes through the grid's item
        // listener, like a tap.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        shadowOf(getMainLooper()).idle();
    }

    /* SkinManager's first request task restores the stored current skin in the background; let it finish first. */
    @Before
    public void waitForSkinStart() throws Exception {
        // The method reference makes the app's scheduler usable as an Executor for drain.
        drain(MainApp.getInstance().getTaskScheduler()::post);
    }

    @Test
    public void galleryPickCropsToKeyboardAndOpensAdjust() throws Exception {
        SkinMakeActivity make = makeScreen();
        Uri source = Uri.fromFile(picture());
        // The crop button opens the system picker, and the picked URI goes back to the screen as
        // its result.
        click(make, R.id.btn_crop);
        Intent pick = next(make);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(make).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(source));
        // The crop request carries the picked source unchanged.
        Intent crop = next(make);
        assertEquals(source, crop.getData());
        CropImageActivity cropper = start(CropImageActivity.class, crop);
        // Cancelling the crop returns RESULT_CANCELED; handing that back to the make screen opens
        // the picker again.
        click(cropper, R.id.crop_cancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
        shadowOf(make).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertEquals(Intent.ACTION_PICK, next(make).getAction());

        // A second crop screen is built from the same request, and this time the crop is
        // confirmed.
        cropper = start(CropImageActivity.class, crop);
        click(cropper, R.id.crop_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent result = shadowOf(cropper).getResultIntent();
        // The crop result points at the output file that the request asked for.
        assertEquals(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), result.getData());
        shadowOf(make).receiveResult(crop, Activity.RESULT_OK, result);
        Intent adjust = next(make);
        assertEquals(ImgFontAdjustActivity.class.getName(), adjust.getComponent().getClassName());
        // The adjust screen still gets the original source URI, alongside the cropped file path
        // and type 1.
        assertEquals(source, adjust.getData());
        assertEquals(1, adjust.getIntExtra("type", -1));
        Bitmap cropped = BitmapFactory.decodeFile(adjust.getStringExtra("filePath"));
        // The cropped picture is as wide as the screen and as tall as the keyboard.
        assertEquals(make.getResources().getDisplayMetrics().widthPixels, cropped.getWidth());
        assertEquals(KeyboardManager.getInstance().getKeyboardHeight(), cropped.getHeight());
        // The make screen finishes once it hands over to the adjust screen.
        assertTrue(make.isFinishing());
    }

    @Test
    public void cameraAsksPermissionThenCapturesAndCrops() throws Exception {
        SkinMakeActivity make = makeScreen();
        click(make, R.id.btn_crop_camera);
        // The first tap asks only for the CAMERA permission.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(make).getLastRequestedPermission().requestedPermissions);
        // When denied (-1), nothing is started.
        answerPermission(make, -1);
        assertNull(next(make));

        click(make, R.id.btn_crop_camera);
        // When granted (0), the camera starts with a file URI as its output.
        answerPermission(make, 0);
        Intent capture = next(make);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals("file", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        Uri photo = Uri.fromFile(picture());
        // The photo's URI goes to the crop screen as its data.
        shadowOf(make).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = next(make);
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo, crop.getData());

        // Granted at the application level so the next capture needs no request; after the crop is
        // cancelled, the camera opens again directly.
        shadowOf(MainApp.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(make).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next(make).getAction());
    }

    @Test
    public void slidersRebuildSkinFromSourceAndNextShowsFontPage() throws Exception {
        Intent intent = adjustIntent();
        Bitmap source = BitmapFactory.decodeFile(intent.getStringExtra("filePath"));
        ImgFontAdjustActivity adjust = start(ImgFontAdjustActivity.class, intent);
        // Opening the adjust screen makes the current skin a type 3 skin whose background is the
        // picture itself.
        SkinInfo skin = sm().getCurrentSkin();
        assertEquals(3, skin.type);
        assertTrue(source.sameAs(skin.backgroundBitmap));

        SeekBar brightness = adjust.adjustPage.findViewById(R.id.seekbar_brightness);
        SeekBar blur = adjust.adjustPage.findViewById(R.id.seekbar_blur);
        GridView grid = adjust.fontPage.findViewById(R.id.grid_font_color);
        // Kept to show that the swatch list still holds this item after the background work
        // finishes but before the main looper runs.
        Object shown = grid.getAdapter().getItem(0);
        // A value of 150 brightens the picture: the mean red of the middle row must rise above 112
        // + 40 = 152.
        brightness.setProgress(150);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        // The grid's swatches change on the UI thread only, once the adjustment is handed back.
        waitFor(adjust.executor);
        assertSame(shown, grid.getAdapter().getItem(0));
        shadowOf(getMainLooper()).idle();
        assertSame(sm().getCurrentSkin(), grid.getAdapter().getItem(0));
        assertTrue(luminance(sm().getCurrentSkin().backgroundBitmap) > luminance(source) + 40);

        // Brightness back at 100 leaves the picture unchanged, so this run tests blur alone.
        brightness.setProgress(100);
        blur.setProgress(4);
        shadowOf(blur).getOnSeekBarChangeListener().onStopTrackingTouch(blur);
        drain(adjust.executor);
        Bitmap blurred = sm().getCurrentSkin().backgroundBitmap;
        // The mean stays within 5 of 112. Columns 40 (dark) and 42 (light), 96 apart in the
        // source, must now be less than 20 apart.
        assertEquals(luminance(source), luminance(blurred), 5);
        assertTrue(Math.abs(Color.red(blurred.getPixel(40, 75)) - Color.red(blurred.getPixel(42, 75))) < 20);

        // Blur 0 at brightness 100 must give back a bitmap equal to the source, pixel for pixel.
        blur.setProgress(0);
        shadowOf(blur).getOnSeekBarChangeListener().onStopTrackingTouch(blur);
        drain(adjust.executor);
        assertTrue(source.sameAs(sm().getCurrentSkin().backgroundBitmap));

        // Next turns the pager to the font page and shows the save button.
        click(adjust, R.id.layout_next);
        assertEquals(1, ((android.support.v4.view.ViewPager) adjust.findViewById(R.id.viewpager_adjust)).getCurrentItem());
        assertEquals(View.VISIBLE, adjust.findViewById(R.id.layout_save).getVisibility());
    }

    @Test
    public void fontSwatchAndHatchingThenSaveWithNameChecks() throws Exception {
        ImgFontAdjustActivity adjust = start(ImgFontAdjustActivity.class, adjustIntent());
        click(adjust, R.id.layout_next);
        GridView grid = adjust.fontPage.findViewById(R.id.grid_font_color);
        // Swatch 1 has a different font colour from the current skin, so picking it makes a
        // visible change.
        SkinInfo swatch = (SkinInfo) grid.getAdapter().getItem(1);
        assertNotEquals(sm().getCurrentSkin().fontColor, swatch.fontColor);
        pick(grid, 1);
        assertEquals(swatch.fontColor, sm().getCurrentSkin().fontColor);
        CheckBox hatching = adjust.fontPage.findViewById(R.id.cb_hatching);
        // Unchecking hatching sets the shadow colour to 0 at once, and checking it again restores
        // SHADOW.
        hatching.setChecked(false);
        assertEquals(0, sm().getCurrentSkin().shadowColor);
        hatching.setChecked(true);
        assertEquals(SHADOW, sm().getCurrentSkin().shadowColor);

        int before = sm().getHandMadeSkins().size();
        click(adjust, R.id.layout_save);
        SkinNameDialog dialog = (SkinNameDialog) ShadowDialog.getLatestDialog();
        // Pressing the right button with an empty name shows the empty-name error.
        dialog.findViewById(R.id.dialog_right).performClick();
        assertEquals(View.VISIBLE, dialog.getErrorView().getVisibility());
        assertEquals(adjust.getString(R.string.screens_name_empty), dialog.getErrorView().getText().toString());
        // A name that contains an emoji is refused with its own message.
        dialog.getInputView().setText("Sky \uD83D\uDE00");
        dialog.findViewById(R.id.dialog_right).performClick();
        assertEquals(adjust.getString(R.string.lbl_cannot_contain_emoji), dialog.getErrorView().getText().toString());
        dialog.getInputView().setText("Sky");
        dialog.findViewById(R.id.dialog_right).performClick();
        // The save runs on the screen's executor and posts back to the main looper.
        drain(adjust.executor);

        SkinInfo saved = sm().getCurrentSkin();
        assertEquals(3, saved.type);
        assertEquals("Sky", saved.name);
        assertEquals(swatch.fontColor, saved.fontColor);
        // The record is looked up by the saved skin's numeric id, and its file must exist on disk.
        HandMadeSkin record = sm().getHandMadeSkin(Integer.parseInt(saved.id));
        assertTrue(new File(record.getLocalPath()).exists());
        assertEquals(before + 1, sm().getHandMadeSkins().size());
        // After saving, the adjust screen starts the main screen.
        assertEquals(MainActivity.class.getName(), next(adjust).getComponent().getClassName());
    }

    @Test
    public void leavingWithoutSavingRestoresOriginal() throws Exception {
        SkinInfo original = sm().getCurrentSkin();
        start(ImgFontAdjustActivity.class, adjustIntent());
        // Opening the adjust screen replaces the current skin.
        assertNotSame(original, sm().getCurrentSkin());
        homeKey();
        // The home key restores the very same object, not a copy.
        assertSame(original, sm().getCurrentSkin());
        ((CheckBox) makeScreen().findViewById(R.id.cb_hatching)).toggle();
        // The hatching toggle above changed the skin too, and the home key again brings back the
        // original object.
        assertNotSame(original, sm().getCurrentSkin());
        homeKey();
        assertSame(original, sm().getCurrentSkin());

        ImgFontAdjustActivity adjust;

        adjust = start(ImgFontAdjustActivity.class, adjustIntent());
        // Back on the adjust screen restores the original at once and finishes, without showing a
        // dialog.
        click(adjust, R.id.layout_back);
        assertSame(original, sm().getCurrentSkin());
        assertTrue(adjust.isFinishing());
    }

    @Test
    public void editHandMadeSkin() throws Exception {
        // Builds a skin from the picture with a name and SHADOW, saves it, then applies it; the
        // apply must succeed.
        SkinInfo made = new SkinInfo.Builder(sm().createSkinFromBitmap(BitmapFactory.decodeFile(picture().getPath())))
                .setName("Mine").setShadowColor(SHADOW).build();
        assertTrue(sm().applyHandMadeSkin(sm().saveHandMakeSkin(null, made)));
        SkinInfo original = sm().getCurrentSkin();
        String id = original.id;
        int count = sm().getHandMadeSkins().size();

        // With a hand-made skin current, the make screen opens on the font page, and swatch 0 is
        // that skin.
        SkinMakeActivity make = makeScreen();
        GridView grid = make.findViewById(R.id.grid_font_color);
        assertEquals(View.VISIBLE, make.findViewById(R.id.layout_font).getVisibility());
        assertTrue(grid.getAdapter().getCount() >= 2);
        assertSame(original, grid.getAdapter().getItem(0));
        // Saving with no change finishes the screen and keeps the same skin object.
        click(make, R.id.layout_save);
        assertTrue(make.isFinishing());
        assertSame(original, sm().getCurrentSkin());

        // The controller is kept so that the screen can be paused and resumed.
        ActivityController<SkinMakeActivity> screen = makeScreenController();
        make = screen.get();
        ((CheckBox) make.findViewById(R.id.cb_hatching)).setChecked(false);
        // A pause and resume (a permission dialog, the camera) keeps the skin to restore.
        screen.pause().resume();
        // Back after a change shows the save tip, and its right button discards the change.
        make.findViewById(R.id.layout_back).performClick();
        TipDialog tip = (TipDialog) ShadowDialog.getLatestDialog();
        assertEquals(make.getString(R.string.lbl_save_tip), ((TextView) tip.findViewById(R.id.dialog_message)).getText().toString());
        tip.findViewById(R.id.dialog_right).performClick();
        assertSame(original, sm().getCurrentSkin());
        assertTrue(make.isFinishing());

        make = makeScreen();
        grid = make.findViewById(R.id.grid_font_color);
        // Picking swatch 1 changes the font colour.
        pick(grid, 1);
        int font = ((SkinInfo) grid.getAdapter().getItem(1)).fontColor;
        make.findViewById(R.id.layout_back).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_left).performClick();
        // The save tip's left button saved the change on the screen's executor; drain waits for
        // that work and runs what it posted.
        drain(make.executor);
        SkinInfo saved = sm().getCurrentSkin();
        // The same id and an unchanged count show that the record was updated in place, now with a
        // new preview image.
        assertEquals(id, saved.id);
        assertEquals(font, saved.fontColor);
        assertNotNull(saved.previewImage);
        assertEquals(count, sm().getHandMadeSkins().size());
        assertTrue(make.isFinishing());
    }
}
