/*
 * Lets the user edit the keyboard skin. The user can choose a gallery image or a camera photo and
 * crop it into a new background, or, for a skin of type 3, pick a font color swatch and toggle a
 * shadow. Each edit goes to SkinManager at once and is shown by KeyboardPreview. originalSkin,
 * captured at the first resume, is what the discard button and a home or recent-apps press
 * restore. Saving screenshots the preview and runs SkinSaveTask on a one-thread executor, which
 * stores and applies the skin and then closes the screen.
 */
package com.rendalia.ime.latin.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import unnamed.HandMadeSkin;
import unnamed.Permissions;
import unnamed.PermissionHelper;
import unnamed.KeyboardManager;
import unnamed.KeyboardPreview;
import unnamed.TipDialog;
import unnamed.LoadingDialog;
import unnamed.SkinInfo;
import unnamed.Analytics;
import unnamed.CameraUtils;
import unnamed.AppUtils;
import unnamed.ImeState;

public class SkinMakeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "SkinMakeActivity";
    private static final String NEED_HIDE_KB_PHONE_MODELS = "MX4 Pro,";

    /**
     * Request codes for onActivityResult; each starts its own step of the image path: pick, crop,
     * or photo.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0x100;
    private static final int REQUEST_CODE_CROP_IMAGE = 0x101;
    private static final int REQUEST_CODE_TAKE_PHOTO = 0x102;
    private static final int SCALE_TIME = 300;//动画的时间
    /**
     * A tapped swatch grows to 1.2 times its size over SCALE_TIME ms, then shrinks back.
     */
    private static final float SCALE_RATE = 1.2f;
    /**
     * Shadow color applied when the hatching box is checked; unchecking applies Color.TRANSPARENT
     * instead.
     */
    private static final int SHADOW_COLOR = Color.parseColor("#4d000000");
    /**
     * Set by startCrop before the crop screen opens, and read when the crop returns as the file
     * handed to ImgFontAdjustActivity.
     */
    File cropOutputFile = null;
    /**
     * True from the moment a save starts; it stops handleExit from asking again and stops the home
     * or recent-apps receiver from restoring the original skin.
     */
    boolean saving = false;
    /**
     * 0 for camera, 1 for gallery. Set in onClick, read after a cancelled crop to reopen the same
     * source, and passed on as the type extra.
     */
    private int pickMode;

    /**
     * Source image of the crop, passed as the data of the ImgFontAdjustActivity intent.
     */
    private Uri pickedImageUri;
    /**
     * Shown by SkinSaveTask before its work starts and dismissed when it finishes.
     */
    ProgressDialog progressDialog;

    private TextView titleView;
    private CheckBox hatchingCheckBox;
    private LinearLayout hatchingLayout;
    private LinearLayout fontLayout;
    private GridView fontColorGrid;

    /**
     * The skin as last edited; each edit rebuilds it and pushes it to SkinManager.
     */
    private SkinInfo currentSkin;
    private SkinInfo originalSkin;
    /**
     * Font color choices built from originalSkin; stays null until a type 3 skin is seen.
     */
    private List<SkinInfo> skinList;
    private SkinFontColorAdapter fontColorAdapter;
    /**
     * Target file for the camera; if the camera result carries no URI, this file is cropped.
     */
    private File tempPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_make_skin);
        findViewById(R.id.btn_crop).setOnClickListener(this);
        findViewById(R.id.btn_crop_camera).setOnClickListener(this);
        findViewById(R.id.layout_save).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_save).setOnClickListener(this);
        findViewById(R.id.layout_back).setOnClickListener(this);
        titleView = findViewById(R.id.txt_title);
        titleView.setText(R.string.lbl_custom_background);

        // The millisecond timestamp gives each screen instance its own photo file name.
        tempPhotoFile = new File("/sdcard/", "tmp_pic_" + System.currentTimeMillis() + ".jpg");

        fontLayout = findViewById(R.id.layout_font);
        fontColorGrid = findViewById(R.id.grid_font_color);

        try {
            // The receiver undoes the previewed edit when home or recent apps is pressed; a failed
            // registration is only printed.
            registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // prepare runs only while the input method is active; otherwise buildSkinList refreshes
        // the preview instead.
        if (ImeState.isActive()) {
            KeyboardPreview.prepare();
        }
        hatchingLayout = findViewById(R.id.layout_hatching);
        hatchingCheckBox = findViewById(R.id.cb_hatching);
        hatchingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Marks the edit so that Save stores it and exit asks first. Both branches rebuild
                // from currentSkin, so the chosen font color is kept.
                modified = true;
                if (isChecked) {
                    currentSkin = new SkinInfo.Builder(currentSkin).setShadowColor(SHADOW_COLOR).build();
                    SkinManager.getInstance().setCurrentSkin(currentSkin);
                } else {
                    currentSkin = new SkinInfo.Builder(currentSkin).setShadowColor(Color.TRANSPARENT).build();
                    SkinManager.getInstance().setCurrentSkin(currentSkin);
                }
                KeyboardPreview.refresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The skin to restore is the one current when the screen first resumes; later resumes
        // (a permission dialog, the camera) keep it.
        if (originalSkin == null) {
            originalSkin = SkinManager.getInstance().getCurrentSkin();
        }
        // currentSkin is reread on every resume, so a skin set elsewhere in the meantime is picked
        // up.
        currentSkin = SkinManager.getInstance().getCurrentSkin();

        // Only type 3 skins offer the shadow and font color controls; other types hide both and
        // get no font color list.
        if (currentSkin.type == 3) {
            hatchingLayout.setVisibility(View.VISIBLE);
            fontLayout.setVisibility(View.VISIBLE);
            // The box is checked only when the shadow equals SHADOW_COLOR exactly. Any other
            // value, transparent included, shows unchecked. A change of state here runs the
            // listener, which rebuilds currentSkin; showing the skin's state modifies nothing.
            boolean wasModified = modified;
            if (currentSkin.shadowColor != SHADOW_COLOR) {
                hatchingCheckBox.setChecked(false);
            } else {
                hatchingCheckBox.setChecked(true);
            }
            modified = wasModified;
        } else {
            fontLayout.setVisibility(View.GONE);
            hatchingLayout.setVisibility(View.GONE);
        }

        // Choices come from originalSkin, not currentSkin, so the same set of colors stays on
        // offer while the user switches between them.
        buildSkinList(originalSkin);
        refreshFontColors();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdown();

        try {
            // Registration may have failed in initViews, so an unregister error is caught too.
            unregisterReceiver(this.closeDialogReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshFontColors() {
        // With a null or empty list, the grid keeps its previous adapter, or none.
        if (skinList != null && skinList.size() > 0) {
            fontColorAdapter = new SkinFontColorAdapter(this, skinList);
            // One column per skin puts every swatch in a single row; three choices give three
            // columns.
            fontColorGrid.setNumColumns(skinList.size());
            fontColorGrid.setAdapter(fontColorAdapter);
            fontColorGrid.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // The tag is the ViewHolder set in getView, so the tapped swatch itself pulses.
        SkinFontColorAdapter.ViewHolder holder = (SkinFontColorAdapter.ViewHolder) v.getTag();
        pulseView(holder.skinColorView);
        SkinInfo skin = fontColorAdapter.getSkin(position);
        currentSkin = skin;
        // The chosen skin gets the shadow the checkbox shows, so switching colors never drops or
        // adds the shadow.
        if (hatchingCheckBox.isChecked()) {
            currentSkin = new SkinInfo.Builder(currentSkin).setShadowColor(SHADOW_COLOR).build();
        } else {
            currentSkin = new SkinInfo.Builder(currentSkin).setShadowColor(Color.TRANSPARENT).build();
        }

        SkinManager.getInstance().setCurrentSkin(currentSkin);
        // A null skin is logged as type -1 with an empty id.
        Analytics.SkinEvents.onFontColorSelected(skin != null ? skin.type : -1,
                skin != null ? skin.id : "");
        // Rebinding moves the selection mark, because getView compares each swatch with the
        // SkinManager skin set just above.
        fontColorAdapter.notifyDataSetChanged();

        KeyboardPreview.refresh();

        modified = true;
    }

    /**
     * 缩放按钮动画
     */
    private void pulseView(View v) {
        // Grow phase: both axes scale together from 1 to SCALE_RATE, starting slowly and speeding
        // up under AccelerateInterpolator.
        AnimatorSet animSetXY = new AnimatorSet();
        ObjectAnimator scaleObjectAnimX = ObjectAnimator.ofFloat(v, "ScaleX", 1, SCALE_RATE).setDuration(SCALE_TIME);
        ObjectAnimator scaleObjectAnimY = ObjectAnimator.ofFloat(v, "ScaleY", 1, SCALE_RATE).setDuration(SCALE_TIME);
        animSetXY.playTogether(scaleObjectAnimX, scaleObjectAnimY);
        animSetXY.setInterpolator(new AccelerateInterpolator(1.5f));
        animSetXY.start();

        // The shrink phase starts 350 ms after the 300 ms grow, so the swatch holds at 1.2 for
        // about 50 ms and is back to 1 at about 650 ms.
        AnimatorSet animSetXY1 = new AnimatorSet();
        ObjectAnimator scaleObjectAnimX1 = ObjectAnimator.ofFloat(v, "ScaleX", SCALE_RATE, 1).setDuration(SCALE_TIME);
        ObjectAnimator scaleObjectAnimY1 = ObjectAnimator.ofFloat(v, "ScaleY", SCALE_RATE, 1).setDuration(SCALE_TIME);
        animSetXY1.playTogether(scaleObjectAnimX1, scaleObjectAnimY1);
        animSetXY1.setInterpolator(new DecelerateInterpolator(1.5f));
        animSetXY1.setStartDelay(350);
        animSetXY1.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results drive the image path: a pick or photo opens the crop, a finished crop opens
        // ImgFontAdjustActivity, and a cancelled crop reopens the source.
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    pickedImageUri = data.getData();

                    // A pick that returns no URI leaves the method at once, without the super
                    // call; a cancelled pick does nothing.
                    if (pickedImageUri != null) {
                        Log.i(TAG, "Pick image uri: " + pickedImageUri.getPath());

                        startCrop(pickedImageUri);
                    } else {
                        return;
                    }
                }
            }
            break;
            case REQUEST_CODE_CROP_IMAGE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Needs a successful crop and a set cropOutputFile; this screen then hands off
                    // and finishes, so the new activity takes over.
                    if (cropOutputFile != null) {
                        Intent intent = new Intent(this, ImgFontAdjustActivity.class);
                        intent.setData(pickedImageUri);
                        intent.putExtra("filePath", cropOutputFile.getPath());
                        intent.putExtra("type", pickMode);
                        startActivity(intent);
                        finish();
                    }

                } else {
                    // A cancelled or failed crop reopens the camera for pickMode 0 and the gallery
                    // otherwise, so the user goes back to choosing an image.
                    if (pickMode == 0) {
                        takePhoto();
                    } else {
                        pickImage();
                    }
                }
                break;
            case REQUEST_CODE_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // Uses the returned URI when there is one; otherwise the photo is read from
                    // tempPhotoFile, the file passed to the capture intent.
                    if (data != null && data.getData() != null) {
                        pickedImageUri = data.getData();
                        startCrop(pickedImageUri);
                    } else {
                        pickedImageUri = Uri.fromFile(tempPhotoFile);
                        startCrop(pickedImageUri);
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 构建皮肤列表，同其基础色不同的字体颜色选择
     */
    private void buildSkinList(SkinInfo baseSkin) {
        // Only type 3 skins get choices; for any other type, skinList is left as it was.
        if (baseSkin.type == 3) {
            // Without an active input method, initViews skipped prepare, so the preview is
            // refreshed here instead.
            if (!ImeState.isActive()) {
                KeyboardPreview.refresh();
            }
            // The list object is reused, so an adapter already holding it sees the rebuilt
            // contents.
            if (skinList == null) {
                skinList = new ArrayList<>();
            } else {
                skinList.clear();
            }

            // 1、添加当前皮肤
            skinList.add(baseSkin);

            // 2、按键背景色不同于当前皮肤颜色且非黑白时，添加对应颜色的皮肤
            // 3、添加白色和黑色的皮肤（与当前皮肤颜色相同时不添加）
            int currentBgId = SkinManager.getInstance().getKeyBackground(baseSkin.keyBackgroundId);

            // The key background color is a choice only if it differs from the base background and
            // is neither black nor white, which the next two checks add. Example: a white base
            // with red keys gives base, red, black; a black base with black keys gives base,
            // white.
            if (currentBgId != baseSkin.backgroundColor) {
                if (currentBgId != Color.BLACK && currentBgId != Color.WHITE)
                    skinList.add(SkinManager.getInstance().buildSkinWithId(baseSkin, currentBgId, baseSkin.shadowColor));
            }
            if (baseSkin.backgroundColor != Color.WHITE)
                skinList.add(SkinManager.getInstance().buildSkinWithId(baseSkin, Color.WHITE, baseSkin.shadowColor));
            if (baseSkin.backgroundColor != Color.BLACK)
                skinList.add(SkinManager.getInstance().buildSkinWithId(baseSkin, Color.BLACK, baseSkin.shadowColor));
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                handleExit();
                break;
            case R.id.layout_save:

                Analytics.onSkinSaveClick();
                // A non type 3 skin has nothing to save here, and neither does an unmodified one;
                // both simply close.
                if (currentSkin.type != 3) {
                    finish();
                } else {
                    if (modified) {
                        // Set before the task runs, so the back and home handlers neither undo nor
                        // ask about an edit being saved.
                        saving = true;
                        // The screenshot is taken on the main thread before the task starts, and
                        // becomes the saved preview image.
                        Bitmap screenBmp = KeyboardPreview.takeScreenshot();

                        new SkinSaveTask(screenBmp).executeOnExecutor(executor, new String[]{""});
                    } else {
                        finish();
                    }
                }

                break;
            case R.id.btn_crop_camera:
                Analytics.onCameraClick();
                // pickMode is set after the launch call; onActivityResult, where it is read, runs
                // later.
                takePhoto();
                pickMode = 0;
                break;
            case R.id.btn_crop:
                Analytics.onGalleryClick();
                pickImage();
                pickMode = 1;
                break;
        }
    }

    private void pickImage() {
        try {
            // Tries the media store picker first. If starting it throws, it falls back to a
            // GET_CONTENT request for any image type, and if that throws too, only logs.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        } catch (Exception e) {
            AppUtils.logException(e);

            try {
                Intent intent = new Intent("android.intent.action.PICK");
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
            } catch (Exception ex) {
                AppUtils.logException(ex);
            }
        }
    }

    /**
     * A single worker thread runs saves one at a time, in the order they were submitted. It is
     * shut down when the screen is destroyed, after the saves already queued.
     */
    ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Saves the edited skin off the main thread: onPreExecute shows the loading dialog, the work
     * runs on executor, and onPostExecute dismisses the dialog and closes the screen.
     */
    public class SkinSaveTask extends AsyncTask {

        Bitmap bitmap;

        @Override
        protected Object doInBackground(Object[] objects) {
            return saveInBackground((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is always null, since saveInBackground returns nothing else.
            onSaveFinished((String) result);
        }

        public SkinSaveTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        protected void onSaveFinished(String result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The screen closes once the save ends, whatever the result.
            finish();
        }

        protected String saveInBackground(String... filename) {
            // Without a screenshot, currentSkin is saved as it is.
            if (bitmap != null) {
                // Runs on the worker thread and replaces the activity's currentSkin with a copy
                // that holds the screenshot as its preview.
                currentSkin = new SkinInfo.Builder(currentSkin).setPreviewImageName("imageDemo.png").setPreviewImage(bitmap).build();
            }

            applySkin(currentSkin);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // LoadingDialog is assigned to the ProgressDialog field, so it is one.
            progressDialog = new LoadingDialog(SkinMakeActivity.this);
            progressDialog.show();
        }
    }

    /**
     * 取消或返回时的处理
     */
    private void handleExit() {
        // Asks only when there are unsaved edits and no save is running; otherwise the screen
        // closes at once.
        if (!saving && modified) {

            final TipDialog dialog = new TipDialog(this);
            dialog.setTitleRes(R.string.lbl_tips);
            dialog.setMessageRes(R.string.lbl_save_tip);
            dialog.setLeftButtonColor(this.getResources().getColor(R.color.dialog_left_button_color));
            dialog.setRightButtonColor(this.getResources().getColor(R.color.dialog_right_button_color));
            // The negative button saves the edits the same way Save does.
            dialog.setNegativeButton(R.string.no, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismissDialog();
                    // As with Save, a home, recent-apps or back press during the save changes nothing.
                    saving = true;

                    Bitmap screenBmp = KeyboardPreview.takeScreenshot();

                    new SkinSaveTask(screenBmp).executeOnExecutor(executor, new String[]{""});
                }
            });
            // The positive button discards: the skin from the first resume is restored before
            // closing.
            dialog.setPositiveButton(R.string.yes, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismissDialog();
                    SkinManager.getInstance().setCurrentSkin(originalSkin);
                    finish();
                }
            });
            dialog.showDialog();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        // Back goes through handleExit, and the event is then still passed to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleExit();
        }
        return super.onKeyDown(keyCode, ev);
    }

    /**
     * Set by each edit and never cleared here; it decides whether Save stores anything and whether
     * exit asks.
     */
    boolean modified = false;

    /**
     * Binds one color swatch per skin in the list it was given, and marks the swatch whose
     * background equals SkinManager's current skin.
     */
    class SkinFontColorAdapter extends BaseAdapter {

        private Context context;
        private List<SkinInfo> skins;

        @Override
        public Object getItem(int position) {
            return getSkin(position);
        }

        public SkinFontColorAdapter(Context context, List<SkinInfo> skins) {
            this.context = context;
            this.skins = skins;
        }

        @Override
        public int getCount() {
            // A null list shows no swatches.
            return skins == null ? 0 : skins.size();
        }

        public SkinInfo getSkin(int position) {
            return skins.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Rows are inflated once and then reused; the holder keeps the looked-up child views
            // on the row's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_font_color, null);
                holder = new ViewHolder();

                holder.skinColorView = convertView.findViewById(R.id.pure_skin_color);
                holder.selectView = convertView.findViewById(R.id.pure_skin_select);
                holder.penView = convertView.findViewById(R.id.img_pen);
                holder.selectWhiteView = convertView.findViewById(R.id.pure_skin_select_white);
                holder.selectContainer = convertView.findViewById(R.id.pure_skin_select_container);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final SkinInfo skin = getSkin(position);
            // A null entry shows a row with no selection mark.
            if (skin == null) {
                holder.selectContainer.setVisibility(View.GONE);
            } else {
                // The swatch background must be a GradientDrawable; its fill is set to the skin's
                // background color.
                GradientDrawable skinColorDrawable = (GradientDrawable) holder.skinColorView.getBackground();
                skinColorDrawable.setColor(skin.backgroundColor);

                // The mark follows SkinManager's current skin, which onItemClick sets before
                // notifying, rather than a stored position.
                if (skin.backgroundColor == SkinManager.getInstance().getCurrentSkin().backgroundColor) {
                    GradientDrawable drawable = (GradientDrawable) holder.selectView.getBackground();
                    // The white swatch gets the black pen and black selection background; any
                    // other color gets the ring drawable for both.
                    if (skin.backgroundColor == Color.WHITE) {
                        drawable.setColor(skin.backgroundColor);
                        holder.penView.setBackgroundResource(R.drawable.pure_skin_select_icon_black);
                        holder.selectWhiteView.setBackgroundResource(R.drawable.pure_color_selected_bg_black);
                    } else {
                        drawable.setColor(skin.backgroundColor);
                        holder.penView.setBackgroundResource(R.drawable.screens_swatch_ring);
                        holder.selectWhiteView.setBackgroundResource(R.drawable.screens_swatch_ring);
                    }


                    holder.selectContainer.setVisibility(View.VISIBLE);
                } else {
                    holder.selectContainer.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        class ViewHolder {
            ImageView skinColorView;
            ImageView selectView;
            ImageView penView;
            ImageView selectWhiteView;
            RelativeLayout selectContainer;
        }
    }

    private void applySkin(SkinInfo skin) {
        // skin.id must parse as an int; a non-numeric id throws NumberFormatException on the save
        // thread.
        int id = Integer.parseInt(skin.id);
        HandMadeSkin skinRaw = SkinManager.getInstance().getHandMadeSkin(id);
        // The stored hand-made skin with this id is saved merged with the edited skin, and the
        // result is applied.
        SkinManager.getInstance().applyHandMadeSkin(SkinManager.getInstance().saveHandMakeSkin(skinRaw, skin));
    }

    public void startCrop(Uri uri) {
        // A null URI opens nothing.
        if (uri != null) {
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.setData(uri);


            Bundle extras = new Bundle();

            float screenWidth = getResources().getDisplayMetrics().widthPixels;
            // The crop matches the keyboard area, screen width by keyboard height. Example: a
            // screen 1080 px wide and a keyboard 720 px high give aspectX 1.5, aspectY 1 and a
            // 1080 by 720 output.
            float screenHeight = KeyboardManager.getInstance().getKeyboardHeight();

            extras.putFloat("aspectX", screenWidth / screenHeight);
            extras.putFloat("aspectY", 1);
            extras.putInt("outputX", (int) screenWidth);
            extras.putInt("outputY", (int) screenHeight);
            extras.putBoolean("scale", true);
            extras.putBoolean("scaleUpIfNeeded", true);
            // The output goes to the app's private skins directory, named by the current
            // millisecond, so each crop gets a new file.
            cropOutputFile = getApplicationContext().getDir("skins", Context.MODE_PRIVATE);
            cropOutputFile = new File(cropOutputFile.getAbsolutePath(), System.currentTimeMillis() + ".jpg");

            Uri cropUri = Uri.fromFile(cropOutputFile);
            extras.putParcelable(MediaStore.EXTRA_OUTPUT, cropUri);
            intent.putExtras(extras);
            startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
        }
    }

    private void takePhoto() {
        // Asks for the camera permissions under request code 2. Only when they are granted does
        // the camera open, writing to tempPhotoFile; a denial leaves the screen as it is.
        PermissionHelper.requestPermissions(this, 2, Permissions.CAMERA_PERMISSIONS, new PermissionHelper.Callback() {
            @Override
            public void onGranted(int requestCode) {
                startActivityForResult(CameraUtils.getCaptureIntent(SkinMakeActivity.this, tempPhotoFile), REQUEST_CODE_TAKE_PHOTO);
            }

            @Override
            public void onDenied(int requestCode) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionHelper, which holds the callback given in takePhoto.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    //注册home键 多任务键广播
    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        // Key and accepted values of the reason extra sent with ACTION_CLOSE_SYSTEM_DIALOGS.
        String SYSTEM_DIALOG_REASON_KEY = "reason";
        String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Only home and recent apps count; other reasons and a missing extra change
                // nothing. The screen stays open, but the previewed edit is undone unless a save
                // has started.
                if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY) || TextUtils.equals(reason, SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    if (!saving) {
                        SkinManager.getInstance().setCurrentSkin(originalSkin);
                    }
                }
            }
        }
    };
}
