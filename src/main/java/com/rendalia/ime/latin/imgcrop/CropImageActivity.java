package com.rendalia.ime.latin.imgcrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.rendalia.ime.latin.R;

import java.io.InputStream;
import java.io.OutputStream;

import unnamed.AppUtils;
import unnamed.IoUtils;

/**
 * Shows the picture at the intent's data URI. Crop cuts the centre at aspectX:aspectY, scales it to
 * outputX x outputY, writes it as JPEG to EXTRA_OUTPUT and returns RESULT_OK with that URI.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        bitmap = decode(getIntent().getData(), getIntent().getIntExtra("outputX", 0));
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(bitmap);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
        findViewById(R.id.crop_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_ok) {
            Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output != null && save(crop(), output)) {
                setResult(RESULT_OK, new Intent().setData(output));
            } else {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap crop() {
        Bundle extras = getIntent().getExtras();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float aspectX = extras.getFloat("aspectX", 0);
        float aspectY = extras.getFloat("aspectY", 0);
        int cw = w;
        int ch = h;
        if (aspectX > 0 && aspectY > 0) {
            float aspect = aspectX / aspectY;
            if (w > h * aspect) {
                cw = Math.max(1, Math.round(h * aspect));
            } else {
                ch = Math.max(1, Math.round(w / aspect));
            }
        }
        Bitmap result = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        int outX = extras.getInt("outputX", 0);
        int outY = extras.getInt("outputY", 0);
        return outX > 0 && outY > 0 ? Bitmap.createScaledBitmap(result, outX, outY, true) : result;
    }

    private boolean save(Bitmap cropped, Uri output) {
        OutputStream out = null;
        try {
            out = getContentResolver().openOutputStream(output);
            return cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            AppUtils.logException(e);
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /* Decodes the picture, halved while the half stays at least twice the output width. */
    private Bitmap decode(Uri uri, int outputX) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            IoUtils.closeQuietly(in);
            int sample = 1;
            while (outputX > 0 && options.outWidth / (sample * 2) >= outputX * 2) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
