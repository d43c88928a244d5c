/*
 * Polls the server for one entity's current location every 30 seconds, starting at once, until a
 * location arrives. onStartCommand reads the command id, entity id, last time and token from the
 * intent and schedules the timer. Each tick starts an asynchronous check. Its result comes to
 * handleCheckCurrentLocationResponse, which writes the first location into the application's
 * cached entity and then stops the timer, the request and the service.
 */
package com.oblera;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.oblera.model.Entity;
import com.oblera.model.Location;
import com.oblera.model.response.LocationsResponse;
import com.oblera.networking.WebService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LocationUpdateService extends Service implements WebService.CheckCurrentLocationHandler {
	/**
	 * Counts the responses received; it is only incremented.
	 */
	int counter = 0;
	int entityId;
	String commandId, token, lastTime;
	private AsyncTask<?, ?, ?> checkLocationTask;
	/**
	 * Poll period in milliseconds: 30 * 1000 = 30 seconds.
	 */
	static final int UPDATE_INTERVAL = 30 * 1000;
	private Timer timer = new Timer();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent
		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras != null) {
			commandId = extras.getString("Id");
			entityId = extras.getInt("entityId");
			lastTime = extras.getString("lastTime");
			token = extras.getString("token");
			schedulePolling();
		}
		// Asks the system to recreate the service after it is killed; that restart schedules no
		// polling, because it carries no extras.
		return START_STICKY;
	}

	private void schedulePolling() {
		// First run after delay 0, then once every UPDATE_INTERVAL; the field keeps only the
		// latest task, for cancellation.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.d("START SERVICE", "SERVICE IS STARTED");
				checkLocationTask = WebService.executeCheckCurrentLocation(token, String.valueOf(entityId), commandId, lastTime, LocationUpdateService.this);
			}
		}, 0L, UPDATE_INTERVAL);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			Log.d("STOP SERVICE", "SERVICE IS STOPPED");
		}
		if (checkLocationTask != null) {
			// Cancels the most recent in-flight check, if any, with interruption.
			checkLocationTask.cancel(true);
		}
	}

	@Override
	public void handleCheckCurrentLocationResponse(LocationsResponse result) {
		counter++;
		if (result != null) {
			ArrayList<Location> locs = result.getLocaiton();
			if (locs != null && locs.size() > 0) {
				// Only the first location is used; then polling stops
				for (Location loc : locs) {
					loc.setDeviceId(loc.getDeviceId());
					loc.setText(loc.getText());
					loc.setLatitude(loc.getLatitude());
					loc.setLongitude(loc.getLongitude());
					Entity entity = ((App) getApplication()).getEntity(String.valueOf(entityId));
					// Stored as JSON on the entity, which is then written back to the application.
					entity.setLocation(loc.getJson());
					((App) getApplication()).setEntity(entity);
					if (timer != null) {
						timer.cancel();
						Log.d("STOP TIMER", "TIMER IS STOPPED");
					}
					if (checkLocationTask != null) {
						checkLocationTask.cancel(true);
					}

					this.stopSelf();
					break;
				}
			}
		}

	}
}
