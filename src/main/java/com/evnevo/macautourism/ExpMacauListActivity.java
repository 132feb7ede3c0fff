/*
 * Shows a category's places as two ListViews kept in step: a text list the user drags, and an
 * image list scrolled by the same amount times imgScrollRatio, with a fixed frame (selitembg)
 * marking the row at currentFirstItem. Touches on the text list or the frame go through onTouch1,
 * changeListVelocity and moveList while dragging, then scrollList on release, which flings or
 * snaps and settles both lists on one row through selectedList and setSelection. Pictures are
 * decoded into the shared myImg array by a background thread and, for rows not yet decoded, by
 * ImageAdapter.getView. recycleImg frees them before leaving the screen, and onResume rebuilds
 * them.
 */
package com.evnevo.macautourism;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.Iterator;
import java.util.List;

public class ExpMacauListActivity extends _AbstractMenuActivity {
	ListView imgList;	
	ListView txtList;	
		
	/**
	 * Index of the row under the selection frame; startPage opens this item, and setSelection is
	 * the only method that changes it.
	 */
	int currentFirstItem = 0;
	/**
	 * totalDistance sums the pixels scrolled in the current gesture, positive for forward;
	 * scrollList and selectedList reset it to 0.
	 */
	float imgScrollRatio = 0, totalDistance = 0;	
	/**
	 * isFirst lets onResume skip the reload onCreate has just done; canUp and canDown are set on
	 * each ACTION_DOWN and block dragging past the last or first item.
	 */
	boolean isFirst = true, canUp, canDown;
	/**
	 * lastY and lastT hold the previous event's position and time so moveList can work out
	 * distance and duration; rowHeight is the text row height in pixels, 0 until measured.
	 */
	float lastY, lastT, rowHeight;
	VelocityTracker vTracker = null;
	ImageView selitembg;
	List<MacauList> myList;
	int itemCount;
	/**
	 * Decoded pictures by list position; a null entry is not decoded yet, and the whole array is
	 * null after recycleImg.
	 */
	Bitmap[] myImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Display is Nexus or not
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
	    	Display display = wm.getDefaultDisplay();
	    	// Screens narrower than 720 px get the standard layout, wider ones the alternate
	    	// layout.
	    	if (display.getWidth() < 720) {
	    		setContentView(R.layout.expmacaulist);
	    	} else {
	    		setContentView(R.layout.expmacaulist_nexus);
	    	}
			
			super.onCreate(savedInstanceState);			
			
			Intent intent = getIntent();
			String name = intent.getStringExtra("NAME");
			int id = intent.getIntExtra("ID", -1);
			// A hotelrank above 0 makes setListView filter the category by star rank instead of
			// listing all of it.
			int starid = intent.getIntExtra("hotelrank", -1);
			
			setTitleText(name);
			
			// selitembg has to be found before setSelImage and setColor, which both use it.
			selitembg = (ImageView) findViewById(R.id.selitembg);
			setSelImage();
			setColor(id);		

			txtList = (ListView) findViewById(R.id.list);
			imgList = (ListView) findViewById(R.id.imgList);

			setImgListViewEvent();
			setTxtListViewEvent();
			setListView(id, starid);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			finish();
		} catch (InflateException e) {
			e.printStackTrace();
			System.gc();
			finish();
		} catch (NullPointerException  e) {
			e.printStackTrace();
			System.gc();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		// After the first resume, for example on return from the detail page after startPage
		// recycled the pictures, images and adapters are rebuilt and both lists return to the
		// selected row.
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
	 * set click and touch events for the selection frame
	 */ 
	void setSelImage() {
		selitembg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (myList != null && myList.size() > 0) {
					startPage();		
				}
			}
		});
		
		selitembg.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return onTouch1(event);
			}
        });
	}
	
	void startPage() {			
		// Pictures are freed before the detail page opens; onResume decodes them again on return.
		recycleImg();
		
		MacauList item = myList.get(currentFirstItem);
		Intent intent = new Intent(this, ExpMacauDetailActivity.class);
		intent.putExtra("ID", item.getId());
		intent.putExtra("NAME", item.name);			
		startActivity(intent);
	}
	
	/** 
	 * set value in myList
	 */ 
	private void setListView(int id, int starid) {
		DataTaker dtaker = new DataTaker(this);
		
		if (starid > 0) {
			myList = dtaker.getMacauListsByStar(id, starid);	
		} else {
			myList = dtaker.getMacauListsByCatid(id);		
		}  
		
		loadImg();
		txtList.setAdapter(new AppsAdapter());
		imgList.setAdapter(new ImageAdapter());
	}
	
	/** 
	 * load image for imgList 
	 */ 
	void loadImg() {		
		myImg = new Bitmap[myList.size()];				
		
		new Thread() {
			public void run() {
				try {
					InputStream in; 
					int size = myList.size();					
					
					for (int i=0; i<size; i++) {
						// Each "/" in the stored image path becomes "_" to form one file name
						// inside IMAGE_PATH, so "a/b.jpg" becomes "a_b.jpg".
						String filename = ResourceTaker.IMAGE_PATH + myList.get(i).image.replace("/", "_");
						// recycleImg sets myImg to null, which stops this loop at the next item.
						if (myImg == null) {
							return;
						}
						
						in = new BufferedInputStream(new FileInputStream(filename));				
						
						BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
						bitmapOptions.inJustDecodeBounds = false;
						// A reduced-size copy in RGB_565 (2 bytes per pixel) keeps memory use low
						// for the whole list.
						bitmapOptions.inSampleSize = 3;			
						bitmapOptions.inScaled = false;
						bitmapOptions.inTargetDensity = 0;
						bitmapOptions.inPurgeable = true;
						bitmapOptions.inInputShareable = true;
						bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	
						myImg[i] = new SoftReference<Bitmap>(BitmapFactory.decodeStream(in, null, bitmapOptions)).get();
						in.close();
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
		}.start();
	}
	
	/** 
	 * set event for imgList    
	 */ 
	private void setImgListViewEvent() {
		imgList.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {				
				// Consuming every move event keeps the image list from being dragged on its own,
				// so it moves only in step with the text list, while taps still reach the item
				// click listener.
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
		imgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Only a tap on the picture already under the frame opens it.
				if (currentFirstItem == position) {
					startPage();
				}
			}
        });
	}
	
	/** 
	 * set event for txtList    
 	 */ 
	private void setTxtListViewEvent() {
		txtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Tapping another text row animates both lists to that row over 1600 ms.
				if (currentFirstItem != position) {
					setSelection(position, false);
				}
			}
        });

		txtList.setOnScrollListener(new AbsListView.OnScrollListener() {	        	
	        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
	        }
	        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
	        	// Rows currently visible; selectedList reads this to tell when the end of the list
	        	// is on screen.
	        	itemCount = visibleItemCount;
	        }	      
	    });
	
		 txtList.setOnTouchListener(new View.OnTouchListener() {
	         public boolean onTouch(View v, MotionEvent event) {	        	 	
	        	 return onTouch1(event);
	         }
	     });
	}
	
	/** 
	 * used by setSelImage setTxtListViewEvent 
    */ 
	private boolean onTouch1(MotionEvent event) {
		// rowHeight of 0 means not measured yet; AppsAdapter.getView may also set it.
		if (rowHeight == 0) {
     		rowHeight = ResourceTaker.getListItemHeight(txtList);	
     	}
		 
		if (imgScrollRatio == 0) {	        		
			// imgScrollRatio converts text-list pixels to image-list pixels. For example, a 300 px image
			// row and a 100 px text row give 300*0.93/100 = 2.79. Zero means not yet measured, so
			// it is retried on the next touch.
			imgScrollRatio = ResourceTaker.getListItemHeight(imgList) * 0.93f / rowHeight;		    	    	
	    }
		
		return changeListVelocity(event);		
	}
	
	/** 
	 * move both lists while dragging and fling them on release
 	 */ 
	private boolean changeListVelocity(MotionEvent event) {
		boolean result = false;
		
		switch(event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	// At the first item backward drags are blocked, and at the last item forward ones,
	        	// for the rest of this gesture.
	        	canDown = (currentFirstItem != 0);
	        	canUp = (currentFirstItem != myList.size()-1);
	        	
	        	if( vTracker == null ) {
	        		vTracker = VelocityTracker.obtain();
	        	} else {
	        		vTracker.clear();
	        	}
	        	
	        	// vTracker is reused across gestures, and clear drops the previous gesture's
	        	// samples.
	        	vTracker.addMovement(event);
	        	break;
	        case MotionEvent.ACTION_UP :
	        	scrollList(event);	        
	        	break;
	        case MotionEvent.ACTION_MOVE:
	        	result = moveList(event);
	        	break;
        }
		
		// Updated after every action so the next ACTION_MOVE measures from this event.
		lastY = event.getY();
		lastT = event.getEventTime();
		
		return result;
	}
	
	private boolean moveList(MotionEvent event) {
		float drag = 1f;
		// y is positive when the finger moves up, which scrolls forward. Example: lastY 500, now
		// 480, 16 ms later gives y 20, so the text list scrolls 20 px over 16 ms and, with ratio
		// 2.79, the image list 55 px.
		float t = event.getEventTime() - lastT;
		float y = (lastY - event.getY()) * drag;

		totalDistance += y;
		
		// Returning true consumes the move so nothing scrolls past a blocked end; the sign of
		// totalDistance gives the net direction of the whole gesture.
		if ((!canDown && totalDistance < 0) || (!canUp && totalDistance > 0)){			
			return true; 
		} else {
			if ((int)y != 0) txtList.smoothScrollBy((int)y, (int)t);
			if ((int)(imgScrollRatio * y) != 0) imgList.smoothScrollBy((int)(imgScrollRatio * y), (int)t);
			
			vTracker.addMovement(event);
			return false;
		}
	}
	
	private boolean scrollList(MotionEvent event) {
		// Velocity is in pixels per 2000 ms; negating it and scaling by 0.1 turns an upward finger
		// into a positive, forward fling distance.
		vTracker.computeCurrentVelocity(2000);
							
		float velocity = -vTracker.getYVelocity() * 0.1f;
		// count is the rows left in the fling direction. With 10 items, first visible 3 and
		// rowHeight 100, a forward fling is capped at 6*100 = 600 px and a backward one at 300 px.
		int count = -txtList.getFirstVisiblePosition();						
		
		if(velocity >= 0) {
			count += myList.size();
			count --;
		} 
		
		float max = count * rowHeight;
		
		if(Math.abs(max) < Math.abs(velocity)) {
			velocity = max;
		} 
		
		totalDistance += velocity;
		
		// No movement, or movement toward a blocked end, resets the gesture without snapping.
		if(totalDistance == 0 || (!canDown && totalDistance < 0) || (!canUp && totalDistance > 0)) {
			totalDistance = 0;	        		
			return true;
		} else {
			// A slow release (under 50 px) nudges totalDistance 25 px toward zero and snaps at
			// once; a faster one adds 20 px, flings both lists over 2000 ms and snaps when that
			// time is up.
			if (Math.abs(velocity) < 50) {
				totalDistance -= (totalDistance>0) ? 25 : -25;	        			
				selectedList();			
			} else {				
				totalDistance += (totalDistance> 0) ? 20 : -20;					

				imgList.smoothScrollBy((int)(velocity * imgScrollRatio), 2000);
				txtList.smoothScrollBy((int)(velocity), 2000);				
				
				Handler h = new Handler();
				h.postDelayed(new Runnable(){
			     	public void run() {
			    		selectedList();
			    	}}, 2000);
			}	        		
			
	        return false;
		}
 	
	}

	/** 
	 * select the item when it's moved by finger    
 	 */ 
	private void selectedList() {       		
		float rowheight = ResourceTaker.getListItemHeight(txtList);					
		// Java's % keeps the sign of totalDistance, so selectY is the partial row scrolled,
		// between -1 and 1. Example: totalDistance 170 with rows of 100 gives 0.7, past halfway,
		// so the next row is chosen.
		float scroll = totalDistance % rowheight;				
		float selectY = scroll / rowheight;	
		
		if (myList.size() > 0) {		
			int position = txtList.getFirstVisiblePosition();	
			
			// scrolling forward near the end of the list: move on to the next item
			if (totalDistance > 0 && itemCount <= 3 && position < myList.size() - 1) {
				position += 1;
			}
			
			// |(position+1) - scrolly| < |(position) - scrolly|
			if ((position < myList.size()-1 && selectY > 0.5) 
					|| (position > 0 && selectY < 0 && selectY > -0.5)) {
				position += 1;
			}
			
			setSelection(position, true);			
		}
		
		// Ends the gesture so the next drag starts from zero.
		totalDistance = 0;
	}
	
	/** 
	 * set imagetList & txtList to the selection
	 * 
	 * position : the position of an item which is wanted to be selected
	 * isMove : is item is moved by finger or not 	  
  	 */
	private void setSelection(final int position, final boolean isMove) {
		// Rows between the current and the wanted item; from row 2 to row 5 it is 3.
		float distance = position - currentFirstItem;
		int time = isMove ? 250 : 1600;					
		
		Handler h = new Handler();
		// Once the time is up, both lists snap exactly to the row, removing any pixel drift left
		// by the smooth scrolls.
		h.postDelayed(new Runnable(){
        	public void run() {
        		imgList.setSelection(position);    	
        		txtList.setSelection(position);
        	}}, time);
		
		// Taps are animated here, while finger moves were already scrolled by the gesture.
		// Example: rowHeight 100, from row 2 to 5, the text list scrolls 300 px and the image list
		// 300*2.79 = 837 px over 1600 ms.
		if (!isMove && distance != 0) {
			int txtLenght = (int)(rowHeight * distance);						
			
			txtList.smoothScrollBy(txtLenght, time);
			imgList.smoothScrollBy((int)(txtLenght * imgScrollRatio), time);			
		} 
		
		// Set at once, before the animation ends, so a tap during the animation compares against
		// the new row.
		currentFirstItem = position;
	}
	
	private void setColor(int id) {
		// Ids 0 to 6 pick a matching header colour and frame; any other id leaves both unchanged.
		switch (id) {
			case 0 :
				setHeadImage(HeaderImgColor.Green);
				selitembg.setImageResource(R.drawable.select_frame_green);
				break;
			case 1 : 
				setHeadImage(HeaderImgColor.Yellow);
				selitembg.setImageResource(R.drawable.select_frame_yellow);
				break;
			case 2 : 
				setHeadImage(HeaderImgColor.Purple);
				selitembg.setImageResource(R.drawable.select_frame_purple);
				break;
			case 3 : 
				setHeadImage(HeaderImgColor.Orange);
				selitembg.setImageResource(R.drawable.select_frame_orange);
				break;
			case 4 : 
				setHeadImage(HeaderImgColor.Red);
				selitembg.setImageResource(R.drawable.select_frame_red);
				break;
			case 5 : 
				setHeadImage(HeaderImgColor.Brown);
				selitembg.setImageResource(R.drawable.select_frame_brown);
				break;
			case 6 : 
				setHeadImage(HeaderImgColor.Grey);
				selitembg.setImageResource(R.drawable.select_frame_grey);
				break;
		}
	}
	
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
	
	@Override
	public void clearMemory() {
		recycleImg();
	}
	
	void recycleImg() {
		if (myImg != null) {
			// The image list's adapter is removed first so no row draws a bitmap after it is
			// recycled.
			imgList.setAdapter(null);
			int size = myImg.length;
			for (int i=0; i<size; i++) {
				if (myImg[i] != null) {
					myImg[i].recycle();
					myImg[i] = null;
					Log.d("", "myImg[" + i + "].recycle()");
				}
			}			
			// A null array also stops the background loader and makes ImageAdapter.getView
			// allocate a fresh one.
			myImg = null;
		}
		
		ResourceTaker.gc(15);
	}

	class AppsAdapter  extends BaseAdapter {    	
       int height;

		public int getCount() {
           // One row more than the data: the last position is a blank filler row.
           return myList.size() + 1;
       }

       public Object getItem(int position) {
           if (position >= myList.size()) {
           	// The filler position maps back to item 0 by modulo.
           	position %= myList.size();
           }  
           return myList.get(position);
       }

       public long getItemId(int position) {
           return position;
       }

       public View getView(int position, View convertView, ViewGroup parent) {
           // Invisible rows are the resized filler, so they are inflated afresh rather than reused
           // for data.
           if (convertView == null || convertView.getVisibility() != View.VISIBLE) {
           	convertView = getLayoutInflater().inflate(R.layout.expmacaulistitem, parent,false);
           }
           
           // Keeps the smallest positive measured row height.
           if (rowHeight == 0 || (rowHeight > convertView.getMeasuredHeight() && convertView.getMeasuredHeight() > 0)) {
           	rowHeight = convertView.getMeasuredHeight();
           }
           
           if (position >= myList.size()) {
           	// The filler fills the list height minus one row, so the last real item can still be
           	// scrolled to the top, where setSelection places the selected row.
           	height = txtList.getHeight() - (int)rowHeight;        	
           	ViewGroup.LayoutParams para = convertView.getLayoutParams();
           	para.height = height;
           	convertView.setLayoutParams(para);
           	convertView.setVisibility(View.INVISIBLE);
           } else {
           	MacauList item = myList.get(position);           	
               
               TextView name = (TextView) convertView.findViewById(R.id.item_title);
               name.setText(item.name);
               
               Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/silomb.ttf");
               name.setTypeface(tf);
               
               TextView content = (TextView) convertView.findViewById(R.id.item_content);             
               content.setText(item.content);               
           }           
           
           return convertView;
       }
	}
	
	class ImageAdapter  extends BaseAdapter {
		/**
		 * ImageViews created while imgList had no height yet; ajustImgParam resizes them once
		 * IMG_HEIGHT is known.
		 */
		List<ImageView> lstimg = new ArrayList<ImageView>();
       public int getCount() {
           return myList.size();
       }    

       public Object getItem(int position) {
           if (position >= myList.size()) {
           	position %= myList.size();
           }
           return myList.get(position);
       }

       public long getItemId(int position) {
           return position;
       }
       
       void ajustImgParam() {
       	try {
       		Iterator<ImageView> lst = lstimg.iterator();
	       	while (lst.hasNext()) {
	       		ImageView img1 = lst.next();
	       		Drawable dr = img1.getDrawable();
	       		Log.d("", "dr:" +dr);
	       		if (dr != null) {
	       			Bitmap bitmap = new WeakReference<Bitmap>(((BitmapDrawable)dr).getBitmap()).get();
	       			ViewGroup.LayoutParams para = img1.getLayoutParams();
	        			para.height = ResourceTaker.IMG_HEIGHT;
	        			// Width keeps the bitmap's aspect ratio: a 600x400 bitmap with IMG_HEIGHT
	        			// 320 gets width 480.
	        			para.width = (bitmap.getWidth()*ResourceTaker.IMG_HEIGHT)/ bitmap.getHeight();
	        			img1.setLayoutParams(para);
	       		}
	       	}
       	} catch(NullPointerException e) {
       		e.printStackTrace();
       	}
       }

       public View getView(int position, View convertView, ViewGroup parent) {
       	try {
       		if (convertView == null || convertView.getVisibility() != View.VISIBLE) {
               LayoutInflater inflater = getLayoutInflater();
               convertView = inflater.inflate(R.layout.expmacaulimgistitem, parent,false);
           }
           if (position >= myList.size()) {       
           	convertView.setVisibility(View.INVISIBLE);
           } else {
           	MacauList item = myList.get(position);
           	
               ImageView img = (ImageView) convertView.findViewById(R.id.macauimage);               	
            	
            	int height = imgList.getHeight();
            	if (height > 0) {
            		// ResourceTaker.IMG_HEIGHT is a shared static set to 80% of the image list
            		// height; when it changes, the views queued in lstimg are resized.
            		if (ResourceTaker.IMG_HEIGHT != (int)(height*0.8)) {
            			ResourceTaker.IMG_HEIGHT = (int)(height*0.8);
            			ajustImgParam();
            		}
            	} else {
            		lstimg.add(img);
            	}
            	
               Bitmap bitmap;
            
            try {
            	// After recycleImg a fresh array is made, and rows the loader has not reached are
            	// decoded here on demand.
            	if (myImg ==null) {
                   	myImg = new Bitmap[myList.size()];
                   }
                   
                   if (myImg[position] == null) {                	   
                	   String filename = ResourceTaker.IMAGE_PATH + item.image.replace("/", "_");
                	   InputStream in = new BufferedInputStream(new FileInputStream(filename));				
       				
               		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
               		bitmapOptions.inJustDecodeBounds = false;
               		bitmapOptions.inSampleSize = 3;			
           			bitmapOptions.inScaled = false;
           			bitmapOptions.inTargetDensity = 0;
           			bitmapOptions.inPurgeable = true;
           			bitmapOptions.inInputShareable = true;
           			bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                      myImg[position] = new SoftReference<Bitmap>(BitmapFactory.decodeStream(in, null, bitmapOptions)).get();
                   in.close();
                   } 
                   
                   bitmap = myImg[position];
                   img.setImageBitmap(bitmap);               
                   
                   if (bitmap != null) {                	   
       				ViewGroup.LayoutParams para = img.getLayoutParams();
       				para.height = ResourceTaker.IMG_HEIGHT;        				
       				para.width = (bitmap.getWidth()*ResourceTaker.IMG_HEIGHT)/ bitmap.getHeight();
       				img.setLayoutParams(para);
       			}
            } catch (OutOfMemoryError err) {
            	System.gc();
            	err.printStackTrace();
            } catch (NullPointerException e) {
            	e.printStackTrace();
            } catch (IOException e) {
            	e.printStackTrace();
            	// a reused row would otherwise keep another place's picture
            	img.setImageBitmap(null);
            }
           }
       	} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			finish();
		} catch (InflateException e) {
			e.printStackTrace();
			System.gc();
			finish();
		} catch (NullPointerException  e) {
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
}
