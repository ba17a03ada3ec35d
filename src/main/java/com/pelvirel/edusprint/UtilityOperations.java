package com.pelvirel.edusprint;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;

public class UtilityOperations {

	/** The school server's base address: sync at ServerUrl + "sync", attachments at ServerUrl + "files/". */
	public static String ServerUrl = "http://localhost:8080/";

	public void HandleError(Exception e, String tag) {

		Log.e(tag, String.valueOf(e.getMessage()), e);
	}

	public void WriteLog(StringBuilder message, boolean isError) {

		Log.println(isError ? Log.ERROR : Log.INFO, "EduSprint", message.toString());
	}

	/** Marks every match of search in text, ignoring case, with a yellow background. */
	public CharSequence highlight(String search, String text) {

		SpannableString highlighted = new SpannableString(text);
		String lowerText = text.toLowerCase(), lowerSearch = search.toLowerCase();
		for (int start = lowerText.indexOf(lowerSearch); start >= 0; start = lowerText.indexOf(lowerSearch, start + lowerSearch.length())) {
			highlighted.setSpan(new BackgroundColorSpan(Color.YELLOW), start, start + lowerSearch.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return highlighted;
	}
}
