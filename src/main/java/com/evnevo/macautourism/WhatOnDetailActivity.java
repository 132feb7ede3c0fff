/*
 * Shows one news item. It reads ID and NAME from the launching intent, loads the item through
 * DataTaker, fills the title and date, and renders the item's HTML in a WebView. Link taps in the
 * page are caught: tel: links open the dialer, http and https links first ask for confirmation,
 * and other schemes are swallowed.
 */
package com.evnevo.macautourism;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evnevo.macautourism.database.New;
import com.evnevo.macautourism.taker.DataTaker;

public class WhatOnDetailActivity extends _AbstractMenuActivity {
	static final String		FLAG_TEL	= "Enquiries: ";
	WebView	content;
	TextView		title;
	TextView		date;
	New				news;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.whatson_detail);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String name = intent.getStringExtra("NAME");
		// -1 when the intent carries no ID.
		int id = intent.getIntExtra("ID", -1);
		setTitleText(name);
		title = (TextView) findViewById(R.id.title);
		date = (TextView) findViewById(R.id.date);
		content = (WebView) findViewById(R.id.content);
		content.setHorizontalScrollBarEnabled(false);
		content.setVerticalScrollBarEnabled(false);
		content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touch handling, including scrolling and link taps, to the
				// WebView.
				return false;
			}
		});
		DataTaker dTaker = new DataTaker(this);
		news = dTaker.getNew(id);
		// With no item found the views stay empty; setContent is only called here because it reads
		// news.content.
		if (news != null) {
			title.setText(news.name);
			date.setText(news.date);
			setContent();
		}
	}

	private void setContent() {
		content.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView wView, String url) { 
				if(url.startsWith("tel:")){
					// Brackets and spaces are stripped, for example "tel:(12) 34 56" becomes
					// "tel:123456".
					String phone= url.replace("(","").replace(")", "").replace(" ","");
					Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
					WhatOnDetailActivity.this.startActivity(it);
				}else if(url.startsWith("http:") || url.startsWith("https:")){
					showURLTip(url);
				}
				// Returning true stops the WebView from loading any link itself, whatever the
				// scheme.
				return true;
			}
		});
		// Renders the stored HTML as a UTF-8 page with no base URL.
		content.loadDataWithBaseURL(null, news.content, "text/html", "UTF-8", null);
		// Transparent so the layout background shows behind the text.
		content.setBackgroundColor(Color.TRANSPARENT);
	}

	private void showURLTip(final String url){
		AlertDialog.Builder builderblank = new AlertDialog.Builder(this);
		// The negative button, labelled OK, opens the URL in an external viewer; the positive one,
		// labelled cancel, only closes the dialog.
		builderblank.setCancelable(true)
				.setMessage(R.string.url_tip).setNegativeButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								Log.d("", "url:"+url);
								Intent it = new Intent(Intent.ACTION_VIEW,
										Uri.parse(url));
								WhatOnDetailActivity.this
										.startActivity(it);
							}
						}).setPositiveButton(
						R.string.cancel, null);
		builderblank.show();
	}
	
	private void replaceContent(String phone) {
		// Wraps every occurrence of the given text in a tel: link, so taps on it reach the dialer
		// branch in setContent.
		news.content = news.content.replace(phone, "<a target=_blank href=\"tel:" + phone + "\">" + phone + "</a>");
	}
	
	@Override
	public void clearMemory() {
		
	}

	
}
