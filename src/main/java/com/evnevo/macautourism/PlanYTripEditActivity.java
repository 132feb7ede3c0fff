/*
 * Lets the user build or edit one custom multi-day trip. Two parallel lists share an index per
 * day: lstPlaces holds each day's places, lists holds the ListView that shows them, and daycount
 * equals their size. A day's select button carries its day index as a tag; tapping it records that
 * index in curSelBtnid and slides in a category menu. Picking a category slides up a list of
 * places, and adding one appends it to the selected day. Saving turns each day into an array of
 * place ids and stores the trip through DataTaker; deleting removes the stored trip.
 */
package com.evnevo.macautourism;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnevo.macautourism.database.CustomTrip;
import com.evnevo.macautourism.database.MacauList;
import com.evnevo.macautourism.taker.DataTaker;
import com.evnevo.macautourism.taker.ResourceTaker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlanYTripEditActivity extends _AbstractMenuActivity
{
	
	/**
	 * Indexed by day, in step with lstPlaces.
	 */
	List<ListView> lists = new ArrayList<ListView>();
	List<List<MacauList>> lstPlaces = new ArrayList<List<MacauList>>();
	Button addday;
	Button delete;
	LinearLayout layout;
	RelativeLayout catMenu;
	LinearLayout listMenu;
	ListView listMenuList;
	/**
	 * Number of day sections added so far; it is also the index the next added day receives.
	 */
	int daycount = 0;
	/**
	 * Index of the day whose select button was tapped last, used later to add a chosen place to
	 * that day.
	 */
	int curSelBtnid;
	boolean isCreate;
	CustomTrip ctrip;
	DataTaker taker;
	
	boolean isCatMenuVisiable = false;
	boolean isListMenuVisiable = false;
	
	/**
	 * Labels for days 1 to 10; days past the tenth keep the layout's default label.
	 */
	int[] intdaynum = { R.string.plan_ytrip_day_1, R.string.plan_ytrip_day_2,
			R.string.plan_ytrip_day_3, R.string.plan_ytrip_day_4,
			R.string.plan_ytrip_day_5, R.string.plan_ytrip_day_6,
			R.string.plan_ytrip_day_7, R.string.plan_ytrip_day_8,
			R.string.plan_ytrip_day_9, R.string.plan_ytrip_day_10 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			setContentView(R.layout.plan_ytrip_edittrip);
			// The content view is set before super.onCreate, so the layout already exists when the
			// base class runs.
			super.onCreate(savedInstanceState);
			
			// When the extra is missing the screen is in create mode, which hides the delete
			// button and skips loading the stored trip.
			isCreate = getIntent().getBooleanExtra("isCreate", true);
			setTitleText(getString(R.string.plan_ytrip_create_trip));
			taker = new DataTaker(this);
			
			layout = (LinearLayout)findViewById(R.id.layout_days);
			addday = (Button)findViewById(R.id.btn_add_day);
			delete = (Button)findViewById(R.id.btn_delete);
			catMenu = (RelativeLayout)findViewById(R.id.menu_layout);
			listMenu = (LinearLayout)findViewById(R.id.list_layout);
			listMenuList = (ListView)findViewById(R.id.listmenu_list);
			
			delete.setVisibility(isCreate ? View.INVISIBLE : View.VISIBLE);
			
			if (!isCreate)
				getResource();
			// Any failure while building the screen finishes the activity instead of leaving it
			// half built.
			IniteTripList();
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			System.gc();
			finish();
		}
		catch (InflateException e)
		{
			e.printStackTrace();
			System.gc();
			finish();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
			System.gc();
			finish();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.gc();
			finish();
		}
	}
	
	/**
	 * Loads the stored trip and resolves each day's ids into places. Days with null or empty id
	 * arrays, or whose lookup returns nothing, are skipped, so fewer days may appear than were
	 * stored.
	 */
	private void getResource()
	{
		ctrip = taker.getCustomTrip();
		if (ctrip != null)
		{
			List<Integer[]> listids = ctrip.getDaysTrips();
			if (listids != null && listids.size() != 0)
				for (Integer[] intids : listids)
				{
					if (intids != null && intids.length != 0)
					{
						List<MacauList> listM = taker.getMacauListByids(intids);
						if (listM != null && listM.size() != 0)
							lstPlaces.add(listM);
					}
				}
		}
	}
	
	private void IniteTripList()
	{
		for (List<MacauList> listM : lstPlaces)
		{
			addDayLayout(listM);
		}
	}
	
	/**
	 * Inflates one day section and registers it in both parallel lists. Passing null creates a new
	 * empty day; passing a loaded list reuses the entry already in lstPlaces, which keeps the two
	 * lists at equal length.
	 */
	void addDayLayout(List<MacauList> listM)
	{
		LayoutInflater inflater =
				(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.plan_ytrip_edittrip_day, null);
		TextView daynum = (TextView)v.findViewById(R.id.day_num);
		if (daycount < 10)
			daynum.setText(getString(intdaynum[daycount]));
		
		Button btn_sel_place = (Button)v.findViewById(R.id.btn_sel_place);
		// The tag is the day index, read back in the click handler to set curSelBtnid.
		btn_sel_place.setTag(daycount);
		btn_sel_place.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				curSelBtnid = Integer.valueOf(v.getTag().toString());
				setCatMenuStats(true);
			}
		});
		
		ListView list = (ListView)v.findViewById(R.id.list_day);
		lists.add(list);
		layout.addView(v);
		if (listM == null)
		{
			listM = new ArrayList<MacauList>();
			lstPlaces.add(listM);
		}
		list.setAdapter(new AppsAdapter(listM, daycount));
		// The list height is set from its rows, so every place shows without the list scrolling
		// inside the page.
		ResourceTaker.setListViewHeightBasedOnChildren(list);
		daycount++;
	}
	
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
		// catMenu
			case R.id.WHLayout:
				showListMenu(0);
				break;
			case R.id.FFLayout:
				showListMenu(2);
				break;
			case R.id.MusumsLayout:
				showListMenu(1);
				break;
			case R.id.ShoppingLayout:
				showListMenu(3);
				break;
			case R.id.ShowsLayout:
				showListMenu(4);
				break;
			case R.id.HotelsLayout:
				showListMenu(5);
				break;
			case R.id.OthersLayout:
				showListMenu(6);
				break;
			
			case R.id.btn_add_day:
				{
					// Hidden until the new day gets its first place, so at most one empty day can
					// trail the others.
					addday.setVisibility(View.GONE);
					addDayLayout(null);
				}
				break;
			case R.id.btn_delete:
				deleteYTrip();
				break;
			case R.id.btn_ok:
				// saveYTrip closes the screen once stored; otherwise the edits stay open.
				saveYTrip();
				break;
		}
	}
	
	/**
	 * Every day except the last must hold at least one place, or the method returns without
	 * saving. For example, with daycount 3 and day sizes 2, 0, 1, the second day gives index 2 < 3
	 * and size 0, so nothing is stored. An empty last day is allowed and is stored as a null id
	 * array.
	 */
	private void saveYTrip()
	{
		if (ctrip == null)
			ctrip = new CustomTrip();
		
		List<Integer[]> listids = new ArrayList<Integer[]>();
		int index = 0;
		for (List<MacauList> listM : lstPlaces)
		{
			index++;
			if (index < daycount && listM.size() == 0)
				return;
			listids.add(getMacauListid(listM));
		}
		
		Log.d("", "index:" + index + " daycount:" + daycount);
		ResourceTaker.showLoading(this, getString(R.string.plan_ytrip_savetip_title), getString(
				R.string.plan_ytrip_savetip_content));
		ctrip.setDaysTrip(listids);
		new DataTaker(this).saveCustomTrip(ctrip);
		ResourceTaker.cancelLoading();
		Toast.makeText(this, getString(R.string.plan_ytrip_save_succeed), Toast.LENGTH_SHORT).show();
		finish();
	}
	
	/**
	 * Returns the places' ids in their listed order, or null for a null or empty list.
	 */
	private Integer[] getMacauListid(List<MacauList> list)
	{
		Integer[] ids = null;
		
		if (list != null)
		{
			int size = list.size();
			if (size > 0)
			{
				ids = new Integer[size];
				for (int i = 0; i < size; i++)
				{
					ids[i] = list.get(i).getId();
				}
			}
		}
		
		return ids;
	}
	
	private void deleteYTrip()
	{
		// The confirming action sits on the negative button and cancelling on the positive one;
		// only the negative button deletes the stored trip and closes the screen.
		AlertDialog.Builder builderblank = new AlertDialog.Builder(this);
		builderblank.setCancelable(true).setMessage(getString(R.string.plan_ytrip_deletetip))
				.setNegativeButton(R.string.ok, new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						new DataTaker(PlanYTripEditActivity.this).deleteCustomTrip();
						finish();
					}
				}).setPositiveButton(R.string.cancel,
						new android.content.DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.cancel();
							}
						});
		builderblank.show();
	}
	
	private void setCatMenuStats(boolean isOpen)
	{
		if (isOpen)
		{
			// Slides the menu in from the right edge: x moves from one parent width to zero over
			// 350 ms.
			TranslateAnimation animation =
					new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
							Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
							Animation.RELATIVE_TO_PARENT, 0.0f);
			animation.setDuration(350);
			animation.setFillAfter(true);
			animation.setFillBefore(true);
			catMenu.setVisibility(View.VISIBLE);
			catMenu.startAnimation(animation);
			isCatMenuVisiable = true;
		}
		else
		{
			if (isCatMenuVisiable)
			{
				// fillAfter keeps the finished animation applied, so it is cleared before the view
				// is hidden.
				catMenu.clearAnimation();
			}
			catMenu.setVisibility(View.GONE);
			
			isCatMenuVisiable = false;
		}
	}
	
	/**
	 * Closes the category menu and, only when the category has places, fills and slides up the
	 * place list with that category's colour. An empty category leaves both menus closed.
	 */
	private void showListMenu(int id)
	{
		List<MacauList> list = taker.getMacauListsByCatid(id);
		setCatMenuStats(false);
		if (list.size() > 0)
		{
			listMenuList.setAdapter(new AppsAdapterAdd(list));
			setListMenuStats(true);
			setListLayoutBg(id);
		}
	}
	
	private void setListMenuStats(boolean isOpen)
	{
		if (isOpen)
		{
			// Slides the list up from the bottom: y moves from one parent height to zero.
			TranslateAnimation animation =
					new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
							Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
							Animation.RELATIVE_TO_PARENT, 0.0f);
			animation.setDuration(350);
			animation.setFillAfter(true);
			animation.setFillBefore(true);
			listMenu.setVisibility(View.VISIBLE);
			listMenu.startAnimation(animation);
			isListMenuVisiable = true;
		}
		else
		{
			if (isListMenuVisiable)
			{
				listMenu.clearAnimation();
			}
			listMenu.setVisibility(View.GONE);
			
			isListMenuVisiable = false;
		}
	}
	
	private void setListLayoutBg(int id)
	{
		switch (id)
		{
		// catMenu
			case 0:
				listMenu.setBackgroundResource(R.drawable.selection_list_green);
				break;
			case 1:
				listMenu.setBackgroundResource(R.drawable.selection_list_yellow);
				break;
			case 2:
				listMenu.setBackgroundResource(R.drawable.selection_list_purple);
				break;
			case 3:
				listMenu.setBackgroundResource(R.drawable.selection_list_orange);
				break;
			case 4:
				listMenu.setBackgroundResource(R.drawable.selection_list_red);
				break;
			case 5:
				listMenu.setBackgroundResource(R.drawable.selection_list_brown);
				break;
			case 6:
				listMenu.setBackgroundResource(R.drawable.selection_list_grey);
				break;
			
		}
	}
	
	/**
	 * Adds the place to the selected day unless a place with the same id is already there. Adding
	 * to the last day shows the add-day button again.
	 */
	private void addMacauToDayList(MacauList item)
	{
		List<MacauList> listM = lstPlaces.get(curSelBtnid);
		if (!checkContain(listM, item))
		{
			listM.add(item);
			((BaseAdapter)lists.get(curSelBtnid).getAdapter()).notifyDataSetChanged();
			ResourceTaker.setListViewHeightBasedOnChildren(lists.get(curSelBtnid));
			if (daycount == curSelBtnid + 1)
				addday.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Refreshes the given day's height after a removal, then hides add-day if the last day is now
	 * empty, whichever day was changed.
	 */
	void checkListLayout(int position)
	{
		ResourceTaker.setListViewHeightBasedOnChildren(lists.get(position));
		List<MacauList> listM = lstPlaces.get(daycount - 1);
		if (listM.size() == 0)
			addday.setVisibility(View.GONE);
	}
	
	private boolean checkContain(List<MacauList> lst, MacauList item)
	{
		for (MacauList mac : lst)
		{
			if (mac.getId() == item.getId())
				return true;
		}
		return false;
	}
	
	@Override
	public void onBackPressed()
	{
		// Back first closes whichever menu is open and leaves the screen only when neither is
		// showing.
		if (isCatMenuVisiable)
		{
			setCatMenuStats(false);
		}
		else if (isListMenuVisiable)
		{
			setListMenuStats(false);
		}
		else
			super.onBackPressed();
	}
	
	class AppsAdapterAdd extends BaseAdapter
	{
		List<MacauList> lstPlace;
		
		public AppsAdapterAdd(List<MacauList> place)
		{
			lstPlace = place;
		}
		
		@Override
		public int getCount()
		{
			return lstPlace.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return lstPlace.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			MacauList item = lstPlace.get(position);
			RelativeLayout add = null;
			if (convertView == null)
			{
				// The click listener is set only when a row is inflated; recycled rows keep it and
				// read the current place from the tag set below.
				convertView = getLayoutInflater().inflate(R.layout.plan_ytrip_sellist_item, parent,
						false);
				add = (RelativeLayout)convertView.findViewById(R.id.img_add);
				add.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						setListMenuStats(false);
						addMacauToDayList((MacauList)v.getTag());
					}
				});
			}
			// English text gets longer limits: 25 title and 80 content characters, against 13 and
			// 40 for other languages.
			int titleLength = ResourceTaker.App_Language == Locale.ENGLISH ? 25 : 13;
			int contentLength = ResourceTaker.App_Language == Locale.ENGLISH ? 80 : 40;
			
			TextView name = (TextView)convertView.findViewById(R.id.txt_title);
			name.setText(ResourceTaker.getStrValue(item.name, titleLength));
			
			((TextView)convertView.findViewById(R.id.txt_content)).setText(ResourceTaker.getStrValue(
					item.content, contentLength));
			if (add == null)
				add = (RelativeLayout)convertView.findViewById(R.id.img_add);
			add.setTag(item);
			
			return convertView;
		}
		
	}
	
	class AppsAdapter extends BaseAdapter
	{
		List<MacauList> lstPlace;
		/**
		 * Index of the day this adapter shows, passed to checkListLayout after a delete.
		 */
		int lvposition;
		
		public AppsAdapter(List<MacauList> place, int position)
		{
			lstPlace = place;
			lvposition = position;
		}
		
		@Override
		public int getCount()
		{
			return lstPlace.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return lstPlace.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			MacauList item = lstPlace.get(position);
			Button up = null;
			Button down = null;
			Button delete = null;
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.plan_ytrip_edittrip_item, parent,
						false);
				up = (Button)convertView.findViewById(R.id.up);
				up.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						changeList(v, true);
					}
				});
				down = (Button)convertView.findViewById(R.id.down);
				down.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						changeList(v, false);
					}
				});
				delete = (Button)convertView.findViewById(R.id.delete);
				delete.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int position = Integer.valueOf(v.getTag().toString());
						lstPlace.remove(position);
						AppsAdapter.this.notifyDataSetChanged();
						checkListLayout(lvposition);
					}
				});
			}
			if (up == null)
				up = (Button)convertView.findViewById(R.id.up);
			if (down == null)
				down = (Button)convertView.findViewById(R.id.down);
			if (delete == null)
				delete = (Button)convertView.findViewById(R.id.delete);
			
			// Tags are refreshed on every bind so recycled rows act on their current position.
			up.setTag(position);
			down.setTag(position);
			delete.setTag(position);
			int titleLength = ResourceTaker.App_Language == Locale.ENGLISH ? 21 : 8;
			int contentLength = ResourceTaker.App_Language == Locale.ENGLISH ? 60 : 30;
			
			TextView name = (TextView)convertView.findViewById(R.id.txt_title);
			name.setText(ResourceTaker.getStrValue(item.name, titleLength));
			
			((TextView)convertView.findViewById(R.id.txt_content)).setText(ResourceTaker.getStrValue(
					item.content, contentLength));
			return convertView;
		}
		
		/**
		 * Moves the tagged row one step up or down by removing it and reinserting it next to its
		 * old place. Moves past either end are ignored: with three rows, "up" at 0 and "down" at 2
		 * do nothing, while "up" at 1 moves the row to 0.
		 */
		private void changeList(View v, boolean isUp)
		{
			int position = Integer.valueOf(v.getTag().toString());
			if ((isUp && position > 0) || (!isUp && position < lstPlace.size() - 1))
			{
				MacauList item = lstPlace.remove(position);
				lstPlace.add(isUp ? position - 1 : position + 1, item);
				notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void clearMemory()
	{
		
	}
	
}
