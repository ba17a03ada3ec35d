/*
 * Binds a list of student message records to grid_message_row views, one row per record. The
 * search filter never removes rows. It only stores the typed text in prefixString, and getView
 * then highlights that text inside message bodies that contain it. The count and the rows come
 * from the adapter's own data list, not from ArrayAdapter's storage. The context must be an
 * Activity, because getView casts it to inflate rows.
 */
package com.pelvirel.edusprint.messages;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvirel.edusprint.R;
import com.pelvirel.edusprint.UtilityOperations;

import java.util.ArrayList;
import java.util.List;

public class GridViewMessageCustomAdapter extends ArrayAdapter<MA_GetStudentMessengerResult> {
	 
	Context context;
	
	List<MA_GetStudentMessengerResult> data = new ArrayList<MA_GetStudentMessengerResult>();

	MessageCustomFilter filter;
	
	String prefixString;
	
	public GridViewMessageCustomAdapter(Context context, int layoutResourceId,List<MA_GetStudentMessengerResult> listMessages)
	{
		
		// No items go to ArrayAdapter here. getCount and getView are overridden to read data
		// instead.
		super(context, 0);
		
		this.context = context;

		// The caller's list is kept by reference, so later changes to it appear after a
		// notifyDataSetChanged.
		this.data = listMessages;
	}
	
	@Override
	public int getCount() {

		 return data.size();
	}
	
	@Override
	public Filter getFilter() {

		if (filter == null)
			filter = new MessageCustomFilter();
		
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;

		if (row == null) {

			LayoutInflater inflater = ((Activity) context).getLayoutInflater();

			row = inflater.inflate(R.layout.grid_message_row, parent, false);
			
		}

		String MessageDate = data.get(position)._MessageDate;

		String filePath = data.get(position)._filePath;

		String MessageSubject = data.get(position)._MessageSubject;

		String MessageContent = data.get(position)._MessageContent;
		
		String id = data.get(position)._id;
		
		String Flag = data.get(position).Flag;

		TextView textViewDate = (TextView) row.findViewById(R.id.textViewDate);

		TextView textViewSubject = (TextView) row.findViewById(R.id.textViewSubject);

		TextView textViewMessage = (TextView) row.findViewById(R.id.textViewMessage);

		TextView textViewURL = (TextView) row.findViewById(R.id.textViewURL);
		
		TextView textCount = (TextView) row.findViewById(R.id.textCount);
		
		ImageView dwnimage = (ImageView) row.findViewById(R.id.downloadImage);

		textViewDate.setText(MessageDate);

		textViewSubject.setText(MessageSubject);

		// The hidden URL text joins the id and the path, e.g. id "12" and path "a.pdf" give
		// "12_a.pdf". A click handler can split this back apart.
		textViewURL.setText(id + "_" + filePath);
		
		// The literal string "null" counts as empty. Each field must be non-null, or equals
		// throws.
		if (MessageDate.equals("null") || MessageDate.length() == 0 || MessageDate.isEmpty()){

			textViewDate.setText("");
		}
		
		if (MessageSubject.equals("null") || MessageSubject.length() == 0 || MessageSubject.isEmpty()) {

			textViewSubject.setText("");
		}
		
		if (MessageContent.equals("null") || MessageContent.length() == 0 || MessageContent.isEmpty()) {

			textViewMessage.setVisibility(View.GONE);
		}
		else
		{
			// "$#$#$" marks line breaks in stored content and is swapped for <br> before HTML
			// conversion, which would fold a plain newline into a space.
			String mssg = Html.fromHtml(MessageContent.replace("$#$#$", "<br>")).toString();
			
			textViewMessage.setText(mssg);
			textViewMessage.setVisibility(View.VISIBLE);
		}
		
		// Only the exact flag "New" shows the count badge. Any other value hides it, which matters
		// for recycled rows.
		if(Flag.equals("New")) {
			
			textCount.setVisibility(View.VISIBLE);
		}
		else {
			
			textCount.setVisibility(View.GONE);
		}
		
		// A row without an attachment hides the download icon and disables the URL view. Both
		// branches set every property, so a recycled row does not keep the state of its previous
		// item.
		if (filePath.equals("null") || filePath.length() == 0 || filePath.isEmpty()) {
			
			textViewDate.setBackgroundResource(0);
			
			textViewURL.setEnabled(false);
			
			textViewURL.setClickable(false);
			
			dwnimage.setVisibility(View.GONE);
		}
		else {
			
			dwnimage.setVisibility(View.VISIBLE);
			
			textViewURL.setEnabled(true);
			
			textViewURL.setClickable(true);
		}
		// When the search text is found, case-insensitively, the highlighted text replaces what
		// was set above. It uses plain newlines, so that text does not pass through HTML
		// conversion. Rows without a match keep the HTML-converted text.
		if (prefixString != null && prefixString.length() > 0)
		{
			String msgCont = MessageContent.replace("$#$#$", "\n");
			
			if(msgCont.toLowerCase().contains(prefixString.toLowerCase()))	{
						
				textViewMessage.setText(new UtilityOperations().highlight(prefixString, msgCont));
				
			}	
		}
		
		return row;
	}

	private class MessageCustomFilter extends Filter

	{

		/**
		 * Returns the same list with its full count. The only effect is storing the constraint for
		 * getView to use.
		 */
		protected FilterResults performFiltering(CharSequence constraint) {

		FilterResults results = new FilterResults();

			prefixString = constraint.toString();
			results.values = data;
			results.count = data.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			data = (List<MA_GetStudentMessengerResult>) results.values;

			if (results.count > 0) {
				
				notifyDataSetChanged();
			} else {
				// Reached only when data is empty, since every row is passed through.
				notifyDataSetInvalidated();
			}
		}
	}
}
