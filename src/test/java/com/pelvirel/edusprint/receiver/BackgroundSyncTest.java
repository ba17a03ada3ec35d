/*
 * Runs MICMBackgroundService against a local school server serving students.json. Setup writes the
 * server data and registers A at S1 and B at S2. startService runs one service start, waits for
 * its threads, checks both students' GetNewCount lists, and checks that an alarm is set about two
 * hours ahead. The tests cover a first sync followed by an empty second one, and syncs with no
 * network or no server.
 */
package com.pelvirel.edusprint.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.*;

import com.pelvirel.edusprint.AppHost;
import com.pelvirel.edusprint.DAL.*;
import com.pelvirel.edusprint.UtilityOperations;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	Application context = RuntimeEnvironment.getApplication();
	EduMobileDbHelper dbHelper = new EduMobileDbHelper(context);
	DBFactory factory = new DBFactory();

	@Before
	public void twoStudentsOnTheServer() throws Exception {

		// A gets two messages and one circular; B gets one fee and one message.
		Files.write(new File(data.getRoot(), "students.json").toPath(), ("[{SchoolCode: 'S1', StudentID: 'A', StudentMessengerList: ["
				+ "{_id: '1', _MessageDate: '1', _MessageSubject: null, Posted: '2026-01-01 10:00:00'}, {_id: '2', _MessageDate: '2', Posted: '2026-01-02'}],"
				+ " StudentCircularsList: [{Posted: '2026-01-01'}]}, {SchoolCode: 'S2', StudentID: 'B', StudentFeesList: [{Posted: '2026-01-03'}],"
				+ " StudentMessengerList: [{_id: '3', Posted: '2026-01-03'}]}]").getBytes());
		AppHost.startServer(data.getRoot());
		factory.InsertStudent(dbHelper, "S1", "A");
		factory.InsertStudent(dbHelper, "S2", "B");
	}

	private void startService(List<Integer> a, List<Integer> b) throws InterruptedException {

		AppHost.runAndJoin(() -> Robolectric.buildService(MICMBackgroundService.class).create().startCommand(0, 1));
		assertEquals(a, factory.GetNewCount(dbHelper, "A", "S1"));
		assertEquals(b, factory.GetNewCount(dbHelper, "B", "S2"));
		// 7200000 ms is two hours, allowed to be off by up to a minute.
		assertEquals(System.currentTimeMillis() + 7200000, shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm().getTriggerAtMs(), 60000);
	}

	@Test
	public void storesEachStudentsNewContentSchedulesAndBroadcastsThenNothingMore() throws Exception {

		// A has 1 circular at position 0 and 2 messages at 1; B has 1 message at 1 and 1 fee at 8.
		List<Integer> a = Arrays.asList(1, 2, 0, 0, 0, 0, 0, 0, 0), b = Arrays.asList(0, 1, 0, 0, 0, 0, 0, 0, 1);
		startService(a, b);
		// Dates sort as text descending, so '2' comes before '1' and index 1 is message 1, whose
		// null subject was stored as "null".
		assertEquals("null", factory.GetStudentMessages(dbHelper, "A", "S1").get(1)._MessageSubject);
		List<Intent> broadcasts = shadowOf(context).getBroadcastIntents();
		// The first broadcast goes to MyStartServiceReceiver.
		assertEquals(MyStartServiceReceiver.class.getName(), broadcasts.get(0).getComponent().getClassName());
		int sent = broadcasts.size();

		startService(a, b);
		// Counts are unchanged and no broadcast is added, so the second sync stored and announced
		// nothing.
		assertEquals(sent, shadowOf(context).getBroadcastIntents().size());
	}

	@Test
	public void noNetworkOrNoServerStoresNothingButSchedulesTheNextSync() throws Exception {

		List<Integer> none = Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0);
		ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
		NetworkInfo mobile = connectivity.getActiveNetworkInfo();
		// No active network for the first run.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		startService(none, none);
		shadowOf(connectivity).setActiveNetworkInfo(mobile);
		// Nothing listens on port 1, so the post fails, yet the next alarm must still be set.
		UtilityOperations.ServerUrl = "http://localhost:1/";
		startService(none, none);
	}
}
