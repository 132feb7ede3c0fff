/*
 * Draws a point of interest as a bubble bitmap that shrinks with distance, with a shortened title
 * and a formatted distance on it, and opens a detail screen when the bubble is tapped. draw stores
 * the scaled bubble size in cWidth and cHeight, and getClickType uses that size as the hit box. So
 * a tap can only hit after at least one draw; until then both are 0 and every tap misses. Only the
 * first constructor sets ctx and catId, which draw and getClickType read.
 */
package com.evnevo.ar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.icu.text.DecimalFormat;
import android.location.Location;
import android.util.Log;
import android.view.WindowManager;

import com.evnevo.ar.gui.PaintScreen;
import com.evnevo.macautourism.ExpMacauDetailActivity;
import com.evnevo.macautourism.R;
import com.evnevo.macautourism.taker.ResourceTaker;

import java.lang.ref.WeakReference;

/**
 * Implements a label marker for the radar display.
 */
public class SocialMarker extends Marker {

	// ===========================================================
	// Constants
	// ===========================================================
	public static final int MAX_OBJECTS = 15;
	
	// ===========================================================
	// Fields
	// ===========================================================
	
	public Context ctx;
	private Bitmap bitmap, oBitmap;
	private Drawable drawable;
	/**
	 * When true, fClick ignores taps on this marker.
	 */
	public boolean	isGrouped			= false;
	public int 		groupId				= 0;
	/**
	 * Size of the bubble from the latest draw, at its distance scale; getClickType reads it as the
	 * tap area.
	 */
	private int 		cWidth 				= 0;
	private int 		cHeight 			= 0;
	 
	// ===========================================================
	// Constructors
	// ===========================================================

	public SocialMarker(String title, double latitude, double longitude, double altitude, Context ctx, int catId, int id) {
		super(title, latitude, longitude, altitude, "",id);
		this.catId  = catId; 
		this.ctx	= ctx;	
	}
	
	public SocialMarker(String title, double latitude, double longitude, double altitude, String URL) {
		super(title, latitude, longitude, altitude, URL);
	}
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	
	@Override
	public void update(Location curGPSFix) {
		super.update(curGPSFix);	
	}
	
	@Override
	public void draw (PaintScreen dw) {
		// Only markers whose category is currently selected are drawn.
		if(MixView.selectedid.contains(catId)) {
		if(isVisible) {
		
		// The bubble drawable is loaded once and kept, while the scaled bitmap is rebuilt on every
		// draw.
		if(drawable==null){
			drawable = new WeakReference<Drawable>(ctx.getResources().getDrawable(R.drawable.ar_bubble)).get();
	    }
		

		// Distance in km. The scale factor r equals 1 - fd/4, so 0 km gives 1, 1 km gives 0.75,
		// and 2 km gives 0.5; from 3 km on it stays 0.25.
		float fd=(float)(this.getDistance()*0.001);
 		 // Re-size the icon based on the distance away
    	float r = 1;
    	if (fd == 0) {
    		r = 1;	
    	} else {
    		r = Math.max((2f - (fd /2)) * 0.5f, 0.25f);
        }
 		int viewHeight = ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		oBitmap = new WeakReference<Bitmap>(((BitmapDrawable)drawable).getBitmap()).get();
 		cWidth = (int)(oBitmap.getWidth() * r );
 		cHeight = (int)(oBitmap.getHeight() * r );
 		bitmap = new WeakReference<Bitmap>(Bitmap.createScaledBitmap(oBitmap, cWidth,
				cHeight, false)).get();
 		float x = cMarker.x;
 	    // The bubble's left edge sits at the marker's screen x and it is centred vertically on the
 	    // view, which is the same box getClickType tests.
 	    dw.paintBitmap(bitmap,x, viewHeight/2-cHeight/2); 
		
	     
		String drawerString="";
	    // English titles over 19 characters keep 16 plus an ellipsis; in other languages, titles
	    // over 9 keep 7, so a 12-character title becomes 7 characters and "...".
	    if(ResourceTaker.getAppLanguage().equals("en"))
	    {
	    	if(title.length()>19) drawerString=title.substring(0, 16)+"...";
	    	else drawerString=title;
	    }
	    else
	    {
	    	if(title.length()>9) drawerString=title.substring(0, 7)+"...";
	    	else drawerString=title;
	    }
   		
	    String distanceText;
	    double ddistance=distance;
	    // The pattern keeps one or two significant digits: 87.6 gives 88m, and 1234 becomes 1.234
	    // and gives 1.2km.
	    DecimalFormat d = new DecimalFormat("@#"); 
	    if (ddistance < 1000.0f) distanceText = d.format(ddistance) + "m";
	    else {
	      ddistance = ddistance / 1000.0f;
	      distanceText = d.format(ddistance) + "km";
	    }
	 
	    dw.setStrokeWidth(0f);
	    dw.setFill(true);
	 
	    dw.setColor(Color.BLACK);
	    // Font size is a sixth of the scaled bubble height, and the distance line sits that much
	    // plus 20 below the title.
	    dw.setFontSize(bitmap.getHeight()/3*.5f);
	    dw.paintText(cWidth/10+x,viewHeight/2-cHeight/5+10,drawerString, false);
	    dw.setColor(Color.GRAY);
	    dw.setFontSize(bitmap.getHeight()/3*.5f);
	    dw.paintText(cWidth/10+x,viewHeight/2-cHeight/5+bitmap.getHeight()/3*.5f+30,distanceText, false);
	    oBitmap = null;
	    bitmap = null;
	}
	}
	}
	
	public String getClickType(float x, float y) {
		super.isClickValid(x,y);
		
		// Misses return the string "null", not a null reference, so callers compare with equals.
		if (!isActive()) return "null";

		int viewHeight = ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		
		Log.d("","x: "+x+" y:"+y);
		Log.d("","cMarker.x: "+cMarker.x+" screenHeight:"+viewHeight);
		Log.d("","cWidth: "+cWidth+" cHeight:"+cHeight);
		// The inequalities are strict, so a tap exactly on the bubble's edge does not count.
		if (x > cMarker.x 
				&& x < (cMarker.x+cWidth) 
				&& y > viewHeight/2-cHeight/2 
				&& y < (viewHeight/2+cHeight/2)) return "pin";

		return "null";
	}
	 
	@Override
	public int getMaxObjects() {
		return MAX_OBJECTS;
	}

	@Override
	public boolean fClick(float x, float y, MixContext ctx, MixState state) {
		boolean evtHandled = false;

		// is the pin clicked?
		if (!isGrouped) {
			if (getClickType(x, y).equals("pin")) {
				String distanceText;
				double ddistance=distance;
			    DecimalFormat d = new DecimalFormat("@#"); 
			    if (ddistance < 1000.0f) distanceText = d.format(ddistance) + "m";
			    else {
			      ddistance = ddistance / 1000.0f;
			      distanceText = d.format(ddistance) + "km";
			    }
			   
			    // The MixContext parameter, not the ctx field, starts the detail activity, passing
			    // the marker ID, the title and hasMap false.
			    ctx.startActivity(new Intent(ctx, ExpMacauDetailActivity.class)
				.putExtra("ID", Integer.valueOf(ID))
				.putExtra("NAME", title)
				.putExtra("hasMap", false));
				evtHandled = true;
			}
		}

		return evtHandled;
	}	
	
}
