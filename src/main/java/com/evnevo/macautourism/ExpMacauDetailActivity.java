/*
 * Shows one tourism entry, looked up by the "ID" intent extra, as a detail screen: a
 * category-coloured header, HTML text in a WebView, up to three info rows, a photo loaded from
 * local storage, and map, 360° and audio buttons. onCreate runs setColor, setContent and setAOCE,
 * then posts setImage 300 ms later. The MacauList record in macau is shared state that every later
 * handler reads. setContent also rewrites macau.content in place. The bitmap and the MediaPlayer
 * are dropped by recycleImg and onDestroy, and the player is paused by onPause.
 */
package com.evnevo.macautourism;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnevo.macautourism.database.Category;
import com.evnevo.macautourism.database.MacauList;
import com.evnevo.macautourism.taker.DataTaker;
import com.evnevo.macautourism.taker.ResourceTaker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExpMacauDetailActivity extends _AbstractMenuActivity {
	/**
	 * Null when DataTaker finds no record for the id; the click handlers check this before use.
	 */
	MacauList macau;
	ImageView img;
	ImageView map;
	WebView content;
	TextView detail_title;
	Bitmap bitmap;
	/**
	 * Re-entrancy guard for onClick: it is set on entry and cleared on exit, so a nested click
	 * during handling is ignored.
	 */
	boolean isClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			setContentView(R.layout.expmacaudetail);
			super.onCreate(savedInstanceState);

			Intent intent = this.getIntent();
			String name = intent.getStringExtra("NAME");
			int id = intent.getIntExtra("ID", -1);
			// The map button is shown only when this extra is true (the default when it is absent)
			// and both coordinates are positive.
			boolean hasMap = intent.getBooleanExtra("hasMap", true);
			macau = (new DataTaker(ExpMacauDetailActivity.this))
					.getMacauList(id);

			img = (ImageView) findViewById(R.id.img);
			detail_title = (TextView) findViewById(R.id.detail_title);
			content = (WebView) findViewById(R.id.content);
			detail_title.setText(name);
			if (macau != null) {
				Category cat = (new DataTaker(ExpMacauDetailActivity.this))
						.getCategory(macau.catid);
				setColor(macau.catid);
				if (cat != null) {
					setTitleText(cat.name);
				}

				setContent();
				setAOCE();
			}

			// load the picture slightly later so the layout has its size
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {

					setImage();
				}
			}, 300);
			Log.d("ExpMacauDetailActivity", "id:" + id);

			map = (ImageButton) findViewById(R.id.map);
			// For example, latitude 22.19 with longitude 0 hides the button, which matches the
			// check onClick repeats before starting the map screen.
			map.setVisibility(hasMap
					&& macau != null
					&& (macau.latitude > 0 && macau.longtitude > 0) ? View.VISIBLE
					: View.GONE);
			ImageButton sound = (ImageButton) findViewById(R.id.sound);
			if (macau.audio.trim().isEmpty())
				sound.setVisibility(View.GONE);
			ImageButton pano = (ImageButton) findViewById(R.id.img360);
			if (macau.image360.trim().isEmpty())
				pano.setVisibility(View.GONE);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		} catch (InflateException e) {
			e.printStackTrace();
			System.gc();
		} catch (NullPointerException e) {
			e.printStackTrace();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
		}
	}

	private void setImage() {
		try {

			// "/" in the stored image name becomes "_", so "a/b.jpg" is read as IMAGE_PATH +
			// "a_b.jpg".
			String path = ResourceTaker.IMAGE_PATH
					+ macau.image.replace("/", "_");
			InputStream in = new BufferedInputStream(new FileInputStream(path));
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inJustDecodeBounds = false;
			// Decoding at one third per side turns a 1200x900 file into a bitmap of about 400x300,
			// and RGB_565 uses two bytes per pixel.
			bitmapOptions.inSampleSize = 3; // 宽高压缩为原来的width/3
			bitmapOptions.inScaled = false;
			bitmapOptions.inTargetDensity = 0;
			bitmapOptions.inPurgeable = true;// 同时设置才会有效
			bitmapOptions.inInputShareable = true;// 当系统内存不够时候图片自动被回收
			bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565; // 565代表对应三原色占的位数
			bitmap = new SoftReference<Bitmap>(BitmapFactory.decodeStream(in,
					null, bitmapOptions)).get();
			in.close();
			img.setImageBitmap(bitmap);
			if (bitmap == null)
				return;

			// The height is kept and the width is set to match the bitmap's aspect ratio: a
			// 400x300 bitmap in a 600 px tall view gets width 400*600/300 = 800. Multiplying
			// before dividing keeps integer precision.
			ViewGroup.LayoutParams para = img.getLayoutParams();
			para.height = img.getHeight();
			para.width = bitmap.getWidth() * img.getHeight()
					/ bitmap.getHeight();
			img.setLayoutParams(para);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setContent() {
		content.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true for every URL stops the WebView from navigating itself; only http
				// and https links lead to a confirmation dialog, and other schemes do nothing.
				if (url.startsWith("http:")
						|| url.startsWith("https:")) {// HTTP
														// link?
					showURLTip(url);
				}
				return true;
			}
		});
		// The body is wrapped in a gray paragraph, so the added prefix makes any "http" found sit
		// at an index above 0, and the check below only fails when there is none (-1).
		macau.content = "<p><font color=\"gray\">" + macau.content
				+ "</font></p>";
		int index = macau.content.indexOf("http");
		if (index > 0) {
			int end = macau.content.indexOf("</font></p>");
			String s;
			Log.d("", "macau.content:" + macau.content);
			if (end > 0) {
				s = macau.content.substring(index, end);
			} else {
				s = macau.content.substring(index);
			}
			Log.d("", "http:" + s);
			replaceContent(s);
		}
		// A null base URL and UTF-8 make the rewritten string load as a standalone HTML document.
		content.loadDataWithBaseURL(null, macau.content, "text/html", "UTF-8",
				null);
		// Transparent, letting the layout background show through.
		content.setBackgroundColor(Color.TRANSPARENT);

	}

	private void showURLTip(final String url) {
		AlertDialog.Builder builderblank = new AlertDialog.Builder(this);
		builderblank
				.setCancelable(true)
				.setMessage(R.string.url_tip)
				.setNegativeButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Log.d("", "url:" + url);
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(url));
								startActivity(intent);
							}
						}).setPositiveButton(R.string.cancel, null).show();
	}

	private void replaceContent(String http) {
		// String.replace changes every occurrence of the link text into an anchor, not just the
		// first one.
		macau.content = macau.content.replace(http, "<a target=_blank href=\""
				+ http + "\">" + http + "</a>");
	}

	private void setAOCE() {

		// Each non-blank text is keyed to its icon and title string, and the list keeps the order
		// address, opening hours, contact.
		Map<String, Integer[]> map = new HashMap<String, Integer[]>();
		List<String> list = new ArrayList<String>();
		if (!isEmpty(macau.address)) {
			list.add(macau.address);
			map.put(macau.address, new Integer[] { R.drawable.address_icon,
					R.string.exp_macau_detail_address });
		}

		if (!isEmpty(macau.openhour)) {
			list.add(macau.openhour);
			map.put(macau.openhour, new Integer[] {
					R.drawable.opening_hrs_icon,
					R.string.exp_macau_detail_openhour });
		}

		// Contact and email are joined by a newline into one row; either alone is enough for the
		// row to appear.
		String contact = "";
		if (!isEmpty(macau.contact)) {
			contact = macau.contact;
		}

		if (!isEmpty(macau.email)) {
			if (!isEmpty(contact)) {
				contact += "\n";
			}
			contact += macau.email;
		}
		if (!isEmpty(contact)) {
			list.add(contact);
			map.put(contact, new Integer[] { R.drawable.contact_info_icon,
					R.string.exp_macau_detail_contact });
		}

		// Rows are filled from the top slot down. With one entry only row 3 is shown, with two
		// rows 1 and 3, and with three rows 1, 2 and 3. For example, an address and a contact put
		// the address in row 1 and the contact in row 3.
		if (map.size() == 1) {
			setLayoutVisible(R.id.layout3);
			setMacauValue(R.id.img3, R.id.txttitle3, R.id.txt3, list, map);
		} else if (map.size() > 1) {
			setLayoutVisible(R.id.layout1);
			setMacauValue(R.id.img1, R.id.txttitle1, R.id.txt1, list, map);
			setLayoutVisible(R.id.layout3);
			if (map.size() > 2) {
				setLayoutVisible(R.id.layout2);
				setMacauValue(R.id.img2, R.id.txttitle2, R.id.txt2, list, map);
			}
			setMacauValue(R.id.img3, R.id.txttitle3, R.id.txt3, list, map);
		}

	}

	/**
	 * Null, empty and whitespace-only strings all count as empty.
	 */
	private boolean isEmpty(String value) {
		if (value == null || value.trim().length() == 0)
			return true;
		return false;
	}

	private void setLayoutVisible(int id) {
		RelativeLayout rl = (RelativeLayout) findViewById(id);
		rl.setVisibility(View.VISIBLE);
	}

	// fills one row with the first remaining entry and removes it from the list
	private void setMacauValue(int imgid, int txttitleid, int txtid,
			List<String> list, Map<String, Integer[]> map) {
		// Taking the first item and breaking at once avoids a ConcurrentModificationException
		// after list.remove; calling this three times consumes the entries in order.
		for (Iterator<String> it = list.iterator(); it.hasNext();) {
			String v = it.next();

			ImageView img = (ImageView) findViewById(imgid);
			img.setImageResource(map.get(v)[0]);

			TextView txttitle = (TextView) findViewById(txttitleid);
			txttitle.setText(getString(map.get(v)[1]));

			TextView txt = (TextView) findViewById(txtid);
			txt.setText(v);

			list.remove(v);
			break;
		}
	}

	/**
	 * Category ids 0 to 6 select the header colour; any other id leaves the header as it is.
	 */
	private void setColor(int id) {
		switch (id) {
		case 0:
			setHeadImage(HeaderImgColor.Green);
			setBarColor(HeaderImgColor.Green);
			break;
		case 1:
			setHeadImage(HeaderImgColor.Yellow);
			setBarColor(HeaderImgColor.Yellow);
			break;
		case 2:
			setHeadImage(HeaderImgColor.Purple);
			setBarColor(HeaderImgColor.Purple);
			break;
		case 3:
			setHeadImage(HeaderImgColor.Orange);
			setBarColor(HeaderImgColor.Orange);
			break;
		case 4:
			setHeadImage(HeaderImgColor.Red);
			setBarColor(HeaderImgColor.Red);
			break;
		case 5:
			setHeadImage(HeaderImgColor.Brown);
			setBarColor(HeaderImgColor.Brown);
			break;
		case 6:
			setHeadImage(HeaderImgColor.Grey);
			setBarColor(HeaderImgColor.Grey);
			break;
		default:
			break;
		}
	}

	private void setBarColor(HeaderImgColor color) {
		int id1, id2;
		switch (color) {
		case Yellow:
			id1 = R.drawable.details_head_bar_yellow;
			id2 = R.drawable.details_bar_yellow;
			break;
		case Red:
			id1 = R.drawable.details_head_bar_red;
			id2 = R.drawable.details_bar_red;
			break;
		case Green:
			id1 = R.drawable.details_head_bar_green;
			id2 = R.drawable.details_bar_green;
			break;
		case Orange:
			id1 = R.drawable.details_head_bar_orange;
			id2 = R.drawable.details_bar_orange;
			break;
		case Brown:
			id1 = R.drawable.details_head_bar_brown;
			id2 = R.drawable.details_bar_brown;
			break;
		case Grey:
			id1 = R.drawable.details_head_bar_grey;
			id2 = R.drawable.details_bar_grey;
			break;
		case Purple:
			id1 = R.drawable.details_head_bar_purple;
			id2 = R.drawable.details_bar_purple;
			break;
		default:
			id1 = R.drawable.details_head_bar_green;
			id2 = R.drawable.details_bar_green;
			break;
		}
		((TextView) findViewById(R.id.txttitle1)).setBackgroundResource(id1);
		((TextView) findViewById(R.id.txttitle2)).setBackgroundResource(id2);
		((TextView) findViewById(R.id.txttitle3)).setBackgroundResource(id2);
		((TextView) findViewById(R.id.txttitle4)).setBackgroundResource(id1);
	}

	public void onClick(View v) {
		if (isClick)
			return;
		isClick = true;
		// The incoming intent is reused, so its original extras such as NAME and ID go to the
		// started screen along with the ones added here.
		Intent intent = this.getIntent();
		switch (v.getId()) {
		case R.id.map:
			if (macau != null
					&& (macau.latitude > 0 && macau.longtitude > 0)) {
				intent.setClass(ExpMacauDetailActivity.this,
						ExpMapActivity.class);
				intent.putExtra("catid", macau.catid);
				intent.putExtra("NAME1", macau.name);
				intent.putExtra("latitude", macau.latitude);
				intent.putExtra("longitude", macau.longtitude);
				intent.putExtra("mapx", macau.mapx);
				intent.putExtra("mapy", macau.mapy);
				startActivity(intent);
				// The photo reference is dropped before leaving so the next screen has more memory
				// to use.
				recycleImg();
				ResourceTaker.gc(50);
			}
			break;
		case R.id.img360:
			if (macau != null && !macau.image360.isEmpty()) {
				intent.setClass(ExpMacauDetailActivity.this,
						ExpMacau360ViewActivity.class);
				intent.putExtra("NAME1", macau.name);
				intent.putExtra(IMAGE360, macau.image360);
				startActivity(intent);
				recycleImg();
				ResourceTaker.gc(50);
			}
			break;
		case R.id.sound:
			if (macau != null && !macau.audio.trim().isEmpty()) {
				PlaySound();
			}
			break;
		}
		isClick = false;

	}

	MediaPlayer mp = null;

	// toggles play/pause of the downloaded audio guide
	private void PlaySound() {
		// Audio files use the same "/"-to-"_" naming as images, under AUDIO_PATH. A missing file
		// is only logged.
		String path = ResourceTaker.AUDIO_PATH
				+ macau.audio.replace("/", "_");
		Log.d("", "path:" + path);
		File file = new File(path);
		if (!file.exists()) {
			Log.d("", "exists:false");
		} else {
			Log.d("", "exists:true");
			try {
				// The player is created and prepared once, on the first tap; later taps toggle
				// between pause and start from the current position.
				if (mp == null) {
					mp = new MediaPlayer();
					mp.setDataSource(path);
					mp.prepare();
				}
				if (mp.isPlaying()) {
					mp.pause();
				} else {
					mp.start();
				}

				Log.d("", "start:");

			} catch (IOException e) {
				e.printStackTrace();
				// An unprepared player is dropped, so the next tap prepares a new one.
				mp.release();
				mp = null;
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback is paused, not stopped, so returning to the screen and tapping again resumes
		// from the same position.
		if (mp != null && mp.isPlaying()) {
			mp.pause();
		}
	}

	@Override
	public void clearMemory() {
		recycleImg();
	}

	@Override
	protected void onDestroy() {
		recycleImg();
		// The player holds native resources, so it is released here before the activity goes away.
		if (mp != null)
			mp.release();
		super.onDestroy();
	}

	/**
	 * This drops the only field reference to the photo and asks for a collection; the ImageView
	 * may still show it.
	 */
	void recycleImg() {
		if (bitmap != null) {
			Log.d("ExpMacauDetailActivity", "clearMemory()");
			bitmap = null;
		}
		System.gc();
	}

	static final String FLAG_HTTP = "http";
	/**
	 * Intent extra key under which the 360° image name is passed to ExpMacau360ViewActivity.
	 */
	public static final String IMAGE360 = "map360";

}
