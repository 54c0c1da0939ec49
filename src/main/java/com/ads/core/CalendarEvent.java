/*
 * Turns a JSON object of event fields into an Android Intent and starts an activity with it for a
 * result. addEvent reads ten string fields, treating any absent one as "", and copies them into
 * extras, turning three time fields into epoch milliseconds through parseTime. A nested JSON
 * recurrence string goes to Recurrence, which parses it into rule fields and renders them through
 * getRrule and getDate. Every key, action, type and pattern comes from one of two private
 * decodeString methods, each reading its own byte table, and each call rebuilds its string from
 * the same arguments.
 */
package com.ads.core;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and a static nested class, so callers use it without creating an
 * instance.
 */
abstract class CalendarEvent {

	/**
	 * Inside this class every decodeString call resolves to the nested version below, because a
	 * method of that name declared here hides the outer overload, whatever the arguments.
	 */
	public static class Recurrence {
		/**
		 * Instance initializers run before the constructor body, so every key and the labels array
		 * are ready when the constructor reads json.
		 */
		final String freqKey = decodeString(58,recurrenceBytes[136]+1,recurrenceBytes[9]);

		final String countKey = decodeString(-recurrenceBytes[1],-recurrenceBytes[1]-1,-recurrenceBytes[10]);

		final String startDateKey = decodeString(57,122,recurrenceBytes[151]);

		final String exDatesKey = decodeString(57,179,recurrenceBytes[142]);

		final String rDatesKey = decodeString(56,recurrenceBytes[126],recurrenceBytes[7]);

		final String byWeekNoKey = decodeString(56,148,-recurrenceBytes[15]);

		final String byYearMonthKey = decodeString(56,-recurrenceBytes[20],recurrenceBytes[7]);

		final String bySetPosKey = decodeString(75,recurrenceBits & 0x3dd,recurrenceBytes[54]);

		final String byOffsetKey = decodeString(-recurrenceBytes[106],159,recurrenceBytes[54]);
		
		/**
		 * Seven entries indexed by the values in a short array passed to getDate(short[]), so any
		 * value outside 0..6 throws ArrayIndexOutOfBoundsException.
		 */
		String[] labels = new String[]{
				decodeString(-recurrenceBytes[17],recurrenceBytes[16],recurrenceBytes[2]),
				decodeString(recurrenceBytes[161],98,recurrenceBytes[2]),
				decodeString(recurrenceBytes[126]-1,89,recurrenceBytes[2]),
				decodeString(-recurrenceBytes[118],recurrenceBytes[142],recurrenceBytes[2]),
				decodeString(recurrenceBytes[126]-1,53,recurrenceBytes[2]),
				decodeString(-recurrenceBytes[135],-recurrenceBytes[135]+5,recurrenceBytes[2]),
				decodeString(-recurrenceBytes[17],recurrenceBytes[13]-1,recurrenceBytes[2])};

		/**
		 * Holds "" when the key is absent or JSON null.
		 */
		String freq;
		/**
		 * Holds 0 when absent, which getRrule treats as no count.
		 */
		short count;
		String startDate;
		/**
		 * Stays null when the key is absent, so addEvent checks it before calling
		 * getDate(String[]).
		 */
		String[] exDates;
		/**
		 * Each short array stays null when its key is absent, and getRrule emits a part only for
		 * non-null arrays.
		 */
		short[] rDates;
		short[] byWeekNo;
		short[] byYearMonth;
		short[] bySetPos;
		short[] byOffset;
		/**
		 * Kept after construction because getShortArray reads it.
		 */
		final JSONObject json;

		/**
		 * Read by the nested decodeString, while single entries also serve as its arguments, so
		 * changing any entry changes every string derived from it.
		 */
		private static final byte[] recurrenceBytes = {96, -61, 18, -108, -22, 3, -22, 10, -29, 11, -12, -21, -14, 1, -16, -9, 32, -39, -29, 5, -24, -33, 2, -12, -9, -16, 2, 1, -12, -9, -16, 2, -21, 32, -47, 11, -22, -6, -27, -7, -34, -4, 32, -47, 23, -44, -9, -16, 2, -3, -16, 1, -13, 5, 8, -10, -16, -18, 32, -47, 23, -44, -9, -16, 2, -29, -2, -3, -19, 3, -24, -15, -16, 5, -23, -14, 11, -21, 5, -33, 2, -12, -9, -16, 2, -6, -7, -34, 18, -12, -33, -8, 8, -10, -16, -13, -11, 8, -11, -10, -10, -10, 66, -42, -10, 22, -65, -10, -10, -10, -10, 34, -10, -33, -10, 51, -55, 35, -43, -10, -47, -10, -16, -10, 66, -61, 41, -15, -16, 5, -23, -14, 11, -21, 2, -26, 48, 16, -22, 3, -22, -14, 6, -19, 1, -32, -7, -34, -4, 32, -47, 13, -24, -10, -16, -12, -22, -42, -13, -1, -3, 33, 16, -7, -34, -4, 32, -47, 11, -22, -6, -27, -33, -10, 10, -6, -27, 4, -7, -34, 18, 8, -33, 11, -7, -34, 18, 8};

		private static int recurrenceBits = 167;
		
		/**
		 * Malformed JSON throws JSONException, and a failure on any field abandons the whole
		 * object.
		 */
		public Recurrence(String recurrenceJson)throws NullPointerException,JSONException{
			json = new JSONObject(recurrenceJson);
			
			freq = json.isNull(freqKey) ? "" : json.getString(freqKey);
			// The value is read as a string and parsed, so a number outside -32768..32767 throws
			// NumberFormatException.
			count = (short) (json.isNull(countKey) ? 0 : Short.parseShort(json.getString(countKey)));
			startDate = json.isNull(startDateKey) ? "" : json.getString(startDateKey);
			JSONArray exDatesChild = json.isNull(exDatesKey) ? null : json.getJSONArray(exDatesKey);
			if(exDatesChild!=null){
				exDates = new String[exDatesChild.length()];
				for(int i=0;i<exDates.length;i++){
					exDates[i] = exDatesChild.getString(i);
				}
			}
			
			// Must run after json is assigned, because getShortArray reads that field.
			rDates = getShortArray(rDatesKey);
			byWeekNo = getShortArray(byWeekNoKey);
			byYearMonth = getShortArray(byYearMonthKey);
			bySetPos = getShortArray(bySetPosKey);
			byOffset = getShortArray(byOffsetKey);
		}

		/**
		 * get short array value of rrule, or null if the key is missing.
		 */
		private short[] getShortArray(String key)throws NullPointerException,JSONException{
			// Each element is cast to short, keeping the low 16 bits, so 70000 is stored as 4464
			// (70000 - 65536).
			JSONArray childArray = json.isNull(key) ? null : json.getJSONArray(key);
			if(childArray!=null){
				short[] sa = new short[childArray.length()];
				for(int i=0;i<sa.length;i++){
					sa[i] = (short)childArray.getInt(i);
				}
				return sa;
			}
			return null;
		}
		
		/**
		 * get date string
		 */
		public String getDate(short[] date){
			// An empty array returns "", and {0, 2} gives labels[0], the separator, then
			// labels[2].
			String d="";
			for(int i=0;i<date.length;i++){
				if(i==0){
					d = d + labels[date[i]];
				}else{
					d = d+decodeString(recurrenceBytes[13]-1,(recurrenceBytes[13]-1) | 0x61,-recurrenceBytes[68])+labels[date[i]];
				}
			}
			return d;
		}
		
		/**
		 * Numeric rule values, with the same separator as getDate(short[]).
		 */
		public String getNumbers(short[] values){
			// {1, -1} gives "1", the separator, then "-1", and an empty array returns "".
			String d="";
			for(int i=0;i<values.length;i++){
				if(i>0){
					d = d+decodeString(recurrenceBytes[13]-1,(recurrenceBytes[13]-1) | 0x61,-recurrenceBytes[68]);
				}
				d = d+values[i];
			}
			return d;
		}

		/**
		 * Both branches parse with one pattern and format with another, differing only in the
		 * separator placed before every element after the first, and a ParseException stops the
		 * whole call.
		 */
		public String getDate(String[] date)throws Exception{
			String d="";
			for(int i=0;i<date.length;i++){
				if(i==0){
					String s = date[i];
					SimpleDateFormat sdf = new SimpleDateFormat(decodeString(77,88,recurrenceBytes[7]));
					Date dd = sdf.parse(s);
					System.out.println(decodeString(56,52,recurrenceBytes[137])+dd);
					sdf = new SimpleDateFormat(decodeString(77,79,recurrenceBytes[13]-1));
					String ss = sdf.format(dd);
					d = d + ss;
				}else{
					String s = date[i];
					SimpleDateFormat sdf = new SimpleDateFormat(decodeString(77,88,recurrenceBytes[7]));
					Date dd = sdf.parse(s);
					System.out.println(decodeString(56,52,recurrenceBytes[137])+dd);
					sdf = new SimpleDateFormat(decodeString(77,79,recurrenceBytes[13]-1));
					String ss = sdf.format(dd);
					d = d + decodeString(recurrenceBytes[13]-1,(recurrenceBytes[13]-1) | 0x61,-recurrenceBytes[68])+ss;
				}
			}
			return d;
		}
		
		/**
		 * Parses and formats in the device's default time zone, unlike parseTime, which fixes the
		 * zone.
		 */
		public String getDate(String s)throws Exception{
			SimpleDateFormat sdf = new SimpleDateFormat(decodeString(77,88,recurrenceBytes[7]));
			Date dd = sdf.parse(s);
			System.out.println(decodeString(56,52,recurrenceBytes[137])+dd);
			sdf = new SimpleDateFormat(decodeString(77,79,recurrenceBytes[13]-1));
			return sdf.format(dd);
		}
		
		/**
		 * get rrule value.
		 */
		public String getRrule()throws Exception{
			// Parts are appended in a fixed order, each wrapped in its own prefix and terminator.
			// Empty strings, count 0 and null arrays are skipped. An exception is passed on, so
			// no partial rule is returned.
			StringBuilder sb = new StringBuilder();
			try{
				// Reached only when freq is neither null nor "".
				if(freq!=null&&!freq.equals(""))sb.append(decodeString(-recurrenceBytes[135],recurrenceBits | 0x10,-recurrenceBytes[71]) + freq + decodeString(-recurrenceBytes[71],89,-recurrenceBytes[68]));
				// Any non-zero count is written, negative values included.
				if(count!=0) sb.append( decodeString(-recurrenceBytes[8],(-recurrenceBytes[8]) << 2,recurrenceBytes[9]) + count + decodeString(-recurrenceBytes[71],89,-recurrenceBytes[68]));
				// The start date is reformatted through getDate(String), so a parse failure here
				// aborts the whole rule.
				if(startDate!=null&&!startDate.equals("")) sb.append(decodeString(recurrenceBytes[126],138,-recurrenceBytes[12]) + getDate(startDate) + decodeString(-recurrenceBytes[71],89,-recurrenceBytes[68]));
				// Values are rendered as labels, while the arrays after it are rendered as plain
				// numbers.
				if(rDates!=null) sb.append(decodeString(recurrenceBytes[105],recurrenceBytes[19],-recurrenceBytes[12]) + getDate(rDates) + decodeString(-recurrenceBytes[71],89,-recurrenceBytes[68]));
				if(byWeekNo!=null) sb.append(decodeString(recurrenceBytes[105],-recurrenceBytes[3],-recurrenceBytes[15]) + getNumbers(byWeekNo) + decodeString(-recurrenceBytes[71],89,-recurrenceBytes[68]));
				if(byYearMonth!=null) sb.append(decodeString(recurrenceBytes[105],-recurrenceBytes[71],recurrenceBytes[7]) + getNumbers(byYearMonth) + decodeString(-recurrenceBytes[71],89,-recurrenceBytes[68]));
				if(bySetPos!=null) sb.append(decodeString(recurrenceBytes[105],recurrenceBytes[0]+1,recurrenceBytes[9]) + getNumbers(bySetPos) + decodeString(-recurrenceBytes[71],89,-recurrenceBytes[68]));
				if(byOffset!=null) sb.append(decodeString(recurrenceBytes[105],recurrenceBits-1,-recurrenceBytes[10]) + getNumbers(byOffset) + decodeString(-recurrenceBytes[71],89,-recurrenceBytes[68]));
				new StringBuilder().append(decodeString(recurrenceBits & 0x7e,30,recurrenceBytes[151])).append(sb.toString());
				AppLog.debug();
			}catch(Exception e){
				// Prints the trace and rethrows the same exception, so the caller still sees it.
				e.printStackTrace();
				throw e;
			}
			// Returns "" when every field is empty or null.
			return sb.toString();
		}

		// Each next character is the previous one minus the table entry minus 10.
		@SuppressWarnings("deprecation")
		private static String decodeString(int value,int index,int length){
			// Produces 20 - length bytes, so length must be below 20: at 20 the first write throws
			// ArrayIndexOutOfBoundsException, and above it the allocation throws
			// NegativeArraySizeException.
			int size = 20 - length;
			value += 44;
			byte[] data = recurrenceBytes;
			// With length 15 the result has five bytes: the first is value + 44, and the second
			// subtracts recurrenceBytes[187 - index] and 10 from it.
			int pos = 187 - index;
			int written = 0;
			byte[] out = new byte[size];
			while(true){
				out[written++] = (byte)value;
				if(written==size){
					// Each byte becomes one char with a zero high byte, and intern returns the
					// shared copy of equal strings.
					return new String(out, 0).intern();
				}
				int step = data[pos];
				pos++;
				value = value - step - 10;
			}
		}
	}

	/**
	 * Request code 7 identifies the reply in the activity's result callback.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void addEvent(BrowserActivity activity,String eventJson) throws ActivityNotFoundException,Exception{
		
		// eventJson must be a JSON object. Every absent or null key below becomes "".
		JSONObject json = new JSONObject(eventJson);
		// Each lookup decodes its key twice, and the same arguments return as extra keys: detail's
		// key is reused at the end, and endDate is stored under the key it was read from.
		String detail = json.isNull(decodeString(encodedBytes[166],encodedBytes[107],encodedBytes[42])) ? "" : json.getString(decodeString(encodedBytes[166],encodedBytes[107],encodedBytes[42]));
		String startDate = json.isNull(decodeString(encodedBytes[56],encodedBytes[56] | 0xbe,-encodedBytes[41])) ? "" : json.getString(decodeString(encodedBytes[56],encodedBytes[56] | 0xbe,-encodedBytes[41]));
		String location = json.isNull(decodeString(encodedBytes[15],encodedBytes[16],encodedBytes[15])) ? "" : json.getString(decodeString(encodedBytes[15],encodedBytes[16],encodedBytes[15]));
		String summary = json.isNull(decodeString(encodedBytes[9],encodedBytes[27],encodedBytes[47])) ? "" : json.getString(decodeString(encodedBytes[9],encodedBytes[27],encodedBytes[47]));
		String endTime = json.isNull(decodeString(encodedBytes[43],encodedBytes[43] | 0x78,encodedBytes[15])) ? "" : json.getString(decodeString(encodedBytes[43],encodedBytes[43] | 0x78,encodedBytes[15]));
		String startTime = json.isNull(decodeString(encodedBytes[4],196,-encodedBytes[245])) ? "" : json.getString(decodeString(encodedBytes[4],196,-encodedBytes[245]));
		String description = json.isNull(decodeString(encodedBytes[27],75,encodedBytes[15])) ? "" : json.getString(decodeString(encodedBytes[27],75,encodedBytes[15]));
		String endDate = json.isNull(decodeString(encodedBytes[187],-encodedBytes[72],encodedBytes[27])) ? "" : json.getString(decodeString(encodedBytes[187],-encodedBytes[72],encodedBytes[27]));
		String status = json.isNull(decodeString(encodedBytes[9],149,encodedBytes[9])) ? "" : json.getString(decodeString(encodedBytes[9],149,encodedBytes[9]));
		String recurrence = json.isNull(decodeString(encodedBytes[36],115,encodedBytes[9])) ? "" : json.getString(decodeString(encodedBytes[36],115,encodedBytes[9]));
		
		Intent intent = new Intent(decodeString(encodedBytes[114],88,24));
		// Replaces the action passed to the constructor just above.
		intent.setAction(decodeString(-encodedBytes[153],bits | 6,encodedBytes[240]+1));
		intent.putExtra(decodeString(encodedBytes[166],198,encodedBytes[55]), startDate);
		intent.putExtra(decodeString(-encodedBytes[7],(-encodedBytes[7]) | 0x33,-encodedBytes[245]), summary);
		// An absent end or start time leaves "" here, which SimpleDateFormat.parse rejects with
		// ParseException, ending addEvent before any activity starts.
		intent.putExtra(decodeString(encodedBytes[155],encodedBytes[0],encodedBytes[240]), parseTime(endTime));
		intent.putExtra(decodeString(encodedBytes[15],encodedBytes[73]-1,-encodedBytes[245]), parseTime(startTime));
		intent.putExtra(decodeString(encodedBytes[166],bits | 0x24,-encodedBytes[245]), description);
		intent.putExtra(decodeString(encodedBytes[187],-encodedBytes[72],encodedBytes[27]), endDate);
		
		// A parse or render failure is only logged, and the intent is still launched, possibly
		// with the rule extra already added and the second one missing.
		if(recurrence != null&&!recurrence.equals("")){
			try{
				Recurrence re = new Recurrence(recurrence);
				intent.putExtra(decodeString(encodedBytes[43],-encodedBytes[7],encodedBytes[9]), re.getRrule());
				// Absent excluded dates are sent as "".
				intent.putExtra(decodeString(encodedBytes[27],encodedBytes[27] | 0xea,-encodedBytes[245]), re.exDates==null ? "" : re.getDate(re.exDates));
			}catch(Exception e){
				AppLog.logError(decodeString(encodedBytes[32],-encodedBytes[41],(-encodedBytes[41]) | 0x24), e);
			}
		}
		try{
			// A failure here is printed and skipped, though the startDate extra may already be
			// present, and a value with the decoded prefix stays a string while any other is
			// stored as long milliseconds.
			if(status != null&&!status.equals("")){
				intent.putExtra(decodeString(encodedBytes[9],156,-encodedBytes[245]), startDate);
				if(status.startsWith(decodeString(encodedBytes[6],encodedBytes[6] | 0x58,-encodedBytes[136])))
					intent.putExtra(decodeString(encodedBytes[15],bits,-encodedBytes[7]), status);
				else
					intent.putExtra(decodeString(encodedBytes[15],bits,-encodedBytes[7]), parseTime(status));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		intent.setType(decodeString(encodedBytes[114]+1,163,encodedBytes[10]));
		intent.putExtra(decodeString(encodedBytes[43],bits & 0x3e0,encodedBytes[27]), location);
		intent.putExtra(decodeString(encodedBytes[166],encodedBytes[107],encodedBytes[42]), detail);
		// Launches with whatever extras were added, and starting it can throw
		// ActivityNotFoundException.
		activity.startActivityForResult(intent, 7);
	}
	
	/**
	 * Parses in a fixed time zone and returns that instant in milliseconds.
	 */
	private static long parseTime(String time)throws Exception{
		// The pattern and zone ID are fixed, so the same text always maps to the same instant, and
		// TimeZone.getTimeZone falls back to GMT for an unknown ID.
		SimpleDateFormat sdf = new SimpleDateFormat(decodeString(encodedBytes[42],bits & 0x3a0,encodedBytes[6]));
		sdf.setTimeZone(TimeZone.getTimeZone(decodeString(encodedBytes[4],-encodedBytes[142],(-encodedBytes[142]) & 0xe6)));
		Date date = sdf.parse(time);
		System.out.println(date);
		// Milliseconds since the epoch, the value put into the long extras.
		return date.getTime();
	}
	
	/**
	 * Read by the outer decodeString, with single entries also used as arguments to it.
	 */
	private static final byte[] encodedBytes = {80, -60, -68, 104, 2, -8, 0, -12, 17, 7, 3, -12, -2, 19, -11, 6, -1, 0, 3, -9, -7, 45, 0, -3, 3, -82, 73, 5, -78, 82, -13, -2, 18, -3, 0, -13, 9, -11, 2, 9, -10, -16, 21, 4, -8, -2, -17, 13, 5, -3, -15, 17, -13, 9, -11, 22, 1, 14, -16, 15, -9, 7, 4, -11, 6, -1, -1, -17, 17, -17, 9, 6, -40, 35, -12, -2, 19, -11, 6, -1, 1, -19, 19, 1, -2, 3, 2, 2, 5, -26, 21, 4, -8, 13, -10, 14, -3, -6, -5, -54, 59, 5, 6, -15, 9, 6, -70, 51, 2, 17, -11, 6, -1, -64, 27, 5, 5, -14, 13, 2, -13, -2, 18, -3, 0, -13, 9, -11, 2, 1, -19, 17, 2, 0, 0, 0, -76, 32, 0, -32, 55, 0, -61, 45, -45, 33, 0, -14, 51, 0, -51, 57, 0, -25, -13, 8, -4, 5, -10, 1, 13, 17, -17, 9, 6, -21, 10, -5, -8, -10, -54, 51, 13, -10, 14, -3, -6, -5, -54, 53, 18, -3, 1, -4, 3, -68, 59, 11, -15, 8, -62, 54, 17, -17, 9, 6, -5, -11, 11, -8, -7, 9, -10, -2, 11, -7, 9, -10, -3, 17, -19, 10, -5, -4, 5, 7, -1, -15, 14, 13, -10, 14, -3, -6, -5, -54, 59, 5, 6, -15, 9, 6, -70, 51, 2, 17, -11, 6, -1, -64, 23, -1, 5, 11, 19, -20, -3, 19, -15, 17, -17, 9, 6, -33, 33, -19, 19, 1, -2};

	private static int bits = 208;
	
	// Each next character is the previous one plus the next table entry.
	@SuppressWarnings("deprecation")
	private static String decodeString(int lastIndex,int index,int value){
		byte[] data = encodedBytes;
		index += 4;
		// Output has lastIndex + 1 bytes, starting at 121 - value, and a negative lastIndex throws
		// NegativeArraySizeException.
		int current = 121 - value;
		int pos = 0;
		byte[] out = new byte[lastIndex + 1];
		while(true){
			out[pos] = (byte)current;
			if(pos==lastIndex){
				return new String(out, 0).intern();
			}
			index++;
			pos++;
			// Reading starts at data[index + 5], so lastIndex 2 gives c0 = 121 - value, c1 = c0 +
			// data[index + 5], c2 = c1 + data[index + 6].
			current = current + data[index];
		}
	}
}
