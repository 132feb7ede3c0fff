/*
 * Shows a grid of seven experience categories with fixed icons. A tap opens the hotel screen or
 * the generic list screen, passing a category ID and a localized name. The grid position is not
 * always the ID: slots 1 and 2 swap their IDs. The click switch and the adapter's icon switch must
 * keep the same slot order.
 */
package com.evnevo.macautourism;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evnevo.macautourism.taker.ResourceTaker;

public class ExpMacauCategoryActivity extends _AbstractMenuActivity {

    /**
     * This is compared with the category ID after any remapping, not with the raw grid slot.
     */
    static final Integer HOTEL_ID = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before setContentView and getString, so the layout and the title are built in the
        // chosen language.
        ResourceTaker.setAppLanguage(this, ResourceTaker.App_Language);
        setContentView(R.layout.expmacaucategory);
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.menu_exp_macau));
        setMenuId(R.id.exp_macau);
        category = (GridView) findViewById(R.id.category);
        // Returning true for ACTION_MOVE consumes drag events, so the grid cannot scroll. Every
        // other action goes on to normal handling, including taps.
        category.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                   return true;
                }
                return false;
            }
        });
        category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The adapter reports seven items, so position is always 0 to 6 and one of the
                // cases sets strid.
                int strid = 0;
                switch (position) {
                    case 0: {
                        strid = R.string.experience_world_heritage;
                        break;
                    }
                    case 1: {
                        strid = R.string.experience_family_fun;
                        // Family fun sits in slot 1 but is sent as ID 2, and museums in slot 2 is
                        // sent as ID 1.
                        position = 2;
                        break;
                    }
                    case 2: {
                        strid = R.string.experience_museums;
                        position = 1;
                        break;
                    }
                    case 3: {
                        strid = R.string.experience_shopping;
                        break;
                    }
                    case 4: {
                        strid = R.string.experience_shows;
                        break;
                    }
                    case 5: {
                        strid = R.string.experience_hotels;
                        break;
                    }
                    case 6: {
                        strid = R.string.experience_others;
                        break;
                    }
                }
                // Only slot 5, with ID 5, opens ExpMacauHotelActivity. Every other slot opens
                // ExpMacauListActivity with its ID.
                Class c = (position == HOTEL_ID ? ExpMacauHotelActivity.class : ExpMacauListActivity.class);
                Intent intent = new Intent(ExpMacauCategoryActivity.this, c);
                intent.putExtra("ID", position);
                intent.putExtra("NAME", getString(strid));
                startActivity(intent);
            }
        });

        category.setAdapter(new AppsAdapter());
    }

    @Override
    public void clearMemory() {

    }

    GridView category;

    /**
     * Supplies the seven grid cells. Each icon is chosen by position in the same slot order as the
     * click handler.
     */
    class AppsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 7;
        }

        @Override
        public Object getItem(int position) {
            // The click handler uses only the position, so no item object is needed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call, and convertView is not reused.
            View v = ((LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.expmacaucategoryitem, null);
            ImageView iv = (ImageView) v.findViewById(R.id.ImgIcon);
            switch (position) {
                case 0: {
                    iv.setImageResource(R.drawable.world_heritage_icon);
                    break;
                }
                case 1: {
                    iv.setImageResource(R.drawable.family_fun_icon);
                    break;
                }
                case 2: {
                    iv.setImageResource(R.drawable.museum_icon);
                    break;
                }
                case 3: {
                    iv.setImageResource(R.drawable.shopping_icon);
                    break;
                }
                case 4: {
                    iv.setImageResource(R.drawable.shows_icon);
                    break;
                }
                case 5: {
                    iv.setImageResource(R.drawable.hotels_icon);
                    break;
                }
                case 6: {
                    iv.setImageResource(R.drawable.others_icon);
                    break;
                }
            }
            return v;
        }
    }
}
