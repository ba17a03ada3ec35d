package com.pelvirel.edusprint;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvirel.edusprint.DAL.*;
import com.pelvirel.edusprint.messages.MA_GetStudentMessengerResult;

import java.io.*;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

/** The host's part in the tests and the start: the stand-in server, stored content, waiting for the app's threads. */
public final class AppHost {

	public static void startServer(File dataFolder) throws IOException {

		UtilityOperations.ServerUrl = "http://localhost:" + SchoolServer.start(0, dataFolder).getAddress().getPort() + "/";
	}

	/** Runs action and the main looper, and waits for the plain threads started meanwhile (the receiver's, a download). */
	public static void runAndJoin(Runnable action) throws InterruptedException {

		Set<Thread> before = Thread.getAllStackTraces().keySet();
		action.run();
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
				thread.join(10000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static SchoolStudent student(String studentId, MA_GetStudentMessengerResult... messages) {

		SchoolStudent student = new SchoolStudent();
		student.StudentID = studentId;
		student.StudentMessengerList.addAll(java.util.Arrays.asList(messages));
		return student;
	}

	public static MA_GetStudentMessengerResult message(String id, String date, String subject, String content, String filePath) {

		MA_GetStudentMessengerResult message = new MA_GetStudentMessengerResult();
		message._id = id;
		message._MessageDate = date;
		message._MessageSubject = subject;
		message._MessageContent = content;
		message._filePath = filePath;
		return message;
	}

	/** Stores the content as a sync does. */
	public static void store(String schoolCode, SchoolStudent student, int newFlag) {

		MCampusSchoolSync school = new MCampusSchoolSync();
		school.SchoolCode = schoolCode;
		school.SchoolStudentList.add(student);
		new DBFactory().InsertSyncData(new EduMobileDbHelper(RuntimeEnvironment.getApplication()), school, newFlag);
	}
}
