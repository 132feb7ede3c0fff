/*
 * Base for screens that share a header bar and a sliding menu drawer. Subclasses call
 * setContentView before super.onCreate, because this onCreate finds the header and drawer views by
 * id. The first screen created becomes the static mainActivity and toggles the drawer; later ones
 * join the static lstActivity. Menu taps go through onClick_Menu, which finishes every tracked
 * screen except mainActivity before starting the chosen section.
 */
package com.evnevo.macautourism;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.evnevo.ar.MixView;
import com.evnevo.macautourism.taker.ResourceTaker;

import java.util.ArrayList;
import java.util.List;

public abstract class _AbstractMenuActivity extends Activity  implements  _MemoryManage{
	TextView		title;
	ImageButton		setting;
	ImageButton		btnHandle;
	ImageView		imgHeader;
	ImageView		headimg;
	Boolean			isFinish	= true;
	SlidingDrawer	menu;
	int				menuId;
	/**
	 * Static, so it is shared by all subclasses and outlives the instance that set it;
	 * clearAllActivity resets it to null.
	 */
	static Activity	mainActivity;
	/**
	 * Every screen other than mainActivity, added in onCreate and removed in onDestroy or by
	 * finishActivity.
	 */
	static List<Activity> lstActivity=new ArrayList<Activity>();
	
	public enum HeaderImgColor {
		Blue, Brown, Green, Grey, Orange, Purple, Red, Yellow
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		headimg = (ImageView) findViewById(R.id.head_img);
		title = (TextView) findViewById(R.id.head_title);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/silomb.ttf");
		title.setTypeface(tf);
		setting = (ImageButton) findViewById(R.id.head_setting);
		menu = (SlidingDrawer) findViewById(R.id.menu);
		btnHandle = (ImageButton) findViewById(R.id.menu_handle);
		imgHeader = (ImageView) findViewById(R.id.head_img);
		setMenuEvent();
		// Only the first screen becomes main; after clearAllActivity the next screen created takes
		// its place.
		if(mainActivity==null){
			mainActivity=this;
			menu.toggle();
		}else{
			addActivity(this);
		}
		
	}
	/**
	 * Calls onContentChanged on the main screen and on every tracked screen that is not already
	 * finishing.
	 */
	protected void restartActivity(){
		if(mainActivity!=null)
			mainActivity.onContentChanged();
		for(Activity act:lstActivity){
			if(act.isFinishing()){
				continue;
			}
			act.onContentChanged();
		}
	}
	
	/**
	 * Clears and finishes the main screen, then does the same for the tracked ones through
	 * finishActivity.
	 */
	protected void clearAllActivity(){
		if(mainActivity!=null){
			((_MemoryManage)mainActivity).clearMemory();
			mainActivity.finish();
			mainActivity=null;
		}
		finishActivity();
	}

	private void setMenuEvent() {
		if (menu != null) {
			// The handle arrow points down while the drawer is open and up while it is closed.
			menu.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
				@Override
				public void onDrawerOpened() {
					btnHandle.setImageResource(R.drawable.arrow_down);
				}
			});
			menu.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
				@Override
				public void onDrawerClosed() {
					btnHandle.setImageResource(R.drawable.arrow_up);
				}
			});
		}
	}

	public void onClick0(View v) {
		// menuId is 0 unless the subclass called setMenuId, so every menu button then opens its
		// section.
		onClick_Menu(this, menuId, v);
	}

	/**
	 * Tapping the button for the current section does nothing.
	 */
	public static void onClick_Menu(Activity act, int currentMenuId, View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ar_view:
			openActivity(act, currentMenuId, id, MixView.class);
			break;
		case R.id.map:
			openActivity(act, currentMenuId, id, MacauMapActivity.class);
			break;
		case R.id.head_setting:
			openActivity(act, currentMenuId, id, SettingActivity.class);
			break;
		case R.id.exp_macau:
			openActivity(act, currentMenuId, id, ExpMacauCategoryActivity.class);
			break;
		case R.id.what:
			openActivity(act, currentMenuId, id, WhatOnCategoryActivity.class);
			break;
		case R.id.plan_trip:
			openActivity(act, currentMenuId, id, PlanYTripActivity.class);
			break;
		case R.id.game:
			openActivity(act, currentMenuId, id, GameActivity.class);
			break;
		}
	}

	private static void openActivity(Activity act, int currentMenuId, int id, Class<?> cls) {
		// Tracked screens are finished before the new one starts, so the new screen is added to a
		// freshly cleared list.
		if (currentMenuId != id) {
			finishActivity();
			Intent intent = new Intent(act, cls);
			Log.d("mixview","current lang: " +  act.getResources().getConfiguration().locale.getLanguage());
			act.startActivity(intent);
		}
	}

	private static void finishActivity() {
		// Screens already finishing are skipped; the others get clearMemory first when they
		// implement _MemoryManage.
		for(Activity act:lstActivity){
			if(act.isFinishing()){
				continue;
			}
			if(act instanceof _MemoryManage){
				((_MemoryManage)act).clearMemory();
			}		
			act.finish();
		}
		// Emptied here, so later onDestroy calls find nothing left to remove.
		lstActivity.clear();
	}
	public static void addActivity(Activity act){
		lstActivity.add(act);
	}

	public void setMenuId(int id) {
		this.menuId = id;
	}

	protected void setTitleText(String titleStr) {
		if (title != null){
			title.setText(titleStr);
			// The text size is adjusted by ResourceTaker after the text is set.
			ResourceTaker.setTextSize(this, title);
		}
	}

	protected void setSettingVisiable(Boolean visiable) {
		if (setting != null)
			setting.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
	}

	protected void setHeadImage(HeaderImgColor color) {
		switch (color) {
		case Blue:
			headimg.setImageResource(R.drawable.header_bar_blue);
			break;
		case Brown:
			headimg.setImageResource(R.drawable.header_bar_brown);
			break;
		case Green:
			headimg.setImageResource(R.drawable.header_bar_green);
			break;
		case Grey:
			headimg.setImageResource(R.drawable.header_bar_grey);
			break;
		case Orange:
			headimg.setImageResource(R.drawable.header_bar_orange);
			break;
		case Purple:
			headimg.setImageResource(R.drawable.header_bar_purple);
			break;
		case Red:
			headimg.setImageResource(R.drawable.header_bar_red);
			break;
		case Yellow:
			headimg.setImageResource(R.drawable.header_bar_yellow);
			break;
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removing on destroy stops the static list from holding finished screens; mainActivity is
		// not cleared here.
		lstActivity.remove(this);
		super.onDestroy();
	}

}
