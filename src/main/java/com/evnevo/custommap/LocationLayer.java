package com.evnevo.custommap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnevo.macautourism.R;
import com.evnevo.macautourism.taker.ResourceTaker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View that displays the user's current location on a map.
 */
public class LocationLayer extends View {

    /**
     * The value -100 in both slots means no mark is selected. drawDialog checks for it, and every
     * tap first resets to it.
     */
    private float[] dGeoLocations = new float[]{-100f, -100f};

    private float[] mapXY = new float[]{-100f, -100f};

    /**
     * The user's current location in screen coordinates.
     */
    private float[] location;

    /**
     * The user's current longitude and latitude.
     */
    private float[] geoLocation;

    /**
     * Whether the user's current location is known.
     */
    private boolean locationSet;

    /**
     * The user's current horizontal accuracy (half of the diameter of the
     * circle to display), measured in meters.
     */
    private float accuracy;

    /**
     * The map's current orientation in degrees.
     */
    private float mapAngle;

    /**
     * The user's speed in meters per second. "Speed" is defined as the distance
     * from the previous location divided by the time elapsed, regardless of
     * direction traveled.
     */
    private float speedMps;

    /**
     * The user's heading in degrees, ranging from [0, 360].
     */
    private float heading;

    /**
     * Information needed to convert coordinates into image or screen space.
     */
    private DisplayState displayState;

    /** 黑底白字draw dialog */
    private float[] dLocations;

    private MapTab selTab = null;

    public boolean isShowDialog() {
        // This is true only after drawDialog has run with a selected mark. drawDialog sets
        // dLocations back to null when nothing is selected.
        return dLocations != null && dLocations.length == 2;
    }

    public float[] getDialogLocation() {
        return dLocations;
    }

    public MapTab getSelMabTab() {
        return selTab;
    }

    /**
     * Measures and lays out the view at exactly w by h, then renders it into a new ARGB_8888
     * bitmap of that size.
     */
    public static Bitmap getBitmapFromView(View view, int w, int h) {
        final int width = w;
        final int height = h;

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height,
                View.MeasureSpec.EXACTLY);

        view.measure(widthMeasureSpec, heightMeasureSpec);
        view.layout(0, 0, width, height);

        Bitmap viewBmp = new WeakReference<Bitmap>(Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888)).get();
        Canvas canvas = new Canvas(viewBmp);
        view.draw(canvas);

        return viewBmp;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Only VISIBLE and GONE are handled. INVISIBLE leaves the animation in whatever state it
        // was in.
        if (visibility == View.VISIBLE) {
            triggerAnimation();
        } else if (visibility == View.GONE) {
            cancelAnimation();
        }
    }

    /**
     * Updates the layer according to changes in the given display state.
     *
     * @param displayState the new display state
     */
    public void setDisplayState(DisplayState displayState) {
        this.displayState = displayState;
    }

    /**
     * Sets the map's orientation, measured in degrees clockwise. It is used for
     * proper orientation of the "up" arrow used to indicate the user's
     * location.
     * <p/>
     * Call {@link #updateMapAngle()} whenever the display state has changed.
     *
     * @param angle the map's orientation
     */
    public void setMapAngle(float angle) {
        this.mapAngle = angle;
    }

    /**
     * Convenience method that computes and updates the current map angle using
     * the current display state.
     */
    public void updateMapAngle() {
        if (displayState != null) {
            mapAngle = displayState.computeNorthHeading();
        } else {
            mapAngle = 0;
        }
    }

    /**
     * Sets the heading at which to display the user's location arrow.
     * <p/>
     * The location arrow's direction should not depend on the orientation of
     * the phone.
     *
     * @param heading the heading in degrees, ranging from [0, 360]
     */
    public void setHeading(float heading) {
        if (locationSet) {
            // A new heading is taken only when nearly stationary (below 0.3 m/s) and when it
            // differs by at least one degree, so small jitter causes no redraw. setGpsLocation
            // takes the GPS bearing whatever the speed.
            if (speedMps < 0.3f && Math.abs(heading - this.heading) >= 1) {
                this.heading = heading;
                if (displayState != null) {
                    // Drawing converts coordinates through displayState, so no redraw is requested
                    // without one.
                    invalidate();
                }
            }
        }
    }

    /**
     * Returns the heading at which the user's location arrow is displayed.
     * According to the settings in {@link #setHeading(float)}, the returned
     * heading is in degrees ranging from [0, 360].
     *
     * @return the user's heading in degrees
     */
    public float getHeading() {
        return heading;
    }

    /**
     * Sets the user's current location according to the given {@link Location}
     * object.
     * <p/>
     * Besides latitude and longitude, the bearing, horizontal accuracy and
     * speed are taken over whenever the {@link Location} provides them.
     * <p/>
     * <b>Accuracy:</b>
     * <p/>
     * The accuracy of a location is the device's estimation of how accurate the
     * reported location is. It is drawn as a circle around the location arrow.
     * <p/>
     * <b>Speed:</b>
     * <p/>
     * The speed is used by {@link #setHeading(float)}: a new heading is only
     * taken while the user moves slower than 0.3m/s.
     *
     * @param location the user's reported location
     */
    public void setGpsLocation(Location location) {
        // Index 0 holds the longitude and index 1 the latitude, the order the geo conversions in
        // drawing expect.
        geoLocation[0] = (float) location.getLongitude();
        geoLocation[1] = (float) location.getLatitude();
        if (location.hasBearing()) {
            heading = location.getBearing();
        }
        if (location.hasAccuracy()) {
            accuracy = location.getAccuracy();
        }
        if (location.hasSpeed()) {
            speedMps = location.getSpeed();
        }

        // Once set, this stays true. Later fixes only overwrite the values.
        locationSet = true;

        if (displayState != null) {
            invalidate();
        }
    }

    public void setMapTabs(List<MapTab> list) {
        lstMapTab = list;
        if (displayState != null) {
            invalidate();
        }
    }

    public List<MapTab> getMapTabs() {
        return lstMapTab;
    }

    private boolean isNorth;

    /**
     * Create a new view using the given context.
     *
     * @param context the current context
     */
    public LocationLayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        geoLocation = new float[2];
        location = new float[2];

        speedMps = 0;

        lstMapTab = new ArrayList<MapTab>();
        solidPaint = new Paint();
        solidPaint.setColor(0xe00080ff);
        solidPaint.setStrokeWidth(2.0f);
        solidPaint.setAntiAlias(true);
        solidPaint.setFilterBitmap(true);
        solidPaint.setStyle(Paint.Style.STROKE);
        solidPaint.setStrokeCap(Paint.Cap.SQUARE);

        fillPaint = new Paint();
        fillPaint.setColor(0x400080ff);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        animation = (AnimationDrawable) getResources().getDrawable(
                R.drawable.blinking_arrow);

        dialog = (RelativeLayout) LayoutInflater.from(
                context.getApplicationContext()).inflate(
                R.layout.custommap_dailog, null);
        title = (TextView) dialog.findViewById(R.id.txtname);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // The screen size is read once here and used to cull marks in drawMapTabs.
        sWidth = display.getWidth();
        sHeight = display.getHeight();
    }

    public int getRatio() {
        return RATIO;
    }

    public void setNorth(boolean isNorth) {
        this.isNorth = isNorth;
    }

    float lastY;
    float totalDistance;

    /**
     * Tap detection. A gesture counts as a tap when the summed vertical movement since ACTION_DOWN
     * stays under 10 px. Horizontal movement is not counted.
     */
    public InertiaScroller.onTouchListence touchListener = new InertiaScroller.onTouchListence() {
        @Override
        public void onTouch(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    totalDistance = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    totalDistance += Math.abs(lastY - event.getY());
                    break;

                case MotionEvent.ACTION_UP:
                    if (totalDistance < 10) {
                        List<MapTab> MapTabs = getMapTabs();
                        if (MapTabs != null && MapTabs.size() > 0) {
                            // The selection is reset before the scan, so a tap on empty space
                            // hides the dialog.
                            dGeoLocations = new float[]{-100f, -100f};
                            mapXY = new float[]{-100f, -100f};
                            for (MapTab tab : MapTabs) {
                                // tab.Locations is the screen position written by drawMapTabs.
                                // Tabs never drawn, tabs with a non-positive id, and tabs at a
                                // non-positive position cannot be hit.
                                if (tab != null && tab.id > 0) {
                                    if (tab.Locations != null
                                            && tab.Locations.length > 1) {
                                        if (tab.Locations[0] > 0
                                                && tab.Locations[1] > 0) {
                                            if (checkedInPosition(event,
                                                    tab.Locations)) {
                                                selTab = tab;
                                                title.setText(tab.name);
                                                dGeoLocations = tab.GeoLocations;
                                                mapXY = tab.MapXY;
                                                dGeoLocations = adjustLocation(dGeoLocations);
                                                // When marks overlap, the first one in list order
                                                // wins.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            if (displayState != null) {
                                invalidate();
                            }
                        }
                    }

                    break;
            }
            // lastY is updated after every event, so ACTION_DOWN sets the baseline for the first
            // move.
            lastY = event.getY();
        }

        // The hit box lies above the anchor, where the mark image is drawn. For example, with
        // RATIO 30 and an anchor at (100, 200), x must fall in (70, 130) and y in (140, 200).
        private boolean checkedInPosition(MotionEvent event, float[] position) {
            boolean result = false;
            if (event != null && position != null && position.length == 2) {
                float x = event.getX();
                float y = event.getY();

                if ((position[0] - RATIO < x && x < position[0] + RATIO)
                        && (position[1] - RATIO * 2 < y && y < position[1])) {
                    result = true;
                }
            }
            return result;
        }
    };

    /**
     * Starts at 30 and is overwritten by drawMapTab with the height of the last drawn mark divided
     * by 2.5. It sizes both the hit box and the dialog.
     */
    private int RATIO = 30;
    /**
     * 螢幕寬度
     */
    private int sWidth;

    /**
     * 螢幕高度
     */
    private int sHeight;

    private RelativeLayout dialog;

    private TextView title;

    /**
     * The location marks.
     */
    private List<MapTab> lstMapTab;

    /**
     * Paint for the accuracy circle outline and the tab mark.
     */
    private Paint solidPaint;

    /**
     * Paint for the accuracy circle fill.
     */
    private Paint fillPaint;

    /**
     * Pulsating location arrow.
     */
    private AnimationDrawable animation;

    private Runnable animationStep;

    {
        // Advances to the next frame cyclically, redraws, and reposts itself after that frame's
        // duration. It keeps running until cancelAnimation removes it.
        animationStep = new Runnable() {
            private int idx = 0;

            @Override
            public void run() {
                idx = (idx + 1) % animation.getNumberOfFrames();
                animation.selectDrawable(idx);
                invalidate();
                postDelayed(this, animation.getDuration(idx));
            }
        };
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {

            // Drawing order sets the stacking: the location first, then the marks, then the dialog
            // on top.
            drawGpsLocation(canvas);
            drawMapTabs(canvas);
            drawDialog(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawGpsLocation(Canvas canvas) {
        if (locationSet) {
            // The conversion works in place, so it runs on a copy to keep the geo values intact.
            System.arraycopy(geoLocation, 0, location, 0, 2);
            displayState.convertGeoToScreenCoordinates(location);

            float radius = 1.0f;
            // Culling margin. It is at least 20 px and grows to the circle radius, so a circle
            // whose centre is off screen but which still overlaps it is drawn.
            float range = 20.0f;
            if (accuracy > 0) {
                float scale = displayState.getMetersPerPixel();
                Matrix m = displayState.getImageToScreenMatrix();
                // Meters divided by meters-per-pixel gives image pixels, and mapRadius applies the
                // matrix scale. For example, 50 m at 2 m/px gives 25 image px, which is 50 screen
                // px at a matrix scale of 2.
                radius = m.mapRadius(accuracy / scale);
                if (radius > range) {
                    range = radius;
                }
            }

            // skip drawing when the location is off screen
            if (location[0] < -range || location[0] > getWidth() + range
                    || location[1] < -range
                    || location[1] > getHeight() + range) {
                return;
            }

            drawAccuracyCircle(canvas, radius);
            drawIndicator(canvas);
        }
    }

    private void drawAccuracyCircle(Canvas canvas, float radius) {
        if (accuracy > 0) {
            canvas.drawCircle(location[0], location[1], radius, fillPaint);
            canvas.drawCircle(location[0], location[1], radius, solidPaint);
        }
    }

    private float[] adjustLocation(float[] GeoLocations) {
        float[] faGeoLocations = new float[2];
        faGeoLocations[0] = GeoLocations[0];
        faGeoLocations[1] = GeoLocations[1];
        if (!isNorth) {
        }
        return faGeoLocations;
    }

    private void drawIndicator(Canvas canvas) {
        Bitmap image = ((BitmapDrawable) animation.getCurrent()).getBitmap();
        int w = image.getWidth();
        int h = image.getHeight();
        Matrix m = new Matrix();
        // Centring first makes the rotation and scale happen around the arrow's middle. heading
        // plus mapAngle keeps the arrow pointing the same way on the ground while the map rotates.
        m.postTranslate(-(float) w / 2, -(float) h / 2);
        m.postRotate(heading + mapAngle);
        // Zoom is clamped to [1/4, 4], so its log2 lies in [-2, 2] and the scale in [0.4, 1.0].
        // Zoom 1 gives 0.7, zoom 2 gives 0.85.
        float scale = 0.7f + 0.15f
                * (float) (Math.log(Math.max(1f / 4, Math.min(4,
                displayState.getZoomLevel())))
                / Math.log(2));
        m.postScale(scale, scale);
        m.postTranslate(location[0], location[1]);
        canvas.drawBitmap(image, m, solidPaint);
    }

    /**
     * 畫出所有的Mark
     *
     * @param canvas
     */
    private void drawMapTabs(Canvas canvas) {
        int size = lstMapTab.size();
        if (size != 0) {
            for (MapTab tab : lstMapTab) {
                if (tab.GeoLocations != null && tab.GeoLocations.length >= 2) {
                    float[] faGeoLocations = new float[2];
                    faGeoLocations[0] = tab.GeoLocations[0];
                    faGeoLocations[1] = tab.GeoLocations[1];
                    float[] fs = new float[2];
                    fs[0] = tab.MapXY[0];
                    fs[1] = tab.MapXY[1];

                    faGeoLocations = adjustLocation(faGeoLocations);

                    // tab.Locations is the screen position that the touch listener hit-tests
                    // against.
                    if (tab.Locations == null) {
                        tab.Locations = new float[2];
                    }

                    System.arraycopy(
                            ResourceTaker.isMapXY ? fs : faGeoLocations, 0, tab.Locations, 0, 2);

                    // In image-coordinate mode the mark is placed from MapXY. When its geo
                    // position falls outside the image height, the mark is not drawn and keeps no
                    // screen position, so a tap cannot select it.
                    if (ResourceTaker.isMapXY) {
                        displayState.convertImageToScreenCoordinates(
                                tab.Locations, isNorth);
                        displayState.convertGeoToImageCoordinates(faGeoLocations);
                        if (faGeoLocations[1] < 0
                                || faGeoLocations[1] > displayState
                                .getImageHeight()) {
                            displayState.convertImageToScreenCoordinates(faGeoLocations);
                            tab.Locations = null;
                            continue;
                        }
                    } else {
                        displayState.convertGeoToScreenCoordinates(tab.Locations);
                    }

                    // Marks more than 10 px outside the screen size taken at construction are
                    // skipped.
                    if (tab.Locations[0] < -10
                            || tab.Locations[1] < -10
                            || tab.Locations[0] > sWidth + 10
                            || tab.Locations[1] > sHeight + 10) {
                        // out range del
                        continue;
                    }
                    drawMapTab(canvas, tab.Locations[0], tab.Locations[1],
                            tab.mid);
                }
            }
        }
    }

    public void clear() {
        clearBitmapList();
    }

    /**
     * 清除Mark 的Bitmap
     */
    void clearBitmapList() {
        // Recycles every cached bitmap and empties the cache, so the next draw loads them again
        // from resources.
        for (Integer i : lstBitmap.keySet()) {
            Bitmap b = lstBitmap.get(i);
            b.recycle();
        }
        lstBitmap.clear();
    }

    /**
     * mark bitmap的快取
     */
    Map<Integer, Bitmap> lstBitmap = new HashMap<Integer, Bitmap>();

    /**
     * 畫出指定Mark
     *
     * @param canvas
     * @param fx
     * @param fy
     * @param imgid
     */
    private void drawMapTab(Canvas canvas, float fx, float fy, int imgid) {
        Bitmap image;
        // The cache is keyed by drawable resource id, so marks sharing an image share one bitmap.
        if (lstBitmap.containsKey(imgid)) {
            image = lstBitmap.get(imgid);
        } else {
            image = BitmapFactory.decodeResource(getResources(), imgid);
            lstBitmap.put(imgid, image);
        }
        int w = image.getWidth();
        int h = image.getHeight();

        // For example, a 75 px tall image gives RATIO 30.
        RATIO = (int) (h / 2.5);
        Matrix m = new Matrix();
        // The anchor sits at the horizontal centre and 90% of the way down the image, so the point
        // lies near its bottom. The 0.8 scale is applied around that anchor.
        m.postTranslate(-(float) w / 2, -(h * 90 / 100f));
        m.postScale(0.8f, 0.8f);
        m.postTranslate(fx, fy);
        canvas.drawBitmap(image, m, solidPaint);
    }

    /**
     * 畫出黑底白字，未選取Mark時隱藏
     */
    public void drawDialog(Canvas canvas) {
        // Both slots equal to -100 means nothing is selected.
        if (dGeoLocations[0] != -100f && dGeoLocations[1] != -100f) {

            dLocations = new float[2];

            float fs[] = ResourceTaker.isMapXY ? mapXY : dGeoLocations;
            System.arraycopy(fs, 0, dLocations, 0, 2);
            if (ResourceTaker.isMapXY) {
                displayState.convertImageToScreenCoordinates(dLocations,
                        isNorth);

            } else {
                displayState.convertGeoToScreenCoordinates(dLocations);
            }

            // The dialog is 10.5 by 7 RATIO. With RATIO 30 that is 315 by 210 px, rendered again
            // on every draw.
            Bitmap bmpDialog = getBitmapFromView(dialog,
                    (int) (RATIO * 10.5), RATIO * 7);
            int w = bmpDialog.getWidth();
            int h = bmpDialog.getHeight();

            Matrix m = new Matrix();
            // Centred horizontally, and raised by half its height plus 0.8 RATIO so that it sits
            // above the mark.
            m.postTranslate(-(float) w / 2,
                    -(h / 2f + RATIO * 0.8f));
            m.postScale(1f, 1f);
            m.postTranslate(dLocations[0], dLocations[1]);
            canvas.drawBitmap(bmpDialog, m, solidPaint);
        } else {
            dLocations = null;
        }
    }

    private void triggerAnimation() {
        // Cancelling first keeps repeated calls from queuing two animation loops.
        cancelAnimation();
        animation.selectDrawable(0);
        postDelayed(animationStep, animation.getDuration(0));
    }

    private void cancelAnimation() {
        removeCallbacks(animationStep);
    }

}
