/*
 * Checks HomeActivity under Robolectric against a database filled the way a sync fills it. Setup
 * stores three messages for student A: two at S1, one flagged new and one not, plus one at S2. It
 * then makes S1 current and opens the screen, so each test sees A's two S1 messages. The tests
 * read rows straight from the grid adapter to check order, the new and attachment markers, search
 * highlighting, and a download that succeeds from a local file server or fails on a cut-short
 * reply.
 */
package com.pelvirel.edusprint;

import static com.pelvirel.edusprint.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	HomeActivity activity;
	GridView grid;

	@Before
	public void openTwoMessages() {

		// The expected row below shows the tag stripped and the "$#$#$" separator turned into a
		// line break.
		store("S1", student("A", message("12", "2026-01-01", "Trip", "<b>Bus</b> at 8$#$#$Bring lunch", "a.pdf")), 1);
		// The subject text "null" shows as empty in the row, and the empty path means no
		// attachment.
		store("S1", student("A", message("13", "2026-01-02", "null", "Library closed", "")), 0);
		// Same StudentID at another school, which must not appear.
		store("S2", student("A", message("14", "2026-01-03", "Other school", "lunch", "")), 1);
		// Writes the preferences file that HomeActivity reads its school code from.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).edit().putString("SchoolCode", "S1").commit();
		activity = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("StudentID", "A")).setup().get();
		grid = (GridView) activity.findViewById(R.id.gridViewMessages);
	}

	private TextView text(int row, int id) {

		// Builds a fresh row view on each call instead of reading what the grid laid out.
		return (TextView) grid.getAdapter().getView(row, null, grid).findViewById(id);
	}

	private void assertRow(int row, String shown, boolean isNew, boolean hasFile) {

		View view = grid.getAdapter().getView(row, null, grid);
		// Joining the fields with "|" lets one assert compare a whole row. The link text is id +
		// "_" + path, for example "12_a.pdf", or "13_" when there is no file.
		assertEquals(shown, text(row, R.id.textViewDate).getText() + "|" + text(row, R.id.textViewSubject).getText() + "|"
				+ text(row, R.id.textViewMessage).getText() + "|" + text(row, R.id.textViewURL).getText());
		assertEquals(isNew, view.findViewById(R.id.textCount).getVisibility() == View.VISIBLE);
		assertEquals(hasFile, view.findViewById(R.id.textViewURL).isEnabled() && view.findViewById(R.id.downloadImage).getVisibility() == View.VISIBLE);
	}

	@Test
	public void showsTheStudentsMessagesNewestFirst() {

		assertEquals(2, grid.getAdapter().getCount());
		// Message 13 sorts above 12 by date, and with no file its link is disabled.
		assertRow(0, "2026-01-02||Library closed|13_", false, false);
		assertRow(1, "2026-01-01|Trip|Bus at 8\nBring lunch|12_a.pdf", true, true);
	}

	@Test
	public void searchHighlightsTheWordInTheRowsThatHoldIt() throws Exception {

		((EditText) activity.findViewById(R.id.editSearch)).setText("LUNCH");
		// Filter.filter works off the main thread, so this polls up to 100 times 50 ms, idling the
		// main looper so the result gets published.
		for (int wait = 0; wait < 100 && !(text(1, R.id.textViewMessage).getText() instanceof Spanned); wait++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Spanned highlighted = (Spanned) text(1, R.id.textViewMessage).getText();
		// The span covers lowercase "lunch" though the search was "LUNCH", so case is ignored.
		BackgroundColorSpan span = highlighted.getSpans(0, highlighted.length(), BackgroundColorSpan.class)[0];
		assertEquals("lunch", highlighted.subSequence(highlighted.getSpanStart(span), highlighted.getSpanEnd(span)).toString());
		// Both rows stay in the grid; only the one holding the word gets spans.
		assertFalse(text(0, R.id.textViewMessage).getText() instanceof Spanned);
	}

	@Test
	public void downloadSavesTheAttachmentOrToastsTheError() throws Exception {

		byte[] bytes = { 1, 2, 3 };
		// The server serves files from this folder under the link's name.
		Files.write(new File(data.getRoot(), "12_a.pdf").toPath(), bytes);
		startServer(data.getRoot());
		File saved = new File(activity.getFilesDir(), "12_a.pdf");
		// The click runs DownloadFile, and runAndJoin waits for the download thread, then runs the
		// posted toast.
		runAndJoin(() -> text(1, R.id.textViewURL).performClick());
		assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
		assertEquals(saved.getPath(), ShadowToast.getTextOfLatestToast());

		// A raw socket that promises 9 bytes, sends 3 and closes, so the download fails partway.
		ServerSocket dropsMidway = new ServerSocket(0);
		UtilityOperations.ServerUrl = "http://localhost:" + dropsMidway.getLocalPort() + "/";
		new Thread(() -> {
			try (Socket socket = dropsMidway.accept()) {
				// Reads the request once before replying.
				socket.getInputStream().read(new byte[999]);
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 9\r\n\r\nabc".getBytes());
			} catch (IOException e) {
			}
		}).start();
		runAndJoin(() -> text(1, R.id.textViewURL).performClick());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("GENERAL ERROR"));
		// The file saved by the first download is gone as well, so the failed download leaves no
		// file behind.
		assertFalse(saved.exists());
	}
}
