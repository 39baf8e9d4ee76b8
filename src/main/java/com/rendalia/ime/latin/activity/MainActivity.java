package com.rendalia.ime.latin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rendalia.ime.latin.R;

/** The main screen: from it the user reaches the custom skin screen and the IME settings screen. */
public class MainActivity extends Activity implements View.OnClickListener {

    public static final String EXTRA_TAB = "tab";

    public static void open(Context context, int tab) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_TAB, tab);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_custom_skin).setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        startActivity(new Intent(this, view.getId() == R.id.btn_settings ? SettingsActivity.class : SkinMakeActivity.class));
    }
}
