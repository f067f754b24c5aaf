package com.velnenia.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.velnenia.R;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Facebook sign-in / sign-out step started by FaceBookLogin (mode in Settings.FBUSE_PAGE). A
 * sign-in asks Facebook for a session and stores it (SessionStore); when none opens it says that
 * the sign-in service is not available. A sign-out ends the session with Facebook and clears the
 * stored one. Then the screen finishes.
 */
public class Example extends Activity {

	String TAG = "Example";
	Facebook mFacebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFacebook = new Facebook(FaceBookLogin.APP_ID);
		SessionStore.restore(mFacebook, this);
		if ("LogOut".equals(Settings.FBUSE_PAGE)) {
			logout();
		} else {
			mFacebook.authorize(this, new LoginListener());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	void logout() {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					return mFacebook.logout(Example.this);
				} catch (Exception e) {
					Utils.e(TAG, "logout: " + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				SessionStore.clear(Example.this);
				Settings.mAsynTask = null;
				finish();
			}
		};
		Utils.runonAsynTask();
	}

	void failed(Throwable e) {
		Utils.e(TAG, "sign-in: " + e.getMessage());
		Toast.makeText(this, R.string.sign_in_unavailable, Toast.LENGTH_LONG).show();
		finish();
	}

	class LoginListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionStore.save(mFacebook, Example.this);
			finish();
		}

		public void onFacebookError(FacebookError e) {
			failed(e);
		}

		public void onError(DialogError e) {
			failed(e);
		}

		public void onCancel() {
			finish();
		}
	}
}
