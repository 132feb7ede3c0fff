package com.evnevo.macautourism;

import android.os.Bundle;

import com.evnevo.macautourism.taker.ResourceTaker;

/**
 * The home screen opened after loading and after a language switch: header and the section menu.
 */
public class MainActivity extends _AbstractMenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ResourceTaker.setAppLanguage(this, ResourceTaker.App_Language);
		setContentView(R.layout.main);
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.app_name));
	}

	@Override
	public void clearMemory() {

	}
}
