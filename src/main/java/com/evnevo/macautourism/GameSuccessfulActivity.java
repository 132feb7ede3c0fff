/*
 * Shows the congratulation screen after a point is found and lets the player share it on Facebook.
 * The point's data arrives as intent extras, and the name is put into a congratulation template
 * that later serves as the share caption. The share button checks the network first, then opens a
 * Session-based feed dialog; onActivityResult passes results to the active Session so a login
 * started there can finish. The class also holds three other ways to post: a sharer page in an
 * embedded WebView, a feed dialog through the older Facebook object, and an older login flow that
 * saves the access token in SharedPreferences.
 */
package com.evnevo.macautourism;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.widget.WebDialog;

import java.net.URLEncoder;

public class GameSuccessfulActivity extends _AbstractMenuActivity {
	private TextView txtCong;
	int id;
	String name, image, content;
	WebView share_content;
	RelativeLayout layout_web_share;
	static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	/**
	 * Client for the older Facebook API, used by shareWithFacebookDialog and shareWithFacebook.
	 */
	private Facebook facebook = new Facebook(FACEBOOK_APP_ID);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.game_successful);
		super.onCreate(savedInstanceState);
		setMenuId(R.id.game);
		setTitleText(getString(R.string.gaming_successful));
		
		Intent intent=getIntent();
		// ID defaults to 0 when the extra is absent.
		id=intent.getIntExtra("ID", 0);
		name=intent.getStringExtra("NAME");
		content=intent.getStringExtra("content");
		image=intent.getStringExtra("image");
		layout_web_share=(RelativeLayout)findViewById(R.id.layout_web_share);
		share_content=(WebView)findViewById(R.id.web_share);
		// Links clicked in the share WebView load in the same view instead of going to an outside
		// browser.
		share_content.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				share_content.loadUrl(url);
				return true;
			}
		});
		
		TextView txtName=(TextView)findViewById(R.id.txtName);
		txtCong=(TextView)findViewById(R.id.txtCong);
		txtName.setText(name);
		// The literal "[name]" in the string resource is replaced with the point's name; this text
		// is also the caption sent to Facebook.
		txtCong.setText(getResources().getString(R.string.gaming_congratulations).replace("[name]",name));
	}

	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnShareFB:
				if (checkNet()){
					shareWithFacebookWebDialog();
				}
				break;
				
			case R.id.img_web_del:
				layout_web_share.setVisibility(View.GONE);
				break;
		}
	}
	/**
	 * Returns true only when there is an active network that is connected and in the CONNECTED
	 * state. In every other case, including an exception, it shows a network alert and returns
	 * false.
	 */
	public boolean checkNet(){
		try{
			ConnectivityManager connectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if ((info != null) && info.isConnected() && (info.getState() == NetworkInfo.State.CONNECTED)) {
					return true;
				}
			} 
		}catch (Exception e) {
			e.printStackTrace();

		}
		// The alert is posted to the UI thread, so checkNet can be called from any thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				new AlertDialog.Builder(GameSuccessfulActivity.this).setMessage(getString(R.string.popup_network)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
				
			}
		});
		
		return false;
	}
	/**
	 * Builds a Facebook sharer address from the URL-encoded title, the congratulation text and an
	 * image address, and loads it in the overlay WebView.
	 */
	void shareWithFacebookSharer(){
		layout_web_share.setVisibility(View.VISIBLE);
		String articleTitle = URLEncoder.encode(getString(R.string.macau_government_tourist_office));
		String url = "http://cdn.example/content/images/app_icon.jpg";
		String summary = "";
		String shareUrl = "http://www.facebook.com/sharer/sharer.php?s=100&p[title]=" + articleTitle
		+ "&p[summary]="+summary+
		"&p[url]=" + URLEncoder.encode(txtCong.getText().toString())+
		"&p[images][0]=" + URLEncoder.encode(url);
		Log.d("","u:"+shareUrl);
		// History and the current page are cleared first, so the previous share page is neither
		// shown nor reachable with back.
		share_content.clearHistory();
		share_content.clearView();
        share_content.loadUrl(shareUrl);
	}
	
	private void shareWithFacebookWebDialog() {
		// Passing true lets the SDK show its login screen when no session is open. The callback
		// can run more than once as the session changes state, and only an opened session goes on
		// to build the dialog.
		Session.openActiveSession(this, true, new Session.StatusCallback() {

	        // callback when session changes state
	        @Override
	        public void call(final Session session, SessionState state, Exception exception) {
	        	Log.d("Facebook Session","in the facebook session");
	        	if (session != null && session.isOpened()) {
	        		String url = "http://cdn.example/content/images/app_icon.jpg";
	        		Bundle params = new Bundle(); 
	        		params.putString("name", getString(R.string.macau_government_tourist_office));
	        		params.putString("caption", txtCong.getText().toString());
	        		params.putString("description", "");
	        		params.putString("link", "https://developers.facebook.com/android");
	        		params.putString("picture", url);
	        		// The dialog goes into the field rather than a local variable so the
	        		// completion listener built in the same expression can cancel it later. Each
	        		// callback with an open session builds a new dialog and replaces the field.
	        		feedDialog = (
	    	        		new WebDialog.FeedDialogBuilder(GameSuccessfulActivity.this,
	    	        			Session.getActiveSession(),
	    	        			params))
	    	        			.setOnCompleteListener(new WebDialog.OnCompleteListener() {
	    	        				@Override
	    	        				public void onComplete(Bundle values, FacebookException error) {
	    	        					Log.d("Facebook feedDialog","in the onComplete");
	    	        					// A toast is shown only for an error whose message is not
	    	        					// blank; a cancel or success just closes the dialog.
	    	        					if (error != null && error.getMessage() != null && error.getMessage().trim().length() > 0){
	    	        					        error.printStackTrace();
	    	        						Toast.makeText(GameSuccessfulActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
	    	        					}
	    	        					if (values != null) {
	    	        						values.getString("post_id");
	    	        					}
	    	        					feedDialog.cancel();
	    	        				}
	    	        			}).build();
	    	        			feedDialog.setCancelable(true);
	    	        			feedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	    	        					@Override
	    	        					public void onDismiss(DialogInterface dialog) {
	    	        						
	    	        					};
	    	        			});
	    	        			feedDialog.setOnShowListener(new DialogInterface.OnShowListener() {

	    	        					@Override
	    	        					public void onShow(DialogInterface dialog) {
	    	        							    	        							
	    	        					};
	    	        			});					
	    	              feedDialog.show();	   
	        	}
	        }

	        
	    });
		
	}
	/**
	 * Latest feed dialog from shareWithFacebookWebDialog; null until a session has opened.
	 */
	protected WebDialog feedDialog;
	/**
	 * Same feed fields as shareWithFacebookWebDialog, shown through the older Facebook.dialog once
	 * the session is open; results are only logged.
	 */
	private void shareWithFacebookDialog() {
		Session.openActiveSession(this, true, new Session.StatusCallback() {

	        // callback when session changes state
	        @Override
	        public void call(final Session session, SessionState state, Exception exception) {
	        	Log.d("Facebook Session","in the facebook session");
	        	if (session != null && session.isOpened()) {
	        		String url = "http://cdn.example/content/images/app_icon.jpg";
	        		Bundle parameters = new Bundle();
	        		parameters.putString("name", getString(R.string.macau_government_tourist_office));
	        		parameters.putString("caption", txtCong.getText().toString());
	        		parameters.putString("description", "");
	        		parameters.putString("link", "https://developers.facebook.com/android");
	        		parameters.putString("picture", url);
	        		facebook.dialog(GameSuccessfulActivity.this, "feed", parameters, 
	        				new Facebook.DialogListener() {
	        					public void onComplete(Bundle values) {
	        						Log.d("SHARE", "Shared with facebook");
	        					}
	        					public void onFacebookError(FacebookError e) {
	        						Log.e("facebook authorize", "facebook error: " + e);
	        					}
	        					public void onError(DialogError e) {
	        						Log.e("facebook authorize", "dialog error: " + e);
	        					}
	        					public void onCancel() {}
	        		});
	        	}
	        }
	    });
		
	}
	/**
	 * Reads a saved access token under the key "facebook" in the "MacauTourism" preferences.
	 * Without one, it logs in with publish_stream and offline_access, saves the new token, then
	 * opens the feed dialog. With one, it sets that token and opens the dialog at once. The bundle
	 * values are URL-encoded before they are added.
	 */
	private void shareWithFacebook() {
		final SharedPreferences settings = this.getSharedPreferences("MacauTourism", Context.MODE_PRIVATE);
		String fbSession = settings.getString("facebook", null); 
		String url = "http://cdn.example/content/images/app_icon.jpg";
		final Bundle bundle = new Bundle(); 
		bundle.putString("name", 
				URLEncoder.encode(getString(R.string.macau_government_tourist_office)));
		bundle.putString("description", 
				URLEncoder.encode(txtCong.getText().toString()));
		bundle.putString("display", "iframe");
		bundle.putString("picture",	URLEncoder.encode(url));
		
		if (fbSession == null) {
			try{
				facebook.authorize(this, 
						new String[] { 
							"publish_stream", 
							"offline_access"
						}, new Facebook.DialogListener() {
		
					@Override
					public void onComplete(Bundle values) {
						String fbSession = facebook.getAccessToken();
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("facebook", fbSession);
						// commit writes synchronously, so the token is stored before the feed
						// dialog opens.
						editor.commit();
						Log.d("SOCIAL", "Saved fb session");
						facebook.dialog(GameSuccessfulActivity.this, "feed", bundle, 
								new Facebook.DialogListener() {
									public void onComplete(Bundle values) {
										Log.d("SHARE", "Shared with facebook");
									}
									public void onFacebookError(FacebookError e) {
										Log.e("facebook authorize", "facebook error: " + e);
									}
									public void onError(DialogError e) {
										Log.e("facebook authorize", "dialog error: " + e);
									}
									public void onCancel() {}
								});
					}
					public void onFacebookError(FacebookError e) {
						Log.e("facebook authorize", "facebook error: " + e);
					}
					public void onError(DialogError e) {
						Log.e("facebook authorize", "dialog error: " + e);
					}
					public void onCancel() {}
				});
			} catch (Exception e) {
				Log.e("SOCIAL", "Failed to post to FB wall: " + e.getMessage());
				e.printStackTrace();
			}
		} else {
			facebook.setAccessToken(fbSession);
			facebook.setAccessExpires(0);
			facebook.dialog(this, "feed", bundle, 
					new Facebook.DialogListener() {
						public void onComplete(Bundle values) {
							Log.d("SHARE", "Shared with facebook");
						}
						public void onFacebookError(FacebookError e) {
							Log.e("facebook authorize", "facebook error: " + e);
						}
						public void onError(DialogError e) {
							Log.e("facebook authorize", "dialog error: " + e);
						}
						public void onCancel() {}
					});
		}
	}
	
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	      super.onActivityResult(requestCode, resultCode, data);
	      // Passes the login result back to the Session opened by openActiveSession so its state
	      // callback can fire.
	      Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	  }
	@Override
	public void clearMemory() {
		
	}

}
