/*
 * Lists the news of one category. ID and NAME from the intent choose the category and title,
 * DataTaker.getNews fills mynew once, and the adapter shows each item's name and date. Tapping a
 * row passes that item's own id and the same title to the detail screen.
 */
package com.evnevo.macautourism;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevo.macautourism.database.New;
import com.evnevo.macautourism.taker.DataTaker;

import java.util.List;

public class WhatOnListActivity extends _AbstractMenuActivity {
	ListView		mylist;
	AppsAdapter		myadapter;
	List<New>		mynew;
	String			name;
	int				id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.whatson_list);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		name = intent.getStringExtra("NAME");
		// -1 when the intent carries no ID.
		id = intent.getIntExtra("ID", -1);
		setTitleText(name);
		mylist = (ListView) findViewById(R.id.list);
		// The click listener reads mynew when a row is tapped, so it can be attached before the
		// data is loaded.
		initeMyList();
		getDataFromLocation(id);
	}

	private void initeMyList() {
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The list has no header rows, so the position indexes mynew directly.
				New item = mynew.get(arg2);
				Intent intent = new Intent(WhatOnListActivity.this, WhatOnDetailActivity.class);
				intent.putExtra("ID", item.getId());
				intent.putExtra("NAME", name);
				startActivity(intent);
			}
		});
	}

	private void getDataFromLocation(int id) {
		DataTaker dTaker = new DataTaker(this);
		mynew = dTaker.getNews(id);
		myadapter = new AppsAdapter();
		mylist.setAdapter(myadapter);
	}
	
	@Override
	public void clearMemory() {
		
	}
	private class AppsAdapter extends BaseAdapter {
		public AppsAdapter() {
		}

		@Override
		public int getCount() {
			// The count comes straight from mynew, which is set once in getDataFromLocation.
			return mynew.size();
		}

		@Override
		public Object getItem(int position) {
			return mynew.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			New item = mynew.get(position);
			// Recycled rows are reused; name, date and font are rewritten each time, so no stale
			// text remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.whatson_list_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.TextTitle);
			name.setText(item.name);
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/silomb.ttf");
			name.setTypeface(tf);
			TextView date = (TextView) convertView.findViewById(R.id.TextTime);
			date.setText(item.date);
			date.setTypeface(tf);
			return convertView;
		}
	}

}
