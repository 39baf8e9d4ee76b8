/*
 * Lets the user turn a chosen image into a keyboard skin by adjusting brightness, contrast and
 * blur, then picking a font color and shadow before saving it under a name. A two-page ViewPager
 * holds the adjustment page and the font page, and the Next and Save buttons swap as the page
 * changes. Releasing any slider copies all three slider values into fields and queues an
 * AdjustTask, which rebuilds the skin from the unadjusted sourceBitmap and then, on the UI thread,
 * makes it current and refills the swatch list. Save queues a SaveSkinTask with a preview
 * screenshot; it builds and commits the named skin, then opens MainActivity. Leaving by the close
 * button, the back key, home or recent apps without saving restores the skin that was current when
 * the screen opened.
 */
package com.rendalia.ime.latin.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.imgcrop.CropImageActivity;
import com.rendalia.ui.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.SkinManager;
import unnamed.Permissions;
import unnamed.PermissionHelper;
import unnamed.KeyboardManager;
import unnamed.BlurUtils;
import unnamed.KeyboardPreview;
import unnamed.EmojiUtils;
import unnamed.SkinNameDialog;
import unnamed.LoadingDialog;
import unnamed.SkinInfo;
import unnamed.SkinAnalytics;
import unnamed.CameraUtils;
import unnamed.AppUtils;
import unnamed.FeatureFlags;
import unnamed.BitmapAdjuster;

public class ImgFontAdjustActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "SkinMakeActivity";
    /**
     * Request codes that onActivityResult uses to tell results apart. A picked image or a taken
     * photo goes on to the crop screen, and a cancelled crop starts picking or capture again.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 256;
    private static final int REQUEST_CODE_CROP_IMAGE = 257;
    private static final int REQUEST_CODE_TAKE_PHOTO = 258;
    /**
     * Shadow color used on every skin built here while the hatching checkbox is checked, and on
     * the white and black swatch variants.
     */
    private static final int SHADOW_COLOR = Color.parseColor("#4d000000");
    /**
     * Unadjusted image that every adjustment starts from, so repeated slider moves never stack
     * their effects. It comes from the "filePath" extra and is replaced after a successful crop.
     */
    Bitmap sourceBitmap;
    private SeekBar brightnessSeekBar;
    private SeekBar contrastSeekBar;
    private SeekBar blurSeekBar;
    private GridView colorGrid;
    /**
     * Read from the "type" extra with a default of 1. After a cancelled crop, 0 leads to the
     * camera and any other value leads to the gallery picker.
     */
    private int pickType;
    private ViewPager viewPager;
    RelativeLayout nextLayout;
    RelativeLayout saveLayout;
    View adjustPage;
    View fontPage;
    /**
     * File the camera is asked to write into; it becomes the crop source when the camera result
     * carries no URI of its own.
     */
    private File tempPhotoFile;
    /**
     * Pager pages in position order: index 0 is the adjustment page and index 1 the font page,
     * which onPageSelected relies on.
     */
    ArrayList<View> pages = new ArrayList<>();
    /**
     * Crop destination, set by startCrop. It stays null until a crop is started, and the crop
     * result is decoded only when it is set.
     */
    File outputFile = null;
    /**
     * Set just before the save task is queued and cleared again if the save fails. While it is
     * true, leaving the screen keeps the new skin instead of restoring the original.
     */
    boolean isSaving = false;
    /**
     * Snapshot of the three sliders. saveProgress writes it on the UI thread and AdjustTask reads
     * it on the executor thread.
     */
    private int brightness;
    private int contrast;
    private int blur;
    boolean isChanged = false;
    /**
     * Pulse timing: a swatch grows to 1.2 times its size over 300 ms, then shrinks back over
     * another 300 ms.
     */
    private static final int SCALE_TIME = 300;
    private static final float SCALE_RATE = 1.2f;
    private static final String NEED_HIDE_KB_PHONE_MODELS = "MX4 Pro,";
    private Uri imageUri;
    /**
     * Swatch entries: the current skin first, then a white and a black font variant unless its
     * font color already matches that variant, so each refill leaves two or three entries.
     */
    private List<SkinInfo> skinList;
    private ColorAdapter colorAdapter;
    /**
     * Skin that was current when the screen opened; every exit without saving puts it back.
     */
    private SkinInfo originalSkin;
    /**
     * Skin being edited. Each change also sets it on SkinManager so that the preview shows it.
     */
    private SkinInfo currentSkin;
    private CheckBox hatchingCheckBox;
    /**
     * Loading dialog shared by both task types. Each task stores a new dialog before it starts,
     * and at the end dismisses whichever dialog is stored at that moment.
     */
    ProgressDialog progressDialog;

    // Restores the original skin when the user leaves via the home or recent apps key without saving
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String SYSTEM_DIALOG_REASON_KEY = "reason";
        String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Other reasons for closing system dialogs are ignored, so only home and recent apps
            // restore the skin.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY) || TextUtils
                        .equals(reason, SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    // A save in progress is committing the new skin, so the original is not put
                    // back.
                    if (!isSaving) {
                        SkinManager.getInstance().setCurrentSkin(originalSkin);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(false);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_img_font_adjust);
        viewPager = (ViewPager) findViewById(R.id.viewpager_adjust);
        // Both pages are inflated once with no parent; their order in pages fixes their pager
        // positions.
        adjustPage = LayoutInflater.from(this).inflate(R.layout.layout_img_adjust, null);
        pages.add(adjustPage);
        fontPage = LayoutInflater.from(this).inflate(R.layout.layout_font_adjust, null);
        pages.add(fontPage);
        // The pager never recreates pages. instantiateItem adds the stored view and destroyItem
        // removes it, so sliders and checkbox keep their state. isViewFromObject compares identity
        // because the view itself serves as the page key.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pages.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "";
            }
        });
        // Swiping and the Next button both land here. Page 0 shows Next, page 1 shows Save, and
        // the grid gets a fresh adapter either way.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    nextLayout.setVisibility(View.VISIBLE);
                    saveLayout.setVisibility(View.GONE);

                }
                if (position == 1) {
                    nextLayout.setVisibility(View.GONE);
                    saveLayout.setVisibility(View.VISIBLE);
                }
                refreshColorGrid();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Only Next shows at first, which matches page 0.
        nextLayout = (RelativeLayout) findViewById(R.id.layout_next);
        nextLayout.setVisibility(View.VISIBLE);
        saveLayout = (RelativeLayout) findViewById(R.id.layout_save);
        saveLayout.setVisibility(View.GONE);
        findViewById(R.id.layout_next).setOnClickListener(this);
        findViewById(R.id.layout_save).setOnClickListener(this);
        findViewById(R.id.layout_back).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setText(R.string.lbl_custom_background);
        colorGrid = (GridView) fontPage.findViewById(R.id.grid_font_color);
        // Captured before loadSkinFromBitmap replaces the current skin; reversing these steps
        // would make exits restore the new skin.
        originalSkin = SkinManager.getInstance().getCurrentSkin();
        imageUri = getIntent().getData();
        // Named by the current time in milliseconds, so each screen gets its own temp file name.
        tempPhotoFile = new File("/sdcard/", "tmp_pic_" + System.currentTimeMillis() + ".jpg");
        // BitmapFactory.decodeFile returns null for an unreadable file. An exception while
        // building the skin is logged, leaving skinList empty, so refreshColorGrid keeps the grid
        // without an adapter.
        sourceBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("filePath"));
        loadSkinFromBitmap(sourceBitmap);
        refreshColorGrid();
        brightnessSeekBar = (SeekBar) adjustPage.findViewById(R.id.seekbar_brightness);
        // Sliders act only on release, because SeekBarListener ignores progress while dragging.
        // saveProgress reads all three bars, so each task applies the full current settings and
        // not just the moved slider.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SkinAnalytics.logBrightnessAdjusted();
                saveProgress();
                // The array is handed to the task, but the work reads sourceBitmap and the saved
                // fields directly.
                new AdjustTask().executeOnExecutor(executor, new Bitmap[]{sourceBitmap});
            }
        });
        contrastSeekBar = (SeekBar) adjustPage.findViewById(R.id.seekbar_contrast);
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SkinAnalytics.logContrastAdjusted();
                saveProgress();
                new AdjustTask().executeOnExecutor(executor, new Bitmap[]{sourceBitmap});
            }
        });
        blurSeekBar = (SeekBar) adjustPage.findViewById(R.id.seekbar_blur);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SkinAnalytics.logBlurAdjusted();
                saveProgress();
                new AdjustTask().executeOnExecutor(executor, new Bitmap[]{sourceBitmap});
            }
        });
        hatchingCheckBox = (CheckBox) fontPage.findViewById(R.id.cb_hatching);
        // Toggling rebuilds the current skin with or without the shadow. Before any skin exists,
        // only the preview is refreshed.
        hatchingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SkinAnalytics.logHatchingToggled();
                if (currentSkin != null) {
                    if (isChecked) {
                        currentSkin =
                                new SkinInfo.Builder(currentSkin).setShadowColor(SHADOW_COLOR).build();
                        SkinManager.getInstance().setCurrentSkin(currentSkin);
                    } else {
                        currentSkin =
                                new SkinInfo.Builder(currentSkin).setShadowColor(0).build();
                        SkinManager.getInstance().setCurrentSkin(currentSkin);
                    }
                }
                KeyboardPreview.refresh();
            }
        });
        pickType = getIntent().getIntExtra("type", 1);
        // A failed registration is only printed, and onDestroy guards the matching unregister in
        // the same way.
        try {
            registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The keyboard preview is shown only when the feature flag is on.
        if (FeatureFlags.isEnabled()) {
            KeyboardPreview.show();
        }
    }

    /**
     * A single-thread pool runs every AdjustTask and SaveSkinTask one at a time, in submission
     * order. Each adjustment sets its skin on the UI thread before its loading dialog closes, so
     * Save can only be reached after the skins of all adjustments are set.
     */
    ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Called on the UI thread before each AdjustTask is queued, so a task sees the values from the
     * release that queued it or from any later release.
     */
    final void saveProgress() {
        brightness = brightnessSeekBar.getProgress();
        contrast = contrastSeekBar.getProgress();
        blur = blurSeekBar.getProgress();
    }

    /**
     * Runs on the executor thread. Brightness and contrast are applied first, and blur runs only
     * when it is non-zero; a blur of 0 returns the brightness and contrast result unchanged. The
     * parameters shadow the fields of the same names. An exception is only logged and leaves the
     * current skin as it was.
     */
    private void applyAdjustments(final int brightness, final int contrast, final int blur) {
        try {
            Bitmap bitmap = BitmapAdjuster.adjust(sourceBitmap, brightness, contrast);
            if (blur != 0) {
                bitmap = BlurUtils.blur(bitmap, blur, false);
            }
            // The skin, the swatch list and the grid are changed on the UI thread.
            final Bitmap adjusted = bitmap;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyBitmapSkin(adjusted);
                    refreshColorGrid();
                }
            });
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Rebuilds the swatch list around an adjusted skin without changing the current skin. Only a
     * skin whose type is 3 is handled; for any other type the list is left as it was. For a skin
     * with a white font, the list becomes that skin plus the black variant.
     */
    private void setupColorOptions(SkinInfo skin) {
        if (skin.type == 3) {
            KeyboardPreview.refresh();
            if (skinList == null) {
                skinList = new ArrayList<>();
            } else {
                skinList.clear();
            }
            skinList.add(skin);
            if (skin.fontColor != Color.WHITE) {
                skinList.add(SkinManager.getInstance().buildSkinWithId(skin, Color.WHITE, SHADOW_COLOR));
            }
            if (skin.fontColor != Color.BLACK) {
                skinList.add(SkinManager.getInstance().buildSkinWithId(skin, Color.BLACK, SHADOW_COLOR));
            }
        }
    }

    /**
     * Builds the first skin from a bitmap, always with the shadow whatever the checkbox shows,
     * makes it current, and fills the swatch list in the same way as setupColorOptions.
     */
    private void loadSkinFromBitmap(Bitmap bm) {
        try {
            if (skinList == null) {
                skinList = new ArrayList<>();
            } else {
                skinList.clear();
            }
            SkinInfo skin =
                    new SkinInfo.Builder(SkinManager.getInstance()
                            .createSkinFromBitmap(bm)).setShadowColor(SHADOW_COLOR).build();
            SkinManager.getInstance().setCurrentSkin(skin);
            currentSkin = skin;
            skinList.add(skin);
            if (skin.fontColor != Color.WHITE) {
                skinList.add(SkinManager.getInstance().buildSkinWithId(skin, Color.WHITE, SHADOW_COLOR));
            }
            if (skin.fontColor != Color.BLACK) {
                skinList.add(SkinManager.getInstance().buildSkinWithId(skin, Color.BLACK, SHADOW_COLOR));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * A new adapter is built on each call, and the column count equals the list size, so every
     * swatch sits in one row. A null or empty list leaves the previous adapter in place.
     */
    private void refreshColorGrid() {
        if (skinList != null && skinList.size() > 0) {
            colorAdapter = new ColorAdapter(this, skinList);
            colorGrid.setNumColumns(skinList.size());
            colorGrid.setAdapter(colorAdapter);
            colorGrid.setOnItemClickListener(this);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_save:
                SkinAnalytics.logSaveClicked();
                showSaveDialog();
                break;
            // The close button restores the original skin unless a save is under way, then
            // finishes.
            case R.id.layout_back:
                if (!isSaving) {
                    SkinManager.getInstance().setCurrentSkin(originalSkin);
                }
                finish();
                break;
            case R.id.layout_next:
                SkinAnalytics.logNextClicked();
                // Next hides itself and shows Save at once, then switches to the font page, whose
                // listener sets the same visibility again.
                v.setVisibility(View.GONE);
                saveLayout.setVisibility(View.VISIBLE);
                refreshColorGrid();
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Does nothing without an image URI. The crop aspect ratio is the screen width over the
     * keyboard height; for example, a width of 1080 and a height of 720 give aspectX 1.5 with
     * aspectY 1 and an output of 1080 by 720. The result goes to a time-named file in the app's
     * private "skins" directory.
     */
    private void startCrop() {
        if (imageUri != null) {
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.setData(imageUri);
            Bundle extras = new Bundle();
            float width = getResources().getDisplayMetrics().widthPixels;
            float height = KeyboardManager.getInstance().getKeyboardHeight();
            extras.putFloat("aspectX", width / height);
            extras.putFloat("aspectY", 1);
            extras.putInt("outputX", (int) width);
            extras.putInt("outputY", (int) height);
            extras.putBoolean("scale", true);
            extras.putBoolean("scaleUpIfNeeded", true);
            File dir = getApplicationContext().getDir("skins", Context.MODE_PRIVATE);
            outputFile = new File(dir.getAbsolutePath(), System.currentTimeMillis() + ".jpg");
            extras.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
            intent.putExtras(extras);
            startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
        }
    }

    /**
     * The confirm button dismisses the dialog only for an accepted name. An empty name shows the
     * error view and focuses the input, and a name containing emoji is rejected only while the
     * feature flag is on.
     */
    private void showSaveDialog() {
        SkinAnalytics.logSaveDialogShown();
        final SkinNameDialog dialog = new SkinNameDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.lbl_new_skin);
        dialog.setPositiveButton(R.string.lbl_confirm, new View.OnClickListener() {
            public void onClick(View view) {
                String name = dialog.getInputText();
                if (name.equals("")) {
                    dialog.getInputView().requestFocus();
                    dialog.getErrorView().setVisibility(View.VISIBLE);
                } else if (EmojiUtils.containsEmoji(name) && FeatureFlags.isEnabled()) {
                    dialog.getErrorView().setText(R.string.lbl_cannot_contain_emoji);
                    dialog.getErrorView().setVisibility(View.VISIBLE);
                } else {
                    dialog.dismiss();
                    // The shadow follows the checkbox at the moment of confirming.
                    int shadowColor = hatchingCheckBox.isChecked() ? SHADOW_COLOR : 0;
                    // Set before queuing, so an exit during the save keeps the new skin.
                    isSaving = true;
                    // The screenshot is taken on the UI thread now and becomes the skin's preview
                    // image. The executor runs the save after any adjustments already queued.
                    new SaveSkinTask(dialog.getInputText(),
                            shadowColor, view).executeOnExecutor(executor, new Bitmap[]{KeyboardPreview.takeScreenshot()});
                }
            }
        });
        dialog.setNegativeButton(R.string.lbl_cancel, new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs on the UI thread and follows the checkbox for the shadow, then rebuilds the swatch list
     * around the new skin and refreshes the preview.
     */
    private void applyBitmapSkin(Bitmap bitmap) {
        SkinInfo skin;
        if (hatchingCheckBox.isChecked()) {
            skin =
                    new SkinInfo.Builder(SkinManager.getInstance()
                            .createSkinFromBitmap(bitmap)).setShadowColor(SHADOW_COLOR).build();
        } else {
            skin =
                    new SkinInfo.Builder(SkinManager.getInstance()
                            .createSkinFromBitmap(bitmap)).setShadowColor(0).build();
        }
        SkinManager.getInstance().setCurrentSkin(skin);
        currentSkin = skin;
        setupColorOptions(currentSkin);
        KeyboardPreview.refresh();
    }

    /**
     * Shows a loading dialog, builds and commits the named skin off the UI thread, then moves on
     * to MainActivity.
     */
    public class SaveSkinTask extends AsyncTask {

        String skinName = null;
        int shadowColor;
        View view;

        @Override
        protected Object doInBackground(Object[] params) {
            return saveSkinInBackground((Bitmap[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            finishSaving((Bitmap) o);
        }

        public SaveSkinTask(String skinName, int shadowColor, View v) {
            this.skinName = skinName;
            this.shadowColor = shadowColor;
            view = v;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog(ImgFontAdjustActivity.this);
            progressDialog.show();
        }

        /**
         * Builds the skin with the given name, the current font color and the chosen shadow, then
         * attaches the screenshot as its preview image under a fixed file name. It returns the
         * screenshot as the success result.
         */
        protected Bitmap saveSkinInBackground(Bitmap... params) {
            try {
                currentSkin =
                        SkinManager.getInstance()
                                .buildSkin(currentSkin, skinName, currentSkin.fontColor,
                                        shadowColor);
                currentSkin =
                        new SkinInfo.Builder(currentSkin)
                                .setPreviewImageName("imageDemo.png")
                                .setPreviewImage(params[0]).build();
                commitSkin(currentSkin);
                return params[0];
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            // A null result tells the post-execute step that the save failed.
            return null;
        }

        /**
         * Dismisses the loading dialog either way. A successful save opens MainActivity and closes
         * this screen.
         */
        protected void finishSaving(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A failed save leaves the screen open, so the skin can be saved again or left.
            if (bitmap == null) {
                isSaving = false;
                return;
            }
            startActivity(new Intent(ImgFontAdjustActivity.this, MainActivity.class));
            finish();
        }
    }

    /**
     * Stores the skin, then applies the stored result as the active hand-made skin.
     */
    private void commitSkin(SkinInfo skin) {
        SkinManager.getInstance().applyHandMadeSkin(SkinManager.getInstance().saveHandMakeSkin(null, skin));
    }

    /**
     * The tapped swatch pulses and becomes the current skin, with its shadow set from the
     * checkbox. notifyDataSetChanged then redraws the selection marks, because getView compares
     * each swatch's font color with the current skin's font color.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SkinAnalytics.logColorClicked();
        ColorAdapter.ViewHolder viewHolder = (ColorAdapter.ViewHolder) view.getTag();
        pulseView(viewHolder.skinColorView);
        // The adapter holds skinList by reference. setupColorOptions clears and refills that same
        // list on the UI thread, and a new adapter is set after it.
        SkinInfo skin = colorAdapter.getSkin(position);
        currentSkin = skin;
        if (hatchingCheckBox.isChecked()) {
            currentSkin = new SkinInfo.Builder(currentSkin).setShadowColor(SHADOW_COLOR).build();
            SkinManager.getInstance().setCurrentSkin(currentSkin);
        } else {
            currentSkin =
                    new SkinInfo.Builder(currentSkin).setShadowColor(0).build();
            SkinManager.getInstance().setCurrentSkin(currentSkin);
        }
        // A missing skin is logged with type -1 and an empty name.
        SkinAnalytics.Events.logSkinSelected(skin != null ? skin.type : -1, skin != null ? skin.name : "");
        colorAdapter.notifyDataSetChanged();
        KeyboardPreview.refresh();
    }

    /**
     * Both animations start at once. The shrink waits 350 ms (300 plus 50), so it begins 50 ms
     * after the growth ends and runs for 300 ms more.
     */
    private void pulseView(final View v) {
        AnimatorSet scaleToBigAnim = new AnimatorSet();
        scaleToBigAnim.playTogether(ObjectAnimator.ofFloat(v, "ScaleX", 1.0f, SCALE_RATE).setDuration(SCALE_TIME),
                ObjectAnimator.ofFloat(v, "ScaleY", 1.0f, SCALE_RATE).setDuration(SCALE_TIME));
        scaleToBigAnim.setInterpolator(new AccelerateInterpolator(1.5f));
        scaleToBigAnim.start();
        AnimatorSet scaleToNormalAnim = new AnimatorSet();
        scaleToNormalAnim.playTogether(ObjectAnimator.ofFloat(v, "ScaleX", SCALE_RATE, 1.0f).setDuration(SCALE_TIME),
                ObjectAnimator.ofFloat(v, "ScaleY", SCALE_RATE, 1.0f).setDuration(SCALE_TIME));
        scaleToNormalAnim.setInterpolator(new DecelerateInterpolator(1.5f));
        scaleToNormalAnim.setStartDelay(SCALE_TIME + 50);
        scaleToNormalAnim.start();
    }

    /**
     * Leaves only onStopTrackingTouch for each slider to supply; touch start and drag progress do
     * nothing.
     */
    public abstract class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    }

    /**
     * Shows the loading dialog, runs applyAdjustments on the executor thread and always returns
     * null; the post-execute step only dismisses the dialog.
     */
    public class AdjustTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return adjustInBackground((Bitmap[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            dismissProgress((Bitmap) o);
        }

        protected void dismissProgress(Bitmap b) {
            super.onPostExecute(b);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        protected Bitmap adjustInBackground(Bitmap... params) {
            applyAdjustments(brightness, contrast, blur);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog(ImgFontAdjustActivity.this);
            progressDialog.show();
        }
    }

    /**
     * Flow: a picked image or a taken photo starts the crop; a successful crop rebuilds the skin;
     * a cancelled or failed crop reopens the camera or the gallery, depending on pickType.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
                if (resultCode == RESULT_OK && data != null) {
                    imageUri = data.getData();
                    if (imageUri != null) {
                        Log.i(TAG, "Pick image uri: "
                                + imageUri.getPath());
                        startCrop();
                    } else {
                        // A pick that returns no URI leaves without calling the superclass method.
                        return;
                    }
                }
                break;
            case REQUEST_CODE_CROP_IMAGE:
                if (resultCode == RESULT_OK && data != null) {
                    if (outputFile != null) {
                        // The crop becomes the new sourceBitmap, and the skin is rebuilt from it
                        // without the slider settings; later slider releases adjust the crop.
                        sourceBitmap = BitmapFactory.decodeFile(outputFile.getAbsolutePath());
                        loadSkinFromBitmap(sourceBitmap);
                        refreshColorGrid();
                    }
                } else {
                    if (this.pickType == 0) {
                        // The camera opens only after the permission is granted, and a denial does
                        // nothing.
                        PermissionHelper.requestPermissions(this, 2, Permissions.CAMERA_PERMISSIONS, new PermissionHelper.Callback() {
                            @Override
                            public void onGranted(int requestCode) {
                                Intent intent = CameraUtils.getCaptureIntent(ImgFontAdjustActivity.this, tempPhotoFile);
                                startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
                            }

                            @Override
                            public void onDenied(int requestCode) {
                            }
                        });

                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                    }
                }
                break;
            case REQUEST_CODE_TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The returned URI is used when there is one, and otherwise the file the
                    // camera was told to write.
                    if (data != null && data.getData() != null) {
                        imageUri = data.getData();
                        startCrop();
                    } else {
                        imageUri = Uri.fromFile(tempPhotoFile);
                        startCrop();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * The back key restores the original skin unless a save is under way and finishes the screen,
     * then still passes the key to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isSaving) {
                SkinManager.getInstance().setCurrentSkin(originalSkin);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * shutdown lets tasks already queued run to the end but refuses new ones.
     */
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdown();
        try {
            unregisterReceiver(homeKeyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the list it was given by reference, so later refills of skinList show up here. Each
     * swatch is painted in its skin's font color.
     */
    class ColorAdapter extends BaseAdapter {
        private Context context;
        private List<SkinInfo> skins;

        public Object getItem(int position) {
            return getSkin(position);
        }


        public ColorAdapter(Context context, List<SkinInfo> skins) {
            this.context = context;
            this.skins = skins;
        }


        class ViewHolder {
            ImageView skinColorView;
            ImageView selectView;
            ImageView penView;
            ImageView selectWhiteView;
            RelativeLayout selectContainer;
        }


        /**
         * A null list counts as empty.
         */
        public int getCount() {
            if (skins == null) {
                return 0;
            } else {
                return skins.size();
            }
        }

        public SkinInfo getSkin(int position) {
            return skins.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through a ViewHolder stored in the view tag; onItemClick reads the same
         * tag. A swatch shows the selection marks when its font color equals the current skin's;
         * white uses black-styled marks, and any other color uses the ring drawable.
         */
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.adapter_font_color, null);
                holder = new ViewHolder();
                holder.skinColorView = (ImageView) view.findViewById(R.id.pure_skin_color);
                holder.selectView = (ImageView) view.findViewById(R.id.pure_skin_select);
                holder.penView = (ImageView) view.findViewById(R.id.img_pen);
                holder.selectWhiteView = (ImageView) view.findViewById(R.id.pure_skin_select_white);
                holder.selectContainer = (RelativeLayout) view.findViewById(R.id.pure_skin_select_container);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            SkinInfo skin = getSkin(position);
            // A null entry is drawn without selection marks.
            if (skin == null) {
                holder.selectContainer.setVisibility(View.GONE);
            } else {
                GradientDrawable gradientDrawable = (GradientDrawable) holder.skinColorView.getBackground();
                gradientDrawable.setColor(skin.fontColor);
                if (skin.fontColor == SkinManager.getInstance().getCurrentSkin().fontColor) {
                    GradientDrawable selectGradientDrawable = (GradientDrawable) holder.selectView.getBackground();
                    selectGradientDrawable.setColor(skin.fontColor);
                    if (skin.fontColor == Color.WHITE) {
                        holder.penView.setBackgroundResource(R.drawable.pure_skin_select_icon_black);
                        holder.selectWhiteView.setBackgroundResource(R.drawable.pure_color_selected_bg_black);
                    } else {
                        holder.penView.setBackgroundResource(R.drawable.screens_swatch_ring);
                        holder.selectWhiteView.setBackgroundResource(R.drawable.screens_swatch_ring);
                    }
                    holder.selectContainer.setVisibility(View.VISIBLE);
                } else {
                    holder.selectContainer.setVisibility(View.GONE);
                }
            }
            return view;
        }
    }

    /**
     * Forwarded to PermissionHelper so that the camera permission callback set up after a
     * cancelled crop can run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions,
                grantResults);
    }
}
