/*
 * One message; Flag is set only when read from the database.
 */
package com.pelvirel.edusprint.messages;

public class MA_GetStudentMessengerResult {

	public String _id;
	public String _MessageDate;
	public String _MessageSubject;
	public String _MessageContent;
	public String _filePath;
	public String Flag;
}
