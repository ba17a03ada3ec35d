package com.pelvirel.edusprint;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows what FileDownloaderThread reports: what 1 with the error text, what 2 with the saved path.
 */
public class BaseActivity extends Activity {

	private final Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1 || msg.what == 2) {
				Toast.makeText(BaseActivity.this, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
			}
		}
	};

	public Handler getHandler() {

		return handler;
	}
}
