/*
 * Checks the return reminder: destroying the menu schedules a repeating alarm that starts
 * MainService, the service posts a notification that opens the menu, and the next menu start
 * cancels the alarm.
 */
package com.zennolin.colorflood2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	@Test
	public void leavingTheMenuSetsTheReminderAndTheNextStartCancelsIt() {
		Context app = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Read before the menu runs, so the trigger time can be measured from it.
		long now = System.currentTimeMillis();
		// The full lifecycle through destroy is what schedules the alarm.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(14 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// 14 calendar days ahead: an hour either way where the clocks change.
		long ahead = alarm.getTriggerAtMs() - now - 14 * AlarmManager.INTERVAL_DAY;
		assertTrue(Math.abs(ahead) <= AlarmManager.INTERVAL_HOUR + 60000);
		assertTrue(shadowOf(alarm.operation).isServiceIntent());
		assertEquals(MainService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Starting the service by hand stands for the alarm firing; the notification it posts has
		// id 0.
		Robolectric.buildService(MainService.class).create().startCommand(0, 1);
		Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
		assertEquals(app.getString(R.string.app_name), shadowOf(reminder).getContentTitle());
		assertEquals(app.getString(R.string.reminder), shadowOf(reminder).getContentText());
		assertEquals(MainActivity.class.getName(),
				shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

		Robolectric.setupActivity(MainActivity.class);
		// The next menu start leaves no alarm scheduled.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}
}
