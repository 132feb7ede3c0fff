/*
 * Shows the player's coin collection: the game's points are loaded once, split into pages of six,
 * and each page is a three-column grid inside a ViewPager. A row of dots below marks the current
 * page. coinsViews caches one item view per point, indexed by its position in the whole list, and
 * both adapters read the shared collections list. After the views are built, a one-time message
 * appears if every point's coin is collected; the flag lives in a static field on ResourceTaker,
 * so it holds for the rest of the process.
 */
package com.evnevo.macautourism;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnevo.macautourism.database.MacauList;
import com.evnevo.macautourism.taker.DataTaker;
import com.evnevo.macautourism.taker.ResourceTaker;

import java.util.List;

public class GameCollectionActivity extends _AbstractMenuActivity {
	/**
	 * One slot per point in collections, filled lazily by CoinsGridAdapter.getView.
	 */
	private View[] coinsViews;
	List<MacauList> collections;
	LinearLayout pagerIconLayout;
	ImageView[] pagerImgs;
	private CollectionPagerAdapter adapter;
	private DataTaker dTaker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.game_my_collection);
		super.onCreate(savedInstanceState);
		setMenuId(R.id.game);
		setTitleText(getString(R.string.game_collection_title));
		dTaker= new ResourceTaker(this).getDataTaker();
		collections= dTaker.getGamingMacauLists();
		coinsViews = new View[collections.size()];
		
		adapter= new CollectionPagerAdapter();
		ViewPager pager = (ViewPager)findViewById(R.id.cionsPager);
		pager.setAdapter(adapter);
		
		pagerIconLayout= (LinearLayout) findViewById(R.id.pagerIconLayout);
		// Page count is the size divided by six, rounded up: 14 points give 2 full pages plus 1
		// partial, so 3 dots.
		int count= collections.size()/6;
		if(collections.size()%6!=0){
			count++;
		}
		pagerImgs=new ImageView[count];
		for(int i=0; i<count; i++){
			ImageView iv= new ImageView(this);
			// The first dot starts highlighted because the pager opens on page 0.
			if(i==0){
				iv.setImageResource(R.drawable.dot1);
			}else{
				iv.setImageResource(R.drawable.dot2);
			}
			pagerIconLayout.addView(iv);
			pagerImgs[i]=iv;
		}
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				// Exactly one dot is highlighted: the one at the selected page index.
				for(int i=0; i<pagerImgs.length; i++){
					if(i==pos){
						pagerImgs[i].setImageResource(R.drawable.dot1);
					}else{
						pagerImgs[i].setImageResource(R.drawable.dot2);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// isFinish stays true only if every point's coin is collected; with an empty list the loop
		// never runs, so it stays true.
		boolean isFinish=true;
		for(MacauList point : collections){
			if(!dTaker.checkCoinStatus(point.getId())){
				isFinish=false;
				break;
			}
		}
		if(isFinish && !ResourceTaker.hasGameColTip){
			ResourceTaker.hasGameColTip=true;
			new AlertDialog.Builder(GameCollectionActivity.this).setMessage(getString(R.string.game_good_tip2))
			.setPositiveButton(getString(R.string.ok), null)
			.show();
		}
	}

	public void onClick(View v) {
		switch(v.getId()){
		
		}
		
	}

	@Override
	public void clearMemory() {
	}
	
	/**
	 * Grid adapter for one page; pagerPos is the page index used to turn grid positions into list
	 * indices.
	 */
	class CoinsGridAdapter extends BaseAdapter{
		private int pagerPos=0;
		public CoinsGridAdapter(int pos){
			pagerPos=pos;
		}
		@Override
		public int getCount() {
			// A full page holds six items; the last page holds the remainder. With 14 points, page
			// 1 gives 6 and page 2 gives 14 - 12 = 2.
			return ((pagerPos+1)*6)>collections.size()?collections.size()-(pagerPos*6):6;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Turns the grid position into the list index: page 2, position 1 becomes 13.
			position=(pagerPos*6)+position;
			// convertView is ignored and the cached view for that index is returned, so each item
			// is inflated once per activity. A grid built anew for a page gets new views, since the
			// cached ones still belong to the old grid.
			if(coinsViews[position]!=null && (coinsViews[position].getParent()==null || coinsViews[position].getParent()==parent)){
				return coinsViews[position];
			}
			MacauList point;
			point= collections.get(position);
			LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v= inflater.inflate(R.layout.collectionsitem, null);
			ImageView imgIcon= (ImageView)v.findViewById(R.id.ImgIcon);
			TextView title= (TextView)v.findViewById(R.id.TextTitle);
			title.setText(point.name);
			// Only collected points get the gold coin image; others keep the icon from the item
			// layout.
			if(dTaker.checkCoinStatus(point.getId()))
				imgIcon.setImageResource(R.drawable.gold_coin_small);
			
			coinsViews[position]=v;
			return v;
		}
		
	}
	/**
	 * Supplies one grid per page. destroyItem does nothing, so page views stay in the ViewPager,
	 * and instantiateItem clears the slot itself before adding the new grid.
	 */
	private class CollectionPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Same rounded-up page count as the dot row, so dots and pages always match.
			return collections.size()%6==0? collections.size()/6 : collections.size()/6+1;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			GridView coinsGrid= new GridView(GameCollectionActivity.this);
			coinsGrid.setAdapter(new CoinsGridAdapter(position));
			coinsGrid.setNumColumns(3);
			// Drops any view left at this index from an earlier call; the exception is swallowed
			// when the index is empty or out of range.
			try{
				((ViewPager) collection).removeViewAt(position);
			}catch (Exception e) {
			}
			// Inserts the grid at its page index when the pager has enough children; otherwise it
			// is appended at the end.
			try{
			((ViewPager) collection).addView(coinsGrid, position);
			}catch(Exception e){
			((ViewPager) collection).addView(coinsGrid);
			}
			
			return coinsGrid;
		}

		@Override
		public void finishUpdate(View arg0) {


		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the grid itself as the key, so an identity check is enough.
			return arg0 == arg1;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

	}


}
