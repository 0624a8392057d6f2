package com.zennolin.colorflood2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class MainService extends Service {
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each run posts notification id 0, replacing any earlier reminder rather than stacking
		// them.
		NotificationManager mgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Intent i = new Intent(this, MainActivity.class);
		// Tapping brings an existing MainActivity to the front instead of creating another.
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		// get a new builder
		NotificationCompat.Builder b = new NotificationCompat.Builder(this);

		// clear the notification when it's selected
		b.setAutoCancel(true);
		b.setTicker(getString(R.string.app_name));
		b.setSmallIcon(R.drawable.ic_launcher);
		b.setContentText(getString(R.string.reminder));

		PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
		b.setContentIntent(pi);
		b.setContentTitle(getString(R.string.app_name));

		// issue the notification
		mgr.notify(0, b.build());
		// The reminder is posted, so the service has nothing left to do.
		stopSelf(startId);
		// Not redelivered if killed; the alarm starts it again on its next fire.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
