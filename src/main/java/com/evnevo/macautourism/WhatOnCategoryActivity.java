/*
 * Shows five fixed event categories. Tapping one checks the database for news in that category
 * and, if there is any, opens the news list with the category id and the row's shown title.
 * Category ids are list position plus 7, so rows 0 to 4 map to ids 7 to 11. The adapter keeps each
 * row it inflates in views so the click handler can read the title back.
 */
package com.evnevo.macautourism;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevo.macautourism.database.New;
import com.evnevo.macautourism.taker.DataTaker;
import com.evnevo.macautourism.taker.ResourceTaker;

import java.util.List;

public class WhatOnCategoryActivity extends _AbstractMenuActivity {
	ListView	list;
	/**
	 * Latest inflated row for each position; its length matches the adapter's fixed count of 5.
	 */
	private View[]	views	= new View[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ResourceTaker.setAppLanguage(this, ResourceTaker.App_Language);
		setContentView(R.layout.whatson_category);
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.menu_what));
		setMenuId(R.id.what);
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Example: the sports row at position 2 sends category id 9.
				int cat = arg2 + 7;
				if (checkContent(cat)) {
					// Read from the stored row, so the next screen gets the localized title the
					// user saw.
					String name = ((TextView) views[arg2].findViewById(R.id.TextTitle)).getText().toString();
					Intent intent = new Intent(WhatOnCategoryActivity.this, WhatOnListActivity.class);
					intent.putExtra("ID", cat);
					intent.putExtra("NAME", name);
					startActivity(intent);
				}
			}
		});

		ListAdapter adapter = new ListAdapter();
		list.setAdapter(adapter);
	}

	private boolean checkContent(int id) {
		DataTaker dTaker = new DataTaker(this);
		// The whole news list is loaded only to test whether it is empty; null or empty shows the
		// no-event dialog and returns false.
		List<New> myNew = dTaker.getNews(id);
		if (myNew == null || myNew.size() == 0) {
			new AlertDialog.Builder(this).setMessage(R.string.whats_on_noevent)
					.setPositiveButton(R.string.ok, null).show();
			return false;
		}else{
			return	true;
		}
	}

	@Override
	public void clearMemory() {
		
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Fixed count; it must stay in step with the views array length and the cases in
			// getView.
			return 5;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so views[position]
			// always holds the row last shown for that position.
			View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.whatson_category_item, null);
			ImageView imgIcon = (ImageView) v.findViewById(R.id.ImgIcon);
			TextView title = (TextView) v.findViewById(R.id.TextTitle);
			switch (position) {
			case 0:
				imgIcon.setImageResource(R.drawable.events_icon);
				title.setText(getResources().getText(R.string.whats_on_cat_events));
				break;
			case 1:
				imgIcon.setImageResource(R.drawable.performance_icon);
				title.setText(getResources().getText(R.string.whats_on_cat_performances));
				break;
			case 2:
				imgIcon.setImageResource(R.drawable.sports_icon);
				title.setText(getResources().getText(R.string.whats_on_cat_sports));
				break;
			case 3:
				imgIcon.setImageResource(R.drawable.exhibitions_icon);
				title.setText(getResources().getText(R.string.whats_on_cat_exhibitions));
				break;
			case 4:
				imgIcon.setImageResource(R.drawable.others_icon_wts_on);
				title.setText(getResources().getText(R.string.whats_on_cat_others));
				break;
			}
			// The font is loaded from assets again for every row.
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/silomb.ttf");
			title.setTypeface(tf);
			views[position] = v;
			return v;
		}

	}
}
