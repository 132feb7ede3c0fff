/*
 * Settings screen: it applies the saved language, builds the shared header with its own settings
 * button hidden, and handles taps. The language buttons call ResourceTaker.setAppLanguage
 * directly, while the language and disclaimer rows open their own activities.
 */
package com.evnevo.macautourism;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evnevo.macautourism.taker.ResourceTaker;

import java.util.Locale;

public class SettingActivity extends _AbstractMenuActivity {
	TextView app_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before setContentView, so the layout is inflated after the language is set.
		ResourceTaker.setAppLanguage(this, ResourceTaker.App_Language);
		setContentView(R.layout.settings);
		// Called after setContentView because the base onCreate looks up the header and drawer
		// views by id.
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.settings));
		// Hidden since this screen is the one that button opens.
		setSettingVisiable(false);
		TextView txtLang = (TextView) findViewById(R.id.txtLang);
		txtLang.setText(getString(R.string.setting_lang));

	}

	public void onClick(View v) {
		// Views without a matching case are ignored.
		switch (v.getId()) {

		case R.id.eng:
			ResourceTaker.setAppLanguage(this, Locale.ENGLISH);
			break;
		case R.id.zh_rCN:
			ResourceTaker.setAppLanguage(this, Locale.SIMPLIFIED_CHINESE);
			break;
		case R.id.zh_rTW:
			ResourceTaker.setAppLanguage(this, Locale.TRADITIONAL_CHINESE);
			break;
		case R.id.languageLayout:
			Intent langIntent = new Intent(this, LangSwitchActivity.class);
			startActivity(langIntent);
			break;
		case R.id.disclaimerLayout:
			Intent intent = new Intent(this, DisclaimerActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void clearMemory() {

	}

}
