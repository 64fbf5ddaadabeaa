/*
 * Handles the alarm broadcasts for scheduled broadcasts. A boot-completed broadcast only asks
 * AlarmDatabase to reschedule every stored alarm. Any other broadcast, with or without an action,
 * shows a toast and a notification built from the intent's extras; tapping the notification opens
 * IntroActivity. If the device is also locked and the intent has extras, PopupActivity is started
 * over the lock screen with the same extras.
 */
package net.selreren.android.cgntvlive.helper;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.data.AlarmDatabase;

import net.selreren.android.cgntvlive.IntroActivity;
import net.selreren.android.cgntvlive.PopupActivity;
import net.selreren.android.cgntvlive.R;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Reads "strTitle" and "NOTIID" from the extras without a null check, so alarm intents must
	 * carry both. The message is the title followed by the start_time resource text.
	 */
	private void showNotification(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		
		String startingSoon = context.getResources().getString(R.string.start_time);
		String tickerText = context.getResources().getString(R.string.ticker_text);

		String body = extras.getString("strTitle") + startingSoon;
		
		Toast.makeText(context, body, Toast.LENGTH_LONG).show();

		// The whole extras bundle is nested under the single key "item", so IntroActivity has to
		// unwrap it from there.
		Intent intentToLaunch = new Intent(context.getApplicationContext(), IntroActivity.class);
		intentToLaunch.putExtra("item", extras);

		PendingIntent pendingIntent;
		// Android 12 and later require a mutability flag. Both paths use FLAG_UPDATE_CURRENT, so a
		// pending intent already held for request code 0 gets these extras.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
			pendingIntent = PendingIntent.getActivity(context, 0, intentToLaunch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else{
			pendingIntent = PendingIntent.getActivity(context, 0, intentToLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"selreren_live_alarm")
				.setSmallIcon(R.mipmap.icon)
				.setTicker(tickerText)
				.setContentTitle("CGN LIVE")
				.setContentText(body)
				.setContentIntent(pendingIntent)
				.setPriority(NotificationCompat.PRIORITY_MAX);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// NOTIID is the notification id, so a second alarm with the same id replaces the earlier
		// notification instead of adding one.
		notificationManager.notify(extras.getInt("NOTIID"), builder.build());

	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ( action == null ) {
			// just show notification
			showNotification(context, intent);
		} else if ( action.equals(Intent.ACTION_BOOT_COMPLETED) ) {
			// BOOT_COMPLETED: means reboot completed
			// reset all alarm here.
			AlarmDatabase.getInstance(context).rescheduleAll(context);
			// Returning here keeps a boot broadcast from reaching the lock-screen popup below.
			return;
		} else {
			// everything calls showNotification()
			showNotification(context, intent);
		}
		
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

		// true while the keyguard is showing
		if(km.inKeyguardRestrictedInputMode()){
			// Without extras the popup would have nothing to show, so it is only started when they
			// are present.
			if(intent.getExtras()!=null){
				// NEW_TASK is needed because a receiver's context has no activity task to start
				// into.
				Intent popupIntent = new Intent(context,PopupActivity.class)
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				popupIntent.putExtra("item", intent.getExtras());	
				context.startActivity(popupIntent);
			}
		}
	}
}
