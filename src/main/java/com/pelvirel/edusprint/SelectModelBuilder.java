/*
 * Turns sync requests into parsed school data. GetCampusData builds a JSON array body and posts it
 * to ServerUrl + "sync" on a single-thread executor, blocking until the reply arrives. It then
 * walks the reply array into MCampusSchoolSync, SchoolStudent and message objects. The helper
 * objects reads an optional array of objects from a parent, and texts uses it to keep each object
 * as JSON text, which DBFactory stores without parsing.
 */
package com.pelvirel.edusprint;

import com.pelvirel.edusprint.messages.MA_GetStudentMessengerResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectModelBuilder {

	/** Posts the requests as JSON to the school server's sync on a background thread and reads its answer, one entry per school. */
	public List<MCampusSchoolSync> GetCampusData(List<SchoolSyncRequest> requests) throws InterruptedException, ExecutionException, JSONException {

		// Each request becomes one object with three fields; an empty list posts an empty array.
		final JSONArray body = new JSONArray();
		for (SchoolSyncRequest request : requests) {
			body.put(new JSONObject().put("StudentID", request.StudentID).put("SchoolCode", request.SchoolCode).put("SyncDateTime", request.SyncDateTime));
		}
		// A new executor is made per call and shut down in the finally block, whether the post
		// succeeds or throws.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		JSONArray schoolArray;
		try {
			// get blocks the caller until the post ends. An exception inside call surfaces as
			// ExecutionException, and a reply that is not a JSON array throws JSONException here.
			schoolArray = new JSONArray(executor.submit(new Callable<String>() {

				public String call() throws Exception {

					// ServerUrl is read when call runs, so a changed value applies to the next
					// sync; the tests point it at a local server this way.
					HttpPost post = new HttpPost(UtilityOperations.ServerUrl + "sync");
					post.setEntity(new StringEntity(body.toString(), "UTF-8"));
					// The body is read whatever the HTTP status, and a non-array body fails the
					// parse above.
					return EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity(), "UTF-8");
				}
			}).get());
		} finally {
			executor.shutdown();
		}

		List<MCampusSchoolSync> schools = new ArrayList<MCampusSchoolSync>();
		for (int i = 0; i < schoolArray.length(); i++) {

			JSONObject schoolJson = schoolArray.getJSONObject(i);
			MCampusSchoolSync school = new MCampusSchoolSync();
			// A missing key gives empty text and an explicit JSON null gives the text "null",
			// which BackgroundSyncTest expects as a stored subject.
			school.SchoolCode = schoolJson.optString("SchoolCode");
			for (JSONObject studentJson : objects(schoolJson, "SchoolStudentList")) {

				SchoolStudent student = new SchoolStudent();
				student.StudentID = studentJson.optString("StudentID");
				// Only the five underscore fields are read; Flag stays unset until the row is
				// stored and read back.
				for (JSONObject messageJson : objects(studentJson, "StudentMessengerList")) {
					MA_GetStudentMessengerResult message = new MA_GetStudentMessengerResult();
					message._id = messageJson.optString("_id");
					message._MessageDate = messageJson.optString("_MessageDate");
					message._MessageSubject = messageJson.optString("_MessageSubject");
					message._MessageContent = messageJson.optString("_MessageContent");
					message._filePath = messageJson.optString("_filePath");
					student.StudentMessengerList.add(message);
				}
				// Each item is kept whole as its JSON text.
				texts(studentJson, "StudentCircularsList", student.StudentCircularsList);
				texts(studentJson, "StudentAttendanceList", student.StudentAttendanceList);
				texts(studentJson, "StudentScheduleList", student.StudentScheduleList);
				texts(studentJson, "ReferenceLinksList", student.ReferenceLinksList);
				texts(studentJson, "StudentFeesList", student.StudentFeesList);
				school.SchoolStudentList.add(student);
			}
			schools.add(school);
		}
		return schools;
	}

	private void texts(JSONObject parent, String name, List<String> texts) throws JSONException {

		for (JSONObject item : objects(parent, name)) {
			texts.add(item.toString());
		}
	}

	/** The objects of a list, none where the list is missing. */
	private List<JSONObject> objects(JSONObject parent, String name) throws JSONException {

		List<JSONObject> objects = new ArrayList<JSONObject>();
		JSONArray array = parent.optJSONArray(name);
		// optJSONArray gives null for a missing or non-array value, which the loop condition turns
		// into an empty list. An element that is not an object makes getJSONObject throw.
		for (int i = 0; array != null && i < array.length(); i++) {
			objects.add(array.getJSONObject(i));
		}
		return objects;
	}
}
