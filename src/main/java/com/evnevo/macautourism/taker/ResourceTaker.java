/*
 * Static toolkit shared across the app. It builds the external-storage paths for the database,
 * maps, images and audio, and keeps a single shared progress dialog. It also shortens and resizes
 * text, measures list rows, and tracks the chosen UI language in App_Language. setAppLanguage
 * writes that language into the app resources and preferences, and getAppLanguage and setTextSize
 * read it back. Instances only wrap a Context and the DataTaker built from it.
 */
package com.evnevo.macautourism.taker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevo.macautourism.R;

import java.io.File;
import java.util.Locale;

public class ResourceTaker {
	public Context mContext;	
	
	/**
	 * A hidden folder named "." plus APP_NAME on external storage, ending in a separator so
	 * subpaths can be appended directly. APP_NAME is a compile-time constant, so it is already set
	 * here even though it is declared further down.
	 */
	public static final String LOCAL_STORAGE_ROOT=Environment.getExternalStorageDirectory().toString()+File.separator+ "."+ResourceTaker.APP_NAME+File.separator;
	public static final String DATABASE_PATH=LOCAL_STORAGE_ROOT + "db"+File.separator;
	/**
	 * Unlike the other paths, this one has no trailing separator, so callers must add one before a
	 * file name.
	 */
	public static final String MAP_PATH= LOCAL_STORAGE_ROOT + "map" ;
	public static final String IMAGE_PATH= LOCAL_STORAGE_ROOT + "image"+File.separator;
	public static final String AUDIO_PATH= LOCAL_STORAGE_ROOT + "audio"+File.separator;
	
	DataTaker taker=null;	
	
	
	/**
	 * The one dialog shared by all showLoading and cancelLoading calls.
	 */
	public static ProgressDialog pDialog;
	/**
	 * A null value becomes "". Longer text is cut to len characters with "..." appended, so the
	 * result can be len+3 long; for example, "Macau Tower" with len 5 gives "Macau...". A negative
	 * len makes substring throw.
	 */
	public static String getStrValue(String value,int len)
	{
		if(value==null){
			value="";
		}
		if(value.length()>len)
		{
			value=value.substring(0, len)+"...";
		}
		return value;
	}		
	 public static void showLoading(Context context,String title,String msg){
		  // Cancels any previous dialog first, so only one loading dialog is on screen at a time.
		  if (pDialog != null) {
			  pDialog.cancel();
			  pDialog = null;
		  }
		  pDialog = ProgressDialog.show(context, title, msg);
		}
	 public static void showLoading(Context context,String title,String msg, boolean canback){
			 if (pDialog != null) {
				  pDialog.cancel();
			  }
			  pDialog = ProgressDialog.show(context, title, msg, canback);
			}
	 
	 /**
	  * Keeps the reference after cancelling; the next showLoading cancels it again before
	  * replacing it.
	  */
	 public static void cancelLoading() {
	  if (pDialog != null) {
	   pDialog.cancel();
	  }
	 }
	 
	 public static int IMG_HEIGHT=250;
	 public static boolean isDebug=false;
	 public static boolean isMapXY=true;
	 public static boolean hasShowMapTip=false;
	 public static boolean hasGameColTip=false;
	 public static Locale App_Language=Locale.ENGLISH;
	 static final float TARGET_HEAP_UTILIZATION = 0.75f;
	 public static void gc() {
		 	gc(35);
	}
	 
	/**
	 * Requests collection that many times; each call is only a hint to the VM.
	 */
	public static void gc(int times) {
		int i = 0;
		while (i < times) {
			 System.gc();
			 i++;
		}
	}

	// Shrinks the font of long texts, depending on screen width and language
	public static void setTextSize(Context c, TextView text) {
		int intLenght = 3;
		WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int length = 0;
		float k = 0.1f;
		switch (width) {
		case 320:
		case 480:
			length = (App_Language == Locale.ENGLISH) ? 20 : 13;
			break;
		case 720:
			length = (App_Language == Locale.ENGLISH) ? 21 : 13;
			k = 0.15f;
			break;
		case 800:
			length = (App_Language == Locale.ENGLISH) ? 25 : 13;
			k = 0.18f;
			break;
		default:
			break;
		}
		// Finds the first i at which the text is shorter than intLenght*i+length, then sets size
		// 18-i. Example at width 480 in English (length 20, k 0.1): intLenght stays 3 through i=9.
		// A 22-character text fails the i=0 check (22<20) and passes at i=1 (22<23), giving size
		// 17. A 25-character text stops at i=2 (25<26), giving size 16.
		for (int i = 0; i < 100; i++) {
			intLenght = (int) (intLenght + i * k);
			if (text.getText().length() < intLenght * i + length) {
				// At i=0 the text is already short, so the size is left unchanged. Sizes stop at
				// i=17 (size 1), and any larger i leaves the size untouched.
				if (i != 0 && i <= 17) {
					Log.d("", "i:" + i);
					text.setTextSize(18 - i);
				}
				break;
			}
		}
	}
	 
	 public static final String ITEM_NAME="NAME";    
	 public static final String ITEM_ID="ID";	 
	 
	 
	 
	 final public static String APP_NAME="MacauTourism"; 	 
	 final public static String APP_LANG_EN="en";
	 final public static String APP_LANG_CN="zh_CN";
	 final public static String APP_LANG_TW="zh_TW";
	 final public static String LOG_APP_KEY="LOG_APP_KEY_PLACEHOLDER";//log
	 final public static String MAP_NORTH="map.kmz";
	 final public static String MAP_SOUTH="map_south.kmz";
	 
	 /**
	  * The file DatabaseHelper opens under DATABASE_PATH, distinct from OrmDatabaseHelper's
	  * macautourism.db.
	  */
	 public static final String DATABASE_NAME="db.sqlite";
	 
	 public final static String HTTPAPI_CHECK_UPDATE="checkupdate.api";
	 public final static String HTTPAPI_DOWNLOAD_IMAGE="downloadimage.api";
	 public final static String HTTPAPI_DOWNLOAD_AUDIO="downloadaudio.api";

	 public final static String HTTPAPI_ROOTURL="http://tourism-api.example/java/app/";
	 public final static String HTTPAPI_ROOTURL_PRO="http://tourism-api.example/java/app/";
	 public final static String HTTPAPI_LOG_ROOTURL="http://report.example/java/report/dailyreport.api?appid=APP_ID_PLACEHOLDER&encryptedlog=";
	 public final static String HTTPAPI_ROOTURL_UAT="http://tourism-api.example/java/app/";
	 
	 /**
	  * Measures only the first row and returns 0 when there is no adapter or it is empty. A
	  * freshly inflated, unattached view normally reports height 0, so the measured height is used
	  * instead.
	  */
	 public static float getListItemHeight(ListView listView) {
		 float rowHeight=0;
		 ListAdapter listAdapter = listView.getAdapter();
			 if (listAdapter != null && listAdapter.getCount()>0) {
				 // we assume all rows have the same height, so to know the height
				 // we only need to render one row
				 View listItem = listAdapter.getView(0, null, listView);
				 listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				 rowHeight =listItem.getHeight();
				 if(rowHeight==0)
					 rowHeight=listItem.getMeasuredHeight();
			 }
		 return rowHeight;
	 }
	 
	 public static void setListViewHeightBasedOnChildren(ListView listView) { 
		 // pre-condition 
		 ListAdapter listAdapter = listView.getAdapter(); 
		 if (listAdapter == null) { 
		 return; 
		 } 
		  
		 // Each row adds its measured height times 1.1, and the compound assignment truncates the
		 // sum back to int. Example: three 100-pixel rows with a 2-pixel divider give 110*3 + 2*2
		 // = 334.
		 int totalHeight = 0; 
		 for (int i = 0; i < listAdapter.getCount(); i++) { 
		 View listItem = listAdapter.getView(i, null, listView); 
		 listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED); 
		 totalHeight += listItem.getMeasuredHeight()*1.1; 
		 }  
		 ViewGroup.LayoutParams params = listView.getLayoutParams(); 
		 params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)); 
		 listView.setLayoutParams(params); 
	} 
	 
	 public ResourceTaker(Context mContext) {
			super();
			this.mContext = mContext;	
			// The DataTaker shares this Context and is returned by getDataTaker.
			taker=new DataTaker(mContext);
		}
	 
	 public static final float MOVE_FLING_RATIO=0.1f;
	 public static final float MOVE_TOUCH_SCROLL_RATIO=1f;
	 public static final int MOVE_SCROLL_TIME=2000;
	 public static final float MOVE_RATIO=0.93f;
	 public static String getLocalImageDir(){
		 // Points to "images/", a different folder from IMAGE_PATH's "image/".
		 return ResourceTaker.LOCAL_STORAGE_ROOT + "images/";
	 }
	 
	 public String getApplicationName()
	 {
		 return mContext.getResources().getString(R.string.app_name);
	 }
	 
	 public String getApplicationVersion()
	 {
		 return mContext.getResources().getString(R.string.app_version);
	 }

	 public DataTaker getDataTaker()
	{
		return taker;
	}
	 
	/**
	 * Maps a locale string to a content code: text containing "zh_CN" gives "sc", text containing
	 * "zh_TW" gives "tc", and anything else gives "en". The TW check runs last, so it wins if both
	 * match. A null lang throws.
	 */
	public static String languageDetector(String lang){	
		String StrLang= "en";
		if (lang.contains(APP_LANG_CN)) { 
			StrLang= "sc";
        }
		if (lang.contains(APP_LANG_TW)) { 
			StrLang= "tc"; 
        } 
		return StrLang;
	}
	 
	 /**
	  * Sets App_Language before anything that can throw, so it changes even when saving fails. It
	  * then applies the locale to the application resources and stores Locale.getLanguage() under
	  * "lang" in the APP_NAME preferences. That value is "zh" for both Chinese locales.
	  */
	 public static void setAppLanguage(Context context, Locale lan) {		 
		 try { 
		 App_Language=lan;
		 SharedPreferences sp =context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE); 
		 Resources resources=context.getApplicationContext().getResources();   
		 Configuration conf=resources.getConfiguration(); 
		 SharedPreferences.Editor editor = sp.edit();
			 conf.locale = lan;
			 resources.updateConfiguration(conf, null);
			 editor.putString("lang", conf.locale.getLanguage());	        
			 editor.commit(); 
		 } catch (Exception e) {
		  e.printStackTrace();
		 }
	}
	
	/**
	 * Compares with ==, so only the Locale constants themselves match; a separately built but
	 * equal Locale falls through to English.
	 */
	public static String getAppLanguage(){	 
		 if (App_Language == Locale.SIMPLIFIED_CHINESE) { 
			 return APP_LANG_CN; 
		 }else if (App_Language == Locale.TRADITIONAL_CHINESE){
			 return APP_LANG_TW; 	
		 }else{
			 return APP_LANG_EN; 
		 }
	}
	
	/**
	 * Writes each key with the value at the same index into the preferences file named keyname.
	 * Keys beyond the values get "", and extra values are ignored. For example, three keys and two
	 * values store "" for the third key. Either array being null writes nothing.
	 */
	public static void saveAppInfoLocation(Context context, String keyname, String[] keys, String[] values) {
		 if(keys==null||values==null){
			return;
		 }
		 int count=keys.length;
		 int countV=values.length;
		 try { 
			 SharedPreferences sp =context.getSharedPreferences(keyname, Context.MODE_PRIVATE); 
			 SharedPreferences.Editor editor = sp.edit(); 						 
			 for(int i=0;i<count;i++){
				 String value="";
				 if(i<countV){
					 value=values[i];
				 }
				 editor.putString(keys[i], value); 
			 }		        
			 editor.commit(); 
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}
	
}
