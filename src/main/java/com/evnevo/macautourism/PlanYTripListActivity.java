/*
 * Shows one day of a trip as two vertical lists that move together: a text list of stop names and
 * descriptions, and a picture list that follows it scaled by imgScrollRatio. Stops come through
 * DataTaker, either a preset trip's day by day number and day count or a day of the stored custom
 * trip, and the day arrows rebuild both adapters for the new day. Touches on the text list or the
 * selection overlay go through changeListVelocity: a press records the edge flags, moves scroll
 * both lists, and a release flings and then snaps via selectedList and setSelection, which sets
 * currentFirstItem. Pictures are decoded on a background thread into myImg, which ImageAdapter
 * shares and fills on demand, and recycleImg releases them before the detail screen opens or this
 * screen closes.
 */
package com.evnevo.macautourism;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevo.macautourism.database.CustomTrip;
import com.evnevo.macautourism.database.MacauList;
import com.evnevo.macautourism.taker.DataTaker;
import com.evnevo.macautourism.taker.ResourceTaker;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PlanYTripListActivity extends _AbstractMenuActivity {
    /**
     * Text list the user drags; its adapter adds one invisible filler row after the last stop.
     */
    ListView txtList;

    /**
     * Picture list that only moves when the code scrolls it alongside the text list, since its own
     * drags are consumed.
     */
    ListView imgList;

    ImageView edit;

    List<MacauList> myList = new ArrayList<MacauList>();

    /**
     * For a custom trip, one array of stop ids per day, indexed by curday - 1; fetched once and
     * kept across day switches.
     */
    List<Integer[]> listids;

    boolean isCustom;

    DataTaker dtaker;

    TextView day;

    ImageButton dayPre;

    ImageButton dayNext;

    /**
     * curday is 1-based and the arrow handlers keep it within 1..daycount; daycount comes from the
     * intent or, for a custom trip, from the number of stored days.
     */
    int curday = 1, daycount = 1;

    /**
     * Index of the selected stop; startPage opens it and the edge flags in changeListVelocity are
     * computed from it.
     */
    int currentFirstItem = 0;

    /**
     * Pixels the picture list moves per pixel of text-list movement; 0 means not measured yet.
     */
    float imgScrollRatio = 0;

    /**
     * Signed drag distance since the last snap, positive when the finger moves up toward later
     * stops.
     */
    float totalDistance = 0;

    /**
     * Number of text rows visible at the last scroll callback; selectedList uses it near the end
     * of the list.
     */
    int itemCount;

    CustomTrip ctrip;

    /**
     * String ids for the day label; only days 1 to 10 have one.
     */
    int[] daynum = { R.string.plan_ytrip_day_1, R.string.plan_ytrip_day_2, R.string.plan_ytrip_day_3,
            R.string.plan_ytrip_day_4, R.string.plan_ytrip_day_5, R.string.plan_ytrip_day_6,
            R.string.plan_ytrip_day_7, R.string.plan_ytrip_day_8, R.string.plan_ytrip_day_9,
            R.string.plan_ytrip_day_10 };

    /**
     * Lets onResume skip its first call, since onCreate has just filled both lists.
     */
    boolean isFirst = true;

    /**
     * Decoded pictures, one slot per entry in myList; filled by the loader thread or on demand by
     * ImageAdapter, and null after recycleImg.
     */
    Bitmap[] myImg;

    /**
     * Picks the layout by screen width, reads the title and day count from the intent, wires every
     * view and listener, then loads the first day. An OutOfMemoryError, an inflation failure or
     * any other exception during setup prints the trace, requests a GC and closes the screen
     * instead of leaving it half built.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        try {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            
            // Displays under 720 px wide get the regular layout, wider ones the alternative
            // layout.
            if(display.getWidth() < 720){
                setContentView(R.layout.plan_ytrip_list);
            }else{
                setContentView(R.layout.plan_ytrip_list_nexus);
            }
            
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            String name = intent.getStringExtra("NAME");

            // A missing ID reads as 0, which selects the custom trip; a positive value is the
            // number of days of a preset trip.
            daycount = intent.getIntExtra("ID", 0);

            isCustom = daycount == 0;
            dtaker = new DataTaker(this);
            selitembg = (ImageView) findViewById(R.id.selitembg);
            setSelImage();

            day = (TextView) findViewById(R.id.day_text);
            dayPre = (ImageButton) findViewById(R.id.day_pre);
            dayNext = (ImageButton) findViewById(R.id.day_next);

            edit = (ImageView) findViewById(R.id.plan_ytrip_edit);
            txtList = (ListView) findViewById(R.id.list);
            imgList = (ListView) findViewById(R.id.imgList);
            setImgListViewEvent();
            setTxtListViewEvent();
            setTitleText(name);

            // Only a custom trip can be edited, so the edit button is hidden otherwise.
            edit.setVisibility(isCustom ? View.VISIBLE : View.INVISIBLE);
            initeListView();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            finish();
        } catch (InflateException e) {
            e.printStackTrace();
            System.gc();
            finish();
        } catch (NullPointerException e) {
            e.printStackTrace();
            System.gc();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            System.gc();
            finish();
        }
    }

    /**
     * On each resume after the first, pictures are decoded again and both adapters rebuilt,
     * because startPage recycles the bitmaps before leaving; both lists then return to the stop
     * that was selected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirst) {
            loadImg();
            txtList.setAdapter(new AppsAdapter());
            imgList.setAdapter(new ImageAdapter());
            imgList.setSelection(currentFirstItem);
            txtList.setSelection(currentFirstItem);
        }
        isFirst = false;
    }

    /**
     * Releases the pictures before opening the detail screen for the selected stop with its id and
     * name; myList must hold an entry at currentFirstItem.
     */
    void startPage() {
        recycleImg();
        MacauList item = myList.get(currentFirstItem);
        Intent intent = new Intent(PlanYTripListActivity.this, ExpMacauDetailActivity.class);
        intent.putExtra("ID", item.getId());
        intent.putExtra("NAME", item.name);
        startActivity(intent);
    }

    /**
     * Overlay above the selected row; it accepts drags for both lists, and a tap on it opens the
     * selected stop.
     */
    ImageView selitembg;

    void setSelImage() {

        // The overlay shares the text list's drag handling. It returns true only when moveList
        // consumes an edge drag, so otherwise the view still gets the events and can report the
        // click below.
        selitembg.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // imgScrollRatio and rowHeight are computed on the first touch and kept while non-zero.
                if (imgScrollRatio == 0) {
                    imgScrollRatio = ResourceTaker.getListItemHeight(imgList) * 0.93f / ResourceTaker.getListItemHeight(txtList);
                }
                if (rowHeight == 0) {
                    rowHeight = ResourceTaker.getListItemHeight(txtList);
                }

                return changeListVelocity(event);
            }
        });
        selitembg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guards startPage, which indexes myList.
                if (myList != null && myList.size() > 0) {
                    startPage();
                }
            }
        });

    }

    private void setImgListViewEvent() {
        // Swallowing ACTION_MOVE keeps the picture list from being dragged on its own.
        imgList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
        // Tapping the picture of the selected stop opens it; taps on other pictures do nothing.
        imgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (currentFirstItem == position) {

                    if (position >= myList.size()) {
                        position = position % myList.size();
                    }

                    startPage();
                }

            }
        });
    }

    private void setTxtListViewEvent() {
        // Tapping another text row animates both lists to it over 1600 ms and makes it the
        // selection.
        txtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (currentFirstItem != position) {
                    setSelection(position, false);
                }

            }
        });

        txtList.setOnScrollListener(new  AbsListView. OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

            }

            @Override
            public void onScroll(AbsListView arg0, int pos, int count, int total) {
                itemCount = count;
            }
        });

        // Same lazy measuring as the overlay, so whichever view is touched first sets the ratio
        // and the row height.
        txtList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (imgScrollRatio == 0) {
                    imgScrollRatio = ResourceTaker.getListItemHeight(imgList) * 0.93f / ResourceTaker.getListItemHeight(txtList);
                }
                if (rowHeight == 0) {
                    rowHeight = ResourceTaker.getListItemHeight(txtList);
                }

                return changeListVelocity(event);
            }
        });
    }

    /**
     * Set on ACTION_DOWN: canDown is false at the first stop and canUp is false at the last,
     * blocking drags past either end.
     */
    boolean canDown, canUp;

    /**
     * Time and y of the previous touch event, so moveList can get each step's distance and
     * duration.
     */
    float lastT, lastY;

    /**
     * Height in pixels of one text row, from the list or, in AppsAdapter, the smallest positive
     * measured row.
     */
    float rowHeight;

    /**
     * Obtained on the first press and only cleared on later presses.
     */
    VelocityTracker vTracker = null;

    /**
     * Routes one touch event: down records the edge flags and starts velocity tracking, move drags
     * both lists, up flings and snaps. A gesture must start with ACTION_DOWN, since the other
     * cases use the tracker it sets up. lastY and lastT are updated after every action so the next
     * event measures from this one.
     */
    private boolean changeListVelocity(MotionEvent event) {

        boolean result = false;
        switch (event.getAction()) {

        case MotionEvent. ACTION_DOWN:
            canDown = currentFirstItem != 0;
            canUp = currentFirstItem == myList.size() - 1 ? false : true;
            if (vTracker == null) {
                vTracker = VelocityTracker.obtain();
            } else {
                vTracker. clear();
            }
            vTracker.addMovement(event);
            break;
        case MotionEvent.ACTION_MOVE:
            result = moveList(event);
            break;
        case MotionEvent.ACTION_UP:
            scrollList(event);
            break;
        default:
            break;
        }

        lastY = event.getY();
        lastT = event.getEventTime();
        return result;
    }

    /**
     * t and d are the time and finger travel since the previous event; moving the finger up from y
     * 500 to 480 in 16 ms gives d 20, scrolling the text list 20 px over 16 ms.
     */
    private boolean moveList(MotionEvent event) {
        boolean result = false;
        float t = event.getEventTime() - lastT;
        float d = (lastY - event.getY()) * 1.0f;
        totalDistance += d;

        // At the first stop a downward drag, or at the last stop an upward one, is consumed
        // without scrolling; totalDistance still holds it for scrollList's edge check.
        if ((!canDown && totalDistance < 0) || (!canUp && (totalDistance > 0))) {

            result = true;
        } else {
            // Zero-pixel steps start no scroll.
            if ((int) d != 0) {
                txtList.smoothScrollBy((int) d, (int) t);
            }
            // The image list moves by d*imgScrollRatio to stay level with the text list. With image rows of
            // 300 px and text rows of 100 px, imgScrollRatio is 2.79, so a 10 px drag moves the images 27
            // px.
            if ((int) (d * imgScrollRatio) != 0) {
                imgList.smoothScrollBy((int) (d * imgScrollRatio), (int) t);
            }
            // Only steps that really moved feed the tracker, so the release velocity ignores
            // blocked drags.
            vTracker.addMovement(event);
        }
        return result;
    }

    /**
     * Turns the release velocity into a fling, caps it at the rows left in that direction, then
     * snaps to a stop. Returns true when nothing moves (no drag, or an edge) and false otherwise.
     */
    private boolean scrollList(MotionEvent event) {
        // Velocity is in pixels per 2000 ms and the fling is a tenth of it; a release at -3000
        // (finger moving up) yields distance 300.
        vTracker.computeCurrentVelocity(2000);
        float distance = -vTracker.getYVelocity() * 0.1f;
        // Rows left: forward it is size - 1 - first visible, backward the negative of first
        // visible. With 5 stops, first visible 1 and 100 px rows, a forward fling of 600 is cut to
        // 300 and a backward one of -600 to -100.
        int remainItemCount = -txtList.getFirstVisiblePosition();
        remainItemCount = distance >= 0 ? remainItemCount + myList.size() - 1 : remainItemCount;
        float maxDistance = remainItemCount * rowHeight;

        // limit the fling to the rows that are left in that direction
        distance = (Math.abs(maxDistance) < Math.abs(distance)) ? maxDistance : distance;

        totalDistance += distance;
        boolean result = true;
        // No movement, or a push past an end: the distance is discarded and the lists stay where
        // they are.
        if (totalDistance == 0 || (!canDown && totalDistance < 0) || (!canUp && (totalDistance > 0))) {
            totalDistance = 0;
        } else {
            // A short release moves totalDistance 25 px toward zero before snapping, so a drag
            // must pass the half-row point in selectedList by 25 px more to reach the next row.
            if (Math.abs(distance) < 50) {
                totalDistance -= totalDistance > 0 ? 25 : -25;
                selectedList();
            } else {
                // A long release pushes totalDistance 20 px further out, flings both lists over
                // 2000 ms and snaps 1600 ms later, before the fling ends.
                totalDistance += totalDistance > 0 ? 20 : -20;
                imgList.smoothScrollBy((int) (distance * imgScrollRatio), 2000);
                txtList.smoothScrollBy((int) distance, 2000);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        selectedList();
                    }
                }, 1600);
            }
            result = false;
        }
        return result;
    }

    /**
     * Picks the stop to settle on from the first visible text row and the part of a row left in
     * totalDistance, then snaps both lists there after 250 ms. Java's % keeps the sign, so the
     * fraction lies between -1 and 1.
     */
    private void selectedList() {
        float txtListItemHeight = ResourceTaker.getListItemHeight(txtList);
        float topDistance = totalDistance % txtListItemHeight;
        float distancePercentage = topDistance / txtListItemHeight;
        if (myList.size() > 0) {
            int selection = txtList.getFirstVisiblePosition();
            // Near the end fewer rows fit, so a forward move with three or fewer rows visible
            // counts one extra row, never past the last stop.
            if (totalDistance > 0 && itemCount <= 3 && selection < myList.size() - 1 ) {
               
                selection ++;
            }
            // && binds tighter than ||, so there are two cases. Forward past half a row: with 100
            // px rows, totalDistance 260, first visible 2 and 6 stops, the fraction 0.6 selects 3.
            // Backward less than half a row: totalDistance -130 gives -0.3 and, from first visible
            // 1, selects 2.
            if ( (selection < myList.size() - 1)&& distancePercentage > 0.5 || selection > 0
                    && (0 > distancePercentage && distancePercentage > -0.5)) {

                selection += 1;
            }
            setSelection(selection, true);
        }
        // Each snap ends the drag bookkeeping.
        totalDistance = 0;
    }

    /**
     * isMove=true only snaps both lists after 250 ms. isMove=false first animates both lists by the
     * row difference over 1600 ms, then snaps. currentFirstItem changes at once, before the
     * delayed snap runs.
     */
    private void setSelection(int position, boolean isMove) {
        // Row distance from the current selection; going from row 1 to row 4 with 100 px rows
        // scrolls the text list 300 px and the pictures 300 * imgScrollRatio px.
        float rows = position - currentFirstItem;
        final int selection = position;
        int time = isMove ? 250 : 1600;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                imgList.setSelection(selection);
                txtList.setSelection(selection);
            }
        }, time);
        if (!isMove && rows != 0) {
            int txtLenght = (int) (rowHeight * rows);
            txtList.smoothScrollBy(txtLenght, time);
            imgList.smoothScrollBy((int) (txtLenght * imgScrollRatio), time);
        }
        currentFirstItem = position;
    }

    /**
     * 初始化填充listview
     */
    private void initeListView() {

        // The custom trip and its day lists are fetched once and then cached. With no trip or no
        // days this returns before myList is set, which then stays empty.
        if (isCustom) {
            if (ctrip == null)
                ctrip = dtaker.getCustomTrip();
            if ((ctrip != null) && (listids == null))
                listids = ctrip.getDaysTrips();
            if (listids == null || listids.size() == 0) {
                return;
            }
            daycount = listids.size();
            Log.d("", "daycount:" + daycount);
            // curday is 1-based, so day 1 reads the first stored id array.
            myList = dtaker.getMacauListByids(listids.get(curday - 1));
            if (myList == null) {
                myList = new ArrayList<MacauList>();
            }
        } else {
            // A preset trip's stops are fetched by the current day number and the trip's day
            // count.
            myList = dtaker.getMacauListsByDay(curday, daycount);
        }
        // Picture decoding starts before the adapters are set, and both adapters are replaced so
        // the lists show the new day.
        loadImg();
        setDay();
        txtList.setAdapter(new AppsAdapter());
        imgList.setAdapter(new ImageAdapter());

    }

    /**
     * Decodes every picture of the current list on a background thread into a new array that is
     * also published as myImg, so ImageAdapter can use finished slots and decode any missing one
     * itself. An IO, null or memory failure ends the loop and leaves the later slots null.
     */
    void loadImg() {
        
        // Local copies pin the list and array this load belongs to, even if myList or myImg are
        // replaced meanwhile.
        final List<MacauList> list = myList;
        final Bitmap[] img = myImg = new Bitmap[myList.size()];
        new Thread() {

            public void run() {

                try {
                    int l = list.size();
                    for (int i = 0; i < l; i++) {
                        // The file name is the picture's stored path with every '/' turned into
                        // '_', under ResourceTaker.IMAGE_PATH.
                        String imgUrl = ResourceTaker. IMAGE_PATH
                                + list.get(i).image.replace("/", "_");
                        // recycleImg sets myImg to null and a later load replaces it, and this check
                        // then stops the loop before the next decode.
                        if (myImg != img)
                            return;
                        InputStream in = new BufferedInputStream(new FileInputStream(imgUrl));
                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                        bitmapOptions.inJustDecodeBounds = false;
                        bitmapOptions.inSampleSize = 3; // width，hight设为原来的1/3
                        bitmapOptions.inScaled = false;
                        bitmapOptions.inTargetDensity = 0;
                        bitmapOptions.inPurgeable = true;
                        bitmapOptions.inInputShareable = true;
                        // RGB_565 uses 2 bytes per pixel instead of 4, halving memory but dropping
                        // alpha.
                        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                        SoftReference<Bitmap> bitmapSoft = new SoftReference<Bitmap>(BitmapFactory.decodeStream(
                                in, null, bitmapOptions));
                        in.close();
                        // Read back at once, so the array slot holds a plain reference to the
                        // bitmap.
                        img[i] = bitmapSoft.get();
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }. start();

    }

    /**
     * Updates the day label and arrows: an arrow is enabled, with its other drawable, only when a
     * day exists in its direction, and both are hidden for a one-day trip.
     */
    private void setDay() {
        // Past day 10 there is no label string, so the previous text stays.
        if (curday <= 10)
            day.setText(getString(daynum[curday - 1]));

        if (daycount == 1) {
            dayPre.setVisibility(View.INVISIBLE);
            dayNext.setVisibility(View.INVISIBLE);
        }
        dayNext.setImageResource(curday < daycount ? R.drawable.order_arrow_yellow_1 : R.drawable.order_arrow_red_2);
        dayNext.setEnabled(curday < daycount);
        dayPre.setImageResource(curday > 1 ? R.drawable.order_arrow_yellow_2 : R.drawable.order_arrow_red_1);
        dayPre.setEnabled(curday > 1);
    }

    /**
     * Handles the two day arrows and the edit button; the arrows clamp curday to 1..daycount and
     * reload the day even when it did not change.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.day_pre:
            if (curday > 1) {
                --curday;
            }
            initeListView();
            break;
        case R.id.day_next:
            if (curday < daycount) {
                ++curday;
            }
            initeListView();
            break;

        // Opens the editor for the existing custom trip and closes this screen.
        case R.id.plan_ytrip_edit:
            Intent intent = new Intent(this, PlanYTripEditActivity.class);
            intent.putExtra("isCreate", false);
            startActivity(intent);
            finish();
            break;
        default:
            break;
        }

    }

    /**
     * Text rows, one per stop plus a final invisible filler.
     */
    class AppsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The extra row lets the last stop scroll up to the top; its height is the list height
            // minus one row.
            return myList.size() + 1;
        }

        @Override
        public Object getItem(int position) {

            // The filler position wraps; with 5 stops, position 5 maps to stop 0.
            position = (position >= myList.size()) ? position % myList.size() : position;

            MacauList item = myList.get(position);
            return item;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        int height;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A view that served as the invisible filler is not reused, since its height and
            // visibility were changed.
            if (convertView == null || convertView.getVisibility() != View.VISIBLE) {
                LayoutInflater inflater = getLayoutInflater();

                convertView = inflater.inflate(R.layout.expmacaulistitem, parent, false);

            }

            // rowHeight keeps the smallest positive measured row height seen.
            if (rowHeight == 0 || ((rowHeight > convertView.getMeasuredHeight()) && convertView.getMeasuredHeight() > 0)) {// 获取listview的一行的高度

                rowHeight = convertView.getMeasuredHeight();
            }

            if (position >= myList.size()) {

                // With an 800 px list and 100 px rows, the filler is 700 px, just enough to bring
                // the last stop to the top.
                height = txtList.getHeight() - (int) rowHeight;
                Log.d("", "txtList.getHeight():" + txtList.getHeight());
                Log.d("", "rowHeight:" + rowHeight);
                Log.d("", "height:" + height);
                ViewGroup.LayoutParams para = convertView.getLayoutParams();
                para.height = height;
                convertView.setLayoutParams(para);
                convertView.setVisibility(View.INVISIBLE);

            } else {

                MacauList item = myList.get(position);

                TextView name = (TextView) convertView.findViewById(R.id.item_title);
                name.setText(item.name);

                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/silomb.ttf");
                name.setTypeface(tf);
                ((TextView) convertView.findViewById(R.id.item_content)).setText(item.content);

            }

            return convertView;
        }

    }

    /**
     * Picture rows, one per stop and no filler; each picture gets the shared height and a width
     * scaled to keep its aspect ratio.
     */
    class ImageAdapter extends BaseAdapter {
        /**
         * Picture views bound while the shared height was unchanged, so ajustImgParam can resize
         * them when it changes.
         */
        List<ImageView> lstimg = new ArrayList<ImageView>();

        @Override
        public int getCount() {
            return myList.size();
        }

        @Override
        public Object getItem(int position) {
            position = (position >= myList.size()) ? position % myList.size() : position;
            MacauList item = myList.get(position);
            return item;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Resizes each collected picture to the current ResourceTaker.IMG_HEIGHT; a 400 x 300
         * bitmap with a height of 600 gets width 800.
         */
        void ajustImgParam() {
            try {
                for (ImageView img : lstimg) {
                    Drawable dr = img.getDrawable();
                    if (dr != null) {
                        WeakReference<Bitmap> bitmapWeak = new WeakReference<Bitmap>(((BitmapDrawable) dr).getBitmap());
                        Bitmap bitmap = bitmapWeak.get();
                        ViewGroup.LayoutParams para = img.getLayoutParams();
                        para.height = ResourceTaker.IMG_HEIGHT;
                        para.width = bitmap.getWidth() * ResourceTaker.IMG_HEIGHT / bitmap.getHeight();
                        img.setLayoutParams(para);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            try {
                if (convertView == null || convertView.getVisibility() != View.VISIBLE) {
                    LayoutInflater inflater = getLayoutInflater();
                    convertView = inflater.inflate(R.layout.expmacaulimgistitem, parent, false);
                }

                if (position >= myList.size()) {
                    convertView.setVisibility(View.INVISIBLE);
                } else {
                    MacauList item = myList.get(position);
                    ImageView img = (ImageView) convertView.findViewById(R.id.macauimage);

                    // The shared picture height is 80% of the list height once laid out; when that
                    // changes, views already bound are resized, and this one is sized below.
                    int hight = imgList.getHeight();
                    if (hight > 0 && ResourceTaker.IMG_HEIGHT != (int) (hight * 0.8)) {
                        ResourceTaker.IMG_HEIGHT = (int) (hight * 0.8);
                        ajustImgParam();
                    } else {
                        lstimg.add(img);
                    }

                    try {
                        // myImg is null after recycleImg, so a fresh array is made and pictures
                        // are decoded on demand.
                        if (myImg == null) {
                            myImg = new Bitmap[myList.size()];
                        }

                        // Slots the loader thread has not filled yet are decoded here, on the UI
                        // thread, with the same options.
                        if (myImg[position] == null) {
                            String imgUrl = ResourceTaker.IMAGE_PATH
                                    + item.image.replace("/", "_");
                            InputStream in = new BufferedInputStream(new FileInputStream(imgUrl));
                            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                            bitmapOptions.inJustDecodeBounds = false;
                            bitmapOptions.inSampleSize = 3; // width，hight设为原来的1/3
                            bitmapOptions.inScaled = false;
                            bitmapOptions.inTargetDensity = 0;
                            bitmapOptions.inPurgeable = true;
                            bitmapOptions.inInputShareable = true;
                            bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                            SoftReference<Bitmap> bitmapSoft = new SoftReference<Bitmap>(BitmapFactory.decodeStream(in,
                                    null, bitmapOptions));
                            in.close();

                            myImg[position] = bitmapSoft.get();
                        }

                        Bitmap bitmap = myImg[position];

                        if (bitmap != null) {
                            img.setImageBitmap(bitmap);
                            ViewGroup.LayoutParams para = img.getLayoutParams();
                            para.height = ResourceTaker.IMG_HEIGHT;
                            para.width = bitmap.getWidth() * ResourceTaker.IMG_HEIGHT / bitmap.getHeight();
                            img.setLayoutParams(para);
                        }
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        e.printStackTrace();
                    } catch (IOException e) {
                        // A missing picture leaves only its row without an image.
                        e.printStackTrace();
                    }

                }
            } catch (OutOfMemoryError e) {
                // Failures outside the picture decode close the screen, as in onCreate.
                e.printStackTrace();
                System.gc();
                finish();
            } catch (InflateException e) {
                e.printStackTrace();
                System.gc();
                finish();
            } catch (NullPointerException e) {
                e.printStackTrace();
                System.gc();
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                System.gc();
                finish();
            }
            return convertView;
        }

    }

    /**
     * Pictures are released before leaving.
     */
    @Override
    public void onBackPressed() {
        recycleImg();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        recycleImg();
        super.onDestroy();
    }

    /**
     * The base activity's memory hook; the pictures are what this screen frees.
     */
    @Override
    public void clearMemory() {
        recycleImg();
    }

    /**
     * Detaches the picture list first so no row draws a bitmap after it is recycled, then recycles
     * each picture and clears myImg, which makes ImageAdapter decode again on demand.
     */
    void recycleImg() {
        if (myImg != null) {
            imgList.setAdapter(null);
            int l = myImg.length;
            for (int i = 0; i < l; i++) {
                if (myImg[i] != null) {
                    myImg[i].recycle();
                    myImg[i] = null;
                }
            }
            myImg = null;
        }
        ResourceTaker.gc(15);

    }
}
