/*
 * Handles broadcasts, including the one the sync service sends after storing new data. It reads
 * new-item counts per category for the student saved in preferences and posts one summary
 * notification. Boot-completed broadcasts do nothing. The work runs on a new thread started from
 * onReceive. Tapping the notification opens MainActivity when more than one student is stored and
 * HomeActivity when exactly one is. With none stored, no notification is shown.
 */
package com.pelvirel.edusprint.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pelvirel.edusprint.DAL.DBFactory;
import com.pelvirel.edusprint.DAL.EduMobileDbHelper;
import com.pelvirel.edusprint.HomeActivity;
import com.pelvirel.edusprint.LastSyncInseartRequest;
import com.pelvirel.edusprint.MainActivity;
import com.pelvirel.edusprint.R;
import com.pelvirel.edusprint.UtilityOperations;

import java.util.List;

public class MyStartServiceReceiver extends BroadcastReceiver {

	public static final String PREFS_NAME = "MyPrefsFile";
	
	private String Log_Tag = "MyStartServiceReceiver";
	@Override
	public void onReceive(final Context context, final Intent intent) {

		try {
			
			new UtilityOperations().WriteLog(new StringBuilder().append("My Start Service Receiver Called."), false);
			
			// The database reads run on a separate thread instead of inside onReceive.
			new Thread(new Runnable() {
	
				public void run() {
					if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
						
						boolean newMessageFound = false;
						
						int notificationCount = 0;
						
						Intent commonIntent = null;
						
						StringBuilder notificationContent = new StringBuilder();
						
						EduMobileDbHelper dbHelper = new EduMobileDbHelper(context);
						SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
						
						// Without a saved selection, the defaults "" and "0" are passed to the
						// count query.
						String schoolcode = settings.getString("SchoolCode","");
						String studentid = settings.getString("StudentID", "0");
						
						DBFactory factory = new DBFactory();
						List<LastSyncInseartRequest> studentLst = factory.GetStudentData(dbHelper);
						// Counts are read by index: 0 circulars, 1 messages, 2 attendance, 3
						// schedules, 7 reference links, 8 fees. So the list must hold at least
						// nine entries.
						List<Integer> newCount = factory.GetNewCount(dbHelper,studentid, schoolcode);
						
						if(studentLst.size()>1) {
							
							commonIntent = new Intent(context,MainActivity.class);
						}
						else if(studentLst.size() == 1) {
							
							commonIntent = new Intent(context,HomeActivity.class);
						}
						
						// Each non-zero count adds a line and an extra. For example, counts 2 and
						// 5 at indices 0 and 1 give "New Circulars (2) Uploaded.\nNew Messages (5)
						// Uploaded.\n", plus the extras CircularCount=2 and MessageCount=5.
						if (newCount.get(0) != 0) {
							
							newMessageFound = true;
							
							notificationContent.append("New Circulars (").append(newCount.get(0)).append(") Uploaded.\n");
							
							if(commonIntent != null) {
								
								commonIntent.putExtra("CircularCount", newCount.get(0));
							}
						}
						if (newCount.get(1) != 0) {
							
							newMessageFound = true;
							notificationContent.append("New Messages (").append(newCount.get(1)).append(") Uploaded.\n");
							
							if(commonIntent != null) {
								
								commonIntent.putExtra("MessageCount", newCount.get(1));
							}
							
						}
						if (newCount.get(2) != 0) {
							
							newMessageFound = true;
							notificationContent.append("New Attendance (").append(newCount.get(2)).append(") Uploaded.\n");
							
							if(commonIntent != null) {
								
								commonIntent.putExtra("AttendanceCount", newCount.get(2));
							}
							
						}
						if (newCount.get(3) != 0) {
							
							newMessageFound = true;
							notificationContent.append("New Schedules (").append(newCount.get(3)).append(") Uploaded.\n");
							
							if(commonIntent != null) {
								
								commonIntent.putExtra("ScheduleCount", newCount.get(3));
							}
						}
						if (newCount.get(7) != 0) {
							
							newMessageFound = true;
							notificationContent.append("New Reference Links(").append(newCount.get(7)).append(") Uploaded.\n");
							
							if(commonIntent != null) {
								
								commonIntent.putExtra("ReferenceLinksCount", newCount.get(7));
							}
						}
						if (newCount.get(8) != 0) {
							
							newMessageFound = true;
							notificationContent.append("New Student Fees(").append(newCount.get(8)).append(") Uploaded.\n");
							
							if(commonIntent != null) {
								
								commonIntent.putExtra("FeesCount", newCount.get(8));
							}
						}
						
						
						
						if(commonIntent != null) {
							
							// The first stored student's ID goes with the intent whatever the
							// counts, but the intent is only used below.
							commonIntent.putExtra("StudentID", studentLst.get(0).StudentID);
						}
						
						if(commonIntent != null && newMessageFound) {
							
							try {
								
								// NEW_TASK is needed to start an activity from a receiver's
								// context. CLEAR_TOP with SINGLE_TOP reuses a running instance of
								// the target instead of stacking a new one.
								commonIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								// Request code 0 with FLAG_UPDATE_CURRENT keeps a single pending
								// intent whose extras are replaced by the latest counts.
								PendingIntent pCommonIntent = PendingIntent.getActivity(context, 0,commonIntent,PendingIntent.FLAG_UPDATE_CURRENT);
								NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									
									// notificationCount stays 0, so every new summary replaces the
									// previous notification instead of adding another.
									notificationManager.notify(notificationCount,new Notification.Builder(context).setContentTitle("New Content Uploaded...").setSmallIcon(R.drawable.product_logo)
											.setContentIntent(pCommonIntent)
											.setAutoCancel(true)
											.setStyle(new Notification.BigTextStyle().bigText(notificationContent.toString()))
											.build());
								}
								else{
									
									// Before API 16 there is no BigTextStyle, so the summary is
									// shown as plain content text.
									NotificationCompat.Builder builder =new NotificationCompat.Builder(context).setContentTitle("New Content Uploaded...").setSmallIcon(R.drawable.product_logo)
											.setContentIntent(pCommonIntent).setAutoCancel(true).setContentText(notificationContent.toString());
									
									notificationManager.notify(notificationCount,builder.build());
								}
								
							} 
							catch (Exception ex) {
								
								Log.i("Service Error", String.valueOf(ex.getMessage()));
								
								new UtilityOperations().HandleError(ex, Log_Tag);
							}
						}							
					}
				}
			}).start();
			
		} 
		catch (Exception e) {
			
			Log.i("Service Error", String.valueOf(e.getMessage()));
			
			new UtilityOperations().HandleError(e, Log_Tag);
		}
		
	}		
}
