package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.widget.RemoteViews;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.MainActivity;
import com.rendalia.ime.latin.model.RecordDownloadStatus;
import com.rendalia.receiver.SkinNotificationReceiver;
import com.rendalia.service.CopyPasteService;
import com.rendalia.skin.push.SkinPushService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reached through getInstance, which asks the application for its registered module; the empty
 * constructor sets nothing, so initSkins must run before any method that uses context,
 * builtInSkinContent or currentSkin, all of which are first assigned there.
 */
public class SkinManager implements SkinModule {
    
    static final boolean DEBUG_OPEN = true;
    
    /**
     * Broadcast actions for external skins delivered as packages; the four download actions
     * further down are sent by the DOWNLOAD_TYPE_EXTERNAL_SKIN listener in initSkins, each
     * carrying a bundle built by SkinRecordLoader.toBundle from the task item.
     */
    public static final String ACTION_EXTERNAL_SKIN_STATE_CHANGED = "com.keyboard.tickboard.EXTERNAL_SKIN_STATE_CHANGED"; // 皮肤触发
    public static final String ACTION_EXTERNAL_SKIN_UPDATE = "com.keyboard.tickboard.EXTERNAL_SKIN_UPDATE"; // 皮肤更新
    public static final String ACTION_EXTERNAL_HOT_CHANGE= "com.keyboard.tickboard.ACTION_EXTERNAL_HOT_CHANGE";
    public static final String ACTION_EXTERNAL_SKIN_CHANGED = "com.keyboard.tickboard.EXTERNAL_SKIN_CHANGED"; // 更换皮肤
    public static final String ACTION_EXTERNAL_SKIN_REMOVED = "com.keyboard.tickboard.EXTERNAL_SKIN_REMOVED"; // 卸载皮肤
    public static final String ACTION_EXTERNAL_SKIN_NOTIFICATION = "com.keyboard.tickboard.SKIN_NOTIFICATION";
    public static final String ACTION_EXTERNAL_SKIN_DOWNLOAD_START = "com.keyboard.tickboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_START";
    public static final String ACTION_EXTERNAL_SKIN_DOWNLOAD_PROGRESS = "com.keyboard.tickboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_PROGRESS";
    public static final String ACTION_EXTERNAL_SKIN_DOWNLOAD_SUCCESS = "com.keyboard.tickboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_SUCCESS";
    public static final String ACTION_EXTERNAL_SKIN_DOWNLOAD_FAILED = "com.keyboard.tickboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_FAILED";

    /**
     * ACTION_SKIN_UPDATE goes out after a successful package sync and from addSelectedSkin;
     * ACTION_SKIN_CHANGED is sent by setCurrentSkin and is the action addSkinChangedFilter
     * registers; ACTION_SKIN_REMOVED follows removeNormalSkin.
     */
    public static final String ACTION_SKIN_UPDATE = "com.keyboard.tickboard.SKIN_UPDATE"; // 皮肤更新
    public static final String ACTION_SKIN_CHANGED = "com.keyboard.tickboard.SKIN_CHANGED"; // 更换皮肤
    public static final String ACTION_SKIN_REMOVED = "com.keyboard.tickboard.SKIN_REMOVED"; // 卸载皮肤
    public static final String ACTION_SKIN_STATE_CHANGED = "com.keyboard.tickboard.SKIN_STATE_CHANGED"; // 皮肤触发
    
    /**
     * Sent by the DOWNLOAD_TYPE_SKIN listener for normal skin downloads; progress bundles also
     * carry the received bytes and the task length.
     */
    public static final String ACTION_SKIN_DOWNLOAD_START = "com.keyboard.tickboard.ACTION_SKIN_DOWNLOAD_START";
    public static final String ACTION_SKIN_DOWNLOAD_PROGRESS = "com.keyboard.tickboard.ACTION_SKIN_DOWNLOAD_PROGRESS";
    public static final String ACTION_SKIN_DOWNLOAD_SUCCESS = "com.keyboard.tickboard.ACTION_SKIN_DOWNLOAD_SUCCESS";
    public static final String ACTION_SKIN_DOWNLOAD_FAILED = "com.keyboard.tickboard.ACTION_SKIN_DOWNLOAD_FAILED";
    
    public static final String EXTERNAL_SKIN_ACTION = "com.rendalia.ime.plugin.MAIN"; // 皮肤插件
    /**
     * PUSH_SKIN_PACK and PUSH_SKIN_NAME are parallel string lists: a silent external download
     * appends the package name to one and the skin name to the other, and the package receiver
     * removes the same index from both, so the two must always be changed together.
     */
    public static final String PUSH_SKIN_PACK = "push_skin_pack";
    public static final String PUSH_TIME_INTERNAL="push_time_internal";
    public static final String PUSH_SKIN_NAME = "push_skin_name";


    static final Logger LOG = LoggerFactory.getLogger("SkinMgr");
    
    /**
     * Task types passed to DownloadManager; registerListener and download use the same values, so
     * a listener only hears tasks started with its type.
     */
    public static final int DOWNLOAD_TYPE_SKIN = 2;
    public static final int DOWNLOAD_TYPE_EXTERNAL_SKIN = 7;
    
    /**
     * Name of the preference group holding the current skin JSON, the selected pure skins, the
     * current push skin id, the external package name and count, and the cached skin list read
     * back by loadSkinListFromPref.
     */
    static final String PREF = "skin";
    static final String KEY_CURRENT_SKIN = "current_skin";
    static final String KEY_PURE_SKINS = "pure_skins";
    static final String KEY_CURRENT_PUSH_SKIN = "current_push_skin";
    /**
     * Package name of the applied external skin; the request task builds the file name <value>.skn
     * from it to reload the current external skin from skins_external.
     */
    static final String EXTERNAL_PACKAGE_NAME="external_package_name";//当前皮肤包名
    /**
     * Holds the external package count from the previous recordExternalPackageCount call, used to
     * derive how many add or remove events to report.
     */
    static final String PRE_EXTERNAL_PACKAGE_NUM="pre_external_package_num";
    /**
     * Upper bound on selected pure skins: addSelectedSkin trims the list to it and
     * loadSelectedSkins fills defaults and customs up to it.
     */
    static final int PURE_SKIN_COUNT = 3;
    


    /**
     * Built-in skin asset, one skin per comma-separated line; the first SKIN_FILE_START_LINE lines
     * (indexes 0 to 2) are skipped by every parser below.
     */
    static final String SKIN_FILE = "skins/skin.skn";
    static final String SKIN_EXTERNAL_FILE = "external.skn";
    static final int SKIN_FILE_START_LINE = 3;
    /**
     * Fallback hot ordering for external skins, lines of "id,index", read by loadDefaultHotSkins
     * when no server list is usable.
     */
    static final String DEF_EXTERNAL_LIST_FILE = "skins/def_ext_hot.skn";
    
    public static final String INLAYSKIN_NAME = "TrueLove";
    public static final String INLAYSKIN_PACKNAME = "com.itheme.TrueLove";
    
    /**
     * Written once as false by startSkinServices when the key is absent; nothing in this class
     * reads it back.
     */
    public static final String IS_FIRST_START = "is_first_start";
    
    public static final String APPLICATION_OF_ACTIVE_SKIN_PACKAGE = "ime_package_name";
    
    public static final String NEWS_TITLE = "title";
    
    /**
     * Key of the cached SkinListCache JSON; syncSkinListRecord writes it and the refresh methods
     * and refreshPushSkin read it, so it is the only source of hot/new ordering between syncs.
     */
    public static final String PREF_KEY_SKIN_LIST = "skin_list"; // push配置sp key值，方便配置的获取与保存
    /**
     * Time of the last push choice; refreshPushSkin compares its period number with the current
     * one to decide whether to pick a new push skin.
     */
    public static final String PREF_KEY_LAST_REFRESH_PUSH = "external_last_push"; // 上次推送外部皮肤时间
    public static final String PREF_KEY_PUSH_CLICKED = "external_push_clicked";
    /**
     * Anchor of all push periods, written once by startSkinServices; periods are counted from this
     * time plus the configured first-push delay.
     */
    public static final String PREF_KEY_PUSH_FIRST = "push_first_time"; // 第一次推送时间
    /**
     * Prefix for keys written by saveExternDownloadKeyStatus, with the package id appended.
     */
    public static final String SKIN_DOWNLOAD_RESET = "skin_download_reset";
    /**
     * Both prefixes take a package name: tab keys keep the name as given, install-type keys
     * lower-case it, so the same package may appear under different casing in the two families.
     */
    public static final String SKIN_INSTALL_TAB = "skin_install_tab_"; // 皮肤安装统计tab分类
    /**
     * Install type values stored here are read by getInstallType, which returns 0 when nothing was
     * saved; installPendingSkinNow stores 1 for installs not started by the user.
     */
    public static final String SKIN_INSTALL_KEY = "skin_install_"; //皮肤安装类型统计，根据推送还是默认值

    public static int sPendingCount = 0;
    
    /**
     * Preference keys for the accumulated counts of new normal and external skins written by
     * updateNormalNewCount and updateExternalNewCount; hasNewSkinRed reads both.
     */
    public final String normalNewSkinKey = "pref_key_new_normal_skin";
    public final String externalNewSkinKey = "pref_key_new_external_skin";
    public final String showRedSkinKey = "show_red_skin";
    public final String clickSkinIconKey = "click_skin_icon";
    /**
     * Install gate: installPendingSkinNow clears it when it starts an install, and it is reopened
     * by any package add/install/replace broadcast or by installHandler before it installs the
     * next queued file.
     */
    public boolean canInstall = true;
    /**
     * Flag read in the notificationSkinKey preference group; when true, a finished non-silent
     * external download shows a notification instead of prompting for installation, and
     * installHandler does not install.
     */
    public String isNotificationKey = "is_notification";
    public String notificationSkinKey = "notification_skin";
    /**
     * Preference key for a stored count exposed only through getActiveSkinNum and
     * setActiveSkinNum.
     */
    public String activeSkinNumKey = "active_skin_num";
    public String packageNameKey = "packageName";
    /**
     * Preference key of a string passed unchanged to the start and complete download analytics of
     * both listeners.
     */
    public final String skinResourceKey="skin_resource";
    
    // 内建皮肤
    static final List<SkinInfo> sDefaultSkins = new ArrayList<>();
    // 新建皮肤
    static final List<SkinInfo> sCustomSkins = new ArrayList<>();
    // 预置皮肤
    static final List<SkinInfo> sPresetSkins = new ArrayList<>();
    // 正常皮肤
    static final List<SkinInfo> sNormalSkins = new ArrayList<>();

    /*界面颜色与图标的映射*/
    static final Map<Integer, Integer> sColorMapBlack = new HashMap<>();
    /**
     * Each style map sends a base color id to the color used for that style; black keeps most ids
     * as they are, light, dark and white point to suffixed variants. sColorKeyMap is the reverse
     * index filled at the end of the static block.
     */
    static final Map<Integer, Integer> sColorMapLight = new HashMap<>();
    static final Map<Integer, Integer> sColorMapDark = new HashMap<>();
    static final Map<Integer, Integer> sColorMapWhite = new HashMap<>();
    /**
     * Reverse index used by getColorFromMap and getColorForSkin to turn a base or style color id
     * back into the key the style maps are indexed by.
     */
    static final Map<Integer, Integer> sColorKeyMap = new HashMap<>();

    /**
     * Drawable maps follow the same shape as the color maps; sDrawableMapBase doubles as the
     * black-skin map, and the light and dark maps start as copies of it before overriding entries.
     */
    static final Map<Integer, Integer> sDrawableMapBase = new HashMap<>();
    static final Map<Integer, Integer> sDrawableMapLight = new HashMap<>();
    static final Map<Integer, Integer> sDrawableMapDark = new HashMap<>();
    static final Map<Integer, Integer> sDrawableMapWhite = new HashMap<>();
    /**
     * Reverse index for drawables, queried by getDrawableFromMap and getDrawableForSkin before the
     * style map lookup.
     */
    static final Map<Integer, Integer> sDrawableKeyMap = new HashMap<>();

    static {
        // Black entries map every emoji color to itself; only setting_tv_color_light is
        // redirected, to setting_tv_color_dark.
        sColorMapBlack.put(R.color.emoji_category_bg, R.color.emoji_category_bg);
        sColorMapBlack.put(R.color.emoji_category_btn_normal, R.color.emoji_category_btn_normal);
        sColorMapBlack.put(R.color.emoji_category_btn_selected, R.color.emoji_category_btn_selected);
        sColorMapBlack.put(R.color.emoji_content_bg, R.color.emoji_content_bg);
        sColorMapBlack.put(R.color.emoji_content_text_bg, R.color.emoji_content_text_bg);
        sColorMapBlack.put(R.color.emoji_type_bg, R.color.emoji_type_bg);
        sColorMapBlack.put(R.color.emoji_type_btn_normal, R.color.emoji_type_btn_normal);
        sColorMapBlack.put(R.color.emoji_type_btn_selected, R.color.emoji_type_btn_selected);
        sColorMapBlack.put(R.color.emoji_type_btn_delete_normal, R.color.emoji_type_btn_delete_normal);
        sColorMapBlack.put(R.color.emoji_type_btn_delete_selected, R.color.emoji_type_btn_delete_selected);
        sColorMapBlack.put(R.color.emoji_splitter, R.color.emoji_splitter);
        sColorMapBlack.put(R.color.emoji_splitter_vertical, R.color.emoji_splitter_vertical);
        sColorMapBlack.put(R.color.emoji_category_btn_text, R.color.emoji_category_btn_text);
        sColorMapBlack.put(R.color.setting_tv_color_light, R.color.setting_tv_color_dark);
        // Light entries point each emoji color at its _light variant while setting_tv_color_light
        // stays itself; the dark and white blocks below repeat the same key set with their own
        // suffixes.
        sColorMapLight.put(R.color.emoji_category_bg, R.color.emoji_category_bg_light);
        sColorMapLight.put(R.color.emoji_category_btn_normal, R.color.emoji_category_btn_normal_light);
        sColorMapLight.put(R.color.emoji_category_btn_selected, R.color.emoji_category_btn_selected_light);
        sColorMapLight.put(R.color.emoji_content_bg, R.color.emoji_content_bg_light);
        sColorMapLight.put(R.color.emoji_content_text_bg, R.color.emoji_content_text_bg_light);
        sColorMapLight.put(R.color.emoji_type_bg, R.color.emoji_type_bg_light);
        sColorMapLight.put(R.color.emoji_type_btn_normal, R.color.emoji_type_btn_normal_light);
        sColorMapLight.put(R.color.emoji_type_btn_selected, R.color.emoji_type_btn_selected_light);
        sColorMapLight.put(R.color.emoji_type_btn_delete_normal, R.color.emoji_type_btn_delete_normal_light);
        sColorMapLight.put(R.color.emoji_type_btn_delete_selected, R.color.emoji_type_btn_delete_selected_light);
        sColorMapLight.put(R.color.emoji_splitter, R.color.emoji_splitter_light);
        sColorMapLight.put(R.color.emoji_splitter_vertical, R.color.emoji_splitter_vertical_light);
        sColorMapLight.put(R.color.emoji_category_btn_text, R.color.emoji_category_btn_text_light);
        sColorMapLight.put(R.color.setting_tv_color_light, R.color.setting_tv_color_light);
        sColorMapDark.put(R.color.emoji_category_bg, R.color.emoji_category_bg_dark);
        sColorMapDark.put(R.color.emoji_category_btn_normal, R.color.emoji_category_btn_normal_dark);
        sColorMapDark.put(R.color.emoji_category_btn_selected, R.color.emoji_category_btn_selected_dark);
        sColorMapDark.put(R.color.emoji_content_bg, R.color.emoji_content_bg_dark);
        sColorMapDark.put(R.color.emoji_content_text_bg, R.color.emoji_content_text_bg_dark);
        sColorMapDark.put(R.color.emoji_type_bg, R.color.emoji_type_bg_dark);
        sColorMapDark.put(R.color.emoji_type_btn_normal, R.color.emoji_type_btn_normal_dark);
        sColorMapDark.put(R.color.emoji_type_btn_selected, R.color.emoji_type_btn_selected_dark);
        sColorMapDark.put(R.color.emoji_type_btn_delete_normal, R.color.emoji_type_btn_delete_normal_dark);
        sColorMapDark.put(R.color.emoji_type_btn_delete_selected, R.color.emoji_type_btn_delete_selected_dark);
        sColorMapDark.put(R.color.emoji_splitter, R.color.emoji_splitter_dark);
        sColorMapDark.put(R.color.emoji_splitter_vertical, R.color.emoji_splitter_vertical_dark);
        sColorMapDark.put(R.color.emoji_category_btn_text, R.color.emoji_category_btn_text_dark);
        sColorMapDark.put(R.color.setting_tv_color_light, R.color.setting_tv_color_dark);
        sColorMapWhite.put(R.color.emoji_category_bg, R.color.emoji_category_bg_white);
        sColorMapWhite.put(R.color.emoji_category_btn_normal, R.color.emoji_category_btn_normal_white);
        sColorMapWhite.put(R.color.emoji_category_btn_selected, R.color.emoji_category_btn_selected_white);
        sColorMapWhite.put(R.color.emoji_content_bg, R.color.emoji_content_bg_white);
        sColorMapWhite.put(R.color.emoji_content_text_bg, R.color.emoji_content_text_bg_white);
        sColorMapWhite.put(R.color.emoji_type_bg, R.color.emoji_type_bg_white);
        sColorMapWhite.put(R.color.emoji_type_btn_normal, R.color.emoji_type_btn_normal_white);
        sColorMapWhite.put(R.color.emoji_type_btn_selected, R.color.emoji_type_btn_selected_white);
        sColorMapWhite.put(R.color.emoji_type_btn_delete_normal, R.color.emoji_type_btn_delete_normal_white);
        sColorMapWhite.put(R.color.emoji_type_btn_delete_selected, R.color.emoji_type_btn_delete_selected_white);
        sColorMapWhite.put(R.color.emoji_splitter, R.color.emoji_splitter_white);
        sColorMapWhite.put(R.color.emoji_splitter_vertical, R.color.emoji_splitter_vertical_white);
        sColorMapWhite.put(R.color.emoji_category_btn_text, R.color.emoji_category_btn_text_white);
        sColorMapWhite.put(R.color.setting_tv_color_light, R.color.setting_tv_color_light);
        // 记录各风格资源到基础资源的反向映射
        CollectionUtils.addReverseEntries(sColorMapBlack, sColorKeyMap);
        // Every style map must feed the reverse index: the lookup helpers unbox the Integer they
        // find, so a color id that reaches neither map throws NullPointerException instead of
        // returning a default.
        CollectionUtils.addReverseEntries(sColorMapLight, sColorKeyMap);
        CollectionUtils.addReverseEntries(sColorMapDark, sColorKeyMap);
        CollectionUtils.addReverseEntries(sColorMapWhite, sColorKeyMap);
        // Emoji icons and backgrounds map to themselves; settings, edit and voice icons map light
        // to dark, which makes this table the dark-icon set used for black skins.
        sDrawableMapBase.put(R.drawable.ic_emotion_add, R.drawable.ic_emotion_add);
        sDrawableMapBase.put(R.drawable.ic_emotion_cat_combine_bless, R.drawable.ic_emotion_cat_combine_bless);
        sDrawableMapBase.put(R.drawable.ic_emotion_cat_combine_happy, R.drawable.ic_emotion_cat_combine_happy);
        sDrawableMapBase.put(R.drawable.ic_emotion_cat_combine_heart, R.drawable.ic_emotion_cat_combine_heart);
        sDrawableMapBase.put(R.drawable.ic_emotion_cat_combine_leisure, R.drawable.ic_emotion_cat_combine_leisure);
        sDrawableMapBase.put(R.drawable.ic_emotion_cat_emoji_history, R.drawable.ic_emotion_cat_emoji_history);
        sDrawableMapBase.put(R.drawable.ic_emotion_cat_emoji_nature, R.drawable.ic_emotion_cat_emoji_nature);
        sDrawableMapBase.put(R.drawable.ic_emotion_cat_emoji_magic, R.drawable.ic_emotion_cat_emoji_magic);
        sDrawableMapBase.put(R.drawable.ic_emotion_cat_emoji_object, R.drawable.ic_emotion_cat_emoji_object);
        sDrawableMapBase.put(R.drawable.ic_emotion_cat_emoji_people, R.drawable.ic_emotion_cat_emoji_people);
        sDrawableMapBase.put(R.drawable.ic_emotion_cat_emoji_place, R.drawable.ic_emotion_cat_emoji_place);
        sDrawableMapBase.put(R.drawable.ic_emotion_cat_emoji_symbol, R.drawable.ic_emotion_cat_emoji_symbol);
        sDrawableMapBase.put(R.drawable.ic_emotion_cat_emoji_love, R.drawable.ic_emotion_cat_emoji_love);
        sDrawableMapBase.put(R.drawable.ic_emotion_cat_symbol_smile, R.drawable.ic_emotion_cat_symbol_smile);
        sDrawableMapBase.put(R.drawable.ic_emotion_type_collection, R.drawable.ic_emotion_type_collection);
        sDrawableMapBase.put(R.drawable.ic_emotion_type_collection_normal, R.drawable.ic_emotion_type_collection_normal);
        sDrawableMapBase.put(R.drawable.ic_emotion_gif_hot, R.drawable.ic_emotion_gif_hot);
        sDrawableMapBase.put(R.drawable.ic_emotion_gif_category, R.drawable.ic_emotion_gif_category);
        sDrawableMapBase.put(R.drawable.ic_emotion_type_combine, R.drawable.ic_emotion_type_combine);
        sDrawableMapBase.put(R.drawable.ic_emotion_type_emoji, R.drawable.ic_emotion_type_emoji);
        sDrawableMapBase.put(R.drawable.ic_emotion_type_image, R.drawable.ic_emotion_type_image);
        sDrawableMapBase.put(R.drawable.ic_emotion_type_symbol, R.drawable.ic_emotion_type_symbol);
        sDrawableMapBase.put(R.drawable.ic_emotion_type_gif, R.drawable.ic_emotion_type_gif);
        sDrawableMapBase.put(R.drawable.ic_emotion_type_sticker, R.drawable.ic_emotion_type_sticker);
        sDrawableMapBase.put(R.drawable.bg_emotion_type_btn_delete, R.drawable.bg_emotion_type_btn_delete);
        sDrawableMapBase.put(R.drawable.bg_btn_search, R.drawable.bg_btn_search);
        sDrawableMapBase.put(R.drawable.bg_emotion_category_btn, R.drawable.bg_emotion_category_btn);
        sDrawableMapBase.put(R.drawable.bg_emotion_type_btn, R.drawable.bg_emotion_type_btn);
        // Settings entries pair a _light key with a _dark value; light keys are the lookup keys in
        // every drawable map, so new icons should be added under their light id.
        sDrawableMapBase.put(R.drawable.setting_association_open_light, R.drawable.setting_association_open_dark);
        sDrawableMapBase.put(R.drawable.setting_association_close_light, R.drawable.setting_association_close_dark);
        sDrawableMapBase.put(R.drawable.setting_theme_light, R.drawable.setting_theme_dark);
        sDrawableMapBase.put(R.drawable.setting_language_light, R.drawable.setting_language_dark);
        sDrawableMapBase.put(R.drawable.setting_voice_light, R.drawable.setting_voice_dark);
        sDrawableMapBase.put(R.drawable.seekbar_background_light, R.drawable.seekbar_background_dark);
        sDrawableMapBase.put(R.drawable.seekbar_thumb_light, R.drawable.seekbar_thumb_dark);
        sDrawableMapBase.put(R.drawable.btn_voice_default_light, R.drawable.btn_voice_default_dark);
        sDrawableMapBase.put(R.drawable.btn_voice_drum_kit_light, R.drawable.btn_voice_drum_kit_dark);
        sDrawableMapBase.put(R.drawable.btn_voice_mario_light, R.drawable.btn_voice_mario_dark);
        sDrawableMapBase.put(R.drawable.btn_voice_piano_light, R.drawable.btn_voice_piano_dark);
        sDrawableMapBase.put(R.drawable.btn_voice_pikachu_light, R.drawable.btn_voice_pikachu_dark);
        sDrawableMapBase.put(R.drawable.btn_voice_water_light, R.drawable.btn_voice_water_dark);
        sDrawableMapBase.put(R.drawable.seekbar_voice_bar_light, R.drawable.seekbar_voice_bar_dark);
        sDrawableMapBase.put(R.drawable.setting_set_light, R.drawable.setting_set_dark);
        sDrawableMapBase.put(R.drawable.bg_emotion_collection_empty, R.drawable.bg_emotion_collection_empty);
        sDrawableMapBase.put(R.drawable.large_camera, R.drawable.large_camera);
        sDrawableMapBase.put(R.drawable.little_camera, R.drawable.little_camera);
        sDrawableMapBase.put(R.drawable.setting_swipe_open_light, R.drawable.setting_swipe_open_dark);
        sDrawableMapBase.put(R.drawable.setting_swipe_close_light, R.drawable.setting_swipe_close_dark);
        sDrawableMapBase.put(R.drawable.setting_adjust_keyboard_height_light, R.drawable.setting_adjust_keyboard_height_dark);
        sDrawableMapBase.put(R.drawable.setting_keyboard_show_all_vertical_gap_on_light,
                R.drawable.setting_keyboard_show_all_vertical_gap_on_dark);
        sDrawableMapBase.put(R.drawable.setting_keyboard_show_all_vertical_gap_off_light,
                R.drawable.setting_keyboard_show_all_vertical_gap_off_dark);
        sDrawableMapBase.put(R.drawable.setting_keyboard_separate_on_light, R.drawable.setting_keyboard_separate_on_dark);
        sDrawableMapBase.put(R.drawable.setting_keyboard_separate_off_light, R.drawable.setting_keyboard_separate_off_dark);
        sDrawableMapBase.put(R.drawable.edit_up_light, R.drawable.edit_up_dark);
        sDrawableMapBase.put(R.drawable.edit_down_light, R.drawable.edit_down_dark);
        sDrawableMapBase.put(R.drawable.edit_left_light, R.drawable.edit_left_dark);
        sDrawableMapBase.put(R.drawable.edit_right_light, R.drawable.edit_right_dark);
        sDrawableMapBase.put(R.drawable.edit_delete_light, R.drawable.edit_delete_dark);
        sDrawableMapBase.put(R.drawable.edit_space_light, R.drawable.edit_space_dark);
        sDrawableMapBase.put(R.drawable.edit_clipboard_light, R.drawable.edit_clipboard_dark);
        sDrawableMapBase.put(R.drawable.edit_all_light, R.drawable.edit_all_dark);
        sDrawableMapBase.put(R.drawable.edit_cut_light, R.drawable.edit_cut_dark);
        sDrawableMapBase.put(R.drawable.edit_done_light, R.drawable.edit_done_dark);
        sDrawableMapBase.put(R.drawable.edit_select_light, R.drawable.edit_select_dark);
        sDrawableMapBase.put(R.drawable.edit_copy_light, R.drawable.edit_copy_dark);
        sDrawableMapBase.put(R.drawable.edit_home_light, R.drawable.edit_home_dark);
        sDrawableMapBase.put(R.drawable.edit_end_light, R.drawable.edit_end_dark);
        sDrawableMapBase.put(R.drawable.edit_paste_light, R.drawable.edit_paste_dark);
        sDrawableMapBase.put(R.drawable.setting_edit_light, R.drawable.setting_edit_dark);
        sDrawableMapBase.put(R.drawable.edit_clip_del_light, R.drawable.edit_clip_del_dark);
        sDrawableMapBase.put(R.drawable.ic_seekbar_thumb, R.drawable.ic_seekbar_thumb_dark);
        sDrawableMapBase.put(R.drawable.ic_seekbar_progress, R.drawable.ic_seekbar_progress_dark);
        sDrawableMapBase.put(R.drawable.edit_search_light, R.drawable.edit_search_dark);
        sDrawableMapBase.put(R.drawable.edit_clear_light, R.drawable.edit_clear);
        // Light starts as a full copy of Base, so any key not overridden below keeps the Base
        // value; for example ic_emotion_add stays ic_emotion_add.
        sDrawableMapLight.putAll(sDrawableMapBase);
        sDrawableMapLight.put(R.drawable.bg_emotion_type_btn_delete, R.drawable.bg_emotion_type_btn_delete_light);
        sDrawableMapLight.put(R.drawable.bg_btn_search, R.drawable.bg_btn_search_light);
        sDrawableMapLight.put(R.drawable.bg_emotion_category_btn, R.drawable.bg_emotion_category_btn_light);
        sDrawableMapLight.put(R.drawable.bg_emotion_type_btn, R.drawable.bg_emotion_type_btn_light);
        sDrawableMapLight.put(R.drawable.setting_association_open_light, R.drawable.setting_association_open_light);
        sDrawableMapLight.put(R.drawable.setting_association_close_light, R.drawable.setting_association_close_light);
        sDrawableMapLight.put(R.drawable.setting_theme_light, R.drawable.setting_theme_light);
        sDrawableMapLight.put(R.drawable.setting_language_light, R.drawable.setting_language_light);
        sDrawableMapLight.put(R.drawable.setting_voice_light, R.drawable.setting_voice_light);
        sDrawableMapLight.put(R.drawable.seekbar_background_light, R.drawable.seekbar_background_light);
        sDrawableMapLight.put(R.drawable.seekbar_thumb_light, R.drawable.seekbar_thumb_light);
        sDrawableMapLight.put(R.drawable.btn_voice_default_light, R.drawable.btn_voice_default_light);
        sDrawableMapLight.put(R.drawable.btn_voice_drum_kit_light, R.drawable.btn_voice_drum_kit_light);
        sDrawableMapLight.put(R.drawable.btn_voice_mario_light, R.drawable.btn_voice_mario_light);
        sDrawableMapLight.put(R.drawable.btn_voice_piano_light, R.drawable.btn_voice_piano_light);
        sDrawableMapLight.put(R.drawable.btn_voice_pikachu_light, R.drawable.btn_voice_pikachu_light);
        sDrawableMapLight.put(R.drawable.btn_voice_water_light, R.drawable.btn_voice_water_light);
        sDrawableMapLight.put(R.drawable.seekbar_voice_bar_light, R.drawable.seekbar_voice_bar_light);
        sDrawableMapLight.put(R.drawable.setting_set_light, R.drawable.setting_set_light);
        sDrawableMapLight.put(R.drawable.bg_emotion_collection_empty, R.drawable.bg_emotion_collection_empty_light);
        sDrawableMapLight.put(R.drawable.large_camera, R.drawable.large_camera_light);
        sDrawableMapLight.put(R.drawable.little_camera, R.drawable.little_camera_light);
        sDrawableMapLight.put(R.drawable.setting_swipe_open_light, R.drawable.setting_swipe_open_light);
        sDrawableMapLight.put(R.drawable.setting_swipe_close_light, R.drawable.setting_swipe_close_light);
        sDrawableMapLight.put(R.drawable.setting_adjust_keyboard_height_light, R.drawable.setting_adjust_keyboard_height_light);
        sDrawableMapLight.put(R.drawable.setting_keyboard_show_all_vertical_gap_on_light,
                R.drawable.setting_keyboard_show_all_vertical_gap_on_light);
        sDrawableMapLight.put(R.drawable.setting_keyboard_show_all_vertical_gap_off_light,
                R.drawable.setting_keyboard_show_all_vertical_gap_off_light);
        sDrawableMapLight.put(R.drawable.setting_keyboard_separate_on_light, R.drawable.setting_keyboard_separate_on_light);
        sDrawableMapLight.put(R.drawable.setting_keyboard_separate_off_light, R.drawable.setting_keyboard_separate_off_light);
        sDrawableMapLight.put(R.drawable.edit_up_light, R.drawable.edit_up_light);
        sDrawableMapLight.put(R.drawable.edit_down_light, R.drawable.edit_down_light);
        sDrawableMapLight.put(R.drawable.edit_left_light, R.drawable.edit_left_light);
        sDrawableMapLight.put(R.drawable.edit_right_light, R.drawable.edit_right_light);
        sDrawableMapLight.put(R.drawable.edit_delete_light, R.drawable.edit_delete_light);
        sDrawableMapLight.put(R.drawable.edit_space_light, R.drawable.edit_space_light);
        sDrawableMapLight.put(R.drawable.edit_clipboard_light, R.drawable.edit_clipboard_light);
        sDrawableMapLight.put(R.drawable.edit_all_light, R.drawable.edit_all_light);
        sDrawableMapLight.put(R.drawable.edit_cut_light, R.drawable.edit_cut_light);
        sDrawableMapLight.put(R.drawable.edit_done_light, R.drawable.edit_done_light);
        sDrawableMapLight.put(R.drawable.edit_select_light, R.drawable.edit_select_light);
        sDrawableMapLight.put(R.drawable.edit_copy_light, R.drawable.edit_copy_light);
        sDrawableMapLight.put(R.drawable.edit_home_light, R.drawable.edit_home_light);
        sDrawableMapLight.put(R.drawable.edit_end_light, R.drawable.edit_end_light);
        sDrawableMapLight.put(R.drawable.edit_paste_light, R.drawable.edit_paste_light);
        sDrawableMapLight.put(R.drawable.setting_edit_light, R.drawable.setting_edit_light);
        sDrawableMapLight.put(R.drawable.edit_clip_del_light, R.drawable.edit_clip_del_light);
        sDrawableMapLight.put(R.drawable.ic_seekbar_progress, R.drawable.ic_seekbar_progress);
        sDrawableMapLight.put(R.drawable.ic_seekbar_thumb, R.drawable.ic_seekbar_thumb);
        sDrawableMapLight.put(R.drawable.edit_search_light, R.drawable.edit_search_light);
        sDrawableMapLight.put(R.drawable.edit_clear_light, R.drawable.edit_clear_light);
        // Dark also copies Base, and ic_seekbar_thumb, edit_search_light and edit_clear_light are
        // not overridden here, so they keep Base's ic_seekbar_thumb_dark, edit_search_dark and
        // edit_clear.
        sDrawableMapDark.putAll(sDrawableMapBase);
        sDrawableMapDark.put(R.drawable.bg_emotion_type_btn_delete, R.drawable.bg_emotion_type_btn_delete);
        sDrawableMapDark.put(R.drawable.bg_btn_search, R.drawable.bg_btn_search);
        sDrawableMapDark.put(R.drawable.bg_emotion_category_btn, R.drawable.bg_emotion_category_btn_dark);
        sDrawableMapDark.put(R.drawable.bg_emotion_type_btn, R.drawable.bg_emotion_type_btn_dark);
        sDrawableMapDark.put(R.drawable.setting_association_open_light, R.drawable.setting_association_open_dark);
        sDrawableMapDark.put(R.drawable.setting_association_close_light, R.drawable.setting_association_close_dark);
        sDrawableMapDark.put(R.drawable.setting_theme_light, R.drawable.setting_theme_dark);
        sDrawableMapDark.put(R.drawable.setting_language_light, R.drawable.setting_language_dark);
        sDrawableMapDark.put(R.drawable.setting_voice_light, R.drawable.setting_voice_dark);
        sDrawableMapDark.put(R.drawable.seekbar_background_light, R.drawable.seekbar_background_dark);
        sDrawableMapDark.put(R.drawable.seekbar_thumb_light, R.drawable.seekbar_thumb_dark);
        sDrawableMapDark.put(R.drawable.btn_voice_default_light, R.drawable.btn_voice_default_dark);
        sDrawableMapDark.put(R.drawable.btn_voice_drum_kit_light, R.drawable.btn_voice_drum_kit_dark);
        sDrawableMapDark.put(R.drawable.btn_voice_mario_light, R.drawable.btn_voice_mario_dark);
        sDrawableMapDark.put(R.drawable.btn_voice_piano_light, R.drawable.btn_voice_piano_dark);
        sDrawableMapDark.put(R.drawable.btn_voice_pikachu_light, R.drawable.btn_voice_pikachu_dark);
        sDrawableMapDark.put(R.drawable.btn_voice_water_light, R.drawable.btn_voice_water_dark);
        sDrawableMapDark.put(R.drawable.seekbar_voice_bar_light, R.drawable.seekbar_voice_bar_dark);
        sDrawableMapDark.put(R.drawable.setting_set_light, R.drawable.setting_set_dark);
        sDrawableMapDark.put(R.drawable.bg_emotion_collection_empty, R.drawable.bg_emotion_collection_empty);
        sDrawableMapDark.put(R.drawable.large_camera, R.drawable.large_camera);
        sDrawableMapDark.put(R.drawable.little_camera, R.drawable.little_camera);
        sDrawableMapDark.put(R.drawable.setting_swipe_open_light, R.drawable.setting_swipe_open_dark);
        sDrawableMapDark.put(R.drawable.setting_swipe_close_light, R.drawable.setting_swipe_close_dark);
        sDrawableMapDark.put(R.drawable.setting_adjust_keyboard_height_light, R.drawable.setting_adjust_keyboard_height_dark);
        sDrawableMapDark.put(R.drawable.setting_keyboard_show_all_vertical_gap_on_light,
                R.drawable.setting_keyboard_show_all_vertical_gap_on_dark);
        sDrawableMapDark.put(R.drawable.setting_keyboard_show_all_vertical_gap_off_light,
                R.drawable.setting_keyboard_show_all_vertical_gap_off_dark);
        sDrawableMapDark.put(R.drawable.setting_keyboard_separate_on_light, R.drawable.setting_keyboard_separate_on_dark);
        sDrawableMapDark.put(R.drawable.setting_keyboard_separate_off_light, R.drawable.setting_keyboard_separate_off_dark);
        sDrawableMapDark.put(R.drawable.edit_up_light, R.drawable.edit_up_dark);
        sDrawableMapDark.put(R.drawable.edit_down_light, R.drawable.edit_down_dark);
        sDrawableMapDark.put(R.drawable.edit_left_light, R.drawable.edit_left_dark);
        sDrawableMapDark.put(R.drawable.edit_right_light, R.drawable.edit_right_dark);
        sDrawableMapDark.put(R.drawable.edit_delete_light, R.drawable.edit_delete_dark);
        sDrawableMapDark.put(R.drawable.edit_space_light, R.drawable.edit_space_dark);
        sDrawableMapDark.put(R.drawable.edit_clipboard_light, R.drawable.edit_clipboard_dark);
        sDrawableMapDark.put(R.drawable.edit_all_light, R.drawable.edit_all_dark);
        sDrawableMapDark.put(R.drawable.edit_cut_light, R.drawable.edit_cut_dark);
        sDrawableMapDark.put(R.drawable.edit_done_light, R.drawable.edit_done_dark);
        sDrawableMapDark.put(R.drawable.edit_select_light, R.drawable.edit_select_dark);
        sDrawableMapDark.put(R.drawable.edit_copy_light, R.drawable.edit_copy_dark);
        sDrawableMapDark.put(R.drawable.edit_home_light, R.drawable.edit_home_dark);
        sDrawableMapDark.put(R.drawable.edit_end_light, R.drawable.edit_end_dark);
        sDrawableMapDark.put(R.drawable.edit_paste_light, R.drawable.edit_paste_dark);
        sDrawableMapDark.put(R.drawable.setting_edit_light, R.drawable.setting_edit_dark);
        sDrawableMapDark.put(R.drawable.edit_clip_del_light, R.drawable.edit_clip_del_dark);
        sDrawableMapDark.put(R.drawable.ic_seekbar_progress, R.drawable.ic_seekbar_progress_dark);
        // White is built from scratch with no putAll, so every key present in Base has to be put
        // here too; a missing key would make getDrawableForSkin unbox a null for white skins.
        sDrawableMapWhite.put(R.drawable.ic_emotion_add, R.drawable.ic_emotion_add_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_cat_combine_bless, R.drawable.ic_emotion_cat_combine_bless_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_cat_combine_happy, R.drawable.ic_emotion_cat_combine_happy_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_cat_combine_heart, R.drawable.ic_emotion_cat_combine_heart_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_cat_combine_leisure, R.drawable.ic_emotion_cat_combine_leisure_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_cat_emoji_history, R.drawable.ic_emotion_cat_emoji_history_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_cat_emoji_nature, R.drawable.ic_emotion_cat_emoji_nature_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_cat_emoji_object, R.drawable.ic_emotion_cat_emoji_object_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_cat_emoji_people, R.drawable.ic_emotion_cat_emoji_people_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_cat_emoji_place, R.drawable.ic_emotion_cat_emoji_place_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_cat_emoji_symbol, R.drawable.ic_emotion_cat_emoji_symbol_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_cat_emoji_love, R.drawable.ic_emotion_cat_emoji_love_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_cat_symbol_smile, R.drawable.ic_emotion_cat_symbol_smile_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_type_collection, R.drawable.ic_emotion_type_collection_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_cat_emoji_magic, R.drawable.ic_emotion_cat_emoji_magic_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_gif_category, R.drawable.ic_emotion_gif_category_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_gif_hot, R.drawable.ic_emotion_gif_hot_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_type_collection_normal, R.drawable.ic_emotion_type_collection_normal_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_type_combine, R.drawable.ic_emotion_type_combine_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_type_emoji, R.drawable.ic_emotion_type_emoji_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_type_image, R.drawable.ic_emotion_type_image_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_type_symbol, R.drawable.ic_emotion_type_symbol_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_type_gif, R.drawable.ic_emotion_type_gif_white);
        sDrawableMapWhite.put(R.drawable.ic_emotion_type_sticker, R.drawable.ic_emotion_type_sticker_white);
        sDrawableMapWhite.put(R.drawable.bg_emotion_type_btn_delete, R.drawable.bg_emotion_type_btn_delete_light);
        sDrawableMapWhite.put(R.drawable.bg_btn_search, R.drawable.bg_btn_search_light);
        sDrawableMapWhite.put(R.drawable.bg_emotion_category_btn, R.drawable.bg_emotion_category_btn_white);
        sDrawableMapWhite.put(R.drawable.bg_emotion_type_btn, R.drawable.bg_emotion_type_btn_white);
        sDrawableMapWhite.put(R.drawable.setting_association_open_light, R.drawable.setting_association_open_light);
        sDrawableMapWhite.put(R.drawable.setting_association_close_light, R.drawable.setting_association_close_light);
        sDrawableMapWhite.put(R.drawable.setting_theme_light, R.drawable.setting_theme_light);
        sDrawableMapWhite.put(R.drawable.setting_language_light, R.drawable.setting_language_light);
        sDrawableMapWhite.put(R.drawable.setting_voice_light, R.drawable.setting_voice_light);
        sDrawableMapWhite.put(R.drawable.seekbar_background_light, R.drawable.seekbar_background_light);
        sDrawableMapWhite.put(R.drawable.seekbar_thumb_light, R.drawable.seekbar_thumb_light);
        sDrawableMapWhite.put(R.drawable.btn_voice_default_light, R.drawable.btn_voice_default_light);
        sDrawableMapWhite.put(R.drawable.btn_voice_drum_kit_light, R.drawable.btn_voice_drum_kit_light);
        sDrawableMapWhite.put(R.drawable.btn_voice_mario_light, R.drawable.btn_voice_mario_light);
        sDrawableMapWhite.put(R.drawable.btn_voice_piano_light, R.drawable.btn_voice_piano_light);
        sDrawableMapWhite.put(R.drawable.btn_voice_pikachu_light, R.drawable.btn_voice_pikachu_light);
        sDrawableMapWhite.put(R.drawable.btn_voice_water_light, R.drawable.btn_voice_water_light);
        sDrawableMapWhite.put(R.drawable.seekbar_voice_bar_light, R.drawable.seekbar_voice_bar_light);
        sDrawableMapWhite.put(R.drawable.setting_set_light, R.drawable.setting_set_light);
        sDrawableMapWhite.put(R.drawable.bg_emotion_collection_empty, R.drawable.bg_emotion_collection_empty_light);
        sDrawableMapWhite.put(R.drawable.large_camera, R.drawable.large_camera_light);
        sDrawableMapWhite.put(R.drawable.little_camera, R.drawable.little_camera_light);
        sDrawableMapWhite.put(R.drawable.setting_swipe_open_light, R.drawable.setting_swipe_open_light);
        sDrawableMapWhite.put(R.drawable.setting_swipe_close_light, R.drawable.setting_swipe_close_light);
        sDrawableMapWhite.put(R.drawable.setting_adjust_keyboard_height_light, R.drawable.setting_adjust_keyboard_height_light);
        sDrawableMapWhite.put(R.drawable.setting_keyboard_show_all_vertical_gap_on_light,
                R.drawable.setting_keyboard_show_all_vertical_gap_on_light);
        sDrawableMapWhite.put(R.drawable.setting_keyboard_show_all_vertical_gap_off_light,
                R.drawable.setting_keyboard_show_all_vertical_gap_off_light);
        sDrawableMapWhite.put(R.drawable.setting_keyboard_separate_on_light, R.drawable.setting_keyboard_separate_on_light);
        sDrawableMapWhite.put(R.drawable.setting_keyboard_separate_off_light, R.drawable.setting_keyboard_separate_off_light);
        sDrawableMapWhite.put(R.drawable.edit_up_light, R.drawable.edit_up_light);
        sDrawableMapWhite.put(R.drawable.edit_down_light, R.drawable.edit_down_light);
        sDrawableMapWhite.put(R.drawable.edit_left_light, R.drawable.edit_left_light);
        sDrawableMapWhite.put(R.drawable.edit_right_light, R.drawable.edit_right_light);
        sDrawableMapWhite.put(R.drawable.edit_delete_light, R.drawable.edit_delete_light);
        sDrawableMapWhite.put(R.drawable.edit_space_light, R.drawable.edit_space_light);
        sDrawableMapWhite.put(R.drawable.edit_clipboard_light, R.drawable.edit_clipboard_light);
        sDrawableMapWhite.put(R.drawable.edit_all_light, R.drawable.edit_all_light);
        sDrawableMapWhite.put(R.drawable.edit_cut_light, R.drawable.edit_cut_light);
        sDrawableMapWhite.put(R.drawable.edit_done_light, R.drawable.edit_done_light);
        sDrawableMapWhite.put(R.drawable.edit_select_light, R.drawable.edit_select_light);
        sDrawableMapWhite.put(R.drawable.edit_copy_light, R.drawable.edit_copy_light);
        sDrawableMapWhite.put(R.drawable.edit_home_light, R.drawable.edit_home_light);
        sDrawableMapWhite.put(R.drawable.edit_end_light, R.drawable.edit_end_light);
        sDrawableMapWhite.put(R.drawable.edit_paste_light, R.drawable.edit_paste_light);
        sDrawableMapWhite.put(R.drawable.setting_edit_light, R.drawable.setting_edit_light);
        sDrawableMapWhite.put(R.drawable.edit_clip_del_light, R.drawable.edit_clip_del_light);
        sDrawableMapWhite.put(R.drawable.ic_seekbar_thumb, R.drawable.ic_seekbar_thumb);
        sDrawableMapWhite.put(R.drawable.ic_seekbar_progress, R.drawable.ic_seekbar_progress_dark);
        sDrawableMapWhite.put(R.drawable.edit_search_light, R.drawable.edit_search_light);
        sDrawableMapWhite.put(R.drawable.edit_clear_light, R.drawable.edit_clear_light);
        // Reverse entries from all four drawable maps, so a caller may pass either the light key
        // or any style's value and still reach the matching entry.
        CollectionUtils.addReverseEntries(sDrawableMapBase, sDrawableKeyMap);
        CollectionUtils.addReverseEntries(sDrawableMapLight, sDrawableKeyMap);
        CollectionUtils.addReverseEntries(sDrawableMapDark, sDrawableKeyMap);
        CollectionUtils.addReverseEntries(sDrawableMapWhite, sDrawableKeyMap);
    }
    
    //推送皮肤判断条件
    boolean needsRefresh = false;
    /**
     * Set only through setPendingSkin; openSkinSelector stores false together with the id of the
     * skin it points at.
     */
    boolean hasPendingSkin = false;
    boolean skinListChanged = false;
    /**
     * Set once the request task has restored the persisted current skin, so later runs of the task
     * skip the restore and the reload from file.
     */
    boolean pushSkinLoaded = false;
    /**
     * Skin id stored by setPendingSkin and read back by getPendingSkinId.
     */
    String pendingSkinId = "";
    /**
     * Skin chosen by the last refreshPushSkin period change; hasUnclickedPush and the same-period
     * install check read it.
     */
    ExternalSkin pushSkin;
    
    /**
     * Assigned in initSkins and used for assets, private directories, broadcasts and package
     * queries everywhere else.
     */
    Context context;
    /**
     * Full text of the built-in asset, or empty when it could not be read; the lazy parsers then
     * return empty lists.
     */
    String builtInSkinContent;
    /**
     * Bound to the main looper, so broadcasts and the installApp polling run on the main thread
     * whatever thread calls them.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * refreshPushSkin and installPendingSkinNow post their work to these queues instead of running
     * it on the calling thread.
     */
    final TaskQueue pushTaskQueue = new TaskQueue("ExternalPush", 0, 1);
    final TaskQueue noteTaskQueue = new TaskQueue("ExternalNote", 0, 1);
    
    /**
     * Lookup tables filled by initLocalSkinTables for local skin indexes 0 to 5; the getters fall
     * back to the black entry for any other index.
     */
    private SparseIntArray localSkinIcons = new SparseIntArray();
    private SparseIntArray localSkinNames = new SparseIntArray();
    private SparseIntArray keyBackgrounds = new SparseIntArray();
    private SparseIntArray keyPressedBackgrounds = new SparseIntArray();
    private SparseIntArray funcKeyBackgrounds = new SparseIntArray();
    private SparseIntArray funcKeyPressedBackgrounds = new SparseIntArray();
    private Map<String, String> skinExtras = new HashMap<String, String>();
    /**
     * Empty until initPackagePrefixes runs from startSkinServices; until then isSkinPackage
     * returns false for every package.
     */
    private List<String> packagePrefixes = new ArrayList<>();
    /**
     * Cached preset ids rebuilt by getSkinIds whenever it holds fewer entries than the custom skin
     * list.
     */
    private List<Integer> skinIndexes;
    /* 当前可用皮肤 */
    private List<SkinInfo> selectedSkins = new ArrayList<>();
    /**
     * FIFO of downloaded package file paths awaiting install; the head is the file currently
     * offered, and the package receiver drops it once any package is added, installed or replaced.
     */
    private ArrayList<String> pendingInstallPaths = new ArrayList<String>();
    /**
     * Only exposed through getSkinStates and setSkinStates; no method here reads or fills it.
     */
    private Map<String, Boolean> skinStates = new HashMap<String, Boolean>();
    /**
     * Created without a looper argument, so it binds to the looper of the thread that builds this
     * object; message 0 is posted two minutes after a non-silent external download succeeds.
     */
    public Handler installHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled: it installs the head of the queue unless the notification
            // flag is set, in which case the user installs from the notification instead.
            switch (msg.what) {
                case 0:
                    // canInstall is reopened first because installPendingSkinNow refuses to start
                    // while it is false; the head is then removed whether or not that call showed
                    // anything.
                    if(pendingInstallPaths!=null&&pendingInstallPaths.size()!=0&&!PrefUtils.getBoolean(notificationSkinKey, isNotificationKey, false)){
                        canInstall=true;
                        installPendingSkin(pendingInstallPaths.get(0));
                        pendingInstallPaths.remove(0);
                    }
                    break;
                default:
                    break;
            }
        };
    };
    public ArrayList<String> downloadedSkinIds = new ArrayList<String>();


    
    
    /**
     * Reacts to package broadcasts registered at the end of initSkins: reports installs that
     * follow a recent download, clears push records for the package and advances the pending
     * install queue.
     */
    final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent yields an empty action and package name, so no branch below runs.
            String action = intent != null ? intent.getAction() : "";
            LOG.debug("ConfigBroadcastReceiver:" + action);
            String packageName = "";
            if(intent!=null&&intent.getData()!=null){
                // Package broadcasts carry a package: URI whose scheme-specific part is the
                // package name.
                packageName = intent.getData().getSchemeSpecificPart();
            }

            // 下载完成之后，如果在5分钟内完成安装的则用户为下载引起安装
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // An install counts as caused by a download when it happens within 5 minutes
                // (300000 ms) of the last download success, e.g. a success at t and an install at
                // t + 4 min gives 240000 ms and is reported; getSkinIdByPackage returns "" for
                // packages not in externalSkins.
                long nowTime = System.currentTimeMillis();
                long lastTime = PrefUtils.getLong("download_skin_success");
                String lastPackage = PrefUtils.getString("download_skin_id");
                String id = getSkinIdByPackage(packageName);
                
                LOG.debug("packageName :   " + packageName +"   id :   "+id);
                if (id.equals(lastPackage) && nowTime-lastTime <= 5*60*1000) {
                    SkinAnalytics.Download.onInstalledAfterDownload(packageName);
                }
            }
            
            // Add, install and replace are treated alike: any of them ends the current install
            // attempt.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_INSTALL.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            	
            	// Installing a skin package clears the first-launch flag read by isFirstLaunch.
            	if(isSkinPackage(packageName)) {
            		SkinManager.getInstance().clearFirstLaunch();
            	}
                // Reopens the install gate even for unrelated packages, since the installer may
                // have been dismissed.
                SkinManager.getInstance().canInstall = true;
                // The list is read again so the index found in it matches the PUSH_SKIN_NAME list,
                // which was filled in the same order; only the first occurrence of the package is
                // removed.
                if(ListPrefs.getList(PUSH_SKIN_PACK).contains(packageName)){
                    List<String>packages=ListPrefs.getList(PUSH_SKIN_PACK);
                    int index = packages.indexOf(packageName);
                    packages.remove(index);
                    ListPrefs.putList(PUSH_SKIN_PACK, packages);
                    LOG.debug("push_skin_pack.size():"+packages.size());
                    
                    List<String > skinNames=ListPrefs.getList(PUSH_SKIN_NAME);
                    skinNames.remove(index);
                    ListPrefs.putList(PUSH_SKIN_NAME, skinNames);
                }
                // Assumes the head was the file just installed: it is dropped and the next queued
                // file is offered, which succeeds because canInstall was reopened above.
                if(pendingInstallPaths!=null&&pendingInstallPaths.size()!=0){
                    pendingInstallPaths.remove(0);
                    if(pendingInstallPaths.size()!=0){
                        SkinManager.getInstance().installPendingSkin(pendingInstallPaths.get(0));
                    }
                }
                if (!TextUtils2.isEmpty(packageName)&&isSkinPackage(packageName)) {
                    SkinAnalytics.Install.onSkinPackageInstalled(packageName);
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // Reads intent.getData() directly, so a removal broadcast is expected to carry its
                // package URI.
                String packageNameForSkins = intent.getData().getSchemeSpecificPart();
                if (isSkinPackage(packageNameForSkins)) {
                    SkinAnalytics.onSkinPackageRemoved(packageNameForSkins);
                }
            }
        }
    };

    /**
     * The instance is owned by the application's module registry; this class keeps no static
     * reference to itself.
     */
    public static SkinManager getInstance() {
        return MainApp.getInstance().getModule(SkinManager.class);
    }
    
    public SkinManager() {
    }
    
    /**
     * Returns the live queue; installHandler and the package receiver act on the same list object.
     */
    public ArrayList<String> getPendingInstallPaths() {
        return pendingInstallPaths;
    }
    
    /**
     * Replaces the queue that installHandler, the receiver and installPendingSkinNow read.
     */
    public void setPendingInstallPaths(ArrayList<String> pendingInstallPaths) {
        this.pendingInstallPaths = pendingInstallPaths;
    }
    
    public Map<String, Boolean> getSkinStates() {
        return skinStates;
    }
    
    public void setSkinStates(Map<String, Boolean> skinStates) {
        this.skinStates = skinStates;
    }
    
    /**
     * Order matters: context and builtInSkinContent must be set before getDefaultSkin parses the
     * asset, and the request loop starts before the listeners and receiver are registered.
     */
    @Override
    public void initSkins(Context context) {
        
        this.context = context;
        // An unreadable asset gives "", after which getPresetSkins is empty and getDefaultSkin's
        // get(0) throws, so the asset must contain at least one type-0 line after the three header
        // lines.
        builtInSkinContent = readBuiltInSkinFile();
        
        // Fills the six per-color tables queried by the key background and local skin getters.
        initLocalSkinTables();
        // Placeholder until the first request task restores the persisted skin; setCurrentSkin and
        // the is-current checks read currentSkin.type without a null check, so it must be set
        // here.
        currentSkin = getDefaultSkin();
        
        // Times 0 starts the staged request sequence described at requestHandler.
        startDataRequest(0);
        
        
        // Listener for normal skin downloads; onDownloaded stores the record with its file path
        // before onSuccess applies the skin.
        DownloadManager.getInstance().registerListener(DOWNLOAD_TYPE_SKIN, new DownloadManager.Listener() {
            
            @Override
            public void onStart(DownloadManager.Task task) {
                // The start bundle carries the item only; the analytics id is empty when the item
                // is not a NormalSkin.
                AppUtils.sendBroadcast(context, mainHandler, SkinRecordLoader.toBundle(null, task.item), ACTION_SKIN_DOWNLOAD_START);
                SkinAnalytics.Download.onStart(DOWNLOAD_TYPE_SKIN, task.item instanceof NormalSkin? ((NormalSkin)task.item).getId():"", PrefUtils.getString(skinResourceKey));
            }
            
            @Override
            public void onProgress(DownloadManager.Task task, long progress) {
                AppUtils.sendBroadcast(context, mainHandler, SkinRecordLoader.toBundle(null, task.item, progress, task.length),
                        ACTION_SKIN_DOWNLOAD_PROGRESS);
            }
            
            @Override
            public boolean onDownloaded(DownloadManager.Task task) {
                SkinAnalytics.Download.onComplete(DOWNLOAD_TYPE_SKIN, task.item instanceof NormalSkin? ((NormalSkin)task.item).getId():"", PrefUtils.getString(skinResourceKey));
                // The file is recorded in the database during onDownloaded so that onSuccess and
                // later loadAll calls see it as downloaded.
                saveSkinFile(task);
                return true;
            }
            
            // Errors while recording are printed and swallowed; the download still proceeds to
            // onSuccess.
            void saveSkinFile(DownloadManager.Task task) {
                try {
                    if (task.item instanceof NormalSkin) {
                        ((NormalSkin) task.item).onDownloaded(DbManager.getInstance().getDbUtils(), task.filePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onSuccess(DownloadManager.Task task) {
                // A finished normal skin is added to the in-memory list, the hot/new lists are
                // rebuilt from the cached preferences, and then the skin becomes current.
                try {
                    if (task.item instanceof NormalSkin) {
                        NormalSkin skin = (NormalSkin) task.item;
                        // Held on the same monitor as the synchronized getters and setters, so
                        // readers never see normalSkins and the derived lists half updated.
                        synchronized (SkinManager.this) {
                            skin.addTo(normalSkins);
                            refreshNormalSkinsFromPref();
                        }
                        // applyNormalSkin goes through setCurrentSkin, which persists the choice
                        // and broadcasts ACTION_SKIN_CHANGED before the download-success broadcast
                        // below.
                        getInstance().applyNormalSkin(skin);
                        // Reports the skin as used to the network client under the NORMAL type.
                        NetworkClient.getInstance().markUsed(SkinTypes.NORMAL, skin.getId());
                        AppUtils.sendBroadcast(context, mainHandler, SkinRecordLoader.toBundle(null, task.item), ACTION_SKIN_DOWNLOAD_SUCCESS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
            
            @Override
            public void onFailed(DownloadManager.Task task, boolean reason, String msg) {
                // Failure bundles carry the boolean reason and message given by DownloadManager.
                AppUtils.sendBroadcast(context, mainHandler, SkinRecordLoader.toBundle(null, task.item, reason, msg), ACTION_SKIN_DOWNLOAD_FAILED);
                SkinAnalytics.Download.onFailed(DOWNLOAD_TYPE_SKIN, task.item instanceof NormalSkin? ((NormalSkin)task.item).getId():"", reason);
            }
        });
        
        // Listener for external skin package downloads; success either queues the file for
        // install, shows a notification, or, for silent downloads, records the skin as a push
        // candidate.
        DownloadManager.getInstance().registerListener(DOWNLOAD_TYPE_EXTERNAL_SKIN, new DownloadManager.Listener() {
            @Override
            public void onStart(DownloadManager.Task task) {
                AppUtils.sendBroadcast(context, mainHandler, SkinRecordLoader.toBundle(null, task.item), ACTION_EXTERNAL_SKIN_DOWNLOAD_START);
                // Start analytics are sent with code 4 and only for skins that are not preloaded;
                // the start broadcast is sent for every task.
                if (task.item instanceof ExternalSkin) {
                    if (!((ExternalSkin) task.item).isPreloaded()) {
                        SkinAnalytics.Download.onStart(4, task.item instanceof ExternalSkin? ((ExternalSkin)task.item).getId():"", PrefUtils.getString(skinResourceKey));
                    }
                }
            }
            
            @Override
            public void onProgress(DownloadManager.Task task, long progress) {
                AppUtils.sendBroadcast(context, mainHandler, SkinRecordLoader.toBundle(null, task.item, progress, task.length),
                        ACTION_EXTERNAL_SKIN_DOWNLOAD_PROGRESS);
            }
            
            @Override
            public boolean onDownloaded(DownloadManager.Task task) {
                // Completion analytics use the same code 4 as onStart, and the record is stored
                // before onSuccess runs.
                SkinAnalytics.Download.onComplete(4, task.item instanceof ExternalSkin? ((ExternalSkin)task.item).getId():"", PrefUtils.getString(skinResourceKey));
                saveSkinFile(task);

                return true;
            }
            
            // Same swallowing behavior as the normal listener: a failed record update is printed
            // and the task continues.
            void saveSkinFile(DownloadManager.Task task) {
                try {
                    if (task.item instanceof ExternalSkin) {
                        
                        ((ExternalSkin) task.item).onDownloaded(DbManager.getInstance().getDbUtils(), task.filePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onSuccess(DownloadManager.Task task) {
                // Adds the skin, rebuilds the external hot/new lists from cached preferences, then
                // decides between silent bookkeeping, queueing, notifying or prompting.
                try {
                    if (task.item instanceof ExternalSkin) {
                        ExternalSkin skin = (ExternalSkin) task.item;
                        // Taken on the manager's monitor so synchronized getters never see
                        // externalSkins changed without the derived lists.
                        synchronized (SkinManager.this) {
                            skin.addTo(externalSkins);
                            refreshExternalSkinsFromPref();
                        }
                        
                        // The id stays "" unless the item is a SkinRecordLoader with a non-null
                        // id; the notification below parses this id as an int.
                        String id="";
                        if (task.item instanceof SkinRecordLoader) {
                            SkinRecordLoader sl = (SkinRecordLoader) task.item;
                            if (sl.getId() != null) {
                                id = sl.getId();
                            }
                        }
                        SkinAnalytics.onExternalDownloadSuccess(id);
                        
                        // The success bundle includes the cached package path so receivers can
                        // locate the downloaded file.
                        AppUtils.sendBroadcast(context, mainHandler, SkinRecordLoader.toBundle(null, task.item, getCachedSkinPath(skin.getMd5())),
                                ACTION_EXTERNAL_SKIN_DOWNLOAD_SUCCESS);
                        
                        // Silent downloads are not offered for install; the package and skin names
                        // are appended to the parallel push lists instead.
                        if (task.isSilent()) {
                            SkinAnalytics.onSilentDownloadSuccess(skin.getId());
                            List<String> packages=ListPrefs.getList(PUSH_SKIN_PACK);
                            packages.add(skin.getDeserialized().getPackageName());
                            ListPrefs.putList(PUSH_SKIN_PACK, packages);
                            
                            List<String> skinNames=ListPrefs.getList(PUSH_SKIN_NAME);
                            skinNames.add(skin.getName());
                            ListPrefs.putList(PUSH_SKIN_NAME, skinNames);
                        } else {
                            // isDownloadComplete is true when a status-2 row exists, which
                            // onFailed writes, so a success after an earlier recorded failure is
                            // reported as a retry.
                            if (isDownloadComplete(skin.getId())) {
                                SkinAnalytics.onRetriedDownloadSuccess(skin.getId());
                            } else {
                                SkinAnalytics.onDownloadSuccess(skin.getId(), getExternalTab(skin.getId()));
                            }
                            // The file joins the install queue and installHandler is asked to try
                            // it after 120000 ms (2 minutes), in case the immediate attempt below
                            // is skipped by the gate.
                            pendingInstallPaths.add(getCachedSkinPath(skin.getMd5()));
                            setPendingInstallPaths(pendingInstallPaths);
                            installHandler.sendEmptyMessageDelayed(0, 1000*60*2);
                        }
                        
                        // The resume record is dropped once a download succeeds, so a later
                        // failure starts a fresh status row.
                        deleteDownloadStatus(skin.getId());
                        //非静默下载后发送通知
                        if (PrefUtils.getBoolean(notificationSkinKey, isNotificationKey, false) && !task.isSilent() && SkinConfigManager.getInstance().isNotificationEnabled()) {
                            
                            // Reached only when the notification flag is set, the download was not
                            // silent and the config enables notifications; the intent targets
                            // SkinNotificationReceiver with the package name and the full success
                            // bundle.
                            Intent notificationIntent = new Intent(ACTION_EXTERNAL_SKIN_NOTIFICATION);
                            notificationIntent.setClass(context, SkinNotificationReceiver.class);
                            notificationIntent.putExtra(packageNameKey, skin.getDeserialized().getPackageName());
                            notificationIntent.putExtras(SkinRecordLoader.toBundle(null, task.item, getCachedSkinPath(skin.getMd5())));
                            
                            // Integer.parseInt(id) supplies both the request code and the
                            // notification id, so the id must be numeric; an empty id throws
                            // NumberFormatException, which the outer catch prints and no
                            // notification is shown.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(id), notificationIntent,
                                    PendingIntent.FLAG_CANCEL_CURRENT);
                            // Uses the legacy Notification constructor with a custom RemoteViews
                            // layout chosen by the app theme.
                            Notification notification = new Notification(R.drawable.ic_launcher_keyboard, context.getString(R.string.product_name),
                                    System.currentTimeMillis());
                            RemoteViews contentView = null;
                            if (ThemeUtils.getInstance().isDarkTheme()) {
                                contentView = new RemoteViews(MainApp.getInstance().getPackageName(), R.layout.layout_new_skin_notification_dark);
                            } else {
                                contentView = new RemoteViews(MainApp.getInstance().getPackageName(), R.layout.layout_new_skin_notification_white);
                            }
                            contentView.setImageViewBitmap(R.id.img_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_keyboard));
                            
                            contentView.setTextViewText(R.id.txt_title, context.getResources().getString(R.string.skin_download_success_title));
                            contentView.setTextViewText(R.id.txt_content,
                                    skin.getName() + "  " + context.getResources().getString(R.string.skin_download_success_content));
                            contentView.setTextViewText(R.id.img_tv_install, context.getResources().getString(R.string.gp_skin_install));
                            
                            notification.contentView = contentView;
                            notification.contentIntent = pendingIntent;
                            // FLAG_AUTO_CANCEL removes the notification when the user taps it and
                            // the pending broadcast fires.
                            notification.flags = Notification.FLAG_AUTO_CANCEL;
                            
                            // Posting with the same numeric id as the PendingIntent replaces any
                            // earlier notification for this skin.
                            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            mNotificationManager.notify(Integer.parseInt(id), notification);
                            
                            SkinAnalytics.Download.onNotificationShown(id);
                        } else {
                            // Without notifications the head of the queue is offered immediately;
                            // installPendingSkinNow still does nothing while canInstall is false,
                            // which leaves the delayed installHandler message as the retry.
                            if (CollectionUtils.size(pendingInstallPaths) > 0) {
                                installPendingSkin(pendingInstallPaths.get(0));
                                SkinAnalytics.Download.onInstallPrompted(id);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailed(DownloadManager.Task task, boolean reason, String msg) {
                // Failures are broadcast and reported for every task; the resume record below is
                // written only for ExternalSkin items whose reason is false.
                LOG.debug("DOWNLOAD_TYPE_EXTERNAL_SKIN msg" + msg);
                AppUtils.sendBroadcast(context, mainHandler, SkinRecordLoader.toBundle(null, task.item, reason, msg), ACTION_EXTERNAL_SKIN_DOWNLOAD_FAILED);
                SkinAnalytics.Download.onFailed(4, task.item instanceof ExternalSkin? ((ExternalSkin)task.item).getId():"", reason);
                try {
                    if (task.item instanceof ExternalSkin && !reason) {
                        ExternalSkin skin = (ExternalSkin) task.item;
                        // getDownloadPercent returns a string such as ".45"; parsing and scaling
                        // by 100 gives 45 for a file with 450 of 1000 bytes.
                        int percent = (int) (Float.parseFloat(getDownloadPercent(skin)) * 100);
                        SkinAnalytics.onDownloadFailedAt(skin.getId(), getDownloadPercent(skin));
                        // Status 2 marks a failed download with its percent, which
                        // isDownloadComplete later treats as evidence of a retry.
                        saveDownloadStatus(skin, 2, percent);
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        });
        
        // Package broadcasts are only delivered to filters that declare the package data scheme,
        // hence addDataScheme below.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        // The receiver is registered on the context kept in initSkins; nothing in this class
        // unregisters it.
        ConfigUtils.registerReceiver(this.context, packageReceiver, filter);
    }
    
    /**
     * Posts rather than calls, so each stage of the request sequence is decided on
     * requestHandler's thread after the previous task has finished.
     */
    private void startDataRequest(int times) {
        LOG.debug("startDataRequest : " + times);
        Message message = new Message();
        Bundle data = new Bundle();
        data.putInt(MSG_REQ_TIMES, times);
        message.setData(data);
        requestHandler.sendMessage(message);
        
    }

    /**
     * Bundle key carrying the stage count from startDataRequest to requestHandler.
     */
    private static final String MSG_REQ_TIMES = "req_times";
    /**
     * Runs one request task immediately with pullData true, forcing both syncs regardless of
     * SyncManager's schedule.
     */
    private void requestFirstData(int times) {
        LOG.debug("firstRequestData : " + times);
        // The task itself calls startDataRequest with the same times when it ends, which advances
        // the sequence.
        MainApp.getInstance().getTaskScheduler().postDelayed(createRequestTask(true, times), 0L);
        
    }
    
    /**
     * Schedules a repeating task every 86400000 ms (24 hours) with pullData false and times -1;
     * times -1 keeps it from re-entering the staged sequence.
     */
    private void requestNormalData() {
        LOG.debug("normalRequestData");
        MainApp.getInstance().getTaskScheduler().schedule(createRequestTask(false, -1), 24 * 60 * 60 * 1000L, 24 * 60 * 60 * 1000L);
    }
    
    /**
     * Stage decision: times 0 and 1 always request again, times 2 requests a third time only while
     * the normal or external list is empty, and anything else switches to the daily schedule.
     * Trace: 0 runs task 1, 1 runs task 2, 2 runs task 3 if a list is empty, and the message with
     * 3 schedules the daily task.
     */
    private Handler requestHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            // The value is incremented before being handed to the task, so the task's own times is
            // one more than the message's.
            int times = msg.getData().getInt(MSG_REQ_TIMES);
            if (times < 2) {
                requestFirstData(++times);
            } else if (times < 3 && (CollectionUtils.size(normalSkins) <= 0 || CollectionUtils.size(externalSkins) <= 0)) {
                requestFirstData(++times);
            } else {
                requestNormalData();
            }
        }
    };
    
    /**
     * Each run restores the persisted skin once, loads missing records from the database, re-reads
     * the current skin's file, syncs packages and lists, and then continues the staged sequence
     * when times is not negative.
     */
    private Runnable createRequestTask(final boolean pullData, final int times) {
        return new Runnable() {
            
            @Override
            public void run() {
                LOG.debug("skin request : " + times);
                // Stays false on every run after the first, so the type-specific reloads below
                // happen only once per process.
                boolean isCurrentSkinValid = false;
                // Held against setCurrentSkin: a skin applied meanwhile is stored first and loaded here.
                synchronized (SkinManager.this) {
                    // A skin applied by setCurrentSkin before this point is already persisted, so
                    // loading from preferences here does not overwrite it with an older value.
                    if (!pushSkinLoaded) {
                        // A missing or unparseable stored skin leaves the default set in initSkins
                        // in place.
                        SkinInfo info = loadCurrentSkin();
                        if (info != null) {
                            currentSkin = info;
                        }
                        pushSkinLoaded = true;
                        isCurrentSkinValid = currentSkin != null;
                    }
                }
                
                // Records are loaded only when the in-memory lists are empty, so later runs keep
                // lists already filled by syncs.
                DbUtils dbUtils = DbManager.getInstance().getDbUtils();
                if (CollectionUtils.size(normalSkins) <= 0) {
                    setNormalSkins(SkinRecordLoader.loadAll(dbUtils, NormalSkin.class));
                }
                if (CollectionUtils.size(handMadeSkins) <= 0) {
                    setHandMadeSkins(HandMadeSkin.loadAll(dbUtils));
                }
                try {
                    // A stored normal skin is rebuilt from its downloaded file when the record is
                    // still present; otherwise the stored JSON copy stays current.
                    if (isCurrentSkinValid && currentSkin.type == 2) {
                        NormalSkin skin = CollectionUtils.find(normalSkins, currentSkin.id,
                                new CollectionUtils.KeyGetter<NormalSkin, String>() {
                                    
                                    @Override
                                    public String getKey(NormalSkin n) {
                                        return n.getId();
                                    }
                                });
                        if (skin != null) {
                            currentSkin = SkinInfo.fromFile(2, TextUtils2.valueOf(skin.getId()),
                                    new File(skin.getLocalPath()));
                        }
                    } 
                    // Hand-made ids are parsed as long; a non-numeric id throws, the catch below
                    // prints it, and the external reload after it is skipped.
                    if (isCurrentSkinValid && currentSkin.type == 3) {
                        HandMadeSkin skin = CollectionUtils.find(handMadeSkins, Long.parseLong(currentSkin.id),
                                new CollectionUtils.KeyGetter<HandMadeSkin, Long>() {
                                    
                                    @Override
                                    public Long getKey(HandMadeSkin s) {
                                        return s.getId();
                                    }
                                });
                        if (skin != null) {
                            currentSkin = SkinInfo.fromFile(3, TextUtils2.valueOf(skin.getId()),
                                    new File(skin.getLocalPath()));
                        }
                    }
                    // The external skin file is named after the stored package name plus ".skn";
                    // when no name was stored, "external" is written first, giving external.skn.
                    if (isCurrentSkinValid && currentSkin.type == 4) {
                        if (!PrefUtils.contains(PREF, EXTERNAL_PACKAGE_NAME)) {
                            PrefUtils.putString(PREF, EXTERNAL_PACKAGE_NAME, "external");
                        }
                        String skinFileName = PrefUtils.getString(PREF, EXTERNAL_PACKAGE_NAME, "") + ".skn";
                        // fromFile may return null, in which case the stored JSON skin remains
                        // current.
                        SkinInfo skinInfo = SkinInfo.fromFile(4, TextUtils2.valueOf(0),
                                new File(getExternalSkinPath(skinFileName)));
                        if (skinInfo != null) {
                            currentSkin = skinInfo;
                        }
                        
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both syncs run on every request task; pullData forces them during the staged
                // sequence and leaves the daily task to SyncManager's schedule.
                syncSkinPackageRecord(pullData, times);
                syncSkinListRecord(pullData);

                // Negative times comes from the daily and on-demand paths and must not restart the
                // staged sequence.
                if (times >= 0) {
                    startDataRequest(times);
                }
            }
        };
    }

    @Override
    public String getTag() {
        return "SkinMgr";
    }
    
    /**
     * Cleared first so repeated calls do not duplicate entries; isSkinPackage matches by prefix,
     * so "com.iskin" alone already accepts names that start with "com.iskin2".
     */
    public void initPackagePrefixes() {
        packagePrefixes.clear();
        packagePrefixes.add("com.rendalia.ime.iskin");
        packagePrefixes.add("com.iskin");
        packagePrefixes.add("com.iskin2");
        packagePrefixes.add("com.itheme");
        packagePrefixes.add("com.newtheme");
        packagePrefixes.add("com.xskin");
        packagePrefixes.add("com.xtheme");
        packagePrefixes.add("com.newskin");
    }
    
    /**
     * Index 0 to 5 selects the same color across all six tables, so a local skin index names an
     * icon, a name and four key background drawables at once.
     */
    private void initLocalSkinTables() {
        localSkinIcons.put(0, R.drawable.local_black);
        localSkinIcons.put(1, R.drawable.local_white);
        localSkinIcons.put(2, R.drawable.local_red);
        localSkinIcons.put(3, R.drawable.local_yellow);
        localSkinIcons.put(4, R.drawable.local_green);
        localSkinIcons.put(5, R.drawable.local_blue);
        
        localSkinNames.put(0, R.string.local_skin_black);
        localSkinNames.put(1, R.string.local_skin_white);
        localSkinNames.put(2, R.string.local_skin_red);
        localSkinNames.put(3, R.string.local_skin_yellow);
        localSkinNames.put(4, R.string.local_skin_green);
        localSkinNames.put(5, R.string.local_skin_blue);
        
        keyBackgrounds.put(0, R.drawable.bg_black_skin_key);
        keyBackgrounds.put(1, R.drawable.bg_white_skin_key);
        keyBackgrounds.put(2, R.drawable.bg_red_skin_key);
        keyBackgrounds.put(3, R.drawable.bg_yellow_skin_key);
        keyBackgrounds.put(4, R.drawable.bg_green_skin_key);
        keyBackgrounds.put(5, R.drawable.bg_blue_skin_key);
        
        keyPressedBackgrounds.put(0, R.drawable.bg_black_skin_key_pressed);
        keyPressedBackgrounds.put(1, R.drawable.bg_white_skin_key_pressed);
        keyPressedBackgrounds.put(2, R.drawable.bg_red_skin_key_pressed);
        keyPressedBackgrounds.put(3, R.drawable.bg_yellow_skin_key_pressed);
        keyPressedBackgrounds.put(4, R.drawable.bg_green_skin_key_pressed);
        keyPressedBackgrounds.put(5, R.drawable.bg_blue_skin_key_pressed);
        
        funcKeyBackgrounds.put(0, R.drawable.bg_black_skin_func_key);
        funcKeyBackgrounds.put(1, R.drawable.bg_white_skin_func_key);
        funcKeyBackgrounds.put(2, R.drawable.bg_red_skin_func_key);
        funcKeyBackgrounds.put(3, R.drawable.bg_yellow_skin_func_key);
        funcKeyBackgrounds.put(4, R.drawable.bg_green_skin_func_key);
        funcKeyBackgrounds.put(5, R.drawable.bg_blue_skin_func_key);
        
        funcKeyPressedBackgrounds.put(0, R.drawable.bg_black_skin_func_key_pressed);
        funcKeyPressedBackgrounds.put(1, R.drawable.bg_white_skin_func_key_pressed);
        funcKeyPressedBackgrounds.put(2, R.drawable.bg_red_skin_func_key_pressed);
        funcKeyPressedBackgrounds.put(3, R.drawable.bg_yellow_skin_func_key_pressed);
        funcKeyPressedBackgrounds.put(4, R.drawable.bg_green_skin_func_key_pressed);
        funcKeyPressedBackgrounds.put(5, R.drawable.bg_blue_skin_func_key_pressed);
    }
    
    /**
     * SparseIntArray.get returns 0 for a missing key, which is why 0 triggers the black fallback;
     * e.g. index 9 gives bg_black_skin_key. The three getters below follow the same rule.
     */
    public int getKeyBackground(int id) {
        return keyBackgrounds.get(id) == 0 ? R.drawable.bg_black_skin_key : keyBackgrounds.get(id);
    }
    
    public int getKeyPressedBackground(int id) {
        return keyPressedBackgrounds.get(id) == 0 ? R.drawable.bg_black_skin_key_pressed : keyPressedBackgrounds.get(id);
    }
    
    public int getFuncKeyBackground(int id) {
        return funcKeyBackgrounds.get(id) == 0 ? R.drawable.bg_black_skin_func_key : funcKeyBackgrounds.get(id);
    }
    
    public int getFuncKeyPressedBackground(int id) {
        return funcKeyPressedBackgrounds.get(id) == 0 ? R.drawable.bg_black_skin_func_key_pressed : funcKeyPressedBackgrounds.get(id);
    }
    
    /**
     * Same missing-key rule: an index outside 0 to 5 yields the black icon, and getLocalSkinName
     * yields the black name.
     */
    public int getLocalSkinIcon(int id) {
        return localSkinIcons.get(id) == 0 ? R.drawable.local_black : localSkinIcons.get(id);
    }
    
    public int getLocalSkinName(int id) {
        return localSkinNames.get(id) == 0 ? R.string.local_skin_black : localSkinNames.get(id);
    }
    
    /**
     * First type-0 skin parsed from the asset; throws IndexOutOfBoundsException if the asset
     * produced no preset skins.
     */
    public SkinInfo getDefaultSkin() {
        return getPresetSkins().get(0);
    }
    
    /* 当前使用皮肤 */
    SkinInfo currentSkin;
    
    /* 当前使用皮肤 */
    public synchronized SkinInfo getCurrentSkin() {
        // Synchronized with setCurrentSkin and the request task's restore block, so readers see a
        // fully assigned skin.
        return currentSkin;
    }
    
    /**
     * The single place the current skin changes: reports external-skin transitions, persists the
     * skin as JSON and broadcasts ACTION_SKIN_CHANGED. A null argument changes nothing and sends
     * nothing.
     */
    public synchronized void setCurrentSkin(SkinInfo info) {
        
        if (info != null) {
            // Switching from one external skin to a different one reports both the enabled and the
            // disabled event.
            if (currentSkin.type == 4 && info.type == 4 && !TextUtils2.equals(currentSkin.id, info.id)) {
                SkinAnalytics.onExternalSkinEnabled();
                SkinAnalytics.onExternalSkinDisabled();
            }
            
            // Entering or leaving type 4 reports one event each; moves between non-external types
            // report nothing.
            if (currentSkin.type != 4 && info.type == 4) {
                SkinAnalytics.onExternalSkinEnabled();
            }
            if (currentSkin.type == 4 && info.type != 4) {
                SkinAnalytics.onExternalSkinDisabled();
            }
            currentSkin = info;
            
            // The stored JSON is what loadCurrentSkin and the is-...-Selected methods read, so it
            // must be written on every change.
            saveCurrentSkin(info);
            AppUtils.sendBroadcast(context, mainHandler, null, ACTION_SKIN_CHANGED);
        }
    }
    
    /**
     * Returns the position of the current skin within the list for skinType, or -1 when the
     * current skin has another type, is not found, or currentSkin is null.
     */
    public int findSkinIndex(int skinType) {
        int index = -1;
        if (currentSkin != null) {
            /* 默认皮肤 */
            if (currentSkin.type == skinType && currentSkin.type == 0) {
                // Type 0 searches the built-in default list and type 1 the custom list, both via
                // SkinInfo.indexOf.
                index = SkinInfo.indexOf(getDefaultSkins(), currentSkin);
                /* 内建皮肤 */
            } else if (currentSkin.type == skinType && currentSkin.type == 1) {
                index = SkinInfo.indexOf(getCustomSkins(), currentSkin);
                /* 下载皮肤 */
            } else if (currentSkin.type == skinType && currentSkin.type == 2 && normalSkins != null) {
                // Type 2 compares ids as strings because currentSkin.id is stored as text; the
                // index is into normalSkins as currently held.
                for (int i = 0; i < normalSkins.size(); i++) {
                    NormalSkin normalSkin = normalSkins.get(i);
                    
                    if (normalSkin != null
                            && TextUtils2.equals(currentSkin.id, TextUtils2.valueOf(normalSkin.getId()))) {
                        return i;
                    }
                }
                index = -1;
            }
        }
        return index;
    }
    
    /**
     * Applies only records whose file is downloaded, and returns false when the file cannot be
     * turned into a SkinInfo.
     */
    public boolean applyNormalSkin(NormalSkin skin) {
        if (skin != null && skin.isDownloaded()) {
            SkinInfo skinInfo = SkinInfo.fromFile(2, TextUtils2.valueOf(skin.getId()),
                    new File(skin.getLocalPath()));
            if (skinInfo != null) {
                setCurrentSkin(skinInfo);
                return true;
            }
        }
        return false;
    }
    
    /* 手绘皮肤 */
    List<HandMadeSkin> handMadeSkins = new ArrayList<>();
    
    /**
     * Reads the database on each call and does not consult the handMadeSkins cache.
     */
    public HandMadeSkin getHandMadeSkin(int skinId) {
        return HandMadeSkin.load(DbManager.getInstance().getDbUtils(), skinId);
    }
    
    /**
     * Writes the skin to a new file, saves the record, and deletes the previous file only after
     * both succeed, so any failure keeps the old file that the record still points at. Returns the
     * saved record or null.
     */
    public HandMadeSkin saveHandMakeSkin(HandMadeSkin skin, SkinInfo info) {
        HandMadeSkin resultSkin = null;
        if (info != null) {
            try {
                DbUtils db = DbManager.getInstance().getDbUtils();
                // The old path is captured before the record is changed so it can be deleted after
                // the save.
                String oldPath = skin!=null ?skin.getLocalPath():null;
                long now = System.currentTimeMillis();
                // The file name is the current time in milliseconds, e.g. now = 5000 gives
                // 5000.skn in skins_hand_make, so each save gets a fresh file.
                String fileName = getHandMadeSkinPath(now + ".skn");
                if(!info.saveTo(fileName)){
                    return resultSkin;
                }
                // A null skin creates a new record whose creation time equals this save's time.
                if (skin == null) {
                    skin = new HandMadeSkin();
                    skin.setCreateAt(now);
                }
                skin.setUpdateAt(now);
                skin.setLocalPath(fileName);
                skin.setName(info.name);
                if (!skin.save(db)) {
                    return resultSkin;
                }
                if (!TextUtils2.isEmpty(oldPath)) {
                    FileUtils.delete(new File(oldPath));
                }
                resultSkin = skin;
            } catch (Exception e) {
                LOG.warn("saveHandMakeSkin: ", e);
            } finally {
                // Runs on success and failure alike; clearing the cache makes getHandMadeSkins
                // reload from the database on its next call.
                handMadeSkins = null;
            }
        }
        return resultSkin;
    }
    
    /* 恢复预置皮肤 */
    public boolean applyPresetSkin(SkinInfo skinInfo) {
        // Only skins found in the preset list can be applied this way; anything else returns false
        // without touching the current skin.
        if (SkinInfo.indexOf(getPresetSkins(), skinInfo) < 0) {
            return false;
        }
        setCurrentSkin(skinInfo);
        return true;
    }
    
    /* 应用手绘皮肤 */
    public boolean applyHandMadeSkin(HandMadeSkin skin) {
        // Builds a type-3 skin from the record's file; returns false for a null record or an
        // unreadable file.
        if (skin != null) {
            SkinInfo skinInfo = SkinInfo.fromFile(3, TextUtils2.valueOf(skin.getId()),
                    new File(skin.getLocalPath()));
            if (skinInfo != null) {
                setCurrentSkin(skinInfo);
                return true;
            }
        }
        return false;
    }
    
    /* 当前皮肤是否正常皮肤 */
    public boolean isCurrentNormalSkin(NormalSkin skin) {
        // Ids are compared as strings because the current skin stores its id as text.
        return skin != null && currentSkin.type == 2
                && TextUtils2.equals(currentSkin.id, TextUtils2.valueOf(skin.getId()));
    }
    
    /* 当前皮肤是否手绘皮肤 */
    public boolean isCurrentHandMadeSkin(HandMadeSkin skin) {
        return skin != null && currentSkin.type == 3
                && TextUtils2.equals(currentSkin.id, TextUtils2.valueOf(skin.getId()));
    }
    
    /**
     * Stores a type-4 copy of the skin as skins_external/<packageName>.skn before making it
     * current, so the request task can reload the same file later by package name.
     */
    public boolean applyExternalSkin(SkinInfo skinInfo, String packageName) {
        if (skinInfo != null) {
            SkinInfo info = new SkinInfo.Builder(skinInfo).setType(4).build();
            
            // A failed file write leaves the current skin unchanged and returns false.
            if (info != null && info.saveTo(getExternalSkinPath(packageName + ".skn"))) {
                setCurrentSkin(info);
                return true;
            }
        }
        return false;
    }
    
    
    /* 当前皮肤是否外部皮肤 */
    public boolean isCurrentExternalSkin(ExternalSkin skin) {
        // Matches on package name against the stored EXTERNAL_PACKAGE_NAME rather than on id.
        if (skin == null) {
            return false;
        }
        return currentSkin.type == 4
                && TextUtils2.equals(skin.getDeserialized().getPackageName(), PrefUtils.getString(PREF, EXTERNAL_PACKAGE_NAME, ""));
    }
    
    /* 添加选中的纯色皮肤 */
    public synchronized void addSelectedSkin(SkinInfo skinInfo) {
        // Only type-1 custom skins can be selected; others return without broadcasting.
        int pure = SkinInfo.indexOf(getCustomSkins(), skinInfo);
        if (pure < 0) {
            return;
        }
        // Makes sure selectedSkins is filled from preferences or defaults before it is modified.
        loadSelectedSkins();
        // The skin becomes current whether or not it was already in the selected list.
        setCurrentSkin(skinInfo);
        if (selectedSkins.contains(skinInfo)) {
            AppUtils.sendBroadcast(context, mainHandler, null, ACTION_SKIN_UPDATE);
        } else {
            // Trims from index PURE_SKIN_COUNT - 1 until fewer than PURE_SKIN_COUNT remain, then
            // inserts the new skin in that last slot. Example: [A, B, C] plus D removes C, then
            // adds D at index 2, giving [A, B, D].
            while (selectedSkins.size() >= PURE_SKIN_COUNT) {
                selectedSkins.remove(PURE_SKIN_COUNT - 1);
            }
            selectedSkins.add(PURE_SKIN_COUNT - 1, skinInfo);
            // The new list is persisted before the broadcast so listeners reading preferences see
            // it.
            saveSelectedCustomSkins(selectedSkins);
            AppUtils.sendBroadcast(context, mainHandler, null, ACTION_SKIN_UPDATE);
        }
    }
    
    /**
     * Returns false and logs when serializing the skin fails; setCurrentSkin ignores the result.
     */
    private boolean saveCurrentSkin(SkinInfo info) {
        try {
            PrefUtils.putString(PREF, KEY_CURRENT_SKIN, info.toJson().toString());
            return true;
        } catch (Exception e) {
            LOG.warn("saveCurrentSkin:", e);
            return false;
        }
    }
    
    /**
     * These checks read the persisted JSON (twice per call) rather than the in-memory currentSkin,
     * so they reflect the last value setCurrentSkin stored.
     */
    public boolean isNormalSkinSelected(){
        return (loadCurrentSkin()!=null&&loadCurrentSkin().type==2);
    }
    
    public boolean isHandMadeSkinSelected(){
        return (loadCurrentSkin()!=null&&loadCurrentSkin().type==3);
    }
    
    public boolean isExternalSkinSelected(){
        return (loadCurrentSkin()!=null&&loadCurrentSkin().type==4);
    }
    
    /**
     * Returns null when nothing is stored, the value is empty, or the JSON cannot be parsed.
     */
    private SkinInfo loadCurrentSkin() {
        try {
            String info = PrefUtils.getString(PREF, KEY_CURRENT_SKIN, null);
            return TextUtils2.isEmpty(info) ? null : new SkinInfo(new JSONObject(info));
        } catch (Exception e) {
            LOG.warn("loadCurrentSkin:", e);
            return null;
        }
    }
    
    /* 保存当前可用皮肤 */
    private boolean saveSelectedCustomSkins(List<SkinInfo> skins) {
        // Stores the list as a JSON array of SkinInfo objects; a null list or a serialization
        // error returns false.
        if (skins == null) {
            return false;
        }
        try {
            JSONArray ja = new JSONArray();
            for (SkinInfo skin : skins) {
                ja.put(skin.toJson());
            }
            PrefUtils.putString(PREF, KEY_PURE_SKINS, ja.toString());
            return true;
        } catch (Exception e) {
            LOG.warn("saveSelectedCustomSkin:", e);
            return false;
        }
    }
    
    /**
     * Id of the skin chosen by the last push rotation, "" before any push.
     */
    private String getCurrentPushSkinId() {
        return PrefUtils.getString(PREF, KEY_CURRENT_PUSH_SKIN, "");
    }
    
    /**
     * Always returns true; refreshPushSkin uses the saved id to find its place in the rotation
     * next period.
     */
    private boolean saveCurrentPushSkinId(String skinId) {
        PrefUtils.putString(PREF, KEY_CURRENT_PUSH_SKIN, skinId);
        return true;
    }
    
    /**
     * 添加皮肤改变监控
     */
    public static IntentFilter addSkinChangedFilter(IntentFilter filter) {
        // A null filter gets a new IntentFilter, so callers can chain these helpers from nothing.
        if (filter == null) {
            filter = new IntentFilter();
        }
        filter.addAction(ACTION_SKIN_CHANGED);
        return filter;
    }
    
    /**
     * 添加外部热门皮肤改变监控
     */
    public static IntentFilter addExternalHotChangeFilter(IntentFilter filter) {
        // Same null handling as addSkinChangedFilter, for the hot-list change action sent after
        // counts and pushes change.
        if (filter == null) {
            filter = new IntentFilter();
        }
        filter.addAction(ACTION_EXTERNAL_HOT_CHANGE);
        return filter;
    }
    
    /**
     * All downloadable normal skin records; replaced by setNormalSkins after each package sync and
     * extended by the download listener.
     */
    List<NormalSkin> normalSkins = new ArrayList<>();
    /**
     * The current push rotation order, rebuilt by refreshPushSkin on each period change.
     */
    List<ExternalSkin> pushSkins = new ArrayList<>();
    /**
     * All external skin records, capped to the configured limit by setExternalSkins.
     */
    List<ExternalSkin> externalSkins = new ArrayList<>();
    
    public synchronized List<NormalSkin> getNormalSkins() {
        return CollectionUtils.copy(normalSkins);
    }
    
    /**
     * A null list is ignored so a failed database load keeps the records already held.
     */
    private synchronized void setNormalSkins(List<NormalSkin> normalSkins) {
        if (normalSkins != null) {
            this.normalSkins = normalSkins;
        }
    }
    
    public synchronized List<ExternalSkin> getExternalSkins() {
        return CollectionUtils.copy(externalSkins);
    }
    
    /**
     * Caps the list to the configured external limit, or the default config's limit when no config
     * is loaded; e.g. a limit of 20 with 35 records keeps the first 20.
     */
    private synchronized void setExternalSkins(List<ExternalSkin> externalSkins) {
        if (externalSkins != null) {
            SkinConfig config = SkinConfigManager.getInstance().getConfig();
            int externalCount = config != null ? config.getExternalSkinLimit() : SkinConfigManager.getDefaultConfig().getExternalSkinLimit();
            
            // subList returns a view backed by the passed list rather than a separate list.
            if (externalSkins.size() > externalCount) {
                this.externalSkins = externalSkins.subList(0, externalCount);
            } else {
                this.externalSkins = externalSkins;
            }
        }
    }
    
    /**
     * A null cache, set by save and remove, triggers a reload from the database here.
     */
    public synchronized List<HandMadeSkin> getHandMadeSkins() {
        if(handMadeSkins==null){
            handMadeSkins = HandMadeSkin.loadAll(DbManager.getInstance().getDbUtils());
        }
        return CollectionUtils.copy(handMadeSkins);
    }
    
    /**
     * Deletes the database record first and then the file it named; the finally block invalidates
     * the cache even when deletion fails.
     */
    public void removeHandMadeSkin(HandMadeSkin handMadeSkin) {
        if (handMadeSkin == null) {
            return;
        }
        DbManager.getInstance().getDbUtils();
        try {
            // 删除数据库信息
            String filePath = handMadeSkin.getLocalPath();
            // The path was read before the delete so the file can still be found afterwards.
            handMadeSkin.delete(DbManager.getInstance().getDbUtils());
            
            if (!TextUtils2.isEmpty(filePath)) {
                FileUtils.delete(new File(filePath));
            }
        } catch (Exception e) {
            LOG.warn("removeSkinPackageHandMakeRecord: ", e);
        } finally {
            handMadeSkins = null;
        }
    }
    
    /**
     * Ordered list of external skins kept for display; set only through setExternalHotSkins.
     */
    List<ExternalSkin> externalHotSkins = new ArrayList<>();
    
    public synchronized List<ExternalSkin> getExternalHotSkins() {
        return CollectionUtils.copy(externalHotSkins);
    }
    
    /**
     * Returns up to limit entries, in list order, whose files are not yet downloaded; a limit of 0
     * or less returns an empty list.
     */
    public List<ExternalSkin> getAvailableExternalSkins(int limit) {
        List<ExternalSkin> availableExSkins = new ArrayList<>();
        if (externalHotSkins != null && externalHotSkins.size() > 0) {
            for (int i = 0; i < externalHotSkins.size(); i++) {
                if (availableExSkins.size() >= limit) {
                    break;
                }
                ExternalSkin skin = externalHotSkins.get(i);
                if (skin != null && !skin.isDownloaded()) {
                    availableExSkins.add(skin);
                }
            }
        }
        return availableExSkins;
    }
    
    /**
     * Null is ignored, keeping the previous list.
     */
    private synchronized void setExternalHotSkins(List<ExternalSkin> externalHotSkins) {
        if (externalHotSkins != null) {
            this.externalHotSkins = externalHotSkins;
        }
    }
    
    /**
     * Ordered external list set by the apply and reset methods; read through getExternalNewSkins.
     */
    List<ExternalSkin> externalNewSkins = new ArrayList<>();
    
    public synchronized List<ExternalSkin> getExternalNewSkins() {
        return CollectionUtils.copy(externalNewSkins);
    }
    
    private synchronized void setExternalNewSkins(List<ExternalSkin> externalNewSkins) {
        if (externalNewSkins != null) {
            this.externalNewSkins = externalNewSkins;
        }
    }
    
    /**
     * Normal skin list capped by setNormalHotSkins; getTopNormalSkins and findNormalSkinById read
     * it.
     */
    List<NormalSkin> normalHotSkins = new ArrayList<>();
    
    public synchronized List<NormalSkin> getNormalHotSkins() {
        return CollectionUtils.copy(normalHotSkins);
    }
    
    /**
     * Caps to the configured normal limit, falling back to the default config's limit when none is
     * loaded.
     */
    private synchronized void setNormalHotSkins(List<NormalSkin> normalHotSkins) {
        if (normalHotSkins != null) {
            SkinConfig config = SkinConfigManager.getInstance().getConfig();
            int normalSkinLimit = config != null ? config.getNormalSkinLimit() : SkinConfigManager.getDefaultConfig().getNormalSkinLimit();
            
            if (normalHotSkins.size() > normalSkinLimit) {
                this.normalHotSkins = normalHotSkins.subList(0, normalSkinLimit);
            } else {
                this.normalHotSkins = normalHotSkins;
            }
        }
    }
    
    /**
     * Normal skin list capped by setNormalNewSkins, read through getNormalNewSkins.
     */
    List<NormalSkin> normalNewSkins = new ArrayList<>();
    
    public synchronized List<NormalSkin> getNormalNewSkins() {
        return CollectionUtils.copy(normalNewSkins);
    }
    
    /**
     * At most the first 10 entries of the normal hot list; fewer when the list is shorter.
     */
    public synchronized List<NormalSkin> getTopNormalSkins() {
        List<NormalSkin> normalSkins = getNormalHotSkins();
        int maxSize = 10;
        if (normalSkins != null && normalSkins.size() >= maxSize) {
            return normalSkins.subList(0, maxSize);
        } else {
            return normalSkins;
        }
    }
    
    /**
     * With 10 or more external hot skins, returns the slice from the top-normal count up to index
     * 10, so both lists together fill ten slots; e.g. 4 top normals and 12 externals give
     * subList(4, 10), six skins. Shorter lists are returned whole.
     */
    public synchronized List<ExternalSkin> getRemainingExternalSkins() {
        List<ExternalSkin> externalSkins = getExternalHotSkins();
        int maxSize = 10;
        if (externalSkins != null && externalSkins.size() >= maxSize - getTopNormalSkins().size() && externalSkins.size() >= maxSize) {
            return externalSkins.subList(getTopNormalSkins().size(), maxSize);
        } else {
            return externalSkins;
        }
    }
    
    /**
     * Same capping rule as setNormalHotSkins, using the normal skin limit.
     */
    private synchronized void setNormalNewSkins(List<NormalSkin> normalNewSkins) {
        if (normalNewSkins != null) {
            SkinConfig config = SkinConfigManager.getInstance().getConfig();
            int normalSkinLimit = config != null ? config.getNormalSkinLimit() : SkinConfigManager.getDefaultConfig().getNormalSkinLimit();
            
            if (normalNewSkins.size() > normalSkinLimit) {
                this.normalNewSkins = normalNewSkins.subList(0, normalSkinLimit);
            } else {
                this.normalNewSkins = normalNewSkins;
            }
        }
    }
    
    /**
     * Null is ignored, so a failed database load leaves the previous hand-made list.
     */
    private synchronized void setHandMadeSkins(List<HandMadeSkin> handMadeSkins) {
        if (handMadeSkins != null) {
            this.handMadeSkins = handMadeSkins;
        }
    }
    
    /**
     * DownloadManager identifies tasks by these keys, so download, progress, state and cancel
     * calls must all build the key the same way: "skin_" or "external_skin_" followed by the id.
     */
    public static String buildNormalSkinKey(String id) {
        return "skin" + "_" + id;
    }
    
    public static String buildExternalSkinKey(String id) {
        return "external_skin" + "_" + id;
    }
    
    /**
     * Progress for the task keyed by the id; the concatenation with "" turns a null id into the
     * text "null".
     */
    public static long getNormalDownloadProgress(String id) {
        return DownloadManager.getInstance().getProgress(buildNormalSkinKey(id + ""));
    }
    
    public static long getExternalDownloadProgress(String id) {
        return DownloadManager.getInstance().getProgress(buildExternalSkinKey(id + ""));
    }
    
    /**
     * A state of -1 is treated as no task; any other state counts as downloading.
     */
    public static boolean isNormalSkinDownloading(String id) {
        return DownloadManager.getInstance().getState(buildNormalSkinKey(id + "")) != -1;
    }
    
    public static boolean isExternalSkinDownloading(String id) {
        return DownloadManager.getInstance().getState(buildExternalSkinKey(id + "")) != -1;
    }
    
    /**
     * Normal skin files live in the private "skins" directory; callers pass the package file name
     * as the argument.
     */
    public String getNormalSkinPath(String md5) {
        return context.getDir("skins", Context.MODE_PRIVATE).getAbsolutePath() + "/" + md5;
    }
    
    /**
     * Package archives go to the app's download directory rather than private storage, and the
     * installer is pointed at this path.
     */
    public String getCachedSkinPath(String md5) {
        return AppUtils.getDownloadDir().getAbsolutePath() + "/" + md5 ;
    }
    
    /**
     * Hand-made skins are stored in the private "skins_hand_make" directory.
     */
    public String getHandMadeSkinPath(String md5) {
        return context.getDir("skins_hand_make", Context.MODE_PRIVATE).getAbsolutePath() + "/" + md5;
    }
    
    /**
     * Applied external skins are stored as <packageName>.skn in the private "skins_external"
     * directory, which filterDownloadedExternalSkins scans.
     */
    public String getExternalSkinPath(String md5) {
        return context.getDir("skins_external", Context.MODE_PRIVATE).getAbsolutePath() + "/" + md5;
    }
    
    /**
     * Starts a download only for a known record whose deserialized data has package info; returns
     * false otherwise and true once the task is handed to DownloadManager.
     */
    public synchronized boolean downloadNormalSkin(String id, DownloadManager.Listener onDownloadListener) {
        NormalSkin skin = CollectionUtils.find(normalSkins, id, new CollectionUtils.KeyGetter<NormalSkin, String>() {
            
            @Override
            public String getKey(NormalSkin s) {
                return s != null ? s.getId() : null;
            }
        });
        // A record that has not been deserialized cannot supply package info and is rejected here.
        if (skin == null || skin.getDeserialized() == null) {
            return false;
        }
        SkinPackage packageInfo = skin.getDeserialized().getPackageInfo();
        if (packageInfo == null) {
            return false;
        }
        // The target file is named after the package file name inside the private skins directory,
        // and progress is reported under the normal key for the id.
        DownloadManager.getInstance().download(buildNormalSkinKey(id), DOWNLOAD_TYPE_SKIN,
                getNormalSkinPath(packageInfo.getFileName()), packageInfo, skin, onDownloadListener);
        return true;
    }
    
    public synchronized boolean downloadNormalSkinById(String id) {
        return downloadNormalSkin(id, null);
    }
    
    public synchronized boolean cancelNormalDownload(String id){
        return DownloadManager.getInstance().cancel(buildNormalSkinKey(id));
    }
    
    /**
     * Deletes the downloaded file and updates the database record, then broadcasts removal;
     * returns false only when the record is unknown or has no local path.
     */
    public synchronized boolean removeNormalSkin(final String id) {
        NormalSkin skin = CollectionUtils.find(normalSkins, id, new CollectionUtils.KeyGetter<NormalSkin, String>() {
            
            @Override
            public String getKey(NormalSkin s) {
                return s != null ? s.getId() : null;
            }
        });
        if (skin == null || TextUtils2.isEmpty(skin.getLocalPath())) {
            return false;
        }
        try {
            // Failures deleting or updating are printed, and the removal broadcast is still sent.
            skin.deleteFile();
            skin.update(DbManager.getInstance().getDbUtils());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppUtils.sendBroadcast(context, mainHandler, SkinRecordLoader.toBundle(null, skin), ACTION_SKIN_REMOVED);
        return true;
    }
    
    /**
     * Like downloadNormalSkin for external records, but the file goes to the download directory
     * and the silent flag decides how onSuccess treats it.
     */
    public synchronized boolean downloadExternalSkin(final String id, Boolean isSilent, DownloadManager.Listener onDownloadListener) {
        ExternalSkin skin = CollectionUtils.find(externalSkins, id, new CollectionUtils.KeyGetter<ExternalSkin, String>() {
            
            @Override
            public String getKey(ExternalSkin s) {
                return s != null ? s.getId() : null;
            }
        });
        if (skin == null || skin.getDeserialized() == null) {
            return false;
        }
        SkinPackage packageInfo = skin.getDeserialized().getPackageInfo();
        if (packageInfo == null) {
            return false;
        }
        // isSilent is passed through to the task, where the listener reads it via task.isSilent().
        DownloadManager.getInstance().download(buildExternalSkinKey(id), DOWNLOAD_TYPE_EXTERNAL_SKIN,
                getCachedSkinPath(packageInfo.getFileName()), packageInfo, true, skin, isSilent, onDownloadListener);
        return true;
    }
    
    /**
     * Same lookup and checks as downloadExternalSkin, but uses the overload without the silent
     * flag.
     */
    public synchronized boolean downloadExternalSkinWithListener(final String id, DownloadManager.Listener listener) {
        ExternalSkin skin = CollectionUtils.find(externalSkins, id, new CollectionUtils.KeyGetter<ExternalSkin, String>() {
            
            @Override
            public String getKey(ExternalSkin s) {
                return s != null ? s.getId() : null;
            }
        });
        if (skin == null || skin.getDeserialized() == null) {
            return false;
        }
        SkinPackage packageInfo = skin.getDeserialized().getPackageInfo();
        if (packageInfo == null) {
            return false;
        }
        DownloadManager.getInstance().download(buildExternalSkinKey(id), DOWNLOAD_TYPE_EXTERNAL_SKIN,
                getCachedSkinPath(packageInfo.getFileName()), packageInfo, true, skin, listener);
        return true;
    }
    
    /**
     * Convenience wrappers that pass a null per-call listener; the type-wide listener from
     * initSkins still receives events.
     */
    public synchronized boolean downloadExternalSkinById(String id) {
        return downloadExternalSkinWithListener(id, null);
    }
    
    /**
     * Wrapper used when the caller chooses silent or visible handling explicitly.
     */
    public synchronized boolean downloadExternalSkinWithFlag(String id, Boolean isSilent) {
        return downloadExternalSkin(id, isSilent, null);
    }
    
    /**
     * Cancels the running task and records status 1 with the given percent; all exceptions are
     * ignored, so neither step reports failure.
     */
    public synchronized void updateDownloadStatus(ExternalSkin e, int downloadPercent) {
        try {
            // The key is rebuilt from the id so it matches the one used to start the download.
            DownloadManager.getInstance().cancel(buildExternalSkinKey(e.getId()));
            saveDownloadStatus(e, 1, downloadPercent);
        } catch (Exception e1) {
        }
    }
    /**
     * One row per skin id via saveOrUpdate, holding status, percent, md5, length and url; errors
     * are logged rather than thrown.
     */
    public synchronized void saveDownloadStatus(ExternalSkin e, int status,int downloadPercent) {
        try {
            DbUtils db = DbManager.getInstance().getDbUtils();
            RecordDownloadStatus state = new RecordDownloadStatus();
            state.setId(e.getId());
            state.setMd5(e.getMd5());
            state.setStatus(status);
            state.setTotalLenght(e.getLength());
            state.setUrl(e.getUrl());
            state.setDownloadPercent(downloadPercent);
            db.saveOrUpdate(state);
        } catch (Exception e1) {
            AppUtils.logException(e1);
        }
    }

    /**
     * True when a row with this id and status 2 exists, the status onFailed writes; database
     * errors return false.
     */
    public boolean isDownloadComplete(String id){
        try {
            DbUtils db = DbManager.getInstance().getDbUtils();
            List<RecordDownloadStatus> state = db.findAll(
                    Selector.from(RecordDownloadStatus.class).where("id", "=", id).and("status", "=", 2));
            return state.size()!=0;
        } catch (Exception e1) {
            AppUtils.logException(e1);
        }
        return false;
    }
    
    /**
     * First status row for the id, or null when none exists or the query fails.
     */
    public RecordDownloadStatus findDownloadStatus(String id){
        try {
            DbUtils db = DbManager.getInstance().getDbUtils();
            RecordDownloadStatus state = db.findFirst(
                    Selector.from(RecordDownloadStatus.class).where("id", "=", id));
            return state;
        } catch (Exception e1) {
            AppUtils.logException(e1);
        }
        return null;
    }
    
    /**
     * Removes every status row for the id; errors are logged.
     */
    public void deleteDownloadStatus(String id){
        try {
            DbUtils db = DbManager.getInstance().getDbUtils();
            db.delete(RecordDownloadStatus.class,WhereBuilder.b("id", "=", id));
        } catch (Exception e1) {
            AppUtils.logException(e1);
        }
    }
    
    /**
     * Cancels the task, drops its status row and deletes its downloaded file; the return value
     * reflects only the cancel.
     */
    public synchronized boolean cancelExternalDownload(String id){
        boolean isCancelled=DownloadManager.getInstance().cancel(buildExternalSkinKey(id));
        deleteDownloadStatus(id);
        deleteExternalSkin(id);
        return isCancelled;
    }
    
    /**
     * Finds the skin by package name, not id, then deletes its cached file and updates the record
     * before broadcasting removal.
     */
    public synchronized boolean deleteExternalSkinFile(final String id) {
        ExternalSkin skin = CollectionUtils.find(externalSkins, id, new CollectionUtils.KeyGetter<ExternalSkin, String>() {
            
            @Override
            public String getKey(ExternalSkin s) {
                // Keyed on the deserialized package name, so the argument is a package name
                // despite being called id.
                return s != null ? s.getDeserialized().getPackageName() : null;
            }
        });
        if (skin == null || TextUtils2.isEmpty(getCachedSkinPath(skin.getMd5()))) {
            return false;
        }
        try {
            skin.deleteFile(getCachedSkinPath(skin.getMd5()));
            skin.update(DbManager.getInstance().getDbUtils());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppUtils.sendBroadcast(context, mainHandler, SkinRecordLoader.toBundle(null, skin), ACTION_EXTERNAL_SKIN_REMOVED);
        return true;
    }
    
    /**
     * Same as deleteExternalSkinFile but matched on skin id; used by cancelExternalDownload.
     */
    public synchronized boolean deleteExternalSkin(final String id) {
        ExternalSkin skin = CollectionUtils.find(externalSkins, id, new CollectionUtils.KeyGetter<ExternalSkin, String>() {
            
            @Override
            public String getKey(ExternalSkin s) {
                return s != null ? s.getId() : null;
            }
        });
        if (skin == null || TextUtils2.isEmpty(getCachedSkinPath(skin.getMd5()))) {
            return false;
        }
        try {
            skin.deleteFile(getCachedSkinPath(skin.getMd5()));
            skin.update(DbManager.getInstance().getDbUtils());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppUtils.sendBroadcast(context, mainHandler, SkinRecordLoader.toBundle(null, skin), ACTION_EXTERNAL_SKIN_REMOVED);
        return true;
    }
    
    /**
     * On-demand sync with times -1, which requests the default page sizes and does not affect the
     * staged request sequence.
     */
    public void syncSkinRecords(boolean force) {
        syncSkinPackageRecord(force, -1);
    }
    
    /**
     * Loads records from the database when the lists are empty, then, when SyncManager says a sync
     * is due or force is set, fetches the skin page, merges it into the database, updates new-skin
     * counts, reloads both lists and broadcasts ACTION_SKIN_UPDATE.
     */
    public void syncSkinPackageRecord(boolean force, int times) {
        LOG.debug("syncSkinPackageRecord pullData : " + force);
        DbUtils dbUtils = DbManager.getInstance().getDbUtils();
        // Each empty list is loaded and its derived hot/new lists are rebuilt from cached
        // preferences right away.
        if (CollectionUtils.size(normalSkins) <= 0) {
            setNormalSkins(SkinRecordLoader.loadAll(dbUtils, NormalSkin.class));
            refreshNormalSkinsFromPref();
        }
        if (CollectionUtils.size(externalSkins) <= 0) {
            setExternalSkins(SkinRecordLoader.loadAll(dbUtils, ExternalSkin.class));
            refreshExternalSkinsFromPref();
        }
        try {
            // force comes from pullData, which is true during the staged startup requests.
            if (SyncManager.getInstance().shouldSyncSkinPackages() || force) {
                LOG.debug("syncSkinPackageRecord");
                
                // The first staged request (times 1) passes 80 for the last two arguments; every
                // other call passes -1.
                SkinPageRequest request = new SkinPageRequest(RequestHeaders.create(), null, 1,
                		times==1 ? 80 : -1, times==1  ? 80 : -1);
                SkinPageResponse response = NetworkClient.getInstance().request(request);
                // Nothing below runs unless the response carries the success code; the catch at
                // the end handles network and parse errors by printing them.
                if (RequestHeaders.getResultCode(response) == ApiStatus.SUCCESS.getCode()) {
                    SkinAnalytics.Request.onSkinListSuccess();
                    if (response.getNormalSkins() != null) {
                        Vector<PureSkinEntry> entries = response.getNormalSkins();
                        // The stored records are loaded before merging, and the merge is given the
                        // response entries together with those records.
                        List<NormalSkin> skins = SkinRecordLoader.loadAll(dbUtils,
                                NormalSkin.class);
                        SkinRecordLoader.sync(dbUtils, entries, skins, PureSkinEntry.class,
                                NormalSkin.class);
                        
                        LOG.debug("normal skin size : " + entries.size());
                        
                        // Local ids are parsed as int, so every stored id must be numeric; a
                        // non-numeric id throws and aborts the whole sync, including the synced
                        // mark.
                        int maxId = 0;
                        for (NormalSkin skin : skins) {
                            maxId = Math.max(Integer.parseInt(skin.getId()), maxId);
                        }

                        // An entry counts as new unless its id is at most the highest local id or
                        // equals a local id. Example: local ids 3, 5, 9 and response ids 5, 9, 11,
                        // 12 give 4 - 2 = 2 new skins.
                        int newSkinCount = entries.size();
                         
                        PureSkinEntry entry = null;
                        for (int i = 0; i < entries.size(); i++) {
                            entry = entries.get(i);
                            
                            if (entry.getId() <= maxId) {
                                newSkinCount --;
                            } else {
                                for (NormalSkin skin : skins) {
                                    if (skin.getId().equals(String.valueOf(entry.getId()))) {
                                        newSkinCount --;
                                        break ;
                                    }
                                }
                            }
                        }
                        // Adds the new count to the stored normal count, subject to the reset
                        // rules in updateNormalNewCount.
                        updateNormalNewCount(newSkinCount);
                    }
                    
                    int newSkinCount = 0;
                    if (response.getExternalSkins() != null) {
                    	Vector<ExternalSkinEntry> entries = response.getExternalSkins();
                        if (entries != null) {
                            LOG.debug("external skin size : " + entries.size());
                            List<ExternalSkin> skins = SkinRecordLoader.loadAll(dbUtils,
                                    ExternalSkin.class);
                            int maxId = 0;
                            for (ExternalSkin skin : skins) {
                                maxId = Math.max(Integer.parseInt(skin.getId()), maxId);
                            }
                            // Same new-entry rule as for normal skins, applied to external entries
                            // and the stored external records.
                            newSkinCount = entries.size();
                            ExternalSkinEntry entry = null;
                            for (int i = 0; i < entries.size(); i++) {
                                entry = entries.get(i);
                                
                                if (entry.getId() <= maxId) {
                                    newSkinCount --;
                                } else {
                                    for (ExternalSkin skin : skins) {
                                        if (skin.getId().equals(String.valueOf(entry.getId()))) {
                                            newSkinCount --;
                                            break ;
                                        }
                                    }
                                }
                            }
                            updateExternalNewCount(newSkinCount);
                            
                            // Collects the response ids so stored external records the server no
                            // longer lists can be deleted before merging.
                            List<String> haveSkinsId = new ArrayList<String>();
                            for (int i = 0; i < entries.size(); i++) {
                                ExternalSkinEntry enSkinEntry = entries.get(i);
                                haveSkinsId.add(Integer.toString(enSkinEntry.getId()));
                            }
                            
                            // Stale records are removed from the database only; the in-memory list
                            // is replaced by the reload below.
                            for (ExternalSkin skin : skins) {
                                if (!haveSkinsId.contains(skin.getId())) {
                                    dbUtils.delete(skin);
                                }
                            }
                            
                            
                            // Merges against a fresh load so the deleted records are not passed to
                            // the merge.
                            SkinRecordLoader.sync(dbUtils, entries,
                                    SkinRecordLoader.loadAll(dbUtils, ExternalSkin.class),
                                    ExternalSkinEntry.class, ExternalSkin.class);
                        }
                    }
                    
                    // Marks the sync done for SyncManager's schedule only after both lists merged
                    // without an exception.
                    SyncManager.getInstance().onSkinPackagesSynced();
                    // Both lists are replaced from the database, passing through the setters' null
                    // check and external cap.
                    setNormalSkins(SkinRecordLoader.loadAll(dbUtils, NormalSkin.class));
                    setExternalSkins(SkinRecordLoader.loadAll(dbUtils, ExternalSkin.class));
                    
                    AppUtils.sendBroadcast(context, mainHandler, null, ACTION_SKIN_UPDATE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Adds a positive count to the stored one and broadcasts the change. The very first positive
     * count only records the reset time and returns without storing anything, and a count of 0 or
     * less replaces the stored value, so 0 clears it.
     */
    public void updateNormalNewCount(int newSkinCount) {
        int curCount;
        if (newSkinCount > 0) {
            long lastTime = getNormalLastResetTime();
            long curTime = System.currentTimeMillis();
            // A reset time of 0 means none was ever stored, which happens once per install.
            if (lastTime == 0) {
                setNormalLastResetTime(curTime);
                return ;
            }
            // Once more than the configured number of days has passed, the reset time moves to now
            // and the clicked flag is cleared so the new-skin mark can show again.
            if (curTime - lastTime > AppConfig.getNewSkinResetDays() * 24L * 60L * 60L * 1000L) {
                setNormalLastResetTime(curTime);
                setClickSkinIcon(false);
            }
            // Accumulates across syncs, e.g. 3 stored plus 2 new gives 5.
            curCount = getNormalNewCount() + newSkinCount;
            LOG.debug("normal lastTime :" + lastTime + " curTime: " + curTime + " curTime - lastTime： " + (curTime - lastTime) + "  config time: " + AppConfig.getNewSkinResetDays() * 1000L); 
        } else {
            curCount = newSkinCount;
        }
        LOG.debug("normal num: "+newSkinCount+" curNum : "+curCount+" show red :"+PrefUtils.getBoolean(showRedSkinKey));
        PrefUtils.putInt(normalNewSkinKey, curCount);
        AppUtils.sendBroadcast(context, mainHandler, null, ACTION_EXTERNAL_HOT_CHANGE);
    }
    
    /**
     * Same rules as updateNormalNewCount, using the external count key and reset time.
     */
    public void updateExternalNewCount(int newSkinCount) {
        int curCount;
        if (newSkinCount > 0) {
            
            long lastTime = getExternalLastResetTime();
            long curTime = System.currentTimeMillis();
            if (lastTime == 0) {
                setExternalLastResetTime(curTime);
                return ;
            }
            if (curTime - lastTime > AppConfig.getNewSkinResetDays() * 24L * 60L * 60L * 1000L) {
                setExternalLastResetTime(curTime);
                setClickSkinIcon(false);
            }
            curCount = getExternalNewCount() + newSkinCount;
            LOG.debug("external lastTime :" + lastTime + " curTime: " + curTime + " curTime - lastTime： " + (curTime - lastTime) + "  config time: " + AppConfig.getNewSkinResetDays() * 1000L); 
        } else {
            curCount = newSkinCount;
        }
        LOG.debug("external num: "+newSkinCount+"curNum : "+curCount+" show red :"+PrefUtils.getBoolean(showRedSkinKey));
        PrefUtils.putInt(externalNewSkinKey, curCount);
        AppUtils.sendBroadcast(context, mainHandler, null, ACTION_EXTERNAL_HOT_CHANGE);
    }
    
    /**
     * Counts read by hasNewSkinRed; 0 when nothing has been stored.
     */
    public int getNormalNewCount() {
        return PrefUtils.getInt(normalNewSkinKey);
    }
    
    public int getExternalNewCount() {
        return PrefUtils.getInt(externalNewSkinKey);
    }
    
    
    /**
     * 0 until the first positive count is seen, which the update methods treat as the first run.
     */
    public long getNormalLastResetTime() {
        return PrefUtils.getLong(SkinManager.PREF_KEY_SKIN_NORMAL_NUM_LAST_RESET);
    }
    
    public void setNormalLastResetTime(long time) {
        PrefUtils.putLong(SkinManager.PREF_KEY_SKIN_NORMAL_NUM_LAST_RESET, time);
    }
    
    public long getExternalLastResetTime() {
        return PrefUtils.getLong(SkinManager.PREF_KEY_SKIN_EXTERNAL_NUM_LAST_RESET);
    }
    
    public void setExternalLastResetTime(long time) {
        PrefUtils.putLong(SkinManager.PREF_KEY_SKIN_EXTERNAL_NUM_LAST_RESET, time);
    }
    
    /**
     * Shown while either count is positive and the user has not clicked the skin icon since the
     * last reset.
     */
    public boolean hasNewSkinRed() {
        return (getNormalNewCount()>0||getExternalNewCount()>0)&&!isClickSkinIcon();
    }
    
    /**
     * Cleared by the update methods after a reset interval, so a click hides the mark only until
     * the next reset.
     */
    public void setClickSkinIcon(boolean flag) {
        PrefUtils.putBoolean(clickSkinIconKey, flag);
    }
    
    public boolean isClickSkinIcon() {
        return PrefUtils.getBoolean(clickSkinIconKey);
    }
    
    /**
     * Per-family reset timestamps consulted by the new-count updates.
     */
    public static final String PREF_KEY_SKIN_EXTERNAL_NUM_LAST_RESET = "pref_key_skin_external_num_last_reset";
    public static final String PREF_KEY_SKIN_NORMAL_NUM_LAST_RESET = "pref_key_skin_normal_num_last_reset";
    
    /**
     * Rebuilds the preset ids when fewer are cached than there are custom skins, then returns the
     * cached list.
     */
    public List<Integer> getSkinIds() {
        if (CollectionUtils.size(skinIndexes) < getCustomSkins().size()) {
            skinIndexes = SkinInfo.getPresetIds(getCustomSkins());
        }
        return skinIndexes;
    }
    
    /**
     * When a sync is due or pullData is set, fetches the hot/new id lists, caches them in
     * preferences and applies them to both skin families; a failed response or any exception falls
     * back to the reset orderings.
     */
    public void syncSkinListRecord(boolean pullData) {
        try {
            if (SyncManager.getInstance().shouldSyncSkinList() || pullData) {
                LOG.debug("syncSkinListRecord");
                
                // The request carries the app's version code and channel.
                SkinListRequest request = new SkinListRequest(ConfigUtils.getVersionCode(MainApp.getInstance()),
                        ConfigUtils.getChannel(MainApp.getInstance()));
                SkinListResponse response = NetworkClient.getInstance().request(request);
                
                // A success code with null data counts as a failure and leads to the reset path.
                if (response.getCode() == ApiStatus.SUCCESS.getCode() && response.getData() != null) {
                    // Cached before applying, so refresh calls made later, such as from the
                    // download listeners, see the same lists.
                    saveSkinListToPref(response.getData());//保存配置
                    
                    applyNormalSkinLists(response.getData().getNormalHotList(), response.getData().getNormalNewList());
                    applyExternalSkinLists(response.getData().getExternalHotList(), response.getData().getExternalNewList());
                    
                    LOG.debug("externalHotList : " + response.getData().getExternalHotList().size()
                            + ", externalNewList : " + response.getData().getExternalNewList().size()
                            + ", normalHotList : " + response.getData().getNormalHotList().size()
                            + ", normalNewList : " + response.getData().getNormalNewList().size());
                    
                    SyncManager.getInstance().onSkinListSynced();
                } else {
                    // Reset orderings use the full normal list and the asset's default external
                    // order instead of server lists.
                    resetNormalSkins();
                    resetExternalSkins();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            resetNormalSkins();
            resetExternalSkins();
        }
    }
    
    /**
     * Rebuilds the normal orderings from the cached list, or resets them when no cache exists or
     * applying throws.
     */
    public void refreshNormalSkinsFromPref() {
        try {
            SkinListCache response = loadSkinListFromPref();
            if (response != null) {
                applyNormalSkinLists(response.getNormalHotList(), response.getNormalNewList());
            } else {
                resetNormalSkins();
            }
        } catch (Exception e) {
            e.printStackTrace();
            resetNormalSkins();
        }
    }
    
    /**
     * External counterpart of refreshNormalSkinsFromPref, run after an external download joins
     * externalSkins.
     */
    public void refreshExternalSkinsFromPref() {
        try {
            SkinListCache response = loadSkinListFromPref();
            if (response != null) {
                applyExternalSkinLists(response.getExternalHotList(), response.getExternalNewList());
            } else {
                resetExternalSkins();
            }
        } catch (Exception e) {
            e.printStackTrace();
            resetExternalSkins();
        }
    }
    
    /**
     * Builds each ordered list from the known normal records whose ids appear in the given
     * entries, sorts it by the entries' index, and stores it through a capping setter. Empty
     * records or an empty entry list leave that field unchanged; a null list throws, which callers
     * catch and answer with a reset.
     */
    private void applyNormalSkinLists(List<HotSkinEntry> hotList, List<HotSkinEntry> newList) {
        // 根据id匹配对应的normalSkin
        if (normalSkins.size() != 0 && hotList.size() != 0) {
            // Records are visited in normalSkins order, and an id repeated in the entry list adds
            // the record once per repeat.
            List<NormalSkin> hotNormalList = new ArrayList<NormalSkin>();
            for (NormalSkin normal : normalSkins) {
                for (HotSkinEntry h : hotList) {
                    if (normal.getId().equals(h.getId())) {
                        hotNormalList.add(normal);
                    }
                }
            }
            // Sorting in place by hot index orders the matches by the server's index rather than
            // by record order.
            sortNormalSkins(hotNormalList, hotList);
            setNormalNewSkins(hotNormalList);
            
        }
        
        // The second entry list goes through the same match and sort before being stored.
        if (normalSkins.size() != 0 && newList.size() != 0) {
            List<NormalSkin> newNormalList = new ArrayList<NormalSkin>();
            for (NormalSkin normal : normalSkins) {
                for (HotSkinEntry n : newList) {
                    if (normal.getId().equals(n.getId())) {
                        newNormalList.add(normal);
                    }
                }
            }
            sortNormalSkins(newNormalList, newList);
            setNormalHotSkins(newNormalList);
        }
    }
    
    /**
     * Without server lists both normal orderings become the full record list, each still capped by
     * its setter.
     */
    private void resetNormalSkins() {
        if (normalSkins.size() != 0) {
            setNormalNewSkins(normalSkins);
            setNormalHotSkins(normalSkins);
        }
    }
    
    /**
     * External counterpart of applyNormalSkinLists, with the same matching, sorting and empty-list
     * rules.
     */
    private void applyExternalSkinLists(List<HotSkinEntry> hotList, List<HotSkinEntry> newList) {
        // 根据id匹配对应的externalSkin
        if (externalSkins.size() != 0 && hotList.size() != 0) {
            // Matches are collected in externalSkins order and then reordered by the entries'
            // index.
            List<ExternalSkin> hotExternalList = new ArrayList<ExternalSkin>();
            for (ExternalSkin external : externalSkins) {
                for (HotSkinEntry n : hotList) {
                    if (external.getId().equals(n.getId())) {
                        hotExternalList.add(external);
                    }
                }
            }
            // Sorts in place with HotIndexComparator built from the same entry list.
            sortExternalSkins(hotExternalList, hotList);
            setExternalNewSkins(hotExternalList);
        }
        
        // The second list is matched and sorted the same way before being stored.
        if (externalSkins.size() != 0 && newList.size() != 0) {
            List<ExternalSkin> newExternalList = new ArrayList<ExternalSkin>();
            for (ExternalSkin external : externalSkins) {
                for (HotSkinEntry n : newList) {
                    if (external.getId().equals(n.getId())) {
                        newExternalList.add(external);
                    }
                }
            }
            sortExternalSkins(newExternalList, newList);
            setExternalHotSkins(newExternalList);
        }
    }
    
    private void resetExternalSkins() {
        if (externalSkins.size() != 0) {
            // Loaded on each reset; an unreadable asset gives an empty list, so every skin ends up
            // in the unlisted tail.
            List<HotSkinEntry> hotSkinEntries = loadDefaultHotSkins();
            List<ExternalSkin> hotExternalList = new ArrayList<ExternalSkin>();
            // The copy tracks unlisted skins; each listed skin is removed from it so it is not
            // appended twice.
            List<ExternalSkin> externalSkinCopy = CollectionUtils.copy(externalSkins);
            
            // The inner break stops at the first matching asset line for each skin.
            for (ExternalSkin n : externalSkins) {
                for (HotSkinEntry h : hotSkinEntries) {
                    if (n.getId().equals(h.getId())) {
                        hotExternalList.add(n);
                        externalSkinCopy.remove(n);
                        break;
                    }
                }
            }
            
            // Only the listed part is sorted; the tail keeps record order.
            sortExternalSkins(hotExternalList, hotSkinEntries);
            // The tail goes after the sorted part, so listed skins always come first.
            hotExternalList.addAll(externalSkinCopy);
            setExternalNewSkins(hotExternalList); // 存储热皮肤和新皮肤权值的外部皮肤
            // The other ordering is simply the full record list.
            setExternalHotSkins(externalSkins);
        }
    }
    
    /**
     * Parses "id,index" lines from the default asset; lines with fewer than two fields are
     * skipped, and a non-numeric index stops parsing and returns the entries read so far.
     */
    private List<HotSkinEntry> loadDefaultHotSkins() {
        InputStream is = null;
        List<HotSkinEntry> entries = new ArrayList<>();
        try {
            is = context.getAssets().open(SkinManager.DEF_EXTERNAL_LIST_FILE);
            // The asset is read whole as UTF-8 and split on newline characters.
            String list = TextUtils2.readString(is, "utf-8");
            
            String[] lines = list.split("\n");
            for (int i = 0; i < lines.length; i++) {
                String[] info = lines[i].trim().split(",");
                // trim() drops surrounding whitespace such as a trailing carriage return before
                // splitting on commas.
                if (info.length >= 2) {
                    entries.add(new HotSkinEntry(info[0], Integer.parseInt(info[1])));
                }
            }
        } catch (Exception e) {
            // Returning from the catch still runs the finally block, so the stream is closed on
            // every path.
            LOG.warn("loadBuiltInSkinContent: ", e);
            return entries;
        } finally {
            IoUtils.closeQuietly(is);
        }
        
        return entries;
    }
    
    /**
     * Looks up the external record whose deserialized package name matches, returning its id or ""
     * when none matches.
     */
    public String getSkinIdByPackage(final String packageName) {
        ExternalSkin skin = CollectionUtils.find(externalSkins, packageName, new CollectionUtils.KeyGetter<ExternalSkin, String>() {
                                                  @Override
                                                  public String getKey(ExternalSkin s) {
                                                      return s.getDeserialized().getPackageName();
                                                  }
                                              });

        // "" also makes the receiver's five-minute install check fail, because it compares against
        // the stored download id.
        String id = skin == null ? "" : skin.getId();
        return id;
    }

    /**
     * Reads the built-in asset as UTF-8, returning "" on any error and closing the stream on every
     * path.
     */
    String readBuiltInSkinFile() {
        InputStream is = null;
        try {
            is = context.getAssets().open(SKIN_FILE);
            // The stream is closed in finally after the string has been read.
            return TextUtils2.readString(is, "utf-8");
        } catch (Exception e) {
            LOG.warn("loadBuiltInSkinContent: ", e);
            return "";
        } finally {
            IoUtils.closeQuietly(is);
        }
    }
    
    /**
     * Returns the in-memory selection when it has entries, else the stored JSON array, else the
     * default skins followed by custom skins up to PURE_SKIN_COUNT. Example: one default and five
     * custom skins give the default plus the first two custom skins.
     */
    public List<SkinInfo> loadSelectedSkins() {
        // Once filled, the list is reused for the life of the instance and only changed by
        // addSelectedSkin.
        if (selectedSkins.size() > 0) {
            return selectedSkins;
        }
        try {
            // A null value means nothing was ever saved; a stored empty array returns the still
            // empty list without applying defaults.
            String info = PrefUtils.getString(PREF, KEY_PURE_SKINS, null);
            if (info != null) {
                JSONArray ja = new JSONArray(info);
                SkinInfo skinInfo;
                for (int i = 0; i < ja.length(); i++) {
                    skinInfo = new SkinInfo(ja.getJSONObject(i));
                    selectedSkins.add(skinInfo);
                }
                return selectedSkins;
            }
        } catch (Exception e) {
            LOG.warn("loadSelectedCustomSkin:", e);
        }
        // Reached when nothing was stored or parsing failed; defaults come first.
        selectedSkins.addAll(getDefaultSkins());
        List<SkinInfo> custom = getCustomSkins();
        // Free slots after the defaults, limited by how many custom skins exist.
        int ln = PURE_SKIN_COUNT - getDefaultSkins().size();
        ln = custom.size() < ln ? custom.size() : ln;
        for (int i = 0; i < ln; i++) {
            selectedSkins.add(custom.get(i));
        }
        return selectedSkins;
    }
    
    /** 获取当前皮肤所有的内置皮肤 */
    public List<SkinInfo> getDefaultSkins() {
        // Results are cached in the static list, so the asset is parsed at most once per process
        // while the list is non-empty.
        if (sDefaultSkins.size() > 0) {
            return sDefaultSkins;
        }
        // With no asset text the empty static list is returned and parsing is retried on the next
        // call.
        if (TextUtils2.isEmpty(builtInSkinContent)) {
            return sDefaultSkins;
        }
        
        // Parsing starts after the header lines at SKIN_FILE_START_LINE.
        String[] lines = builtInSkinContent.split("\n");
        for (int i = SKIN_FILE_START_LINE; i < lines.length; i++) {
            String[] param = lines[i].trim().split(",");
            SkinInfo skin = new SkinInfo(param);
            // Collects the first contiguous run of type-0 lines: lines before the run are skipped
            // and the first non-type-0 line after it ends the loop. Example: types 1, 0, 0, 1, 0
            // yield the second and third lines.
            if (skin.type == 0) {
                sDefaultSkins.add(skin);
            } else if (sDefaultSkins.size() > 0) {
                break;
            }
        }
        return sDefaultSkins;
    }
    
    /**
     * Same caching and parsing scheme as getDefaultSkins, collecting the first contiguous run of
     * type-1 lines.
     */
    public List<SkinInfo> getCustomSkins() {
        if (sCustomSkins.size() > 0) {
            return sCustomSkins;
        }
        if (TextUtils2.isEmpty(builtInSkinContent)) {
            return sCustomSkins;
        }
        String[] lines = builtInSkinContent.split("\n");
        for (int i = SKIN_FILE_START_LINE; i < lines.length; i++) {
            String[] param = lines[i].trim().split(",");
            SkinInfo skin = new SkinInfo(param);
            // Once at least one custom skin is collected, the first line of another type stops
            // parsing.
            if (skin.type == 1) {
                sCustomSkins.add(skin);
            } else if (sCustomSkins.size() > 0) {
                break;
            }
        }
        return sCustomSkins;
    }
    
    /**
     * Parses type-0 lines with the same run rule and its own static cache; getDefaultSkin and
     * applyPresetSkin use this list.
     */
    public List<SkinInfo> getPresetSkins() {
        if (sPresetSkins.size() > 0) {
            return sPresetSkins;
        }
        if (TextUtils2.isEmpty(builtInSkinContent)) {
            return sPresetSkins;
        }
        String[] lines = builtInSkinContent.split("\n");
        for (int i = SKIN_FILE_START_LINE; i < lines.length; i++) {
            String[] param = lines[i].trim().split(",");
            SkinInfo skin = new SkinInfo(param);
            if (skin.type == 0) {
                sPresetSkins.add(skin);
            } else if (sPresetSkins.size() > 0) {
                break;
            }
        }
        return sPresetSkins;
    }
    
    /**
     * Unlike the other parsers, collects every type-2 line in the file rather than stopping after
     * the first run.
     */
    public List<SkinInfo> getNormalSkinInfos() {
        if (sNormalSkins.size() > 0) {
            return sNormalSkins;
        }
        if (TextUtils2.isEmpty(builtInSkinContent)) {
            return sNormalSkins;
        }
        String[] lines = builtInSkinContent.split("\n");
        for (int i = SKIN_FILE_START_LINE; i < lines.length; i++) {
            String[] param = lines[i].trim().split(",");
            SkinInfo skin = new SkinInfo(param);
            // These infos supply the image colors the bitmap matching methods compare against.
            if (skin.type == 2) {
                sNormalSkins.add(skin);
            }
        }
        return sNormalSkins;
    }
    
    /**
     * Picks the type-2 built-in skin whose image color is nearest the bitmap's average color and
     * returns its preset id; a null bitmap returns -1.
     */
    public int findClosestSkinId(Bitmap bitmap) {
        if (bitmap == null) {
            return -1;
        }
        
        int color = SkinInfo.averageColor(bitmap);
        List<SkinInfo> skins = getNormalSkinInfos();
        
        SkinInfo closestSkin = null;
        long minColorDist = Long.MAX_VALUE;
        // Strict less-than keeps the first skin when distances tie.
        for (SkinInfo skin : skins) {
            long colorDist = ColorMath.colorDistance(color, skin.imageColor);
            if (colorDist < minColorDist) {
                minColorDist = colorDist;
                closestSkin = skin;
            }
        }
        
        return closestSkin.presetId;
    }
    
    /**
     * Keeps the given skins whose package name equals a file name, minus its extension, in the
     * skins_external directory; returns null when the directory cannot be listed.
     */
    public List<ExternalSkin> filterDownloadedExternalSkins(List<ExternalSkin> skins) {
        List<ExternalSkin> resultSkins = new ArrayList<ExternalSkin>();
        // Files here are written by applyExternalSkin as <packageName>.skn, so stripping the
        // extension yields the package name.
        File dir = context.getDir("skins_external", Context.MODE_PRIVATE);
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            // Everything from the last dot on is removed, e.g. "pkg.name.skn" becomes "pkg.name".
            String fileNameWithoutExt = fileName.substring(0, fileName.lastIndexOf(".")).trim();
            for (int j = 0; j < skins.size(); j++) {
                if (TextUtils2.equals(String.valueOf(skins.get(j).getDeserialized().getPackageName()),
                        fileNameWithoutExt)) {
                    resultSkins.add(skins.get(j));
                }
            }
        }
        return resultSkins;
    }
    
    /**
     * Builds a type-3 skin from the nearest built-in skin by average color, with the bitmap as its
     * background image; a null bitmap returns null.
     */
    public SkinInfo createSkinFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int color = SkinInfo.averageColor(bitmap);
        
        List<SkinInfo> skins = getNormalSkinInfos();
        
        SkinInfo closestSkin = null;
        long minColorDist = Long.MAX_VALUE;
        for (SkinInfo skin : skins) {
            long colorDist = ColorMath.colorDistance(color, skin.imageColor);
            if (colorDist < minColorDist) {
                minColorDist = colorDist;
                closestSkin = skin;
            }
        }
        
        // The background image is named "imageBk.png" and the average color is stored with the
        // bitmap.
        return new SkinInfo.Builder(closestSkin).setType(3).setBackgroundImage("imageBk.png")
                .setBackgroundBitmap(bitmap, color).build();
    }
    
    /**
     * Copies src as a type-3 skin with one text color for key, function key, hint and preview
     * text, a shadow color of 0, and the given background color.
     */
    public SkinInfo buildSkin(SkinInfo src, String skinName, int textColor, int backgroundColor) {
        return new SkinInfo.Builder(src).setType(3).setName(skinName).setKeyTextColor(textColor)
                .setFuncKeyTextColor(textColor).setTextShadowColor(0).setHintTextColor(textColor)
                .setPreviewTextColor(textColor).setBackgroundColor(backgroundColor).build();
    }
    
    /**
     * Keeps the source skin's name.
     */
    public SkinInfo buildSkinWithId(SkinInfo src, int textColor, int backgroundColor) {
        return buildSkin(src, src.name, textColor, backgroundColor);
    }
    
    
    /**
     * Sorts the given list in place by downloaded time, newest first, and returns the same list.
     */
    public List<NormalSkin> sortNormalSkinsByTime(List<NormalSkin> normalSkins) {
        TimeComparator hotComparator = new TimeComparator();
        if (!normalSkins.isEmpty()) {
            synchronized (normalSkins) {
                Collections.sort(normalSkins, hotComparator);
            }
        }
        return normalSkins;
    }
    
    /**
     * Sorts in place by ascending hot index while holding the list's own monitor, and returns the
     * same list.
     */
    public List<ExternalSkin> sortExternalSkins(List<ExternalSkin> externalSkins, List<HotSkinEntry> hotIndexList) {
        HotIndexComparator hotComparator = new HotIndexComparator(hotIndexList);
        if (!externalSkins.isEmpty()) {
            synchronized (externalSkins) {
                Collections.sort(externalSkins, hotComparator);
            }
        }
        return externalSkins;
    }
    
    /**
     * Normal-skin counterpart of sortExternalSkins, with the same in-place order.
     */
    public List<NormalSkin> sortNormalSkins(List<NormalSkin> normalSkins, List<HotSkinEntry> hotIndexList) {
        HotIndexComparator hotComparator = new HotIndexComparator(hotIndexList);
        if (!normalSkins.isEmpty()) {
            synchronized (normalSkins) {
                Collections.sort(normalSkins, hotComparator);
            }
        }
        return normalSkins;
    }
    
    /**
     * Raw Comparator that casts both items to SkinRecordLoader, so it may only sort lists of such
     * records.
     */
    public class HotIndexComparator implements Comparator {

        /**
         * Entries of id and index; only their order-defining index is used, matched by id.
         */
        List<HotSkinEntry> hotList;

        public HotIndexComparator(List<HotSkinEntry> hotList) {
            this.hotList = hotList;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            SkinRecordLoader s1 = (SkinRecordLoader) lhs;
            SkinRecordLoader s2 = (SkinRecordLoader) rhs;
            return compareByHotIndex(s1, s2);
        }

        /**
         * Each record gets the index of its matching entry, or 0 when none matches, so unmatched
         * records sort before any positive index. Example: A = 5, B = 2, C unlisted gives C, B, A;
         * Collections.sort is stable, so equal indexes keep their order.
         */
        public int compareByHotIndex(SkinRecordLoader s1, SkinRecordLoader s2) {
            // An empty or null list makes every pair equal, leaving the input order unchanged.
            if (hotList == null || hotList.size() == 0) {
                return 0;
            }
            
            int h1 = 0;
            int h2 = 0;
            // The loop runs over every entry, so when an id appears twice its last index wins.
            for (HotSkinEntry hot : hotList) {
                h1 = (hot.getId().equals(s1.getId())) ? hot.getIndex() : h1;
                h2 = (hot.getId().equals(s2.getId())) ? hot.getIndex() : h2;
            }
            if (h1 > h2) {
                return 1;
            } else if (h1 == h2) {
                return 0;
            }
            return -1;
        }
    }
    
    /**
     * Orders NormalSkin records by downloaded time, largest first.
     */
    public class TimeComparator implements Comparator {
        
        @Override
        public int compare(Object lhs, Object rhs) {
            NormalSkin s1 = (NormalSkin) lhs;
            NormalSkin s2 = (NormalSkin) rhs;
            return compareByDownloadTime(s1, s2);
        }
        
        public int compareByDownloadTime(NormalSkin s1, NormalSkin s2) {
            long h1 = s1.getDownloadedTime();
            long h2 = s2.getDownloadedTime();
            // Returns -1 when s1 is newer, so newer records come first.
            return h1 > h2 ? -1 : (h1 == h2 ? 0 : 1);
        }
    }

    /*判断是否是黑色皮肤*/
    public static boolean isBlackSkin(SkinInfo skinInfo) {
        // Exact equality with one fixed color parsed from a hex string; any other background,
        // however close, is not black.
        return skinInfo.backgroundColor == Color.parseColor("#282c30");
    }
    
    /*判断是否是亮色皮肤*/
    public static boolean isBrightSkin(SkinInfo skinInfo) {
        // Black skins are never bright; otherwise the image color is used when a background image
        // is set, else the background color, and the skin is bright when red + green + blue
        // exceeds 384. Example: (200, 150, 60) sums to 410 and is bright, (128, 128, 128) sums to
        // 384 and is not.
        if (isBlackSkin(skinInfo)) {
            return false;
        } else {
            int color = 0;
            if (skinInfo.backgroundImage != null) {
                color = skinInfo.imageColor;
            } else {
                color = skinInfo.backgroundColor;
            }
            int rgb = Color.red(color)+Color.green(color)+Color.blue(color);
            return rgb > 384;
        }
    }
    
    /*判断是否是白色皮肤*/
    public static boolean isWhiteSkin(SkinInfo skinInfo) {
        // Exact match with opaque white only.
        return skinInfo.backgroundColor == Color.WHITE;
    }
    
    /*初始化界面色彩*/
    public static Map<Integer, Integer> selectColorMap(SkinInfo skinInfo, Map<Integer, Integer> black, Map<Integer, Integer> white, Map<Integer, Integer> bright, Map<Integer, Integer> dark) {
        // Checks in order black, white, bright, dark; white would also pass the brightness test
        // (765 > 384), so it must be tested before bright.
        Map<Integer, Integer> colorMap = null;
        if (isBlackSkin(skinInfo)) {
            colorMap = black;
        } else if (isWhiteSkin(skinInfo)) {
            colorMap = white;
        } else if (isBrightSkin(skinInfo)) {
            colorMap = bright;
        } else {
            colorMap = dark;
        }
        
        return colorMap;
    }
    
    public static Map<Integer, Integer> getColorMap(SkinInfo skinInfo) {
        // Color maps use the black map for black skins and the light map for bright ones.
        return selectColorMap(skinInfo, sColorMapBlack, sColorMapWhite, sColorMapLight, sColorMapDark);
    }
    
    public static Map<Integer, Integer> getDrawableMap(SkinInfo skinInfo) {
        // The same selection applies to drawables, with the Base map used for black skins.
        return selectColorMap(skinInfo, sDrawableMapBase, sDrawableMapWhite, sDrawableMapLight, sDrawableMapDark);
    }
    
    public static int getColorFromMap(Map<Integer, Integer> map, int key) {
        // The key is first turned into the style maps' key through the reverse index, then looked
        // up in map. Example: emoji_category_bg_dark leads back to emoji_category_bg, which the
        // light map sends to emoji_category_bg_light. A missing entry throws NullPointerException
        // on unboxing.
        return map.get(sColorKeyMap.get(key));
    }
    
    /**
     * Chooses the style map from the skin and then performs the same two-step lookup as
     * getColorFromMap.
     */
    public static int getColorForSkin(SkinInfo skinInfo, int key) {
        Map<Integer, Integer> map = getColorMap(skinInfo);
        return map.get(sColorKeyMap.get(key));
    }
    
    /**
     * Drawable version of getColorFromMap, with the same reverse lookup and the same unboxing
     * rule.
     */
    public static int getDrawableFromMap(Map<Integer, Integer> map, int key) {
        return map.get(sDrawableKeyMap.get(key));
    }
    
    /**
     * Chooses the drawable map by skin style and looks the key up through sDrawableKeyMap.
     */
    public static int getDrawableForSkin(SkinInfo skinInfo, int key) {
        Map<Integer, Integer> map = getDrawableMap(skinInfo);
        return map.get(sDrawableKeyMap.get(key));
    }
    
    /**
     * Deletes skins_external/<packageName>.skn; failures are logged rather than thrown.
     */
    public static void removeExternalSkinFile(String packageName) {
        try {
            File file = new File(getInstance().getExternalSkinPath(packageName + ".skn"));
            FileUtils.delete(file);
        } catch (Exception e) {
            LOG.warn("removeExternalSkin" + e.toString());
        }
    }

    /**
     * Builds a type-4 skin from the package file, applies it and then records the package name, so
     * the request task and isCurrentExternalSkin can find the saved file; only an exception
     * returns false.
     */
    public Boolean updateCurrentExternalSkin(String packageName, File packageFile) {
        try {
            SkinInfo skinInfo = SkinInfo.fromFile(4,packageName,packageFile);
            getInstance().applyExternalSkin(skinInfo, packageName);
            // Written after applyExternalSkin, which has already saved <packageName>.skn under
            // this name.
            PrefUtils.putString(PREF, EXTERNAL_PACKAGE_NAME, packageName);
            
        } catch (Exception e) {
            LOG.debug("updateCurrentExternalSkin:", e.toString());
            return false;
        }
        return true;
    }

    /**
     * Names of all installed packages as reported by the package manager, in its order.
     */
    public List<String> getInstalledPackageNames() {
        PackageManager packageManager = MainApp.getInstance().getPackageManager();

        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (packageInfos != null) {
            for (PackageInfo packageInfo : packageInfos) {
                packageNames.add(packageInfo.packageName);
            }
        }
        return packageNames;
    }
    
    /**
     * Keeps the given skins whose deserialized package name is installed; the installed list is
     * fetched once per call.
     */
    public List<ExternalSkin> filterInstalledExternalSkins(List<ExternalSkin> externalSkinList) {
        List<String> installedPackageNames = getInstance().getInstalledPackageNames();

        List<ExternalSkin> resultSkins = new ArrayList<ExternalSkin>();
        for (ExternalSkin externalSkin : externalSkinList) {
            if (installedPackageNames.contains(externalSkin.getDeserialized().getPackageName())) {
                resultSkins.add(externalSkin);
            }
        }
        return resultSkins;
    }
    
    /**
     * Reports one add or remove event per unit of change since the stored count, then stores the
     * new count. Example: stored 2 and 5 now give three add events.
     */
    public void recordExternalPackageCount(List<ExternalSkin> list) {
        int preCount = PrefUtils.getInt(SkinManager.PREF, SkinManager.PRE_EXTERNAL_PACKAGE_NUM,0);
        notifyPackageCountChanged(list.size(), preCount);
        PrefUtils.putInt(SkinManager.PREF, SkinManager.PRE_EXTERNAL_PACKAGE_NUM, list.size());
    }
    
    /**
     * A zero difference reports nothing; the sign picks the event type and the absolute value the
     * number of events.
     */
    private void notifyPackageCountChanged(int curCount, int pre) {
        int dist = curCount - pre;
        for (int i = 0; i < Math.abs(dist); i++) {
            if (dist > 0) {
                SkinAnalytics.onExternalPackageAdded();
            } else {
                SkinAnalytics.onExternalPackageRemoved();
            }
        }
    }
    
    /**
     * Offers a downloaded package file to the system installer on the main thread and always
     * returns true. When needCheck is set and the keyboard is active or visible, it returns at
     * once without showing anything.
     */
    public boolean installApp(final Context context, final String localPath, final boolean needCheck) {
        // installPendingSkinNow passes needCheck true after clearing canInstall, so in this case
        // the gate stays closed until a package broadcast or installHandler reopens it.
        if (SkinSettings.getInstance().isKeyboardActive() || SkinSettings.getInstance().isKeyboardVisible()) {
            if (needCheck) {
                return true;
            }
        }
        
        final ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        // Runs on mainHandler and re-posts itself while the system installer is in front, so a
        // second install screen is not opened over the first.
        Runnable check = new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the top task is inspected; if the list is empty nothing is launched.
                    List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
                    if (runningTasks != null && runningTasks.size() > 0) {
                        ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
                        // Compared without case against the installer package name through the top
                        // activity's package.
                        boolean top = runningTaskInfo != null && "com.android.packageinstaller".equalsIgnoreCase(runningTaskInfo.topActivity.getPackageName());
                        if (top) {
                            // Checks again every 2000 ms until the installer leaves the
                            // foreground.
                            mainHandler.postDelayed(this, 2000);
                        } else {
                            // Mode 604 gives the owner read and write and everyone else read, so
                            // the installer process can read the file in the download directory;
                            // the path is quoted as one shell word.
                            String permission = "chmod 604 " + quoteShellArgument(localPath);
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("installApp:" + permission);
                            }
                            // The second argument is false; the command's result is not checked
                            // before launching the installer.
                            ShellUtils.exec(permission, false);
                            
                            File destFile = new File(localPath);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // Starting an activity from a context that is not an Activity requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            if (!(context instanceof Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }
                            // The package-archive MIME type routes the view intent to the system
                            // package installer.
                            intent.setDataAndType(Uri.fromFile(destFile),
                                    "application/vnd.android.package-archive");
                            context.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    LOG.warn("update ", e);
                }
            }
        };
        mainHandler.post(check);
        return true;
    }
    
    /**
     * Wraps the argument in single quotes and turns each embedded quote into '\'' so the shell
     * sees one word; e.g. a'b becomes 'a'\''b'. A null argument becomes the text null.
     */
    private static String quoteShellArgument(String arg) {
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }
    
    
    /**
     * True when the name starts with any prefix set by initPackagePrefixes; before that call the
     * list is empty and every name is rejected.
     */
    public boolean isSkinPackage(String pkg) {
        Iterator<String> iterator = packagePrefixes.iterator();
        while (iterator.hasNext()) {
            if (pkg.startsWith(iterator.next())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 获取下载进度百分比
     */
    private String getDownloadPercent(ExternalSkin s) {
        // Returns the fraction of bytes on disk over the expected length as a two-decimal string,
        // or "0" on error or missing package info.
        String percentText = "0";
        try {
            long length = s.getLength();
            long fileLength = 0;
            SkinPackage packageInfo = s.getDeserialized().getPackageInfo();
            if (packageInfo != null) {
                // The partial file is looked up in the download directory under the package file
                // name, the same place downloadExternalSkin writes it.
                String filePath = getCachedSkinPath(packageInfo.getFileName());
                File file = new File(filePath);
                if (file.exists()) {
                    fileLength = file.length();
                }
                // Float division, e.g. 450 of 1000 bytes gives 0.45; a missing file counts as 0
                // bytes.
                float downloadPercent = fileLength / Float.parseFloat(String.valueOf(length));
                // Locale.US forces a dot separator so the Float.parseFloat in onFailed can read
                // the result; the ".00" pattern formats 0.45 as ".45".
                DecimalFormat df = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));
                percentText = df.format(downloadPercent);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            percentText = "0";
        }
        return percentText;
    }
    
    /**
     * A push is unclicked when the clicked preference is false and a push skin has been chosen in
     * this process.
     */
    public boolean hasUnclickedPush() {
        return !isExternalPushClicked() && getPushSkin() != null;
    }
    
    /**
     * Plain flags with accessors; no method in this class sets or reads them otherwise.
     */
    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }
    
    public boolean getNeedsRefresh() {
        return needsRefresh;
    }
    
    public boolean getSkinListChanged() {
        return skinListChanged;
    }
    
    public void setSkinListChanged(boolean changed) {
        skinListChanged = changed;
    }
    
    public ExternalSkin getPushSkin() {
        return pushSkin;
    }
    
    /**
     * Stores both values together; openSkinSelector always passes false with the id it picked.
     */
    public void setPendingSkin(boolean hasPending, String skinID) {
        hasPendingSkin = hasPending;
        pendingSkinId = skinID;
    }
    
    public boolean getHasPendingSkin() {
        return hasPendingSkin;
    }
    
    public String getPendingSkinId() {
        return pendingSkinId;
    }
    
    /**
     * Exact package-name match over all installed packages; entries with empty names are skipped.
     */
    public boolean hasInstalledPackage(String pkg) {
        PackageManager pm = context.getPackageManager();
        // GET_PERMISSIONS asks for permission data that the loop does not read; only package names
        // are compared.
        List<PackageInfo> list = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for (int i = 0; i < list.size(); i++) {
            PackageInfo packageInfo = list.get(i);
            if (TextUtils2.isEmpty(packageInfo.packageName)) {
                continue;
            }
            if (packageInfo.packageName.equals(pkg)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Reads the cached list through SharedPreferences directly; missing, empty or unparseable
     * data, or any Throwable, gives null.
     */
    private SkinListCache loadSkinListFromPref() {
        try {

            SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
            if (pref == null) {
                return null;
            }
            String listStr = pref.getString(PREF_KEY_SKIN_LIST, null);
            // The stored JSON text is decoded from UTF-8 bytes into a SkinListCache.
            return TextUtils2.isEmpty(listStr) ? null : JsonUtils.fromJson(listStr.getBytes("utf-8"), SkinListCache.class);
        } catch (Throwable e) {
            LOG.warn("loadFromPref:", e);
            return null;
        }
    }

    /**
     * Serializes the list as UTF-8 JSON text; null input and any Throwable are ignored silently.
     */
    private void saveSkinListToPref(SkinListCache listInfo) {
        if (listInfo == null) {
            return;
        }
        try {
            SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
            if (pref == null) {
                return;
            }
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(PREF_KEY_SKIN_LIST, new String(JsonUtils.toJson(listInfo), "utf-8"));
            // apply() writes asynchronously, but the in-memory SharedPreferences object is updated
            // at once, so a following load sees the new value.
            editor.apply();
        } catch (Throwable e) {
        }
    }

    /**
     * Automatic installs are recorded as not started by the user.
     */
    public void installPendingSkin(String skinPath) {
        installPendingSkinNow(skinPath, false);
    }
    
    /**
     * Starts the installer for skinPath only when canInstall is true and the queue is non-empty,
     * then records on the note queue how a non-user install was triggered.
     */
    public void installPendingSkinNow(final String skinPath, final boolean isFromUser) {
        SkinManager.LOG.debug("isInstall:" + canInstall);
        // The queue must be non-empty even though skinPath is passed separately; an empty queue
        // skips the install.
        if (canInstall&&pendingInstallPaths.size()!=0) {
            // Closed before installApp runs so a second call cannot start another install until
            // the gate is reopened.
            canInstall = false;//开始进行安装
            installApp(context, skinPath, true);
            // The lookup and preference write run on noteTaskQueue rather than the caller's
            // thread.
            noteTaskQueue.post(new Runnable() {
                @Override
                public void run() {
                    ExternalSkin externalSkin = getExternalSkinByPath(skinPath);
                    String id = externalSkin == null ? "" : externalSkin.getId();
                    SkinManager.LOG.debug("localPath:"+skinPath+"id : "+id+" tab type: "+ getExternalTab(id));
                    // Install type 1 is saved only for skins not started by the user whose tab is
                    // not "keyboard"; the skin is matched by its local path.
                    if (externalSkin != null && !isFromUser && !getExternalTab(id).equals("keyboard")) {
                        SkinManager.getInstance().saveInstallType(externalSkin.getDeserialized().getPackageName(), 1);
                    }
                }
            });
        }
    }
    
    /**
     * Chooses the push skin for the current period on pushTaskQueue. Periods are (now -
     * firstPushTime - firstPushDelay) / pushInterval; a new choice is made when the last push is 0
     * or fell in another period. Example: first 0, delay 10, interval 100, last 150 and now 260
     * give periods 1 and 2, so a new skin is chosen.
     */
    public synchronized void refreshPushSkin() {
        LOG.debug("refreshPushSkin");
        pushTaskQueue.post(new Runnable() {
            
            @Override
            public void run() {
                // Both times default to 0; firstPushTime is set by startSkinServices.
                long lastPushTime = PrefUtils.getLong(PREF_KEY_LAST_REFRESH_PUSH, 0L);
                long firstPushTime = PrefUtils.getLong(PREF_KEY_PUSH_FIRST, 0L);
                long curTime = System.currentTimeMillis();
                
                // Delay and interval come from the loaded config, or from the default config when
                // none is loaded.
                SkinConfig config = SkinConfigManager.getInstance().getConfig();
                long firstPushDelay = config != null ? config.getFirstPushDelay() : SkinConfigManager.getDefaultConfig().getFirstPushDelay();
                long pushInterval = config != null ? config.getPushInterval() : SkinConfigManager.getDefaultConfig().getPushInterval();
                LOG.debug("first if time : " + (curTime - firstPushTime) + ", cur: " + curTime + ", first : " + firstPushTime + ", first need : " + firstPushDelay + ", normal : " + pushInterval);
                // Nothing is pushed until the first-push delay has passed since the first recorded
                // time.
                if (curTime - firstPushTime < firstPushDelay) {
                    return;
                } else {
                    LOG.debug("second");
                    // Integer division of longs gives the period number for each time.
                    if (lastPushTime == 0 || (lastPushTime - firstPushTime - firstPushDelay) / pushInterval != (curTime - firstPushTime - firstPushDelay)/ pushInterval) {
                        // Candidates come from database records, not from the in-memory lists, so
                        // records beyond the external cap can still be pushed.
                        List<ExternalSkin> downloadedSkins = SkinRecordLoader.loadAll(DbManager.getInstance().getDbUtils(), ExternalSkin.class);
                        SkinListCache listInfo = loadSkinListFromPref();
                        LOG.debug("third");
                        // Without records or a cached hot list there is nothing to rank, so the
                        // period is left without a push and will be retried on the next call.
                        if (downloadedSkins == null || downloadedSkins.size() == 0 || listInfo == null || listInfo.getExternalHotList() == null || listInfo.getExternalHotList().size() == 0) {
                            /* 可能数据库异常，或者无列表数据 */
                            return;
                        }
                        LOG.debug("forth");
                        List<HotSkinEntry> hotIndexList = listInfo.getExternalHotList();
                        // The previous rotation is kept before pushSkins is cleared, so it can be
                        // restored in the same order below.
                        List<ExternalSkin> lastPushList = CollectionUtils.copy(pushSkins);
                        List<ExternalSkin> pushList = new ArrayList<ExternalSkin>();
                        pushSkins.clear();
                        LOG.debug("lastPushList size : " + lastPushList.size());
                        for (HotSkinEntry info : hotIndexList) {
                            ExternalSkin find = CollectionUtils.find(downloadedSkins, info.getId(), new CollectionUtils.KeyGetter<ExternalSkin, String>() {
                                @Override
                                public String getKey(ExternalSkin s) {
                                    return s != null ? s.getId() : null;
                                }
                            });
                            
                            String name = find == null ? "" : find.getName();
                            LOG.debug("hotInfo : id = " + info.getId() + ", index = " + info.getIndex() + ", name = " + name);
 
                        }

                        // A candidate is a stored record whose package is not installed and whose
                        // id appears in the hot list.
                        for (ExternalSkin skin : downloadedSkins) {
                            if (!hasInstalledPackage(skin.getDeserialized().getPackageName())) {
                                for (HotSkinEntry info : hotIndexList) {
                                    if (skin.getId().equals(info.getId())) {
                                        pushList.add(skin);
                                    }
                                }
                                
                            }
                        }

                        // With no candidates the last push time is not updated, so the next call
                        // tries again in the same period.
                        if (pushList.size() == 0) {
                            return;
                        }
                        // A new choice counts as unclicked and marks this period as handled.
                        setExternalPushClicked(false);
                        setExternalLastPushTime(curTime); // 刷新上次push时间
                        // Empty on the first rotation, since findNewPushSkins returns nothing when
                        // there was no previous list.
                        List<ExternalSkin> newPushSkins = findNewPushSkins(lastPushList, pushList);
                        int pushIndex = 0;
                        ExternalSkin last = null;
                        int lastPushIndex = -1;
                        // A previous rotation is reused as is, with new candidates inserted later,
                        // so the order seen in earlier periods stays stable.
                        if (lastPushList.size() > 0) {
                            pushSkins.addAll(lastPushList);
                            last = CollectionUtils.find(pushSkins, getCurrentPushSkinId(), new CollectionUtils.KeyGetter<ExternalSkin, String>() {
                                @Override
                                public String getKey(ExternalSkin s) {
                                    return s != null ? s.getId() : null;
                                }
                            });
                            if (last == null) {
                                LOG.debug("loadCurrentPushSkin : " + getCurrentPushSkinId() + ", lastPushSkin is null");
                            } else {
                                LOG.debug("loadCurrentPushSkin : " + getCurrentPushSkinId() + ", lastPushSkin : " + last.getId() + ", " + last.getName());
                            }
                            
                            // From the second period on, step is the period number modulo the
                            // rotation size, moved on by one if it equals the index of the last
                            // push. Example: period 7 with 3 skins gives step 1; if the last push
                            // was at 1, step becomes 2.
                            if (curTime - firstPushTime - firstPushDelay >= pushInterval) {
                                // An unknown last push counts as index 0.
                                lastPushIndex = last == null ? 0 : pushSkins.indexOf(last);
                                int step = (int) ((curTime - firstPushTime - firstPushDelay) / pushInterval % pushSkins.size());
                                LOG.debug("lastPushIndex : " + lastPushIndex + ", step : " + step);
                                
                                if (step == lastPushIndex) {
                                    step += 1;
                                }
                                
                                // A step one past the end, as when the last push was the final
                                // entry, is caught by the range check below.
                                pushIndex = step;
                            }
                        } else {
                            // The first rotation is the candidate list sorted by hot index.
                            sortExternalSkins(pushList, hotIndexList);
                            pushSkins.addAll(pushList);
                        }

                        // Any out-of-range index falls back to the start of the rotation.
                        if (pushIndex < 0 || pushIndex >= pushSkins.size()) {
                            pushIndex = 0;
                        }

                        // New candidates, sorted by hot index, are inserted at pushIndex, so the
                        // first new skin becomes the push for this period.
                        if (newPushSkins.size() != 0) {
                            sortExternalSkins(newPushSkins, hotIndexList);
                            pushSkins.addAll(pushIndex, newPushSkins);
                        } else if (pushIndex == 0) {
                            // Without new skins and at index 0 the whole rotation is re-sorted by
                            // hot index before the first entry is taken.
                            sortExternalSkins(pushSkins, hotIndexList);
                        }
                        
                        LOG.debug("push skin size : " + pushSkins.size());
                        for (ExternalSkin skin : pushSkins) {
                            LOG.debug("pushSkins : id = " + skin.getId() + ", name = " + skin.getName());
                        }
                        LOG.debug("pushIndex : " + pushIndex);
                        
                        // The chosen skin's id is saved so the next period can locate it with
                        // getCurrentPushSkinId.
                        pushSkin = pushSkins.get(pushIndex);
                        String skinID = pushSkin == null ? "" : pushSkin.getId();
                        saveCurrentPushSkinId(skinID);
                        // Listeners of the hot-change action refresh after each new push choice.
                        AppUtils.sendBroadcast(context, mainHandler, null, ACTION_EXTERNAL_HOT_CHANGE);
                        LOG.debug("build push skin : " + skinID);
                        if (pushSkin != null) {
                            LOG.debug("build push skin name : " + pushSkin.getName());
                        }
                    } else {
                        // 同一推送周期内，推送皮肤已安装则视为已点击
                        if (pushSkin != null && hasInstalledPackage(pushSkin.getDeserialized().getPackageName())) {
                            // Within one period, installing the pushed package counts as clicking
                            // the push, which hides it from hasUnclickedPush.
                            setExternalPushClicked(true);
                            AppUtils.sendBroadcast(context, mainHandler, null, ACTION_EXTERNAL_HOT_CHANGE);
                        }
                    }
                }
            }
        });
    }
    
    
    /**
     * Returns entries of pushList not contained in lastPushList; an empty lastPushList returns an
     * empty result, so the first rotation treats nothing as new.
     */
    public List<ExternalSkin> findNewPushSkins(List<ExternalSkin> lastPushList, List<ExternalSkin> pushList) {
        List<ExternalSkin> result = new ArrayList<ExternalSkin>();
        if (lastPushList.size() != 0) {
            for (ExternalSkin s : pushList) {
                if (!lastPushList.contains(s)) {
                    result.add(s);
                }
            }
        }
        return result;
    }
    


    /**
     * Stores the time whose period number refreshPushSkin compares on its next run.
     */
    public void setExternalLastPushTime(long time) {
        PrefUtils.putLong(PREF_KEY_LAST_REFRESH_PUSH, time);
    }
    
    /**
     * Cleared on each new push and set when the pushed package gets installed.
     */
    public void setExternalPushClicked(boolean clicked) {
        PrefUtils.putBoolean(PREF_KEY_PUSH_CLICKED, clicked);
    }
    
    public boolean isExternalPushClicked() {
        return PrefUtils.getBoolean(PREF_KEY_PUSH_CLICKED, false);
    }
    
    /**
     * Records the first push time once, which anchors every push period, loads the package
     * prefixes and starts the push and clipboard services; requires initSkins to have set context.
     */
    public void startSkinServices() {
        // Only the first call ever writes the anchor, so later starts keep the original period
        // boundaries.
        if (!PrefUtils.contains(PREF_KEY_PUSH_FIRST)) {
            PrefUtils.putLong(PREF_KEY_PUSH_FIRST, System.currentTimeMillis());
        }
        if (!PrefUtils.contains(IS_FIRST_START)) {
            PrefUtils.putBoolean(IS_FIRST_START, false);
        }
        
        // isSkinPackage rejects every package until this runs.
        initPackagePrefixes();
        context.startService(new Intent(context, SkinPushService.class));
        context.startService(new Intent(context, CopyPasteService.class));
    }

    /**
     * Same scan as hasInstalledPackage, with a case-insensitive name comparison.
     */
    public boolean hasInstalledPackageIgnoreCase(String pkg) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> list = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for (int i = 0; i < list.size(); i++) {
            PackageInfo packageInfo = list.get(i);
            if (TextUtils2.isEmpty(packageInfo.packageName)) {
                continue;
            }
            if (packageInfo.packageName.equalsIgnoreCase(pkg)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True until clearFirstLaunch runs, which the package receiver does when a skin package is
     * installed.
     */
    public boolean isFirstLaunch() {
        return PrefUtils.getBoolean("is_first", true);
    }
    
    public void clearFirstLaunch() {
        PrefUtils.putBoolean("is_first", false);
    }

    /**
     * Asks the package manager for the application directly; a null or empty name returns false,
     * and NameNotFoundException means not installed.
     */
    public boolean hasAppInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        android.content.pm.ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return info != null;
    }
    
    // 查找normalskin
    public NormalSkin findNormalSkinById(String id) {
        // Searches only the normal hot list, not all normal records, so a skin left out of that
        // list is not found.
        List<NormalSkin> list = getNormalHotSkins();
        if (list == null || TextUtils.isEmpty(id)) {
            return null;
        }
        return CollectionUtils.find(list, id, new CollectionUtils.KeyGetter<NormalSkin, String>() {
            
            @Override
            public String getKey(NormalSkin ns) {
                return ns.getId();
            }
        });
    }
    
    // 查找externalSkin
    public ExternalSkin findExternalSkinById(String id) {
        // Searches all external records held in memory by id; an empty id returns null.
        List<ExternalSkin> list = getExternalSkins();
        if (list == null || TextUtils.isEmpty(id)) {
            return null;
        }
        return CollectionUtils.find(list, id, new CollectionUtils.KeyGetter<ExternalSkin, String>() {
            
            @Override
            public String getKey(ExternalSkin es) {
                return es.getId();
            }
        });
    }
    
    // 根据安装路径获取externalSkin
    public ExternalSkin getExternalSkinByPath(String path) {
        // Matches the path against each record's local path; installPendingSkinNow uses it to find
        // the skin behind a queued file.
        List<ExternalSkin> list = getExternalSkins();
        if (list == null || TextUtils.isEmpty(path)) {
            return null;
        }
        return CollectionUtils.find(list, path, new CollectionUtils.KeyGetter<ExternalSkin, String>() {
            
            @Override
            public String getKey(ExternalSkin es) {
                return es.getLocalPath();
            }
        });
    }

    // 存储tab统计
    public void saveExternalTab(String id, String tab) {
        // Tab names are stored per skin id; an empty id is not saved.
        if (!TextUtils2.isEmpty(id)) {
            PrefUtils.putString(TAB_SKIN_TAG + id, tab);
        }
    }

    /**
     * Key prefix for per-skin tab names, followed by the skin id.
     */
    static final String TAB_SKIN_TAG = "tab_extern_skin_";

    // 获取tab统计
    public String getExternalTab(String id) {
        // Defaults to "new" for empty ids and for skins with no saved tab; installPendingSkinNow
        // treats "keyboard" specially.
        return TextUtils2.isEmpty(id) ? "new" : PrefUtils.getString(TAB_SKIN_TAG + id, "new");
    }

    // 存储是推送统计还是默认更新
    public void saveInstallType(String packName, int type) {
        // Package names are lower-cased with Locale.US so saving and reading build the same key
        // whatever the device locale.
        LOG.debug("packName : " + packName + ", type : " + type);
        if (!TextUtils2.isEmpty(packName)) {
            PrefUtils.putInt(SKIN_INSTALL_KEY + packName.toLowerCase(Locale.US), type);
        }
    }

    // 获取是推送统计还是默认更新
    public int getInstallType(String packName) {
        // Returns 0 for empty names and for packages never saved.
        LOG.debug("packName : " + packName);
        return !TextUtils2.isEmpty(packName) ? PrefUtils.getInt(SKIN_INSTALL_KEY + packName.toLowerCase(Locale.US), 0) : 0;
    }

    /**
     * An empty id stores "" under the bare prefix; otherwise the id is stored as its own value
     * under the prefix plus the id.
     */
    public void saveExternDownloadKeyStatus(String pkgId) {
        if (TextUtils2.isEmpty(pkgId))
            PrefUtils.putString(SKIN_DOWNLOAD_RESET + pkgId, "");
        else
            PrefUtils.putString(SKIN_DOWNLOAD_RESET + pkgId, pkgId);
        LOG.debug("saveExternDownloadKeyStatus id : " + pkgId);
    }

    /**
     * The tab key keeps the package name's case, unlike the install-type key.
     */
    public void saveInstallTab(String packName, String tabName) {
        if (TextUtils2.isEmpty(packName)) {
            return;
        }
        PrefUtils.putString(SKIN_INSTALL_TAB + packName, tabName);
    }

    /**
     * Defaults to "new" when the name is empty or nothing was saved.
     */
    public String getInstallTab(String packName) {
        if (TextUtils2.isEmpty(packName)) {
            return "new";
        }
        return PrefUtils.getString(SKIN_INSTALL_TAB + packName, "new");
    }
    
    /**
     * Stored count with a default of 0.
     */
    public int getActiveSkinNum() {
        return PrefUtils.getInt(activeSkinNumKey,0);
    }
    
    public void setActiveSkinNum(int num) {
        PrefUtils.putInt(activeSkinNumKey, num);
    }
    
    /**
     * Opens the main activity at tab 0 and records a pending skin id: from the normal hot list
     * when it has at least 10 entries, else from the external hot list when it is non-empty, else
     * no id is stored.
     */
    public void openSkinSelector(){
        List<NormalSkin> normalSkinInfoList = getNormalHotSkins();
        List<ExternalSkin> externalSkinsInfoList = getExternalHotSkins();
        
        if (normalSkinInfoList != null && normalSkinInfoList.size() >= 10) {
            // getTopNormalSkins returns 10 here, so the id is the tenth normal hot skin.
            String id = normalSkinInfoList.get(getTopNormalSkins().size() - 1).getId();
            MainActivity.open(MainApp.getInstance(), 0);
            getInstance().setPendingSkin(false, id);
        } else if (externalSkinsInfoList != null && externalSkinsInfoList.size() > 0) {
            // The index is the size of getRemainingExternalSkins minus one, taken in the full
            // external hot list.
            String id = externalSkinsInfoList.get(getRemainingExternalSkins().size() - 1).getId();
            MainActivity.open(MainApp.getInstance(), 0);
            getInstance().setPendingSkin(false, id);
        } else {
            // With both lists short or empty, the activity opens without touching the pending
            // skin.
            MainActivity.open(MainApp.getInstance(), 0);
        }
    }

}
