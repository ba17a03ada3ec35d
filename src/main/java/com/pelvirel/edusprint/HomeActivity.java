/*
 * Shows one student's stored messages in a grid. onCreate takes the school code from shared
 * preferences and the StudentID from the launching intent, loads that student's messages newest
 * first through DBFactory, and hands them to a filterable adapter that the search box re-filters
 * after each edit. DownloadFile is the click handler for a row's link text; it fetches that file
 * on a FileDownloaderThread, whose results BaseActivity's handler shows as toasts.
 */
package com.pelvirel.edusprint;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvirel.edusprint.DAL.DBFactory;
import com.pelvirel.edusprint.DAL.EduMobileDbHelper;
import com.pelvirel.edusprint.messages.GridViewMessageCustomAdapter;
import com.pelvirel.edusprint.receiver.MICMBackgroundService;

import java.io.File;

/** The messages of extra StudentID at the school in preferences, with search and attachment download. */
public class HomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		String schoolCode = getSharedPreferences(MICMBackgroundService.PREFS_NAME, MODE_PRIVATE).getString("SchoolCode", "");
		// Messages are read once here; anything synced while the screen is open appears only once
		// the activity is created again.
		final GridViewMessageCustomAdapter adapter = new GridViewMessageCustomAdapter(this, R.layout.grid_message_row,
				new DBFactory().GetStudentMessages(new EduMobileDbHelper(this), getIntent().getStringExtra("StudentID"), schoolCode));
		((GridView) findViewById(R.id.gridViewMessages)).setAdapter(adapter);

		((EditText) findViewById(R.id.editSearch)).addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Each edit filters with the whole current text, not just the changed part.
				adapter.getFilter().filter(s.toString());
			}
		});
	}

	/** textViewURL's onClick: the school server's files/ + the link's text into the files folder. */
	public void DownloadFile(View view) {

		// getName keeps only the last path segment of the shown text. Example: the text "12_a.pdf"
		// fetches ServerUrl + "files/12_a.pdf" and saves it as filesDir/12_a.pdf.
		File target = new File(getFilesDir(), ((TextView) view).getText().toString());
		new FileDownloaderThread(this, UtilityOperations.ServerUrl + "files/" + target.getName(), getFilesDir().getPath(), target.getPath()).start();
	}
}
