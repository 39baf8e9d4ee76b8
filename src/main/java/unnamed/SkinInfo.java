/*
 * Holds a skin's colours, preset id and optional image names and bitmaps, and moves them between
 * three forms: a CSV row from assets, a JSON object and a zip file. saveTo writes skin.json
 * followed by the two images as PNG entries; fromFile reads them back, taking type and id from the
 * caller rather than the file. Identity is type plus id only, so skins with different colours can
 * compare equal. Builder copies an existing skin and changes chosen fields before build.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * One keyboard skin: its look and, for picture skins, its background and preview images. A skin file
 * is a zip holding skin.json and the images it names.
 */
public class SkinInfo {

    /**
     * saveTo writes and fromFile reads this entry name, so both must agree on it.
     */
    static final String JSON_ENTRY = "skin.json";

    public int type;
    public String id;
    public String name;
    public int presetId;
    public int backgroundColor;
    public int keyBackgroundId;
    /* 按键文字颜色 */
    public int fontColor;
    public int funcKeyTextColor;
    public int hintTextColor;
    public int previewTextColor;
    public int textShadowColor;
    /**
     * KeyboardPreview treats zero as no shadow at all.
     */
    public int shadowColor;
    /**
     * Builder sets it together with the background bitmap.
     */
    public int imageColor;
    /**
     * Zip entry name; null, or a name missing from the zip, leaves backgroundBitmap null when
     * loading.
     */
    public String backgroundImage;
    /**
     * Not stored in JSON; saveTo writes it as a PNG entry under backgroundImage.
     */
    public Bitmap backgroundBitmap;
    public String previewImageName;
    public Bitmap previewImage;

    /**
     * Empty skin used by Builder, which then copies every field in.
     */
    SkinInfo() {
    }

    /** One row of assets skins/skin.skn: type,id,presetId,name,background,keyBackgroundId,keyText,funcKeyText,hintText,previewText,textShadow,shadow,imageColor */
    public SkinInfo(String[] row) {
        // Columns must follow the order above; a short row throws ArrayIndexOutOfBoundsException
        // and a bad number or colour throws IllegalArgumentException.
        type = Integer.parseInt(row[0]);
        id = row[1];
        presetId = Integer.parseInt(row[2]);
        name = row[3];
        // Color.parseColor accepts forms like #RRGGBB or #AARRGGBB, e.g. "#FF000000" is opaque
        // black.
        backgroundColor = Color.parseColor(row[4]);
        keyBackgroundId = Integer.parseInt(row[5]);
        fontColor = Color.parseColor(row[6]);
        funcKeyTextColor = Color.parseColor(row[7]);
        hintTextColor = Color.parseColor(row[8]);
        previewTextColor = Color.parseColor(row[9]);
        textShadowColor = Color.parseColor(row[10]);
        shadowColor = Color.parseColor(row[11]);
        imageColor = Color.parseColor(row[12]);
    }

    public SkinInfo(JSONObject jo) {
        // optInt gives 0 for absent or non-numeric keys; colours are stored as signed ints, so
        // opaque white is -1.
        type = jo.optInt("type");
        // The null fallback keeps absent strings null rather than empty.
        id = jo.optString("id", null);
        name = jo.optString("name", null);
        presetId = jo.optInt("presetId");
        backgroundColor = jo.optInt("backgroundColor");
        keyBackgroundId = jo.optInt("keyBackgroundId");
        fontColor = jo.optInt("fontColor");
        funcKeyTextColor = jo.optInt("funcKeyTextColor");
        hintTextColor = jo.optInt("hintTextColor");
        previewTextColor = jo.optInt("previewTextColor");
        textShadowColor = jo.optInt("textShadowColor");
        shadowColor = jo.optInt("shadowColor");
        imageColor = jo.optInt("imageColor");
        backgroundImage = jo.optString("backgroundImage", null);
        previewImageName = jo.optString("previewImageName", null);
    }

    /**
     * Writes every field except the two bitmaps; Android's JSONObject.put removes a key whose
     * value is null, and the constructor reads that absence back as null.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", type).put("id", id).put("name", name).put("presetId", presetId)
                .put("backgroundColor", backgroundColor).put("keyBackgroundId", keyBackgroundId)
                .put("fontColor", fontColor).put("funcKeyTextColor", funcKeyTextColor)
                .put("hintTextColor", hintTextColor).put("previewTextColor", previewTextColor)
                .put("textShadowColor", textShadowColor).put("shadowColor", shadowColor)
                .put("imageColor", imageColor).put("backgroundImage", backgroundImage)
                .put("previewImageName", previewImageName);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) is false.
        if (!(o instanceof SkinInfo)) {
            return false;
        }
        SkinInfo s = (SkinInfo) o;
        // Colours and images are ignored: a copy with new colours still equals the original when
        // type and id match.
        return type == s.type && TextUtils2.equals(id, s.id);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, e.g. type 2 with a null id hashes to 62.
        return type * 31 + (id == null ? 0 : id.hashCode());
    }

    public static int indexOf(List<SkinInfo> skins, SkinInfo skin) {
        // Relies on equals, so it finds a skin by type and id even in another instance; -1 when
        // absent or the list is null.
        return skins == null ? -1 : skins.indexOf(skin);
    }

    /**
     * Keeps list order and duplicates; a null list throws NullPointerException.
     */
    public static List<Integer> getPresetIds(List<SkinInfo> skins) {
        List<Integer> ids = new ArrayList<>();
        for (SkinInfo skin : skins) {
            ids.add(skin.presetId);
        }
        return ids;
    }

    /**
     * Sums each channel over all pixels in longs and divides by the count; alpha is ignored and
     * the result is opaque. e.g. one pure red and one pure blue pixel average to rgb(127, 0, 127).
     */
    public static int averageColor(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Holds every pixel at once, e.g. 1080 by 720 needs about 3 MB.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        long r = 0, g = 0, b = 0;
        for (int p : pixels) {
            r += Color.red(p);
            g += Color.green(p);
            b += Color.blue(p);
        }
        // Avoids dividing by zero when there are no pixels.
        int n = Math.max(pixels.length, 1);
        return Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
    }

    public boolean saveTo(String path) {
        ZipOutputStream zos = null;
        try {
            // Creates missing folders; a path without a parent throws here and the method returns
            // false.
            new File(path).getParentFile().mkdirs();
            zos = new ZipOutputStream(new FileOutputStream(path));
            zos.putNextEntry(new ZipEntry(JSON_ENTRY));
            zos.write(toJson().toString().getBytes("utf-8"));
            // Images go in only when both name and bitmap exist, so a skin without pictures saves
            // as JSON alone.
            putImage(zos, backgroundImage, backgroundBitmap);
            putImage(zos, previewImageName, previewImage);
            return true;
        } catch (Exception e) {
            AppUtils.logException(e);
            return false;
        } finally {
            // Closing the stream in finally completes the zip, on success and on failure alike.
            IoUtils.closeQuietly(zos);
        }
    }

    private static void putImage(ZipOutputStream zos, String entry, Bitmap bitmap) throws Exception {
        if (entry != null && bitmap != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG ignores the quality value and keeps alpha.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            zos.putNextEntry(new ZipEntry(entry));
            zos.write(png.toByteArray());
        }
    }

    /**
     * A missing skin.json entry, bad JSON or unreadable zip is logged and gives null.
     */
    public static SkinInfo fromFile(int type, String id, File file) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(file);
            SkinInfo skin = new SkinInfo(new JSONObject(TextUtils2.readString(zip.getInputStream(zip.getEntry(JSON_ENTRY)), "utf-8")));
            // The caller's type and id override the JSON's, so identity comes from where the file
            // was found, not its contents.
            skin.type = type;
            skin.id = id;
            // Bitmaps are decoded while the zip is still open; it is closed only in finally.
            skin.backgroundBitmap = readImage(zip, skin.backgroundImage);
            skin.previewImage = readImage(zip, skin.previewImageName);
            return skin;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        } finally {
            IoUtils.closeQuietly(zip);
        }
    }

    private static Bitmap readImage(ZipFile zip, String entry) throws Exception {
        ZipEntry ze = entry == null ? null : zip.getEntry(entry);
        // A name with no matching entry gives null instead of failing; decodeStream also gives
        // null for undecodable data.
        return ze == null ? null : BitmapFactory.decodeStream(zip.getInputStream(ze));
    }

    public static class Builder {
        /**
         * Every setter edits this one instance and build returns it itself, so calls made after
         * build still change the returned skin.
         */
        private final SkinInfo skin = new SkinInfo();

        /**
         * Copies each field; the bitmaps are shared by reference, not duplicated.
         */
        public Builder(SkinInfo s) {
            skin.type = s.type;
            skin.id = s.id;
            skin.name = s.name;
            skin.presetId = s.presetId;
            skin.backgroundColor = s.backgroundColor;
            skin.keyBackgroundId = s.keyBackgroundId;
            skin.fontColor = s.fontColor;
            skin.funcKeyTextColor = s.funcKeyTextColor;
            skin.hintTextColor = s.hintTextColor;
            skin.previewTextColor = s.previewTextColor;
            skin.textShadowColor = s.textShadowColor;
            skin.shadowColor = s.shadowColor;
            skin.imageColor = s.imageColor;
            skin.backgroundImage = s.backgroundImage;
            skin.backgroundBitmap = s.backgroundBitmap;
            skin.previewImageName = s.previewImageName;
            skin.previewImage = s.previewImage;
        }

        public Builder setType(int type) {
            skin.type = type;
            return this;
        }

        public Builder setName(String name) {
            skin.name = name;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            skin.backgroundColor = color;
            return this;
        }

        public Builder setKeyTextColor(int color) {
            skin.fontColor = color;
            return this;
        }

        public Builder setFuncKeyTextColor(int color) {
            skin.funcKeyTextColor = color;
            return this;
        }

        public Builder setHintTextColor(int color) {
            skin.hintTextColor = color;
            return this;
        }

        public Builder setPreviewTextColor(int color) {
            skin.previewTextColor = color;
            return this;
        }

        public Builder setTextShadowColor(int color) {
            skin.textShadowColor = color;
            return this;
        }

        public Builder setShadowColor(int color) {
            skin.shadowColor = color;
            return this;
        }

        public Builder setBackgroundImage(String fileName) {
            skin.backgroundImage = fileName;
            return this;
        }

        /**
         * The image colour is set together with the bitmap so the two change as a pair.
         */
        public Builder setBackgroundBitmap(Bitmap bitmap, int imageColor) {
            skin.backgroundBitmap = bitmap;
            skin.imageColor = imageColor;
            return this;
        }

        public Builder setPreviewImageName(String fileName) {
            skin.previewImageName = fileName;
            return this;
        }

        public Builder setPreviewImage(Bitmap bitmap) {
            skin.previewImage = bitmap;
            return this;
        }

        public SkinInfo build() {
            return skin;
        }
    }
}
