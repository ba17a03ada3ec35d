/*
 * Stand-in for the school's sync server: an in-process HTTP server over a data folder whose
 * students.json lists students (SchoolCode, StudentID, content lists such as StudentMessengerList),
 * each item with its "Posted" time. POST /sync [{StudentID, SchoolCode, SyncDateTime}] answers each
 * student's items posted after SyncDateTime, by school; GET /files/<name> serves a file of the folder.
 */
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolServer {

	/** Starts on localhost at port, 0 for a free one; the server's address tells which. */
	public static HttpServer start(int port, File dataFolder) throws IOException {

		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/sync", exchange -> {
			try {
				send(exchange, 200, sync(new JSONArray(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")),
						new JSONArray(new String(Files.readAllBytes(new File(dataFolder, "students.json").toPath()), "UTF-8"))).toString().getBytes("UTF-8"));
			} catch (JSONException e) {
				send(exchange, 400, e.toString().getBytes("UTF-8"));
			}
		});
		server.createContext("/files/", exchange -> {
			File file = new File(dataFolder, exchange.getRequestURI().getPath().substring("/files/".length()));
			send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : "Not Found".getBytes("UTF-8"));
		});
		server.start();
		return server;
	}

	private static JSONArray sync(JSONArray requests, JSONArray students) throws JSONException {

		Map<String, JSONArray> schools = new LinkedHashMap<>();
		for (int i = 0; i < requests.length(); i++) {

			JSONObject request = requests.getJSONObject(i);
			String schoolCode = request.getString("SchoolCode"), studentId = request.getString("StudentID");
			JSONObject answer = new JSONObject().put("StudentID", studentId);
			for (int j = 0; j < students.length(); j++) {

				JSONObject student = students.getJSONObject(j);
				if (!schoolCode.equals(student.getString("SchoolCode")) || !studentId.equals(student.getString("StudentID"))) {
					continue;
				}
				for (Iterator<String> keys = student.keys(); keys.hasNext();) {
					String key = keys.next();
					JSONArray items = student.optJSONArray(key), newer = new JSONArray();
					for (int k = 0; items != null && k < items.length(); k++) {
						if (items.getJSONObject(k).getString("Posted").compareTo(request.getString("SyncDateTime")) > 0) {
							newer.put(items.get(k));
						}
					}
					if (items != null) {
						answer.put(key, newer);
					}
				}
			}
			schools.computeIfAbsent(schoolCode, code -> new JSONArray()).put(answer);
		}
		JSONArray reply = new JSONArray();
		for (Map.Entry<String, JSONArray> school : schools.entrySet()) {
			reply.put(new JSONObject().put("SchoolCode", school.getKey()).put("SchoolStudentList", school.getValue()));
		}
		return reply;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {

		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
