/*
 * Checks a remote API for a newer SQLite guide database, downloads it together with missing images
 * and audio, and reads categories, sightseeing entries and news from it; it also keeps one custom
 * trip and per-id coin check-ins through ORMLite. checkHasUpdate must run first, because it fills
 * strLink and strUpdate, which dowloadDatabase then uses to fetch the file and to record the new
 * date in SharedPreferences. Each SQL read opens its own DatabaseHelper, filters by
 * ResourceTaker.getAppLanguage(), and closes the cursor and database before returning. Failures
 * are printed and turned into false, an empty list, an empty object or null instead of being
 * thrown.
 */
package com.evnevo.macautourism.taker;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;
import android.widget.ProgressBar;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.evnevo.Tools.Net.NetUtil;
import com.evnevo.Tools.util.ImageUtil;
import com.evnevo.macautourism.database.Category;
import com.evnevo.macautourism.database.Coin;
import com.evnevo.macautourism.database.CustomTrip;
import com.evnevo.macautourism.database.DatabaseHelper;
import com.evnevo.macautourism.database.MacauList;
import com.evnevo.macautourism.database.New;
import com.evnevo.macautourism.database.OrmDatabaseHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTaker {

	private Context mContext;
	private static final String TABLE_CATEGORY = "tbl_category";
	private static final String TABLE_MACAULIST = "tbl_sightseeing";
	private static final String TABLE_NEW = "tbl_news_dtl";
	private static final int ITEM_CONTENT_LANGTH = 50;
	/**
	 * Fixed key of the only custom-trip row; get, save and delete all target this id, so at most
	 * one trip is kept.
	 */
	private static final int CUSTOMTRIP_ID = 1;

	public boolean isCatChanged = false;
	public boolean isPOIChanged = false;
	
	/**
	 * Download link taken from the last positive update check; it stays empty until checkHasUpdate
	 * succeeds, and new URL("") then fails inside dowloadDatabase, which returns false.
	 */
	public String strLink = "";
	/**
	 * Server date of the pending update; it is written to the "lastUpdate" preference only after a
	 * full download succeeds.
	 */
	public String strUpdate = "";

	public DataTaker(Context context) {
		mContext = context;
	}
	
	/**
	 * Returns true only when the server's "update" value is above zero, and then stores "link" and
	 * "last date" for dowloadDatabase; a timeout, bad JSON or a missing key is caught and yields
	 * false.
	 */
	public boolean checkHasUpdate() {
		SharedPreferences pref = mContext.getSharedPreferences("MacauTourism", Context.MODE_PRIVATE);
		String urlStr = "http://data.travelguide.example/java/guide/checkupdate.api";

		// The stored date is URL-encoded into the query; when nothing is stored, a fixed early
		// date is sent so any server data counts as newer.
		String lastUpdate = pref.getString("lastUpdate", null);
		if (lastUpdate != null){
			urlStr += "?lastupdate=" + URLEncoder.encode(lastUpdate);
		} else {
			urlStr += "?lastupdate=1990-01-01";
		}
		
		Log.i(getClass().getName(), "update url: " + urlStr);

		try {
			String result = NetUtil
					.getResult(urlStr, 5000);
			JSONObject json = new JSONObject(result);
			if (json.getInt("update") > 0) {
				Log.i(getClass().getName(), "update database: " + json.getString("last date"));
					strLink = json.getString("link");
					strUpdate = json.getString("last date");
					return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Fills the progress bar in two phases: 0 to 20 while the database file arrives, then 20 to
	 * 100 while media files download. It returns false on any exception or thread interrupt, and
	 * saves the new update date only on the success path at the end.
	 */
	public boolean dowloadDatabase(ProgressBar progress) {
		try {
			URL url = new URL(strLink);
			
			URLConnection ucon = url.openConnection();

			InputStream is = ucon.getInputStream();
			// a gzip-wrapped stream is re-requested without compression
			String gzip = is.toString().toLowerCase();
			if (gzip.contains("gzip")) {
				is.close();
				ucon = url.openConnection();
				ucon.setRequestProperty("Accept-Encoding", "identity");
				is = ucon.getInputStream();
			}
			int dataLength = ucon.getContentLength();
			BufferedInputStream bis = new BufferedInputStream(is);

			// With a known length the whole file fits in one buffer; with an unknown length (-1)
			// it starts at 8192 bytes and grows as data arrives.
			byte[] buffer = new byte[dataLength < 0 ? 8192 : dataLength];

			int count = 0;
			// An unknown length keeps the loop going until read returns -1; a known length stops
			// once exactly that many bytes are in the buffer.
			while (count < dataLength || dataLength < 0) {
				// Checked on every chunk so a cancelled worker thread stops without writing the
				// database or changing the saved date.
				if (Thread.currentThread().isInterrupted()) {
					return false;
				}
				// Doubling when full, e.g. 8192 to 16384, keeps the number of copies logarithmic
				// in the file size.
				if (count == buffer.length) {
					buffer = Arrays.copyOf(buffer, count * 2);
				}
				int read = bis.read(buffer, count, buffer.length - count);
				if (read == -1) {
					break;
				}
				count += read;
				// Maps the bytes read onto 0–20; for a 1000-byte file, 500 bytes read gives 20 *
				// 0.5 = 10.
				int p = (int) (20.0F * ((float) count / dataLength));
				if (p > 20) {
					p = 20;
				}
				progress.setProgress(p);
			}

			bis.close();

			// A short read is thrown as IOException, which the outer catch turns into false before
			// the old database file is touched.
			if (dataLength >= 0 && count != dataLength) {
				throw new IOException("Only read " + count
						+ " bytes; Expected " + dataLength + " bytes");
			}

			String outstr = ResourceTaker.DATABASE_PATH
					+ "db.sqlite";

			new File(ResourceTaker.DATABASE_PATH).mkdirs();

			// The old file is removed first so the new one fully replaces it.
			if (new File(outstr).exists()) {
				new File(outstr).delete();
			}

			FileOutputStream fos = new FileOutputStream(outstr);

			fos.write(buffer, 0, count);
			fos.flush();
			fos.close();

			new File(ResourceTaker.IMAGE_PATH).mkdirs();
			new File(ResourceTaker.AUDIO_PATH).mkdirs();
			
			// Needs the just-written database, since the list of media to fetch is read from it;
			// entries already present on disk are left out.
			List<MacauList> mls = getALLPreDownloadMacauLists();
			
			int i = 1;
			// Each entry makes three downFile calls, so 80 points are split over three steps per
			// entry; for 10 entries per is 80/30 ≈ 2.67, the first step shows 22 and the 30th
			// shows exactly 100.
			float per = (float)80/(float)(mls.size() * 3);
			for (MacauList ml : mls) {
				// An interrupt here leaves the new database in place but the saved date unchanged,
				// so the next check still reports the update.
				if (Thread.currentThread().isInterrupted()) {
					return false;
				}
				Log.i(getClass().getName(), "downloading images for id " + ml.getId() + ", image link : " + ml.image + ", 360image link : " + ml.image360);
				// Blank names, which checkFileExit produces for files already on disk and the list
				// builders set for the unused media kind, are skipped inside downFile.
				downFile("http://data.travelguide.example/java/guide/downloadimage.api?filename=", ml.image, ResourceTaker.IMAGE_PATH);
				progress.setProgress((int)(20.0F + i*per));
				i++;
				downFile("http://data.travelguide.example/java/guide/downloadimage.api?filename=", ml.image360, ResourceTaker.IMAGE_PATH);
				progress.setProgress((int)(20.0F + i*per));
				i++;
				downFile("http://data.travelguide.example/java/guide/downloadaudio.api?filename=", ml.audio, ResourceTaker.AUDIO_PATH);
				progress.setProgress((int)(20.0F + i*per));
				i++;
			}
			
			Log.d(getClass().getName(), " *** downloaded db: " + outstr);
			SharedPreferences pref = mContext.getSharedPreferences("MacauTourism", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("lastUpdate", this.strUpdate);
			edit.commit();
			return true;

		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return false;
	}
	
	/**
	 * Asks the API for the file's real location, read from the "image_link" JSON key, and saves it
	 * under path with every '/' in the name replaced by '_', the same name checkFileExit looks
	 * for. Network and I/O errors are printed and the file is skipped.
	 */
	private void downFile(String apiUrl, String fileName, String path){
		if (fileName.trim().length() > 0){
			String imgUrl = apiUrl + fileName;
			try {
				String result = NetUtil
						.getResult(imgUrl, 5000);
				Log.d("", "imgUrl:" + result);
				String imgUrlResult = getJSonResult(result, "image_link");
				// An empty link, from a blank reply, bad JSON or a missing key, means nothing is
				// downloaded.
				if(imgUrlResult.length() > 0){
					ImageUtil.downloadImage(imgUrlResult, path + fileName.trim().replace("/", "_"));
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the string value of key, or "" when result is null, blank, not valid JSON, or lacks
	 * the key (getString throws JSONException in that case).
	 */
	private String getJSonResult(String result, String key){
		String retVal = "";
		if (result != null && result.trim().length() > 0){
			JSONObject json;
			try {
				json = new JSONObject(result);
				retVal = json.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}
	
	/**
	 * Uses an exact STRLANG match, unlike the sightseeing and news queries, which use LIKE with
	 * wildcards.
	 */
	public List<Category> getCategories(int type) {
		DatabaseHelper dbHelper = new DatabaseHelper(mContext);

		String sqlStr = "select * from " + TABLE_CATEGORY + " where INTTYPE=? and STRLANG=?";

		Cursor cursor = dbHelper.getDataCursor(sqlStr, new String[] {
				String.valueOf(type), ResourceTaker.getAppLanguage() });

		Log.i("DataTaker", "cursor count = "
				+ cursor.getCount());

		List<Category> cats = new ArrayList<Category>();

		try {
			// The count check comes before moveToFirst so an empty result leaves the list empty
			// instead of reading a missing row.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					Category cat = new Category();
					cat.setId(cursor.getInt(cursor
							.getColumnIndex("INTCATID")));
					cat.name = cursor.getString(cursor
							.getColumnIndex("STRCATEGORY"));
					cat.setType(cursor.getInt(cursor
							.getColumnIndex("INTTYPE")));
					cats.add(cat);
				} while (cursor.moveToNext());
			}
			cursor.close();
			dbHelper.closeDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return cats;
	}

	/**
	 * Returns null when no category has this id in the current language.
	 */
	public Category getCategory(int id) {
		DatabaseHelper dbHelper = new DatabaseHelper(mContext);

		Category cat = null;

		String sqlStr = "select * from " + TABLE_CATEGORY
				+ " where INTCATID=? and STRLANG=?";

		try {
			Cursor cursor = dbHelper.getDataCursor(sqlStr, new String[] {
					String.valueOf(id), ResourceTaker.getAppLanguage() });

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				cat = new Category();
				cat.setId(cursor.getInt(cursor.getColumnIndex("INTCATID")));
				cat.name = cursor.getString(cursor
						.getColumnIndex("STRCATEGORY"));
				cat.setType(cursor.getInt(cursor.getColumnIndex("INTTYPE")));
			}
			cursor.close();
			dbHelper.closeDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return cat;
	}

	/**
	 * Rows are matched on INTHOTELRANK equal to star and ordered by ORDERID; the language is
	 * matched with LIKE '%lang%', so any STRLANG containing the code counts.
	 */
	public List<MacauList> getMacauListsByStar(int id, int star) {

		String sqlStr = "select * from " + TABLE_MACAULIST
				+ " where INTHOTELRANK=? and STRLANG like ? order by ORDERID";
		
		String[] params = new String[]{
				String.valueOf(star),
				"%" + ResourceTaker.getAppLanguage() + "%" };

		return getMacauLists(sqlStr, params);

	}

	public List<MacauList> getMacauListsByCatid(int id) {

		String sqlStr = "select * from " + TABLE_MACAULIST
				+ " where INTCATID=? and STRLANG like ? order by ORDERID";

		String[] params = new String[] { String.valueOf(id),
				"%" + ResourceTaker.getAppLanguage() + "%" };

		return getMacauLists(sqlStr, params);
	}
	
	/**
	 * Returns null for a null or empty array; otherwise looks up each id one by one and keeps only
	 * entries whose catid is non-null, since getMacauList sets catid only when a row matches.
	 */
	public List<MacauList> getMacauListByids(Integer[] ids) {

		List<MacauList> macs = null;
		if(ids == null || ids.length == 0){
			return null;
		}
		macs = new ArrayList<MacauList>();
			
		for(Integer id: ids){
			MacauList mac = getMacauList(id);
			if(mac.catid != null){
				macs.add(mac);
			}
		}

		return macs;
	}
	
	

	/**
	 * Builds the column name from count and day: count 3, day 2 gives INTDAY32, while count 1
	 * gives INTDAY1 and ignores day. Only rows with a positive value there are returned, ordered
	 * by that value.
	 */
	public List<MacauList> getMacauListsByDay(int day, int count) {
		StringBuilder column = new StringBuilder();
		column.append("INTDAY");
		column.append(String.valueOf(count));
		if (count > 1){
			column.append(String.valueOf(day));
		}
		// The column name is put into the SQL text directly because placeholders can bind only
		// values, not identifiers.
		String sqlStr = "select * from " + TABLE_MACAULIST
				+ " where STRLANG like ? and " + column.toString() + ">0 order by " + column.toString();

		String[] params = new String[] { 
				"%" + ResourceTaker.getAppLanguage() + "%" };

		return getMacauLists(sqlStr, params);
	}
	
	/**
	 * Returns the single row stored under CUSTOMTRIP_ID, or null when none exists or the query
	 * fails.
	 */
	public CustomTrip getCustomTrip() {
		CustomTrip trip = null;
		
		OrmDatabaseHelper helper = OpenHelperManager.getHelper(mContext,
				OrmDatabaseHelper.class);
		Log.d("DataTaker", "getCustomTrip");
		try {
			Dao<CustomTrip, Object> dao = helper.getCustomTripDataDao();
			QueryBuilder<CustomTrip, Object> queryBuilder = dao.queryBuilder();
			Where<CustomTrip, Object> where_q = queryBuilder.where();
			where_q.eq("id", CUSTOMTRIP_ID);
			List<CustomTrip> datas = dao.query(queryBuilder.prepare());
			if(datas.size() > 0) {
				trip = datas.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return trip;
	}
	
	/**
	 * Deletes any existing row, then inserts the trip with its id forced to CUSTOMTRIP_ID, so
	 * whatever id the caller set is replaced.
	 */
	public void saveCustomTrip(CustomTrip trip) {
		OrmDatabaseHelper helper = OpenHelperManager.getHelper(mContext,
				OrmDatabaseHelper.class);
		try {
			Dao<CustomTrip, Object> dao = helper.getCustomTripDataDao();
			DeleteBuilder<CustomTrip, Object> deleteBuilder = dao.deleteBuilder();
			Where<CustomTrip, Object> where_d = deleteBuilder.where();
			where_d.eq("id", CUSTOMTRIP_ID);
			dao.delete(deleteBuilder.prepare());
			trip.setId(CUSTOMTRIP_ID);
			dao.create(trip);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteCustomTrip() {
		OrmDatabaseHelper helper = OpenHelperManager.getHelper(mContext,
				OrmDatabaseHelper.class);
		try {
			Dao<CustomTrip, Object> dao = helper.getCustomTripDataDao();
			DeleteBuilder<CustomTrip, Object> deleteBuilder = dao.deleteBuilder();
			Where<CustomTrip, Object> where_d = deleteBuilder.where();
			where_d.eq("id", CUSTOMTRIP_ID);
			dao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Shared reader for the list queries above; it fills only id, title, content, image,
	 * coordinates and map position, so fields such as catid, address or audio stay unset. Errors
	 * leave whatever was read so far in the list.
	 */
	private List<MacauList> getMacauLists(String sqlStr, String[] params) {
		List<MacauList> macs = new ArrayList<MacauList>();
		DatabaseHelper dbHelper = new DatabaseHelper(mContext);
		try {
			Cursor cursor = dbHelper.getDataCursor(sqlStr, params);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					MacauList mac = new MacauList();
					mac.setId(cursor.getInt(cursor
							.getColumnIndex("INTSIGHTSEEINGID")));
					mac.name = cursor.getString(cursor
							.getColumnIndex("STRTITLE"));
					mac.content = cursor.getString(cursor
							.getColumnIndex("STRCONTENT"));
					mac.image = cursor.getString(cursor
							.getColumnIndex("STRIMAGE"));
					mac.latitude = cursor.getFloat(cursor
							.getColumnIndex("FLTWGS84LATITUDE"));
					mac.longtitude = cursor.getFloat(cursor
							.getColumnIndex("FLTWGS84LONGITUDE"));
					mac.mapx = cursor.getFloat(cursor
							.getColumnIndex("mapx".toUpperCase()));
					mac.mapy = cursor.getFloat(cursor
							.getColumnIndex("mapy".toUpperCase()));

					macs.add(mac);
				} while (cursor.moveToNext());
			}
			cursor.close();
			dbHelper.closeDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return macs;
	}

	/**
	 * Returns every sightseeing entry matching the current language, including catid and image.
	 */
	public List<MacauList> getALLARMacauLists() {
		Log.i("DataTaker", " lang: " + ResourceTaker.getAppLanguage());
		DatabaseHelper dbHelper = new DatabaseHelper(mContext);

		String cmd = "select * from " + TABLE_MACAULIST + " where STRLANG like ?";

		Cursor cursor = dbHelper.getDataCursor(cmd,
				new String[] { "%" + ResourceTaker.getAppLanguage() + "%" });

		Log.i("DataTaker", "cursor sql str: " + cmd + " //// cursor count = "
				+ cursor.getCount());

		List<MacauList> macs = new ArrayList<MacauList>();

		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					MacauList mac = new MacauList();
					mac.setId(cursor.getInt(cursor
							.getColumnIndex("intsightseeingid".toUpperCase())));
					mac.name = cursor
							.getString(cursor.getColumnIndex("strtitle"
									.toUpperCase()));
					mac.content = cursor.getString(cursor
							.getColumnIndex("strcontent".toUpperCase()));
					mac.latitude = cursor
							.getFloat(cursor
									.getColumnIndex("fltwgs84latitude"
											.toUpperCase()));
					mac.longtitude = cursor
							.getFloat(cursor
									.getColumnIndex("fltwgs84longitude"
											.toUpperCase()));
					mac.mapx = cursor.getFloat(cursor
							.getColumnIndex("mapx".toUpperCase()));
					mac.mapy = cursor.getFloat(cursor
							.getColumnIndex("mapy".toUpperCase()));
					mac.catid = cursor.getInt(cursor
							.getColumnIndex("intcatid".toUpperCase()));
					mac.image = cursor.getString(cursor
							.getColumnIndex("strimage".toUpperCase()));

					macs.add(mac);
				} while (cursor.moveToNext());
			}
			cursor.close();
			dbHelper.closeDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return macs;
	}

	/**
	 * Only entries with INTGAME above zero, in ascending INTGAME order.
	 */
	public List<MacauList> getGamingMacauLists() {
		Log.i("DataTaker", " lang: " + ResourceTaker.getAppLanguage());
		DatabaseHelper dbHelper = new DatabaseHelper(mContext);

		String cmd = "select * from " + TABLE_MACAULIST + " where INTGAME>0 and STRLANG like ? order by INTGAME";

		Cursor cursor = dbHelper.getDataCursor(cmd,
				new String[] { "%" + ResourceTaker.getAppLanguage() + "%" });

		Log.i("DataTaker", "cursor sql str: " + cmd + " //// cursor count = "
				+ cursor.getCount());

		List<MacauList> macs = new ArrayList<MacauList>();

		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					MacauList mac = new MacauList();
					mac.setId(cursor.getInt(cursor
							.getColumnIndex("intsightseeingid".toUpperCase())));
					mac.name = cursor
							.getString(cursor.getColumnIndex("strtitle"
									.toUpperCase()));
					mac.content = cursor.getString(cursor
							.getColumnIndex("strcontent".toUpperCase()));
					mac.latitude = cursor
							.getFloat(cursor
									.getColumnIndex("fltwgs84latitude"
											.toUpperCase()));
					mac.longtitude = cursor
							.getFloat(cursor
									.getColumnIndex("fltwgs84longitude"
											.toUpperCase()));
					mac.mapx = cursor.getFloat(cursor
							.getColumnIndex("mapx".toUpperCase()));
					mac.mapy = cursor.getFloat(cursor
							.getColumnIndex("mapy".toUpperCase()));
					mac.catid = cursor.getInt(cursor
							.getColumnIndex("intcatid".toUpperCase()));
					mac.image = cursor.getString(cursor
							.getColumnIndex("strimage".toUpperCase()));

					macs.add(mac);
				} while (cursor.moveToNext());
			}
			cursor.close();
			dbHelper.closeDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return macs;
	}
	
	/**
	 * Image entries come first, then audio entries, so one sightseeing row can appear twice, once
	 * per media kind.
	 */
	public List<MacauList> getALLPreDownloadMacauLists() {
		List<MacauList> macs = new ArrayList<MacauList>();
		addPreDownloadImageLists(macs);
		addPreDownloadAudioLists(macs);
		
		return macs;
	}
	
	/**
	 * Keeps a row only when its image or 360 image still has to be downloaded; audio is set to ""
	 * so the download loop skips it for these entries.
	 */
	void addPreDownloadImageLists(List<MacauList> macs) {
		DatabaseHelper dbHelper = new DatabaseHelper(mContext);

		String sqlStr = "select * from " + TABLE_MACAULIST + " where STRLANG like ?";

		Cursor cursor = dbHelper.getDataCursor(sqlStr,
				new String[] { "%" + ResourceTaker.getAppLanguage() + "%" });

		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					MacauList mac = new MacauList();
					mac.setId(cursor.getInt(cursor
							.getColumnIndex("intsightseeingid".toUpperCase())));
					mac.name = cursor
							.getString(cursor.getColumnIndex("strtitle"
									.toUpperCase()));
					mac.content = cursor.getString(cursor
							.getColumnIndex("strcontent".toUpperCase()));

					mac.catid = cursor.getInt(cursor
							.getColumnIndex("intcatid".toUpperCase()));
					mac.image = checkFileExit(ResourceTaker.IMAGE_PATH, cursor.getString(cursor
							.getColumnIndex("strimage".toUpperCase())));
					mac.image360 = checkFileExit(ResourceTaker.IMAGE_PATH, cursor.getString(cursor
							.getColumnIndex("str360image".toUpperCase())));
					mac.audio = "";
					
					// The audio test is always empty here; the row is kept because of its image
					// names.
					if(mac.image.length() > 0 || mac.image360.length() > 0 || mac.audio.length() > 0){
						macs.add(mac);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			dbHelper.closeDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Runs with no language filter, so audio for rows in every language is checked.
	 */
	void addPreDownloadAudioLists(List<MacauList> macs) {
		DatabaseHelper dbHelper = new DatabaseHelper(mContext);

		String sqlStr = "select * from " + TABLE_MACAULIST;

		Cursor cursor = dbHelper.getDataCursor(sqlStr,
				null);

		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					MacauList mac = new MacauList();
					mac.setId(cursor.getInt(cursor
							.getColumnIndex("intsightseeingid".toUpperCase())));
					mac.name = cursor
							.getString(cursor.getColumnIndex("strtitle"
									.toUpperCase()));
					mac.content = cursor.getString(cursor
							.getColumnIndex("strcontent".toUpperCase()));

					mac.catid = cursor.getInt(cursor
							.getColumnIndex("intcatid".toUpperCase()));
					mac.image = "";
					mac.image360 = "";
					mac.audio = checkFileExit(ResourceTaker.AUDIO_PATH, cursor.getString(cursor
							.getColumnIndex("straudio".toUpperCase())));
					
					if(mac.image.length() > 0 || mac.image360.length() > 0 || mac.audio.length() > 0){
						macs.add(mac);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			dbHelper.closeDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the trimmed file name when the file is not yet saved under saveLoc, and "" when it
	 * already exists or the name is null. For example "a/b.jpg" is looked up as "a_b.jpg" and
	 * returned as "a/b.jpg" only if that file is missing.
	 */
	private String checkFileExit(String saveLoc, String fileName) {
		if (fileName == null) {
			return "";
		}
		String saveLocation = saveLoc + fileName.trim().replace("/", "_");
		if(new File(saveLocation).exists()){
			fileName = "";
		}
		return fileName.trim();
	}

	/**
	 * Never returns null: when no row matches, it returns a new MacauList whose fields were never
	 * assigned.
	 */
	public MacauList getMacauList(int id) {
		DatabaseHelper dbHelper = new DatabaseHelper(mContext);

		String sqlStr = "select * from " + TABLE_MACAULIST
				+ " where INTSIGHTSEEINGID=? and STRLANG like ?";

		Cursor cursor = dbHelper.getDataCursor(sqlStr, new String[] {
				String.valueOf(id),
				"%" + ResourceTaker.getAppLanguage() + "%" });

		Log.i("DataTaker", "cursor count = "
				+ cursor.getCount());

		MacauList mac = new MacauList();

		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				mac.setId(cursor.getInt(cursor
						.getColumnIndex("intsightseeingid".toUpperCase())));
				mac.name = cursor.getString(cursor
						.getColumnIndex("strtitle".toUpperCase()));
				mac.content = cursor.getString(cursor
						.getColumnIndex("strcontent".toUpperCase()));
				mac.latitude = cursor
						.getFloat(cursor
								.getColumnIndex("fltwgs84latitude"
										.toUpperCase()));
				mac.longtitude = cursor.getFloat(cursor
						.getColumnIndex("fltwgs84longitude".toUpperCase()));
				mac.mapx = cursor.getFloat(cursor
						.getColumnIndex("mapx".toUpperCase()));
				mac.mapy = cursor.getFloat(cursor
						.getColumnIndex("mapy".toUpperCase()));

				mac.hotelrank = cursor.getInt(cursor
						.getColumnIndex("inthotelrank".toUpperCase()));

				mac.address = cursor.getString(cursor
						.getColumnIndex("straddress".toUpperCase()));
				mac.contact = cursor.getString(cursor
						.getColumnIndex("strcontact".toUpperCase()));
				mac.email = cursor.getString(cursor
						.getColumnIndex("stremail".toUpperCase()));
				mac.image = cursor.getString(cursor
						.getColumnIndex("strimage".toUpperCase()));
				mac.image360 = cursor.getString(cursor
						.getColumnIndex("str360image".toUpperCase()));
				mac.openhour = cursor.getString(cursor
						.getColumnIndex("stropenhour".toUpperCase()));
				mac.audio = cursor.getString(cursor
						.getColumnIndex("straudio".toUpperCase()));
				mac.catid = cursor.getInt(cursor
						.getColumnIndex("intcatid".toUpperCase()));
			}
			cursor.close();
			dbHelper.closeDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return mac;
	}
	
	/**
	 * Lists news items of one category in the current language, taking only id, title and date;
	 * content is not read.
	 */
	public List<New> getNews(int id) {
		Log.i("DataTaker", " lang: " + ResourceTaker.getAppLanguage());
		DatabaseHelper dbHelper = new DatabaseHelper(mContext);

		String cmd = "select * from " + TABLE_NEW + " where INTCATID=? and STRLANG like ?";

		Cursor cursor = dbHelper.getDataCursor(cmd,
				new String[] { String.valueOf(id), "%" + ResourceTaker.getAppLanguage() + "%" });

		Log.i("DataTaker", "cursor sql str: " + cmd + " //// cursor count = "
				+ cursor.getCount());

		List<New> news = new ArrayList<New>();

		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					New item = new New();
					item.setId(cursor.getInt(cursor
							.getColumnIndex("intnewsid".toUpperCase())));
					String name = cursor
							.getString(cursor.getColumnIndex("strtitle"
									.toUpperCase()));
					// a trailing "(...)" in the title holds the date
					String time = "";
					// index > 0 leaves a title that starts with "(" unsplit. For example "Parade
					// (Sat)" gives name "Parade " with its trailing space and date "(Sat)".
					int index = name.lastIndexOf("(");
					if (index > 0){
						time = name.substring(index);
						name = name.substring(0, index);
					}
					item.name = name;
					item.date = time;
					news.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
			dbHelper.closeDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return news;
	}
	
	/**
	 * Returns an empty New when no row matches; otherwise fills id, split title, date, content and
	 * catid.
	 */
	public New getNew(int id) {
		DatabaseHelper dbHelper = new DatabaseHelper(mContext);

		String cmd = "select * from " + TABLE_NEW + " where INTNEWSID=? and STRLANG like ?";

		Cursor cursor = dbHelper.getDataCursor(cmd,
				new String[] { String.valueOf(id), "%" + ResourceTaker.getAppLanguage() + "%" });

		Log.i("DataTaker", "cursor count = "
				+ cursor.getCount());

		New news = new New();

		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				news.setId(cursor.getInt(cursor
						.getColumnIndex("intnewsid".toUpperCase())));
				String name = cursor.getString(cursor
						.getColumnIndex("strtitle".toUpperCase()));
				String time = "";
				// Same split as in getNews: the last "(" starts the date text.
				int index = name.lastIndexOf("(");
				if (index > 0){
					time = name.substring(index);
					name = name.substring(0, index);
				}
				news.name = name;
				news.date = time;

				news.content = cursor.getString(cursor
						.getColumnIndex("strcontent".toUpperCase()));
				Log.d("", "");
				news.catid = cursor.getInt(cursor
						.getColumnIndex("intcatid".toUpperCase()));
			}
			cursor.close();
			dbHelper.closeDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return news;
	}
	
	/**
	 * Deletes any row with this id before inserting a new one marked as checked in, so repeated
	 * calls leave exactly one row.
	 */
	public void saveCoin(int id) {
		OrmDatabaseHelper helper = OpenHelperManager.getHelper(mContext,
				OrmDatabaseHelper.class);
		try {
			Dao<Coin, Object> dao = helper.getCoinDataDao();
			DeleteBuilder<Coin, Object> deleteBuilder = dao.deleteBuilder();
			Where<Coin, Object> where_d = deleteBuilder.where();
			where_d.eq("id", id);
			dao.delete(deleteBuilder.prepare());

			Coin coin = new Coin();
			coin.setId(id);
			coin.isCheckedIn = true;
			dao.create(coin);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True when any row with this id exists; its isCheckedIn value is not read. Query errors give
	 * false.
	 */
	public boolean checkCoinStatus(int id) {
		OrmDatabaseHelper helper = OpenHelperManager.getHelper(mContext,
				OrmDatabaseHelper.class);
		try {
			Dao<Coin, Object> dao = helper.getCoinDataDao();
			QueryBuilder<Coin, Object> queryBuilder = dao.queryBuilder();
			Where<Coin, Object> where_q = queryBuilder.where();
			where_q.eq("id", id);
			List<Coin> datas = dao.query(queryBuilder.prepare());
			if(datas.size() > 0) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return false;
		
	}
}
