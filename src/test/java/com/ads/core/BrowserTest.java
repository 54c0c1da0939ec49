/*
 * Drives BrowserActivity under Robolectric. setUp sets the app's settings with no server URL and
 * asks IntentLauncher to open a localhost web link. It then takes the intent the application
 * recorded as started and builds the activity from it, so each test begins with the activity
 * opened as that link would open it. The tests check the rich-media view's loaded URL, the
 * bridge's calendar handling, the close control and the text of a recurrence rule.
 */
package com.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	private static final String PAGE = "https://localhost/page/rich";
	private TestSupport.RecordingListener listener;
	private BrowserActivity activity;

	@Before
	public void setUp() throws Exception {
		listener = TestSupport.configure(null);
		IntentLauncher.openUrl(RuntimeEnvironment.getApplication(), PAGE);
		// Robolectric only records the intent that openUrl starts and does not launch an activity
		// from it, so the intent is taken here and the activity is built from it by hand.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
	}

	@Test
	public void aWebLinkOpensInTheRichMediaView() throws Exception {
		assertEquals(PAGE, shadowOf(activity.mraidView).getLastLoadedUrl());
		// The expanded event reaches the listener later, so it is awaited with the looper idled
		// rather than asserted at once.
		TestSupport.await(() -> listener.count("onAdExpandedListner") == 1);
	}

	@Test
	public void aCalendarEventWithoutJsonOrTimesStartsNothing() throws Exception {
		// Empties the queue of activities started for a result, so the null check below sees only
		// what the two bridge calls start.
		while (shadowOf(activity).getNextStartedActivityForResult() != null) {
			// drops the link that opened the activity
		}
		Object bridge = shadowOf(activity.mraidView).getJavascriptInterface(MraidView.BRIDGE_NAME);
		// The bridge is reached by reflection under the name the view registers it with, as page
		// script would call it. Neither a malformed string nor an empty object is expected to
		// start anything or finish the activity.
		bridge.getClass().getMethod("createCalendarEvent", String.class).invoke(bridge, "not json");
		bridge.getClass().getMethod("createCalendarEvent", String.class).invoke(bridge, "{}");
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theCloseControlReportsAndFinishes() throws Exception {
		// The click is expected to finish the activity at once, while the close event reaches the
		// listener only after the looper runs.
		activity.mraidView.closeControl.performClick();
		assertTrue(activity.isFinishing());
		TestSupport.await(() -> listener.count("onCloseListener") == 1);
	}

	@Test
	public void anEmptyRecurrenceGivesAnEmptyRule() throws Exception {
		assertEquals("", new CalendarEvent.Recurrence("{}").getRrule());
	}

	@Test
	public void numericRuleValuesAreWrittenAsNumbers() throws Exception {
		CalendarEvent.Recurrence recurrence = new CalendarEvent.Recurrence("{}");
		recurrence.byWeekNo = new short[] {53};
		String rule = recurrence.getRrule();
		// The check looks for the array's value rather than Java's default array text, which for a
		// short array begins with [S@.
		assertTrue(rule, rule.contains("53") && !rule.contains("[S@"));
	}
}
