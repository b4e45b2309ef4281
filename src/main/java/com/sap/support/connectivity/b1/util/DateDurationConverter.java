/*
 * Converts date-time strings between the configured OData patterns, Calendar objects and the GMT
 * or local zone, and derives the start, end and a localized "Days / Hours / Minutes" duration for
 * a time window. The constructor or either setter fills three static fields: a start calendar, an
 * end calendar and a duration string. Every getter reads those fields, so one of these entry
 * points must run first, and each call replaces the window for all users of the class. When given
 * an end timestamp, the duration is computed from the two strings; when given a duration, the end
 * is the start plus the parsed days, hours and minutes. Once the end lies in the past,
 * getStartDate and getDuration report the current time and an empty duration instead.
 */
package com.sap.support.connectivity.b1.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DateDurationConverter {

	private final static Logger LOGGER = Logger.getLogger("global");
	/**
	 * Returned by getDuration in place of the stored duration once the window has ended.
	 */
	private static final String EMPTYDURATIONSTRING = Context.GUIi18n.getString("EMPTYDURATIONSTRING");
	/**
	 * Patterns are read once from the properties when the class loads. The date and time patterns
	 * are concatenated to read and write full timestamps, and that concatenation must put year,
	 * month, day, hour, minute and second digits in the first 14 characters, because getCalendar
	 * reads them by position.
	 */
	final public static String ODATAFROMDATEFORMAT = Context.B1PROPERTIES.getString("odata.format.fromdate");
	final public static String ODATAFROMTIMEFORMAT = Context.B1PROPERTIES.getString("odata.format.fromtime");
	final public static String ODATAFROMDATETIMEFORMAT = Context.B1PROPERTIES.getString("odata.format.fromdatetime");
	
	final public static String JAVAFROMDATEFORMAT = Context.B1PROPERTIES.getString("odata.format.javafromdate");
	public static final String STARTDATEFORMAT = Context.B1PROPERTIES.getString("odata.format.startdate");
	
	/**
	 * These are static, so they are shared by every instance: constructing a second converter
	 * overwrites the window of the first. They stay null until the constructor or a setter runs.
	 */
	private static Calendar toCalLocal;
	private static Calendar fromCalLocal;
	private static String duration;
	
	
	/**
	 * Picks the branch by looking for the localized "Days:" label followed by a space in the
	 * second argument. If the label is absent, the argument is an end timestamp; if present, it is
	 * a duration string.
	 */
	public DateDurationConverter(String pfromDateLocal, String ptoDateOrDurationLocal) throws ParseException{
		if (ptoDateOrDurationLocal.indexOf(Context.GUIi18n.getString("Days:")+ " ") < 0)
        {
			// In this branch both timestamps are read as GMT and shifted into the default zone,
			// while the duration is taken from the unshifted strings.
			fromCalLocal = getCalendarWithUTCToLocalDateTimeConversion(pfromDateLocal);
			logCalendarDate(fromCalLocal,"fromCalendar");
			duration = createDurationString(pfromDateLocal, ptoDateOrDurationLocal);
			toCalLocal = getCalendarWithUTCToLocalDateTimeConversion(ptoDateOrDurationLocal);
			logCalendarDate(toCalLocal,"toCalendar");
        }
        else
        {
        	// Reformats the start from the Java pattern to the OData date-time pattern without
        	// changing zone. The result is then read as local time and shifted to GMT, the
        	// opposite direction of the other branch.
        	String ddDate = DateDurationConverter.convertTimeZoneStringDates(pfromDateLocal, DateDurationConverter.JAVAFROMDATEFORMAT, TimeZone.getDefault(), DateDurationConverter.ODATAFROMDATETIMEFORMAT, TimeZone.getDefault());
        	fromCalLocal = getCalendarWithLocalToUTCDateTimeConversion(ddDate);
        	duration =ptoDateOrDurationLocal;
        	// The end is built from the same reformatted start string, so start and end begin at
        	// the same instant.
        	toCalendarAddDuration(ddDate, duration);
        }
	}
	
	
	/**
	 * Same steps as the end-date branch of the constructor, without the label check.
	 */
	public static final void setFromDateToDate (final String pfromDateLocal, final String ptoDateLocal) throws ParseException
	{
		fromCalLocal = getCalendarWithUTCToLocalDateTimeConversion(pfromDateLocal);
		logCalendarDate(fromCalLocal,"fromCalendar");
		duration = createDurationString(pfromDateLocal, ptoDateLocal);
		toCalLocal = getCalendarWithUTCToLocalDateTimeConversion(ptoDateLocal);
		logCalendarDate(toCalLocal,"toCalendar");
	}
	
	/**
	 * Same steps as the duration branch of the constructor. The duration text is stored unchanged,
	 * so getDuration returns the caller's own string.
	 */
	public static final void setFromDateAndDuration (final String pfromDateLocal, final String pduration) throws ParseException
	{
		String ddDate = DateDurationConverter.convertTimeZoneStringDates(pfromDateLocal, DateDurationConverter.JAVAFROMDATEFORMAT, TimeZone.getDefault(), DateDurationConverter.ODATAFROMDATETIMEFORMAT, TimeZone.getDefault());
		fromCalLocal = getCalendarWithLocalToUTCDateTimeConversion(ddDate);
		duration=pduration;
		toCalendarAddDuration(ddDate, duration);
	}

	/**
	 * Expects "Days: d Hours: h Minutes: m" with the labels in that order. Each number starts
	 * after its localized label and ": ". Example: "Days: 2 Hours: 3 Minutes: 15" gives 2, 3 and
	 * 15. A non-numeric part throws NumberFormatException.
	 */
	private static final void toCalendarAddDuration(final String pfromDateLocal, final String pduration) throws ParseException {
		// A fresh calendar is built from the start string, so adding to it leaves fromCalLocal
		// untouched.
		toCalLocal = getCalendarWithLocalToUTCDateTimeConversion(pfromDateLocal);
		String daysLabel = Context.GUIi18n.getString("Days") + ": ";
		String hoursLabel = Context.GUIi18n.getString("Hours") + ": ";
		String minutesLabel = Context.GUIi18n.getString("Minutes") + ": ";
		int idd = pduration.indexOf(daysLabel);
		int idh = pduration.indexOf(hoursLabel);
		int idm = pduration.indexOf(minutesLabel);
		// Each number runs from the end of its label to the start of the next label; trim removes
		// the separating space.
		int dd = Integer.parseInt(pduration.substring(idd + daysLabel.length(), idh).trim());
		int dh = Integer.parseInt(pduration.substring(idh + hoursLabel.length(), idm).trim());
		int dm = Integer.parseInt(pduration.substring(idm + minutesLabel.length()).trim());
		// Calendar.add carries overflow into larger fields, so 90 minutes moves the hour forward
		// by one and leaves 30 in the minute field.
		toCalLocal.add(Calendar.DATE, dd);
		toCalLocal.add(Calendar.HOUR_OF_DAY, dh);
		toCalLocal.add(Calendar.MINUTE, dm);
	}

	/**
	 * Reads the string in the combined date and time pattern as GMT and rewrites it in the same
	 * pattern in the default zone. It then builds a calendar from the shifted digits.
	 */
	private static final Calendar getCalendarWithUTCToLocalDateTimeConversion(
			String pfromdate) throws ParseException {
		String todateLocalDateTime = convertUTCtoLocalDateTime(pfromdate, ODATAFROMDATEFORMAT + ODATAFROMTIMEFORMAT, ODATAFROMDATEFORMAT + ODATAFROMTIMEFORMAT);
		return getCalendar( todateLocalDateTime);
	}

	/**
	 * Mirror of the method above: reads the string as default-zone time and shifts it to GMT
	 * before building the calendar.
	 */
	private static final Calendar getCalendarWithLocalToUTCDateTimeConversion(
			String pfromdate) throws ParseException {
		String todateLocalDateTime = convertLocalToUTCDateTime(pfromdate, ODATAFROMDATEFORMAT + ODATAFROMTIMEFORMAT, ODATAFROMDATEFORMAT + ODATAFROMTIMEFORMAT);
		return getCalendar(todateLocalDateTime);
	}

	/**
	 * Builds a default-zone calendar from fixed positions: characters 0-4 are the year, 4-6 the
	 * month, 6-8 the day, 8-10 the hour, 10-12 the minute and 12-14 the second. A month of 03
	 * becomes Calendar month 2, because Calendar months count from zero. A shorter string throws
	 * StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
	 */
	private static final Calendar getCalendar(String pfromdate) {
		Calendar c = Calendar.getInstance();
		c.set(new Integer(pfromdate.substring(0,4)).intValue(),new Integer(pfromdate.substring(4,6)).intValue()-1,new Integer(pfromdate.substring(6,8)).intValue(),new Integer(pfromdate.substring(8,10)).intValue(),new Integer(pfromdate.substring(10,12)).intValue(),new Integer(pfromdate.substring(12,14)).intValue());
		// Forces the calendar to compute its time from the fields just set before it is handed
		// out.
		c.getTimeInMillis();
		return c;
	}

	/**
	 * Both strings are read without zone conversion, so only their difference counts. A difference
	 * of 184,500,000 ms gives 3075 minutes, which is 15 after % 60, and 51 hours, which is 3 after
	 * % 24. It also gives 2 whole days, so the text reads Days: 2 Hours: 3 Minutes: 15 with
	 * localized labels.
	 */
	private static final String createDurationString( String pfromDateTime, String ptoDateTime)  {
		Calendar fromCalendar = getCalendar( pfromDateTime);
		Calendar toCalendar = getCalendar( ptoDateTime);
		long fromTime = fromCalendar.getTimeInMillis();
		long toTime = toCalendar.getTimeInMillis();
		long diffMilliSecond =  toTime - fromTime;
		Long minutes = ( (diffMilliSecond / (60 * 1000)) ) % 60;
		Long hours = ( (diffMilliSecond / (60 * 60 * 1000)) ) % 24;
		// Days are not reduced further, so long windows stay in days. Integer division truncates
		// toward zero, so an end 90 minutes before the start gives Days: 0 Hours: -1 Minutes: -30.
		Long days = (diffMilliSecond / (60 * 1440 * 1000));
		// The labels and ": " separators match what toCalendarAddDuration searches for, so this
		// text can be parsed back into a duration.
		return Context.GUIi18n.getString("Days") + ": " + days.toString() + " " + Context.GUIi18n.getString("Hours") + ": " + hours.toString() + " "+ Context.GUIi18n.getString("Minutes") + ": " + minutes.toString();
	}
	
	 
	/**
	 * Formats in the Java start-date pattern. Once the end has passed, the current time replaces
	 * the stored start.
	 */
	public static final String getStartDate() {
		SimpleDateFormat sdf = new SimpleDateFormat(DateDurationConverter.JAVAFROMDATEFORMAT);
		return sdf.format(isOutOfDate()?Calendar.getInstance().getTime():fromCalLocal.getTime());
	}
	
	public static final String getDuration() {	
		return isOutOfDate()?EMPTYDURATIONSTRING:duration;
	}

	/**
	 * These four getters format the stored calendars in the JVM default zone; the Time variants
	 * use the combined OData date-time pattern.
	 */
	public static final String getFromDate() {
		SimpleDateFormat sdf = new SimpleDateFormat(DateDurationConverter.ODATAFROMDATEFORMAT);
		return sdf.format(fromCalLocal.getTime());
	}

	public static final String getFromTime() {
		SimpleDateFormat sdf = new SimpleDateFormat(DateDurationConverter.ODATAFROMDATETIMEFORMAT);
		return sdf.format(fromCalLocal.getTime());
	}

	
	public static final String getToDate() {

		SimpleDateFormat sdf = new SimpleDateFormat(ODATAFROMDATEFORMAT);
		return sdf.format(toCalLocal.getTime());
	}

	public static final String getToTime() {
		SimpleDateFormat sdf = new SimpleDateFormat(ODATAFROMDATETIMEFORMAT);
		return sdf.format(toCalLocal.getTime());
	}
	
	/**
	 * Reads the string as default-zone time and writes the same instant in GMT using the output
	 * pattern.
	 */
	public final static String convertLocalToUTCDateTime(final String plocalDate, final String pinputFormat, final String poutputFormat ) throws ParseException {
		return convertTimeZoneStringDates(plocalDate, pinputFormat, TimeZone.getDefault(), poutputFormat, TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Reverse of convertLocalToUTCDateTime: the input is read as GMT and the output is written in
	 * the default zone.
	 */
	public final static String convertUTCtoLocalDateTime(final String putcDate, final String pinputFormat, final String poutputFormat ) throws ParseException {
		return convertTimeZoneStringDates(putcDate, pinputFormat, TimeZone.getTimeZone("GMT"), poutputFormat, TimeZone.getDefault());
	}
	
	/**
	 * The input is parsed in the JVM default zone, then its year, month, day, hour, minute and
	 * second are copied into a calendar of pinputTimeZone. This reinterprets the same wall-clock
	 * reading in that zone. The instant is then viewed in poutputTimeZone: with GMT as input and
	 * an output zone two hours ahead, 10:00:00 comes out as 12:00:00.
	 */
	private final static String convertTimeZoneStringDates(final String pdate, final String pInputSimpleDataFormat, final TimeZone pinputTimeZone, final String pOutputSimpleDateFormat, final TimeZone poutputTimeZone)
			throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(pInputSimpleDataFormat, Locale.getDefault());
		Date d = sdf.parse(pdate);
	   Calendar inputCalendar = Calendar.getInstance(pinputTimeZone);
	    SimpleDateFormat df = new SimpleDateFormat("yyyy");
	    inputCalendar.set(Calendar.YEAR, new Integer(df.format(d)).intValue());
	    df.applyPattern("MM");
	    inputCalendar.set(Calendar.MONTH, new Integer(df.format(d)).intValue() - 1);
	    df.applyPattern("dd");
	    inputCalendar.set(Calendar.DATE, new Integer(df.format(d)).intValue());
	    df.applyPattern("HH");
	    inputCalendar.set(Calendar.HOUR_OF_DAY, new Integer(df.format(d)).intValue());
	    df.applyPattern("mm");
	    inputCalendar.set(Calendar.MINUTE, new Integer(df.format(d)).intValue());
	    df.applyPattern("ss");
	    inputCalendar.set(Calendar.SECOND, new Integer(df.format(d)).intValue());
	    logCalendarDate(inputCalendar, "input");
	    // Holds the same instant as inputCalendar, but its fields read in the output zone.
	    Calendar outputCalendar = Calendar.getInstance(poutputTimeZone);
	    outputCalendar.setTimeInMillis(inputCalendar.getTimeInMillis());
	    logCalendarDate(outputCalendar, "output");
	    inputCalendar.set(Calendar.YEAR, outputCalendar.get(Calendar.YEAR));
	    df.applyPattern("MM");
	    inputCalendar.set(Calendar.MONTH, outputCalendar.get(Calendar.MONTH) - 1);
	    df.applyPattern("dd");
	    inputCalendar.set(Calendar.DATE, outputCalendar.get(Calendar.DATE));
	    df.applyPattern("HH");
	    inputCalendar.set(Calendar.HOUR_OF_DAY, outputCalendar.get(Calendar.HOUR_OF_DAY));    	
	    df.applyPattern("mm");
	    inputCalendar.set(Calendar.MINUTE, outputCalendar.get(Calendar.MINUTE));
	    df.applyPattern("ss");
	    inputCalendar.set(Calendar.SECOND, outputCalendar.get(Calendar.SECOND));
	    df.applyPattern(pOutputSimpleDateFormat);
	    // The result is written in the output zone.
	    df.setTimeZone(poutputTimeZone);
	    return df.format(outputCalendar.getTime());
	}
	
	/**
	 * Uses the same parsing and zone shift as convertTimeZoneStringDates, but returns the
	 * output-zone calendar instead of a formatted string.
	 */
	private final static Calendar getCalendarConvertTimeZoneStringDates(final String pdate, final String pInputSimpleDataFormat, final TimeZone pinputTimeZone, final String pOutputSimpleDateFormat, final TimeZone poutputTimeZone)
			throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(pInputSimpleDataFormat, Locale.getDefault());
		Date d = sdf.parse(pdate);
	    Calendar inputCalendar = Calendar.getInstance(pinputTimeZone);
	    SimpleDateFormat df = new SimpleDateFormat("yyyy");
	    inputCalendar.set(Calendar.YEAR, new Integer(df.format(d)).intValue());
	    df.applyPattern("MM");
	    inputCalendar.set(Calendar.MONTH, new Integer(df.format(d)).intValue() - 1);
	    df.applyPattern("dd");
	    inputCalendar.set(Calendar.DATE, new Integer(df.format(d)).intValue());
	    df.applyPattern("HH");
	    inputCalendar.set(Calendar.HOUR_OF_DAY, new Integer(df.format(d)).intValue());
	    df.applyPattern("mm");
	    inputCalendar.set(Calendar.MINUTE, new Integer(df.format(d)).intValue());
	    df.applyPattern("ss");
	    inputCalendar.set(Calendar.SECOND, new Integer(df.format(d)).intValue());
	    logCalendarDate(inputCalendar, "input");
	    Calendar outputCalendar = Calendar.getInstance(poutputTimeZone);
	    outputCalendar.setTimeInMillis(inputCalendar.getTimeInMillis());
	    logCalendarDate(outputCalendar, "output");
	    return outputCalendar;
	}

	private final static String convertLocalTimetoUTC(final String plocalDate, final String pinputFormat, final String poutputFormat ) throws ParseException {
		return convertTimeZoneStringDates(plocalDate, pinputFormat, TimeZone.getDefault(), poutputFormat, TimeZone.getTimeZone("GMT"));
	}

	/**
	 * True only when the end is strictly earlier than now; an end equal to the current instant
	 * still counts as current.
	 */
	public static final boolean isOutOfDate() {
		return toCalLocal.before(Calendar.getInstance());
	}
	
	/**
	 * Logged at FINE. The month is shown one-based and the fields are not zero padded, so minute 5
	 * prints as 5.
	 */
	private final static void logCalendarDate(Calendar c, String pheader)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(pheader);
		sb.append(": ");
		sb.append(new Integer(c.get(Calendar.YEAR)).toString());
		sb.append("-");
		sb.append(new Integer(c.get(Calendar.MONTH) + 1).toString());
		sb.append("-");
		sb.append(new Integer(c.get(Calendar.DATE)).toString());
		sb.append(" ");
		sb.append(new Integer(c.get(Calendar.HOUR_OF_DAY)).toString());
		sb.append(":");
		sb.append(new Integer(c.get(Calendar.MINUTE)).toString());
		sb.append(":");
		sb.append(new Integer(c.get(Calendar.SECOND)).toString());
		LOGGER.log(Level.FINE, sb.toString());
	}
	
    /**
     * %02d pads each field to at least two digits, so a four-digit year yields the 14-character
     * layout that getCalendar reads.
     */
    private final static String calendarToDateStringyyyyMMddHHmmss(Calendar c) {
		StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb);
		formatter.format("%02d%02d%02d%02d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		formatter.close();
		return sb.toString();
	}

	/**
	 * Writes the calendar's default-zone fields as 14 digits, then reads them back with the OData
	 * date-time pattern as default-zone time. It shifts that to GMT and writes the GMT fields as
	 * 14 digits. The OData date-time pattern must therefore parse that 14-digit layout.
	 */
	private final static String getDateStringfromCalendar(Calendar c)
				throws ParseException {
		StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb);
		formatter.format("%02d%02d%02d%02d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		formatter.close();
		String s = sb.toString();
		c = DateDurationConverter.getCalendarConvertTimeZoneStringDates(s, ODATAFROMDATETIMEFORMAT, TimeZone.getDefault(), ODATAFROMDATETIMEFORMAT, TimeZone.getTimeZone("GMT"));
		return calendarToDateStringyyyyMMddHHmmss(c);

	}

	/**
	 * Returns the stored start in GMT as 14 digits. The constructor or a setter must have run
	 * first.
	 */
	public static final String getFromDateUTC() throws ParseException {
		return getDateStringfromCalendar(fromCalLocal);
	}
	
	public static final String getToDateUTC() throws ParseException {
		return getDateStringfromCalendar(toCalLocal);
	}
	
}
