/*
 * Shows one place on the custom map: onCreate reads the place's category, coordinates and map
 * position from the Intent, sets the header title, wires the sliding-drawer menu, and loadPosition
 * then draws a category pin and centres the map on it. Menu buttons go through onClick0 to
 * openActivity, which starts the chosen screen and closes the drawer if open.
 */
package com.evnevo.macautourism;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.evnevo.ar.MixView;
import com.evnevo.custommap.MapActivity;
import com.evnevo.macautourism.taker.ResourceTaker;

public class ExpMapActivity extends MapActivity {
	SlidingDrawer menu;
	ImageButton btnHandle;
	TextView title;
	
	/**
	 * Category of the place from the "catid" extra, 0 if absent; loadPosition picks the pin image
	 * from it.
	 */
	int catid;
	float latitude, longitude;
	private float mapx;
	private float mapy;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.exp_map);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The header title comes from the "NAME1" extra.
		String name = intent.getStringExtra("NAME1");
		
		_AbstractMenuActivity.addActivity(this);		
		
		catid = intent.getIntExtra("catid", 0);
		longitude = intent.getFloatExtra("longitude", 0);
		latitude = intent.getFloatExtra("latitude", 0);
		mapx = intent.getFloatExtra("mapx", 0f);
		mapy = intent.getFloatExtra("mapy", 0f);
		 
		title = (TextView) findViewById(R.id.head_title);
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/silomb.ttf");
		title.setTypeface(tf);			
		title .setText(name);
		ResourceTaker.setTextSize(this, title);
	
		menu = (SlidingDrawer) findViewById(R.id.menu);	
		btnHandle = (ImageButton) findViewById(R.id.menu_handle);
		
		setMenu();
		loadPosition();
	}

	private void loadPosition() {
		int pinId = 0;

		// Any other catid leaves pinId at 0.
		switch (catid) {
		 	case 0 : pinId = R.drawable.world_heritage_pin;break;
		 	case 1 : pinId = R.drawable.museum_pin;break;
		 	case 2 : pinId = R.drawable.family_fun_pin;break;
		 	case 3 : pinId = R.drawable.shopping_pin;break;
		 	case 4 : pinId = R.drawable.shows_pin;break;
		 	case 5 : pinId = R.drawable.hotels_pin;break;
		 	case 6 : pinId = R.drawable.others_pin;break;
		}
		
		// The geographic pair and the map-position pair are passed as separate two-element arrays.
		loadMapTab(pinId, -1, new float[] {longitude, latitude}, new float[] {mapx, mapy});
		centerOnLocation(longitude, latitude);
	}

	private void setMenu() {
		if (menu != null) {
			// The handle arrow is switched whenever the drawer opens or closes.
			menu.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
				public void onDrawerOpened() {
					btnHandle.setImageResource(R.drawable.arrow_down);
				}
			});
				
			menu.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
				public void onDrawerClosed() {
					btnHandle.setImageResource(R.drawable.arrow_up);
				}
			});
		}
	}

    /** Main work on menu or map **/
    public void onClick0(final View v) {
    	int id = v.getId();
    	
    	switch(id) {    	
	    	// Settings opens on top and keeps this screen, the map entry only closes the drawer,
	    	// and every other choice finishes this screen after opening its target.
	    	case R.id.head_setting : 
	    		openActivity(SettingActivity.class);
	    		return;
	    	case R.id.exp_macau : 
	    		openActivity(ExpMacauCategoryActivity.class);
	    		break;
	    	case R.id.what :
	    		openActivity(WhatOnCategoryActivity.class);
	    		break;	 
	    	case R.id.plan_trip :
	    		openActivity(PlanYTripActivity.class);
	    		break;
	    	case R.id.game : 
	    		openActivity(GameActivity.class);
	    		break;
	    	case R.id.ar_view : 
	    		openActivity(MixView.class);
	    		break;	    		
	    	case R.id.map : 
	    		if (menu != null && menu.isOpened()) {
        			menu.toggle();
        		}
	    		return;
    	}
    	
    	finish();
    }

	private void openActivity(final Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		
		if (menu != null && menu.isOpened()) {
			menu.toggle();
		}
	}
	
	@Override
	public void onBackPressed() {			
		super.onBackPressed();
		// Memory is cleared and the screen finished after the default back handling.
		clearMemory();
		finish();
		ResourceTaker.gc();
	}
}
