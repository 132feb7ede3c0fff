/*
 * Lets the user pick the app language. onCreate ticks the current choice, and a tap saves the new
 * language through ResourceTaker, closes this screen, calls clearAllActivity and starts
 * MainActivity again.
 */
package com.evnevo.macautourism;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evnevo.macautourism.taker.ResourceTaker;

import java.util.Locale;

public class LangSwitchActivity extends _AbstractMenuActivity {

    ImageView eng, cn, tw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.langswitch);
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.lang_setting));
        setSettingVisiable(false);
        eng = (ImageView) findViewById(R.id.langeng_tick);
        cn = (ImageView) findViewById(R.id.langcn_tick);
        tw = (ImageView) findViewById(R.id.langtw_tick);
        // Compares by reference with the Locale constants; any value other than English or
        // simplified Chinese ticks traditional Chinese.
        if (ResourceTaker.App_Language == Locale.ENGLISH) {
            eng.setVisibility(View.VISIBLE);
        } else if (ResourceTaker.App_Language == Locale.SIMPLIFIED_CHINESE) {
            cn.setVisibility(View.VISIBLE);
        } else {
            tw.setVisibility(View.VISIBLE);
        }
    }

    //change language.
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.langeng:
            ResourceTaker.setAppLanguage(this, Locale.ENGLISH);
            break;
        case R.id.langcn:
            ResourceTaker.setAppLanguage(this, Locale.SIMPLIFIED_CHINESE);
            break;
        case R.id.langtw:
            ResourceTaker.setAppLanguage(this, Locale.TRADITIONAL_CHINESE);
            break;
        }

        // A tap on a view with another id still closes and restarts without changing the language.
        LangSwitchActivity.this.finish();
        clearAllActivity();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void clearMemory() {

    }
}
