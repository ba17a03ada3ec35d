/*
 * Runs the app end to end for a person at the host. It serves the sample data in stubs/sample,
 * registers the student given by the student property as school:ID, and runs each queued sync
 * service start until none remains. It then prints each notification's title and text, opens the
 * activity its tap would open, and prints the visible, enabled, non-empty texts of each row in
 * that activity's grid.
 */
package com.pelvirel.edusprint;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.pelvirel.edusprint.receiver.MICMBackgroundService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The start (README), the host's part: surefire's plain run leaves it out by its name. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {

		AppHost.startServer(new File("stubs/sample"));
		// The default pair applies when the property is unset; a value without a colon leaves no
		// student[1].
		String[] student = System.getProperty("student", "GEA01:1001").split(":");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((EditText) main.findViewById(R.id.editSchoolCode)).setText(student[0]);
		((EditText) main.findViewById(R.id.editStudentID)).setText(student[1]);
		main.findViewById(R.id.buttonAdd).performClick();
		for (Intent service; (service = shadowOf(main).getNextStartedService()) != null;) {
			// Copied into a final local so the lambda can capture it.
			Intent started = service;
			AppHost.runAndJoin(() -> Robolectric.buildService(MICMBackgroundService.class, started).create().startCommand(0, 1));
		}

		System.out.println("Notifications:");
		for (Notification notification : shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications()) {
			System.out.println(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "\n" + notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
			Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
			Activity opened = Robolectric.buildActivity(Class.forName(tapped.getComponent().getClassName()).asSubclass(Activity.class), tapped).setup().get();
			GridView grid = (GridView) opened.findViewById(R.id.gridViewMessages);
			// A notification can open MainActivity, which has no such grid, so a null grid prints
			// no rows.
			for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
				View row = grid.getAdapter().getView(i, null, grid);
				System.out.println("--- " + opened.getClass().getSimpleName() + " row " + i);
				for (int id : new int[] { R.id.textCount, R.id.textViewDate, R.id.textViewSubject, R.id.textViewMessage, R.id.textViewURL }) {
					TextView view = (TextView) row.findViewById(id);
					if (view.getVisibility() == View.VISIBLE && view.isEnabled() && view.length() > 0) {
						System.out.println(view.getText());
					}
				}
			}
		}
	}
}
