/*
 * Map screen that shows pins for the selected attraction categories. Each category button toggles
 * an entry in selectedid, keyed by the pin drawable and mapped to a category id. loadMapTab then
 * rebuilds the full pin list from DataTaker for every selected category and hands it to
 * loadMapTabs. onCreate applies the saved language before the layout is inflated, registers the
 * screen with _AbstractMenuActivity, and starts with the World Heritage category selected. The AR
 * button opens MixView and closes this screen.
 */
package com.evnevo.macautourism;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.evnevo.ar.MixView;
import com.evnevo.custommap.MapActivity;
import com.evnevo.custommap.MapTab;
import com.evnevo.macautourism.database.MacauList;
import com.evnevo.macautourism.taker.DataTaker;
import com.evnevo.macautourism.taker.ResourceTaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MacauMapActivity extends MapActivity {
    SlidingDrawer menu, sdmenu;
    ImageButton btnHandle;
    TextView title;
    /**
     * Selected categories, as pin drawable id to category id. HashMap order is unspecified, so
     * pins from different categories come in no fixed order.
     */
    Map<Integer, Integer> selectedid = new HashMap<Integer, Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before setContentView so the inflated strings use the chosen language.
        ResourceTaker.setAppLanguage(this, ResourceTaker.App_Language);
        setContentView(R.layout.map);
        super.onCreate(savedInstanceState);
        _AbstractMenuActivity.addActivity(this);
        title = (TextView) findViewById(R.id.head_title);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/silomb.ttf");
        title.setTypeface(tf);
        title.setText(getString(R.string.menu_map));

        sdmenu = (SlidingDrawer) findViewById(R.id.catMenu);
        menu = (SlidingDrawer) findViewById(R.id.menu);
        btnHandle = (ImageButton) findViewById(R.id.menu_handle);

        findViewById(R.id.ar_view).setVisibility(View.VISIBLE);
        setMenu();
        // Toggles World Heritage (category 0) on, since selectedid starts empty.
        loadMapTab(R.id.WHLayout, R.drawable.world_heritage_pin, 0);
    }

    private void setMenu() {
        // menu
        if (menu != null) {
            // The handle arrow points down while the drawer is open and up while it is closed.
            menu.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
                @Override
                public void onDrawerOpened() {
                    btnHandle.setImageResource(R.drawable.arrow_down);
                }
            });
            menu.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
                @Override
                public void onDrawerClosed() {
                    btnHandle.setImageResource(R.drawable.arrow_up);
                }
            });
        }
    }

    public void onClick0(View v) {
        // Hands shared menu clicks to _AbstractMenuActivity, passing R.id.map as this screen's id.
        _AbstractMenuActivity.onClick_Menu(this, R.id.map, v);
    }

    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        // Category ids per button: World Heritage 0, Museums 1, Family Fun 2, Shopping 3, Shows 4,
        // Hotels 5, Others 6.
        case R.id.WHLayout:
            loadMapTab(id, R.drawable.world_heritage_pin, 0);
            break;
        case R.id.FFLayout:
            loadMapTab(id, R.drawable.family_fun_pin, 2);
            break;
        case R.id.MusumsLayout:
            loadMapTab(id, R.drawable.museum_pin, 1);
            break;
        case R.id.ShoppingLayout:
            loadMapTab(id, R.drawable.shopping_pin, 3);
            break;
        case R.id.ShowsLayout:
            loadMapTab(id, R.drawable.shows_pin, 4);
            break;
        case R.id.HotelsLayout:
            loadMapTab(id, R.drawable.hotels_pin, 5);
            break;
        case R.id.OthersLayout:
            loadMapTab(id, R.drawable.others_pin, 6);
            break;
        case R.id.ar_view:
            startActivity(new Intent(this, MixView.class));
            finish();
            break;
        }
    }

    /**
     * Builds pins for every AR list entry, choosing the pin by catid with the same 0 to 6 mapping
     * as onClick. Entries with any other catid keep pinId 0 and are skipped.
     */
    private void getResource() {
        List<MapTab> lstMapTab = new ArrayList<MapTab>();
        List<MacauList> myList = new DataTaker(this).getALLARMacauLists();
        for (MacauList list : myList) {
            Integer pinId = 0;
            switch (list.catid) {
            case 0:
                pinId = R.drawable.world_heritage_pin;
                break;
            case 1:
                pinId = R.drawable.museum_pin;
                break;
            case 2:
                pinId = R.drawable.family_fun_pin;
                break;
            case 3:
                pinId = R.drawable.shopping_pin;
                break;
            case 4:
                pinId = R.drawable.shows_pin;
                break;
            case 5:
                pinId = R.drawable.hotels_pin;
                break;
            case 6:
                pinId = R.drawable.others_pin;
                break;
            }
            if (pinId != 0) {
                MapTab tab = new MapTab();
                tab.id = list.getId();
                tab.name = list.name;
                tab.mid = pinId;
                // Longitude comes first, then latitude.
                tab.GeoLocations = new float[] { list.longtitude, list.latitude };
                tab.MapXY = new float[] { list.mapx, list.mapy };
                lstMapTab.add(tab);
            }
        }
        loadMapTabs(lstMapTab);
    }

    private void loadMapTab(int layoutId, Integer pinId, Integer catid) {
        LinearLayout layout = (LinearLayout) findViewById(layoutId);
        // A second tap on the same button deselects it, removing the entry and clearing the
        // highlight. Example: with only World Heritage selected, tapping it again leaves
        // selectedid empty and loadMapTabs receives an empty list.
        if (selectedid.containsKey(pinId)) {
            selectedid.remove(pinId);
            layout.setBackgroundDrawable(null);
        } else {
            selectedid.put(pinId, catid);
            layout.setBackgroundResource(R.drawable.catergory_select);
        }

        // On each toggle the pins are rebuilt from scratch for all selected categories, each
        // tagged with its category's pin drawable.
        List<MapTab> lstMapTab = new ArrayList<MapTab>();
        for (Integer mid : selectedid.keySet()) {
            List<MacauList> myList = new DataTaker(this).getMacauListsByCatid(selectedid.get(mid));
            for (MacauList list : myList) {
                MapTab tab = new MapTab();
                tab.id = list.getId();
                tab.name = list.name;
                tab.mid = mid;
                tab.GeoLocations = new float[] { list.longtitude, list.latitude };
                tab.MapXY = new float[] { list.mapx, list.mapy };
                lstMapTab.add(tab);
            }
        }
        loadMapTabs(lstMapTab);
    }
}
