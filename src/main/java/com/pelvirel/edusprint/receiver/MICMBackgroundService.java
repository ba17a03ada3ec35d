/*
 * Runs a periodic sync. Each start first schedules the next start two hours later with
 * AlarmManager. Then, if an active Wi-Fi or mobile connection exists, it sends one request per
 * stored student, built from that student's last sync time. Each returned school that has new
 * content is stored in the database. For each such school, MyStartServiceReceiver is broadcast so
 * it can raise a notification. The connection flags are static and rewritten by
 * updateConnectionFlags just before they are read.
 */
package com.pelvirel.edusprint.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;

import com.pelvirel.edusprint.DAL.DBFactory;
import com.pelvirel.edusprint.DAL.EduMobileDbHelper;
import com.pelvirel.edusprint.LastSyncInseartRequest;
import com.pelvirel.edusprint.MCampusSchoolSync;
import com.pelvirel.edusprint.SchoolStudent;
import com.pelvirel.edusprint.SchoolSyncRequest;
import com.pelvirel.edusprint.SelectModelBuilder;
import com.pelvirel.edusprint.UtilityOperations;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public class MICMBackgroundService extends Service {
	public static final String NOTIFICATION = "com.example.testapp.service.receiver";
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * 1000 × 60 × 120 = 7,200,000 ms, which is two hours and fits the int cast used when adding it
	 * to the calendar.
	 */
	private static final long REPEAT_TIME = 1000 * 60 *120;
	private static boolean wifiConnected = false;
    private static boolean mobileConnected = false;

	List<LastSyncInseartRequest> studentData;
	EduMobileDbHelper dbHelper = new EduMobileDbHelper(this);
	DBFactory factory = new DBFactory();
	
	private String Log_Tag = "MICMBackgroundService";
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		SaveSyncDataOffline();
		// START_STICKY has the system restart the service after it is killed. The self-scheduled
		// alarm also restarts it.
		return START_STICKY;
	}
	
	@SuppressLint("NewApi")
	private void SaveSyncDataOffline() {
			
		try 
		{
			new UtilityOperations().WriteLog(new StringBuilder().append("MICM Background service Called."), false);
			
			updateConnectionFlags();
			
			Calendar cal = Calendar.getInstance();

			Intent intent = new Intent(this,
					MICMBackgroundService.class);
			// The intent, request code and flags are the same on every run, so the PendingIntent
			// is the same one. Setting an alarm with it replaces the earlier alarm instead of
			// adding a second.
			PendingIntent pintent = PendingIntent.getService(
					this, 0, intent, 0);

			AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
			
			cal.add(Calendar.MILLISECOND, (int) REPEAT_TIME);
			
			// From API 23, setExactAndAllowWhileIdle fires even in Doze. From API 19, set is
			// inexact, so setExact is used. Before 19, set is already exact.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
						cal.getTimeInMillis(), pintent);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarm.setExact(AlarmManager.RTC_WAKEUP,
						cal.getTimeInMillis(), pintent);

			} else {
				alarm.set(AlarmManager.RTC_WAKEUP,
						cal.getTimeInMillis(), pintent);
			}
			
			// Only the WIFI and MOBILE network types count as online. Any other connected type
			// leaves both flags false, and the sync is skipped.
			if(wifiConnected || mobileConnected) {
				
				studentData = factory.GetStudentData(dbHelper);
				if(studentData.size()>0) {
					
					SelectModelBuilder modelBuilder = new SelectModelBuilder();
					
					List<MCampusSchoolSync> listSchoolSync = null;
					boolean newDataFound = false;
					
					List<SchoolSyncRequest> requestList = new ArrayList<SchoolSyncRequest>();
					
					// Any exception from the fetch leaves listSchoolSync null. The next alarm is
					// set above, so no network, no students, a failed fetch or an empty result
					// still leave one.
					try {
						
						for (LastSyncInseartRequest student : studentData) {
							
							SchoolSyncRequest request = new SchoolSyncRequest();
							request.StudentID = student.StudentID;
							request.SchoolCode = student.SchoolCode;
							// Each request carries the student's last sync time, so the response
							// can be limited to content newer than that.
							request.SyncDateTime = student.LastSyncTime;
							
							requestList.add(request);
						}
						
						listSchoolSync = modelBuilder.GetCampusData(requestList);
					} 
					catch (InterruptedException e) 
					{
						new UtilityOperations().HandleError(e, Log_Tag);
					} 
					catch (ExecutionException e) 
					{
						new UtilityOperations().HandleError(e, Log_Tag);
					} 
					catch (JSONException e) 
					{
						new UtilityOperations().HandleError(e, Log_Tag);
						
					} 
					catch (Exception e) {
						
						new UtilityOperations().HandleError(e, Log_Tag);
					}
					if (listSchoolSync != null && listSchoolSync.size() > 0) {
						for (MCampusSchoolSync school : listSchoolSync) {
							newDataFound = false;
							if(school.SchoolStudentList != null) {
							
								// newDataFound is reset per school, so only schools with new
								// content are inserted. break only leaves the student loop. Each
								// student list must be non-null.
								for (SchoolStudent student : school.SchoolStudentList) {

									if (student.StudentAttendanceList.size() > 0) {
										newDataFound = true;
										break;
									}
									if (student.StudentCircularsList.size() > 0) {
										newDataFound = true;
										break;
									}
									if (student.StudentMessengerList.size() > 0) {
										newDataFound = true;
										break;
									}
									if (student.StudentScheduleList.size() > 0) {
										newDataFound = true;
										break;
									}
									if (student.ReferenceLinksList.size() > 0) {
										newDataFound = true;
										break;
									}
									if (student.StudentFeesList.size() > 0) {
										newDataFound = true;
										break;
									}
								}
								
								// Each school with new content sends its own broadcast. Two such
								// schools in one run start the receiver twice.
								if (newDataFound) {
									factory.InsertSyncData(dbHelper, school, 1);
									publishResults(listSchoolSync);
								}
							}
						}
					}
				}
			}
						
		}
		catch (Exception ex) {
			
			new UtilityOperations().HandleError(ex, Log_Tag);
		}
	}
	
	/**
	 * Both flags are written on every call. A null or disconnected active network sets both to
	 * false.
	 */
	public void updateConnectionFlags() {
		
		try {
			
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
	        
	        if (activeInfo != null && activeInfo.isConnected()) {

	        	wifiConnected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
	            mobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	            
	        } else {
	        
	        	wifiConnected = false;
	            mobileConnected = false;
	        }
		} 
		catch (Exception e) {
			
			new UtilityOperations().HandleError(e, Log_Tag);
		}
	}
	
	private void publishResults(List<MCampusSchoolSync> listSchoolSync) {
		
		try {
			// An explicit intent to the receiver class, so only MyStartServiceReceiver gets it.
			Intent intent = new Intent(this, MyStartServiceReceiver.class);
			
			sendBroadcast(intent);
		} 
		catch (Exception ex) {
			new UtilityOperations().HandleError(ex, Log_Tag);
		}
	}	
}
