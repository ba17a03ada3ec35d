/*
 * Manages the registered students. showStudents reads the Student table through DBFactory, lists
 * each row as "school - ID" and starts MICMBackgroundService. AddStudent stores the typed pair,
 * makes it current in shared preferences and refreshes the list. Tapping a row makes that pair
 * current and opens HomeActivity with its StudentID. studentData keeps the rows behind the list so
 * a tap's position maps back to a stored student.
 */
package com.pelvirel.edusprint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvirel.edusprint.DAL.DBFactory;
import com.pelvirel.edusprint.DAL.EduMobileDbHelper;
import com.pelvirel.edusprint.receiver.MICMBackgroundService;

import java.util.List;

/** The launcher: the stored students; the one added or tapped becomes the current one. */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Built at construction with the activity as context; the first query, in onCreate, is what
	 * opens the database.
	 */
	EduMobileDbHelper dbHelper = new EduMobileDbHelper(this);
	DBFactory factory = new DBFactory();
	List<LastSyncInseartRequest> studentData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		((ListView) findViewById(R.id.listStudents)).setOnItemClickListener(this);
		showStudents();
	}

	public void AddStudent(View view) {

		String schoolCode = ((EditText) findViewById(R.id.editSchoolCode)).getText().toString();
		String studentId = ((EditText) findViewById(R.id.editStudentID)).getText().toString();
		// Nothing is checked first, so empty fields store an empty pair.
		factory.InsertStudent(dbHelper, schoolCode, studentId);
		setCurrentStudent(schoolCode, studentId);
		showStudents();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position indexes studentData, which was read together with the shown rows in the
		// last showStudents.
		LastSyncInseartRequest student = studentData.get(position);
		setCurrentStudent(student.SchoolCode, student.StudentID);
		startActivity(new Intent(this, HomeActivity.class).putExtra("StudentID", student.StudentID));
	}

	private void setCurrentStudent(String schoolCode, String studentId) {

		// commit writes at once; HomeActivity reads SchoolCode from this same preferences file.
		getSharedPreferences(MICMBackgroundService.PREFS_NAME, MODE_PRIVATE).edit().putString("SchoolCode", schoolCode).putString("StudentID", studentId).commit();
	}

	/** Lists the stored students and starts the sync. */
	private void showStudents() {

		studentData = factory.GetStudentData(dbHelper);
		String[] rows = new String[studentData.size()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = studentData.get(i).SchoolCode + " - " + studentData.get(i).StudentID;
		}
		((ListView) findViewById(R.id.listStudents)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		// Called from onCreate and after each add, so the service is started again each time;
		// MainActivityTest counts three starts after two adds.
		startService(new Intent(this, MICMBackgroundService.class));
	}
}
