/*
 * Shows a list of hotel classes; tapping one opens ExpMacauListActivity with this screen's "ID"
 * and "NAME" extras plus a numeric rank under HOTEL_RANK. The id and name fields hold these extras
 * from onCreate so the shared listener can forward them. Ranks run from 1 for five-star deluxe to
 * 7 for two-star guest house.
 */
package com.evnevo.macautourism;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ExpMacauHotelActivity extends _AbstractMenuActivity {

	String name;
	int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.exp_macau_hotel);
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		name = intent.getStringExtra("NAME");
		id = intent.getIntExtra("ID", -1);
		setTitleText(name);
		setHeadImage(HeaderImgColor.Brown);

		((TextView) findViewById(R.id.five_star_deluxe)).setOnClickListener(rankClickListener);
		((TextView) findViewById(R.id.five_star)).setOnClickListener(rankClickListener);
		((TextView) findViewById(R.id.four_star)).setOnClickListener(rankClickListener);
		((TextView) findViewById(R.id.three_star)).setOnClickListener(rankClickListener);
		((TextView) findViewById(R.id.two_star)).setOnClickListener(rankClickListener);
		((TextView) findViewById(R.id.three_star_guest)).setOnClickListener(rankClickListener);
		((TextView) findViewById(R.id.two_star_guest)).setOnClickListener(rankClickListener);

	}

	/**
	 * This screen keeps no bitmaps or players, so there is nothing to free.
	 */
	@Override
	public void clearMemory() {

	}

	/**
	 * One listener serves all seven rank labels and tells them apart by view id.
	 */
	public View.OnClickListener rankClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// A view id that matches no label leaves rank at 0 and still starts the list screen.
			int rank = 0;
			switch (view.getId()) {
			case R.id.five_star_deluxe:
				rank = 1;
				break;
			case R.id.five_star:
				rank = 2;
				break;
			case R.id.four_star:
				rank = 3;
				break;
			case R.id.three_star:
				rank = 4;
				break;
			case R.id.two_star:
				rank = 5;
				break;
			case R.id.three_star_guest:
				rank = 6;
				break;
			case R.id.two_star_guest:
				rank = 7;
				break;
			default:
				break;
			}
			Intent intent = new Intent(ExpMacauHotelActivity.this,
					ExpMacauListActivity.class);
			intent.putExtra("ID", id);
			intent.putExtra("NAME", name);
			intent.putExtra(HOTEL_RANK, rank);
			startActivity(intent);

		}
	};

	/**
	 * Intent extra key that ExpMacauListActivity receives the chosen rank under.
	 */
	public static final String HOTEL_RANK = "hotelrank";
}
