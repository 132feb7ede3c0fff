/*
 * Entry screen for the location game: the start button opens the game only when GPS is on, and
 * otherwise offers to open the system location settings. Request code 10 marks a return from those
 * settings and 11 a return from the game screen; onActivityResult uses them to start the game
 * after GPS is turned on, or to show a GPS tip.
 */
package com.evnevo.macautourism;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.evnevo.macautourism.taker.ResourceTaker;

public class GameActivity extends _AbstractMenuActivity {
	AlertDialog.Builder dialog;
	RelativeLayout instruction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The language is applied before setContentView so the inflated layout picks up strings in
		// the chosen language.
		ResourceTaker.setAppLanguage(this, ResourceTaker.App_Language);
		setContentView(R.layout.game);
		super.onCreate(savedInstanceState);
		setMenuId(R.id.game);
		setTitleText(getString(R.string.game_title));
		instruction=(RelativeLayout)findViewById(R.id.instruction_layout);
	}
	boolean checkGPS(){
		LocationManager alm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		return alm.isProviderEnabled( LocationManager.GPS_PROVIDER);
	}
	/**
	 * The builder is made once and kept; each call shows a new dialog from it. Choosing yes opens
	 * the location settings under request code 10.
	 */
	void showDialog(){
		if(dialog==null)
			dialog= new AlertDialog.Builder(GameActivity.this).setTitle(getString(R.string.gps_tip))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent= new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent,10);
					}
				})
				.setNegativeButton(getString(R.string.no), null);
		dialog.show();
	}
	
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.game_start:
				if(!checkGPS()){
					showDialog();
				}else{
					startActivityForResult(new Intent(GameActivity.this, GamingActivity.class),11);
				}
				break;
			case R.id.my_collection:
				startActivity(new Intent(GameActivity.this, GameCollectionActivity.class));
				break;
			case R.id.img_close:
				instruction.setVisibility(View.GONE);
				break;
		}
	}
	@Override
	public void clearMemory() {
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case 10:
				// The user may come back from settings without turning GPS on; in that case
				// nothing starts and they must tap start again.
				if(checkGPS()){
					Intent intent= new Intent(GameActivity.this, GamingActivity.class);
					startActivityForResult(intent,11);
				}
				break;
			case 11:
				// Only result code 11 from the game screen brings up the GPS tip; any other result
				// closes quietly.
				if(resultCode==11){
					new AlertDialog.Builder(GameActivity.this).setTitle(getString(R.string.game_gps_tip))
					.setPositiveButton(getString(R.string.ok),null)
					.show();
				}
				break;
		}
	}
}
