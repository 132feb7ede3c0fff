/*
 * Shows the trip-planning menu and routes each choice to another screen. The one-, two- and
 * three-day images open the route list screen with the day count as its "ID" extra and a localized
 * title as "NAME". The own-trip image first asks the stored data whether a custom trip exists: if
 * none, it opens the trip editor in create mode; otherwise it opens the route list with ID 0.
 */
package com.evnevo.macautourism;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evnevo.macautourism.database.CustomTrip;
import com.evnevo.macautourism.taker.DataTaker;
import com.evnevo.macautourism.taker.ResourceTaker;

public class PlanYTripActivity extends _AbstractMenuActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The app language is applied before the layout is inflated, so strings in the layout and
		// the title are resolved in that language.
		ResourceTaker.setAppLanguage(this, ResourceTaker.App_Language);
		setContentView(R.layout.plan_ytrip);
		super.onCreate(savedInstanceState);
		
		setTitleText(getString(R.string.menu_plan_trip));
	}
	
	@Override
	public void clearMemory()
	{
		
	}
	
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.img1Day:
			{
				openNewActivity(1, getString(R.string.plan_ytrip_route_1day), false);
			}
				break;
			case R.id.img2Days:
			{
				openNewActivity(2, getString(R.string.plan_ytrip_route_2day), false);
			}
				break;
			case R.id.img3Days:
			{
				openNewActivity(3, getString(R.string.plan_ytrip_route_3day), false);
			}
				break;
			case R.id.imgYoutOwnTrip:
			{
				// With no saved custom trip there is nothing to list, so the editor opens instead;
				// no "isCreate" extra is sent, so the editor takes its default of true.
				if (!checkHasTrip())
					openCreateActivity();
				else
					openNewActivity(0, getString(R.string.plan_ytrip_route_your), true);
				
			}
				break;
			
			default:
				break;
		}
	}
	
	private boolean checkHasTrip()
	{
		// A trip counts as present only when the data layer returns a non-null CustomTrip.
		CustomTrip ctrip = new DataTaker(this).getCustomTrip();
		if (ctrip != null)
			return true;
		else
			return false;
	}
	
	private void openCreateActivity()
	{
		Intent intent = new Intent(PlanYTripActivity.this, PlanYTripEditActivity.class);
		startActivity(intent);
	}
	
	private void openNewActivity(int id, String name, boolean isCustom)
	{
		Intent intent = new Intent(PlanYTripActivity.this, PlanYTripListActivity.class);
		intent.putExtra("ID", id);
		intent.putExtra("NAME", name);
		startActivity(intent);
	}
	
}
