/*
 * Lists gaming check-in spots within 100 metres of the device and lets the user check in at one.
 * onCreate loads the spots, keeps a full copy in colls and a working list in collections shown by
 * ListAdapter, and starts a 15-second timer that closes the screen with result 11 if no fix has
 * arrived. onResume registers a NearbyListener for GPS and another for network updates, and
 * onPause removes both. Each fix recomputes distances from colls, drops far spots from
 * collections, sorts the rest and refreshes the list. Tapping a row saves a coin for that spot
 * once and opens GameSuccessfulActivity with its details.
 */
package com.evnevo.macautourism;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevo.macautourism.database.MacauList;
import com.evnevo.macautourism.taker.DataTaker;
import com.evnevo.macautourism.taker.ResourceTaker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GamingActivity extends _AbstractMenuActivity {
    /**
     * Working list shown by the adapter; location updates remove entries from it and sort it, and
     * removed entries are not put back on later fixes.
     */
    List<MacauList> collections;
    /**
     * Copy of all spots, iterated on each fix so that every spot's distance is recomputed even
     * after it was removed from collections.
     */
    List<MacauList> colls;
    ListView list;
    ListAdapter listAdapter;
    /**
     * Last row view built for each list position, sized to the initial spot count; the click
     * handler reads the check icon from here.
     */
    private View[] views;
    private LocationManager lm;
    private Location myLocation;
    /**
     * GPS and network updates each get their own listener instance so each can be registered and
     * removed separately.
     */
    private NearbyListener gpsListener = new NearbyListener();
    private NearbyListener networkListener = new NearbyListener();
    DataTaker dTaker;
    /**
     * Milliseconds to wait for a first fix before giving up.
     */
    static final int TIME_OUT = 15 * 1000;

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.gaming);
        super.onCreate(savedInstanceState);

        setTitleText(getResources().getString(R.string.game_gaming_title));

        dTaker = new ResourceTaker(this).getDataTaker();
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        collections = new ResourceTaker(this).getDataTaker().getGamingMacauLists();
        colls = new ArrayList<MacauList>(collections);
        views = new View[collections.size()];

        list = (ListView) findViewById(R.id.listCheckIn);
        listAdapter = new ListAdapter();
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Uses the stored row view rather than the clicked one; if getView has not filled
                // this position yet, the tap does nothing.
                View v = views[pos];
                if (v != null) {
                    ImageView iv = (ImageView) v.findViewById(R.id.imgCheck);
                    // Only spots without a saved coin are handled, so a second tap on a checked
                    // spot does nothing.
                    if (!dTaker.checkCoinStatus(collections.get(pos).getId())) {
                        // changed the check in button's src
                        iv.setImageResource(R.drawable.checked_icon);
                        // save the current collection
                        dTaker.saveCoin(collections.get(pos).getId());
                        MacauList macau = collections.get(pos);
                        // go to the Success Page
                        startActivity(new Intent(GamingActivity.this, GameSuccessfulActivity.class).putExtra("ID", macau.getId())
                                .putExtra("NAME", macau.name).putExtra("content", macau.content)
                                .putExtra("image", macau.image));
                    }
                }
            }
        });
        ResourceTaker.showLoading(GamingActivity.this, null, getResources().getString(R.string.game_gaming_location), true);
        // After TIME_OUT, if neither listener has set myLocation, the activity returns result code
        // 11 and closes; the loading dialog is cancelled either way.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // can not get location.
                if (myLocation == null) {
                    setResult(11, getIntent());
                    GamingActivity.this.finish();
                }
                ResourceTaker.cancelLoading();
            }
        }, TIME_OUT);
    }

    @Override
    public void onResume() {
        try {
            // Minimum time and distance of 0 ask for every update, so the list is refiltered on
            // each fix.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
        } catch (final Exception e) {
            // If the GPS request throws, the network request below is still made.
        }
        try {
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
        } catch (final Exception e) {
            Log.d("Collection", "Could not initialize the coarse provider");
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume so no updates arrive while the screen is paused.
        lm.removeUpdates(gpsListener);
        lm.removeUpdates(networkListener);
        super.onPause();
    }

    @Override
    public void clearMemory() {
    }

    // nearby data listener
    private class NearbyListener implements LocationListener {
        public void onLocationChanged(final Location location) {
            myLocation = location;

            // distanceBetween puts the distance in metres into dist[0]. Example: a spot 150 m away
            // gets dis 150.0 and is removed; one 80 m away stays.
            for (MacauList ml : colls) {
                float[] dist = new float[3];
                // In debug mode the distance is measured to a fixed point instead of the fix.
                if (ResourceTaker.isDebug)
                    // fixed test position in debug mode
                    Location.distanceBetween(ml.latitude, ml.longtitude, 22.19573, 113.541545, dist);
                else if (null != myLocation) {
                    Location.distanceBetween(ml.latitude, ml.longtitude, myLocation.getLatitude(), myLocation.getLongitude(), dist);
                    Log.d("", "dist[0]:" + dist[0]);
                }
                ml.dis = 0d + dist[0];
                if (ml.dis > 100) {
                    collections.remove(ml);
                }
            }
            // With no spot left within range the activity returns result 11 and finishes; the sort
            // and refresh below still run on the empty list.
            if (myLocation == null || collections == null || collections.size() == 0) {
                setResult(11, getIntent());
                GamingActivity.this.finish();
            }
            Collections.sort(collections, new Comparator<MacauList>() {
                @Override
                public int compare(MacauList lhs, MacauList rhs) {
                    // The difference is truncated to int: 12.7 against 12.2 gives 0, so spots less
                    // than one metre apart compare equal.
                    return (int) (lhs.dis - rhs.dis);
                }
            });

            ResourceTaker.cancelLoading();
            // The adapter is set in onCreate, so normally only a refresh is needed here.
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
            else {
                listAdapter = new ListAdapter();
                list.setAdapter(listAdapter);
            }
        }

        public void onProviderDisabled(final String provider) {
        }

        public void onProviderEnabled(final String provider) {
        }

        public void onStatusChanged(final String provider, final int status, final Bundle extras) {
        }
    }

    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return collections.size();
        }

        @Override
        public Object getItem(int position) {
            return collections.get(position);
        }

        @Override
        public long getItemId(int position) {
            return collections.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.gaming_list_item, null);
            }
            MacauList ml = collections.get(position);
            TextView name = (TextView) convertView.findViewById(R.id.txtName);
            name.setText(ml.name);
            TextView dis = (TextView) convertView.findViewById(R.id.txtDis);
            // Drops the fraction to show whole metres: 35.7 becomes "35M". A value without a dot,
            // or the text "null", shows blank.
            String value = "" + ml.dis;
            int index = value.indexOf(".");
            if (index > 0 && !value.equals("null")) {
                value = value.substring(0, value.indexOf(".")) + "M";
            } else {
                value = "";
            }
            dis.setText(value);
            ImageView iv = (ImageView) convertView.findViewById(R.id.imgCheck);
            // The icon follows the saved coin state, so checked spots keep the checked icon after
            // scrolling or reopening.
            iv.setImageResource(dTaker.checkCoinStatus(collections.get(position).getId()) ? R.drawable.checked_icon : R.drawable.check_in_btn);
            // Records the view last bound to this position for the click handler.
            views[position] = convertView;
            return convertView;
        }
    }
}
