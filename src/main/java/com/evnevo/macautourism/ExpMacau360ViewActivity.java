/*
 * Shows one 360-degree picture, named by the intent extras, as a spherical panorama under a title
 * bar. onCreate decodes the image file into the bitmap field, and onGLContextCreated later turns
 * that bitmap into a texture. This works only if decoding has already finished. If memory runs
 * out, decoding is retried with a coarser sample size. recycle frees the bitmap on clearMemory,
 * back press and destroy.
 */
package com.evnevo.macautourism;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnevo.library.panorama.PLTexture;
import com.evnevo.library.panorama.PanoramaActivity;
import com.evnevo.library.panorama.enumeration.PLViewType;
import com.evnevo.macautourism.taker.ResourceTaker;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import javax.microedition.khronos.opengles.GL10;

public class ExpMacau360ViewActivity extends PanoramaActivity implements _MemoryManage {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// NAME1 fills the title text, and map360 names the image file to load.
		String name = intent.getStringExtra("NAME1");
		String img_path = intent.getStringExtra("map360");
		
		View v = ((LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pan360view, null);
		
		_AbstractMenuActivity.addActivity(this);
		this.addContentView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		TextView title = (TextView) v.findViewById(R.id.head_title);
        Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/silomb.ttf");
        title.setTypeface(tf);
		title.setText(name);
		ResourceTaker.setTextSize(this,title);
		loadImage(img_path);
	}
	
	Bitmap bitmap;
	int sampleSize = 1;
	/**
	 * Decodes the image into the bitmap field and calls itself again after each OutOfMemoryError.
	 * An IOException is only printed, and the bitmap is left null.
	 */
	void loadImage(String img_path){
		Log.d("ExpMacau360ViewActivity", "onCreate");
		try{
			ResourceTaker.gc();
			// Slashes become underscores, so "a/b.jpg" is read from IMAGE_PATH + "a_b.jpg".
			String path = ResourceTaker.IMAGE_PATH+img_path.replace("/", "_");
			InputStream in = new BufferedInputStream(new  FileInputStream(path));
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inJustDecodeBounds = false;
			// Decodes at full resolution, with no density scaling; each OutOfMemoryError halves
			// the width and height for the next try.
			bitmapOptions.inSampleSize = sampleSize;
			bitmapOptions.inScaled = false;
			bitmapOptions.inTargetDensity = 0;
			bitmapOptions.inPurgeable = true;
			bitmapOptions.inInputShareable = true;
			bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			// Only the strong bitmap field keeps the decoded image alive after this line.
			SoftReference<Bitmap> b = new SoftReference<Bitmap>(BitmapFactory.decodeStream(in, null, bitmapOptions));
			bitmap = b.get();
			in.close();
		}catch(OutOfMemoryError e){
			Log.d("ExpMacau360ViewActivity","OutOfMemoryError:"+e);
			e.printStackTrace();
			ResourceTaker.gc(80);
			// The field keeps the larger value, so the sizes run 1, 2, 4 and so on, and each step
			// quarters the pixel count.
			sampleSize *= 2;
			loadImage(img_path);
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	

	public void onClick0(View v){
		int id = v.getId();
		switch(id){
			case R.id.head_setting:{
	    		startActivity(new Intent(this, SettingActivity.class));
				break;
			}
		}
	}
	

	/**
	 * If the bitmap is null or already recycled, no texture is added and the panorama stays empty.
	 */
	@Override
	protected void onGLContextCreated(GL10 gl) {
		super.onGLContextCreated(gl);
		if(bitmap!=null &&!bitmap.isRecycled()){
			try{
				setType(PLViewType.PLViewTypeSpherical);
				addTextureAndRelease(PLTexture.textureWithImage(bitmap));
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				ResourceTaker.gc(80);
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * This can be called more than once: the null check and the isRecycled check let onBackPressed
	 * and onDestroy both call it.
	 */
	public void recycle(){
		if(bitmap!=null){
			if(!bitmap.isRecycled()){
				bitmap.recycle();
			}
			bitmap = null;
		}
		ResourceTaker.gc();
	}
	
	@Override
	public void clearMemory() {
		recycle();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		recycle();
		finish();
		ResourceTaker.gc();
	}
	
	@Override
	protected void onDestroy() {
		recycle();
		super.onDestroy();
	}
}
