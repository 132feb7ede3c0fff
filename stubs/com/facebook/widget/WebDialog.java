// Stand-in for the Facebook SDK 3.x WebDialog (a sign-in service, not served): the feed dialog is a
// plain Dialog showing the post (name as title, caption, picture); its close button completes it.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * Shows a feed post in a plain offline dialog, unlike the SDK's web dialog, which publishes it
 * using the session.
 */
public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	WebDialog(Context context) {
		super(context);
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Bundle params;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.params = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			final WebDialog dialog = new WebDialog(context);
			dialog.setTitle(params.getString("name"));
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			TextView post = new TextView(context);
			post.setText(params.getString("caption") + "\n" + params.getString("picture"));
			layout.addView(post);
			Button close = new Button(context);
			close.setText(android.R.string.ok);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Completes with an empty bundle and no post id.
					if (listener != null)
						listener.onComplete(new Bundle(), null);
					else
						dialog.dismiss();
				}
			});
			layout.addView(close);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
