/*
 * Writes a job-fair event into the system calendar through CalendarContract and adds one reminder
 * to it. addEvent first gets a calendar id from getCalendarId, which creates a local calendar if
 * the provider has none. It then inserts the event and uses the id in the returned URI for the
 * reminder row. The calling app needs calendar read and write permissions.
 */
package cn.edu.evmenex.career.homefunction.employ.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 把招聘会写入系统日历，并添加提醒
 */
public class CalendarEventUtil
{
	private static final String ACCOUNT_NAME = "career";
	private static final String CALENDAR_NAME = "就业中心";

	/**
	 * The caller fills these fields; startTime and endTime must be non-null because addEvent reads
	 * their milliseconds.
	 */
	public class EventModel
	{
		public String title;
		public String description;
		public String location;
		public Calendar startTime;
		public Calendar endTime;
		//提前提醒的分钟数
		public int reminderTime;
	}

	public static void addEvent(Context context, EventModel event)
	{
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// Start and end are stored as epoch milliseconds together with the device's default time
		// zone id.
		values.put(CalendarContract.Events.CALENDAR_ID, getCalendarId(resolver));
		values.put(CalendarContract.Events.TITLE, event.title);
		values.put(CalendarContract.Events.DESCRIPTION, event.description);
		values.put(CalendarContract.Events.EVENT_LOCATION, event.location);
		values.put(CalendarContract.Events.DTSTART, event.startTime.getTimeInMillis());
		values.put(CalendarContract.Events.DTEND, event.endTime.getTimeInMillis());
		values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);

		ContentValues reminder = new ContentValues();
		// The reminder is linked to the event by the id parsed from the URI that the event insert
		// returned.
		reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
		reminder.put(CalendarContract.Reminders.MINUTES, event.reminderTime);
		// METHOD_ALERT asks for an alert reminderTime minutes before the start.
		reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
		resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
	}

	/**
	 * 取第一个日历的id，没有日历时添加一个本地日历
	 */
	private static long getCalendarId(ContentResolver resolver)
	{
		// Only the _ID column is read, and the first row, whichever calendar it is, receives the
		// events.
		Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
				new String[]{CalendarContract.Calendars._ID}, null, null, null);
		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
					return cursor.getLong(0);
			} finally
			{
				// finally closes the cursor even when the return inside try leaves the method.
				cursor.close();
			}
		}

		ContentValues values = new ContentValues();
		values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
		values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
		values.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
		values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME);
		values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
		values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
		values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
		values.put(CalendarContract.Calendars.VISIBLE, 1);
		values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
		// 以同步适配器身份才能添加日历
		Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
				.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
				.build();
		// The new calendar's id comes from the returned URI; later calls find a row in the query
		// and skip creating another.
		return ContentUris.parseId(resolver.insert(uri, values));
	}
}
