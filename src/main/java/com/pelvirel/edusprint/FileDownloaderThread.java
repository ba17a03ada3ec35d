/*
 * Downloads the body of an HTTP GET into a local file on its own thread and reports the result to
 * the handler taken from the activity when the thread is built. The body is copied in 4096-byte
 * chunks. Any exception deletes whatever file was written and posts what 1 with a "GENERAL ERROR -
 * " text. A null entity posts what 1 and returns. The finally block closes both streams on every
 * path, including that early return, where both are still null.
 */
package com.pelvirel.edusprint;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads downloadUrl to filePath and reports through the activity's handler:
 * what 1 with an error text on failure, what 2 with the file path otherwise.
 */
public class FileDownloaderThread extends Thread {
	
	public BaseActivity parentActivity;
	private String Log_Tag = "FileDownloaderThread";
	public String downloadUrl = "";
	public String folderName;
	public String filePath;
	private Handler activityHandler;
	
	
	public FileDownloaderThread(BaseActivity inParentActivity, String inUrl, String folderName, String filePath) {
		if(inUrl != null) {
			this.downloadUrl =inUrl;
		}
		this.folderName = folderName;
		this.filePath = filePath;
		parentActivity = inParentActivity;
		// The handler is read once, here, so the activity must already have it when the thread is
		// built. Every later message goes to this handler, even if the activity changes it
		// afterwards.
		activityHandler = parentActivity.getHandler();
	}
	    
    public void run() {
    	InputStream in = null;

		FileOutputStream out = null;
		
    	// Created before the try so that the catch block can delete a partly written file.
    	File file = new File(filePath);
    	  
    	try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(downloadUrl);
				
				HttpResponse response = httpClient.execute(httpget);
				
				HttpEntity entity = response.getEntity();
				
				if (entity == null) {
				    
					// what 1: download failed
					Message msg = Message.obtain(activityHandler,1,0,0,"Resource Not Found");
					activityHandler.sendMessage(msg);
					return;
					}
				
				in = entity.getContent();
				
				out = new FileOutputStream(file);
				
				byte[] buffer = new byte[4096];
				int count;
				
				// A read error deletes the partial file and is logged here, then goes on to the
				// catch below, which reports what 1.
				try {
					while((count = in.read(buffer)) != -1) {
						   
						out.write(buffer, 0, count);
						}
				} 
				catch (IOException e) {
												
					file.delete();
					new UtilityOperations().HandleError(e, Log_Tag);
					throw e;
				}
				
				// The streams are closed before the path is posted, so the file is fully written
				// when the handler's receiver opens it.
				in.close();
				out.close();
				
				// what 2: download finished, obj carries the file path
				Message msg = Message.obtain(activityHandler,2,file.getPath());
				activityHandler.sendMessage(msg);
				
    	  } catch (Exception e) {
					
    		  new UtilityOperations().HandleError(e, Log_Tag);
    		  
    		  // A failure can come before the output stream created the file, for example from
    		  // execute, so deletion only happens when the file exists.
    		  if(file.exists()) {
					
    			 file.delete(); 			  
			  }
    		  
    		  Message msg = Message.obtain(activityHandler,1,0,0,"GENERAL ERROR - " + e.getMessage());
    		  activityHandler.sendMessage(msg);	
				
    	  } finally{
				
			    try {
			    	
			        if (in != null) {
			        	
			            in.close();
			        }
			        if (out != null) {
			        	
			            out.close();
			        }
			    } 
			    catch (Exception e) {
					
			    	new UtilityOperations().HandleError(e, Log_Tag);
			    }
			}
    }
}
