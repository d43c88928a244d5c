/*
 * Drives the map screen and LocationUpdateService against the stub server: each test signs in,
 * opens a device's menu from the list and taps Find to reach MapActivity, then checks the markers
 * and camera on the shadowed GoogleMap. The fragment's repeating Find checks and Follow polls run
 * on a java.util.Timer, so tick runs one more instance of the scheduled TimerTask by hand, and
 * checks reads the fragment's private reply counter by reflection. Seed data fixes the answers:
 * the device in row 1 answers Find on its second check and the one in row 2 never does. The
 * devices field keeps the device list activity so that results from the map can be delivered back
 * to it.
 */
package com.oblera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.oblera.cache.DataCache;
import com.oblera.fragments.MapFragment;
import com.oblera.model.CurrentLocation;
import com.oblera.model.response.LocationsResponse;
import com.oblera.networking.WebService;
import com.priroro.oblera.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 5: the map (last known location, Find, Follow, directions, help, sign out) and
 * LocationUpdateService, from sign-in through the device list and the device menu's Find row.
 */
public class MapTest extends JobTestBase {

	/**
	 * Set by openMenu; read by tests that pass the map's result back to the device list or start
	 * the map from it.
	 */
	private Activity devices;

	/** Signs in and opens the menu of the device in the given row of the device list. */
	private void openMenu(String login, String password, int row) {
		devices = signIn(login, password);
		ListView list = (ListView) devices.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
		// The list's listener is driven by position only: no row view is passed and the id is 0.
		list.performItemClick(null, row, 0);
		// The Find row exists only once the device menu is showing.
		waitFor(() -> devices.findViewById(R.id.find) != null);
	}

	/** Signs in, opens the device in the given row and taps Find in its menu. */
	private MapActivity openMap(String login, String password, int row) {
		openMenu(login, password, row);
		click(devices, R.id.find);
		// Find starts MapActivity for a result, and follow builds it from that intent.
		return (MapActivity) follow(devices);
	}

	private static GoogleMap map(MapActivity a) {
		// The Google Maps fragment is looked up by its container id; the map is read through
		// getMap.
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static MapFragment fragment(MapActivity a) {
		// MapFragment, the app's screen, is added under the tag "maps", unlike the Google Maps
		// fragment inside it.
		return (MapFragment) a.getSupportFragmentManager().findFragmentByTag("maps");
	}

	/**
	 * Runs once the TimerTask that owner schedules in the given method, as the next 30 s tick of
	 * its java.util.Timer would (the first tick, at delay 0, is left to the Timer itself).
	 */
	private static void tick(Object owner, String method) throws Exception {
		// Anonymous classes are named Owner$1, Owner$2 and so on; the loop tries each in turn
		// until it reaches a TimerTask declared in the named method, so if $1 is a listener, $2 is
		// tried next. A missing class ends the search with ClassNotFoundException.
		for (int i = 1;; i++) {
			Class<?> c = Class.forName(owner.getClass().getName() + "$" + i);
			if (TimerTask.class.isAssignableFrom(c) && c.getEnclosingMethod().getName().equals(method)) {
				// An anonymous inner class's constructor takes the enclosing instance, so the new
				// task sees the same fragment fields as the Timer's own task.
				Constructor<?> k = c.getDeclaredConstructors()[0];
				k.setAccessible(true);
				((TimerTask) k.newInstance(owner)).run();
				return;
			}
		}
	}

	/** The fragment's count of Find replies (the request and each check), which decides check_error. */
	private static int checks(MapFragment f) {
		try {
			// counterCheck is private, so it is read by reflection; this breaks if the field is
			// renamed.
			Field field = MapFragment.class.getDeclaredField("counterCheck");
			field.setAccessible(true);
			return field.getInt(f);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Minutes from the given wire time (MM/dd/yyyy HH:mm:ss) to now. */
	private static long minutesAgo(String time) throws Exception {
		// Rounds to the nearest minute in the default time zone: a time 60 minutes and 20 seconds
		// back gives 60.33, reported as 60.
		return Math.round((System.currentTimeMillis()
				- new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(time).getTime()) / 60000.0);
	}

	/** The colour of a numbered pin's tail (below the number): blue newest, red earlier. */
	private static int pinColour(Marker m) {
		Bitmap b = m.getOptions().getIcon().getBitmap();
		// Samples the pixel at the middle of the width and three quarters of the height; a 40 by
		// 60 icon is read at (20, 45), below the number.
		return b.getPixel(b.getWidth() / 2, b.getHeight() * 3 / 4);
	}

	@Test
	public void openShowsLastKnownLocation() throws Exception {
		MapActivity a = openMap("parent@example.com", "secret1", 0);
		GoogleMap map = map(a);
		waitFor(() -> !map.getMarkers().isEmpty());

		// Opening the map shows only the last known location, as one plain map_pin marker from an
		// hour earlier.
		assertEquals(1, map.getMarkers().size());
		Marker m = map.getMarkers().get(0);
		assertEquals("200 School Rd", m.getTitle());
		assertEquals(60, minutesAgo(m.getSnippet()));
		assertEquals(39.8017, m.getPosition().latitude, 1e-9);
		assertEquals(R.drawable.map_pin, m.getOptions().getIcon().getResourceId());
		// The camera bounds take their northeast corner from that single fix.
		assertEquals(39.8017, map.getCameraUpdate().getBounds().northeast.latitude, 1e-9);
	}

	@Test
	public void openWithServerDownShowsTryAgainAndNoLeaves() {
		openMenu("parent@example.com", "secret1", 0);
		// Stopping the server after the menu opens makes the map's first request fail.
		server.stop();
		click(devices, R.id.find);
		MapActivity a = (MapActivity) follow(devices);

		waitFor(() -> a.getString(R.string.general_error_longer).equals(dialogText()));
		assertTrue(map(a).getMarkers().isEmpty());
		clickDialog(R.id.buttonCancel);
		// Cancelling the error dialog leaves the map, since there is no location to show.
		assertTrue(a.isFinishing());
	}

	@Test
	public void findLocksButtonsAndShowsTheNewFix() throws Exception {
		MapActivity a = openMap("parent@example.com", "secret1", 0);
		GoogleMap map = map(a);
		waitFor(() -> !map.getMarkers().isEmpty());

		click(a, R.id.find_btn);
		// Find clears the old marker and disables both buttons at once, before any reply.
		assertTrue(map.getMarkers().isEmpty());
		assertFalse(a.findViewById(R.id.find_btn).isEnabled());
		assertFalse(a.findViewById(R.id.follow_btn).isEnabled());

		waitFor(() -> !map.getMarkers().isEmpty());
		Marker m = map.getMarkers().get(0);
		assertEquals("210 School Rd", m.getTitle());
		assertEquals(0, minutesAgo(m.getSnippet()));
		assertTrue(a.findViewById(R.id.find_btn).isEnabled());
		assertTrue(a.findViewById(R.id.follow_btn).isEnabled());
		assertEquals(View.GONE, a.findViewById(R.id.progressLayout).getVisibility());
		// The new fix is also stored on the app's entity for device 101, replacing the older
		// address.
		assertTrue(app.getEntity("101").getLocation().contains("210 School Rd"));
	}

	@Test
	public void findPollsUntilTheFixAndGivesUpOnASilentDevice() throws Exception {
		// 102 answers on the second check
		MapActivity a = openMap("parent@example.com", "secret1", 1);
		GoogleMap map = map(a);
		waitFor(() -> !map.getMarkers().isEmpty());
		click(a, R.id.find_btn);
		MapFragment f = fragment(a);
		// A count of 2 is the request's reply plus the first check, which for this device is still
		// empty.
		waitFor(() -> checks(f) == 2);
		assertTrue(map.getMarkers().isEmpty());
		assertEquals(View.VISIBLE, a.findViewById(R.id.progressLayout).getVisibility());
		// One more tick runs the second check, which this device answers with a fix.
		tick(f, "checkForLocationRepeadetly");
		waitFor(() -> !map.getMarkers().isEmpty());
		assertEquals("31 Pine St", map.getMarkers().get(0).getTitle());
		assertTrue(a.findViewById(R.id.find_btn).isEnabled());

		// 103 never answers: the sixth empty check ends the poll with check_error
		MapActivity b = openMap("parent@example.com", "secret1", 2);
		GoogleMap map2 = map(b);
		waitFor(() -> !map2.getMarkers().isEmpty());
		click(b, R.id.find_btn);
		MapFragment g = fragment(b);
		waitFor(() -> checks(g) == 2);
		for (int i = 0; i < 4; i++)
			tick(g, "checkForLocationRepeadetly");
		waitFor(() -> checks(g) == 6);
		assertNull(toast());
		// The next tick is the sixth empty check, which ends the poll with check_error and frees
		// Find.
		tick(g, "checkForLocationRepeadetly");
		waitFor(() -> toast() != null);
		assertEquals(b.getString(R.string.check_error), toast());
		assertTrue(map2.getMarkers().isEmpty());
		assertTrue(b.findViewById(R.id.find_btn).isEnabled());
		assertEquals(View.GONE, b.findViewById(R.id.progressLayout).getVisibility());

		// the next Find counts its own six empty checks
		ShadowToast.reset();
		click(b, R.id.find_btn);
		// The count starting again from 2 shows each Find resets it.
		waitFor(() -> checks(g) == 2);
		for (int i = 0; i < 4; i++)
			tick(g, "checkForLocationRepeadetly");
		waitFor(() -> checks(g) == 6);
		assertNull(toast());
		tick(g, "checkForLocationRepeadetly");
		waitFor(() -> toast() != null);
	}

	@Test
	public void followDrawsTheNumberedTrackAndStops() throws Exception {
		MapActivity a = openMap("parent@example.com", "secret1", 0);
		GoogleMap map = map(a);
		waitFor(() -> !map.getMarkers().isEmpty());
		TextView follow = (TextView) a.findViewById(R.id.follow_btn);

		click(a, R.id.follow_btn);
		// Follow first shows one numbered pin, so the wait also needs the marker's icon to carry a
		// bitmap.
		waitFor(() -> map.getMarkers().size() == 1 && map.getMarkers().get(0).getOptions().getIcon().getBitmap() != null);
		assertEquals(a.getString(R.string.find_follow_off), follow.getText().toString());
		assertFalse(a.findViewById(R.id.find_btn).isEnabled());
		// Each poll tick adds the next fix of the track as another marker.
		tick(fragment(a), "updateHistoryRepeadetly");
		waitFor(() -> map.getMarkers().size() == 2);
		tick(fragment(a), "updateHistoryRepeadetly");
		waitFor(() -> map.getMarkers().size() == 3);

		List<Marker> track = map.getMarkers();
		assertEquals("210 School Rd", track.get(0).getTitle());
		assertEquals("15 Park Ave", track.get(1).getTitle());
		assertEquals("40 Park Ave", track.get(2).getTitle());
		// The first two pins share a colour and the third differs, so the pin added last is the
		// newest one.
		assertEquals(pinColour(track.get(0)), pinColour(track.get(1)));
		assertTrue(pinColour(track.get(2)) != pinColour(track.get(0)));
		LatLngBounds bounds = map.getCameraUpdate().getBounds();
		// The camera bounds span the track: the lowest and highest latitudes of the three fixes.
		assertEquals(39.803, bounds.southwest.latitude, 1e-9);
		assertEquals(39.8055, bounds.northeast.latitude, 1e-9);
		assertEquals(View.GONE, a.findViewById(R.id.progressLayout).getVisibility());

		click(a, R.id.follow_btn);
		waitFor(() -> follow.getText().toString().equals(a.getString(R.string.find_follow_on)));
		// Stopping Follow turns the label back and frees Find.
		assertTrue(a.findViewById(R.id.find_btn).isEnabled());
		// the session is over on the server: asking for the track reports no further fix
		LocationsResponse[] history = new LocationsResponse[1];
		// A history request over a wide time range reads the track straight from the server,
		// outside the app's screens.
		WebService.executeLocationHistory(DataCache.getToken(app), "101", 999, "01/01/2000 00:00:00",
				"12/31/2099 23:59:59", false, r -> history[0] = r);
		waitFor(() -> history[0] != null);
		assertEquals(6, history[0].getLocaiton().size());
	}

	@Test
	public void failedFindOrFollowLeavesTheButtonsOn() throws Exception {
		MapActivity a = openMap("parent@example.com", "secret1", 0);
		waitFor(() -> !map(a).getMarkers().isEmpty());
		String offline = a.getString(R.string.internet_connection_problem);
		setOnline(false);
		// Offline, Find reports internet_connection_problem and leaves both buttons on.
		click(a, R.id.find_btn);
		waitFor(() -> offline.equals(dialogText()));
		clickDialog(R.id.buttonDismiss);
		assertTrue(a.findViewById(R.id.find_btn).isEnabled());
		assertTrue(a.findViewById(R.id.follow_btn).isEnabled());

		click(a, R.id.follow_btn);
		waitFor(() -> offline.equals(dialogText()));
		clickDialog(R.id.buttonDismiss);
		assertTrue(a.findViewById(R.id.find_btn).isEnabled());

		// following, a poll and then the stop fail offline; stopping once back online frees Find
		setOnline(true);
		click(a, R.id.follow_btn);
		waitFor(() -> ((TextView) a.findViewById(R.id.follow_btn)).getText().toString()
				.equals(a.getString(R.string.find_follow_off)));
		setOnline(false);
		// The poll tick fails offline, and so does the stop that follows it, so two dialogs have
		// to be dismissed in turn.
		tick(fragment(a), "updateHistoryRepeadetly");
		waitFor(() -> offline.equals(dialogText()));
		clickDialog(R.id.buttonDismiss);
		waitFor(() -> offline.equals(dialogText()));
		clickDialog(R.id.buttonDismiss);
		setOnline(true);
		// Once back online, stopping succeeds and frees Find.
		click(a, R.id.follow_btn);
		waitFor(() -> ((TextView) a.findViewById(R.id.follow_btn)).getText().toString()
				.equals(a.getString(R.string.find_follow_on)));
		assertTrue(a.findViewById(R.id.find_btn).isEnabled());
	}

	@Test
	public void leavingWhileTheLocationLoadsIsSafe() {
		openMenu("parent@example.com", "secret1", 0);
		// the app's requests run one at a time: this one holds the map's first request back
		CountDownLatch hold = holdRequests();
		try {
			click(devices, R.id.find);
			MapActivity a = (MapActivity) follow(devices);
			// Back on the progress dialog closes it while the held request is still waiting.
			ShadowDialog.getLatestDialog().onBackPressed();
			click(a, R.id.imageButtonLeft);
			assertTrue(a.isFinishing());
			// The map is destroyed before its request has run.
			ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(a);
			CountDownLatch done = new CountDownLatch(1);
			// A marker task queued behind the held request runs only after it, so its countdown
			// shows the request has finished.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			hold.countDown();
			waitFor(() -> done.getCount() == 0);
			// One more idle delivers the late reply to the destroyed map; the test passes if
			// nothing throws.
			waitFor(() -> true);
		} finally {
			// Released again in case an assertion failed early, so the serial executor is not left
			// blocked for finishRequests.
			hold.countDown();
		}
	}

	@Test
	public void backWhileFollowingAsksThenStopsAndLeaves() {
		MapActivity a = openMap("parent@example.com", "secret1", 2);
		GoogleMap map = map(a);
		waitFor(() -> !map.getMarkers().isEmpty());
		click(a, R.id.follow_btn);
		waitFor(() -> ((TextView) a.findViewById(R.id.follow_btn)).getText().toString()
				.equals(a.getString(R.string.find_follow_off)));

		click(a, R.id.imageButtonLeft);
		// Leaving while following asks first with locationhistory_stop.
		assertEquals(a.getString(R.string.locationhistory_stop), dialogText());
		clickDialog(R.id.buttonCancel);
		// Cancelling keeps the map open and following.
		assertFalse(a.isFinishing());
		click(a, R.id.imageButtonLeft);
		clickDialog(R.id.buttonSubmit);
		// leaving waits for the server to confirm the stop
		waitFor(() -> a.isFinishing());
		assertEquals(a.getString(R.string.find_follow_on), ((TextView) a.findViewById(R.id.follow_btn)).getText().toString());
	}

	@Test
	public void userAccountHasNoFollow() {
		MapActivity a = openMap("user@example.com", "secret2", 0);
		waitFor(() -> !map(a).getMarkers().isEmpty());
		assertEquals("1 Broadway", map(a).getMarkers().get(0).getTitle());
		// The user account gets neither the Follow button nor the separator beside it.
		assertEquals(View.GONE, a.findViewById(R.id.follow_btn).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tab_sep).getVisibility());
	}

	@Test
	public void infoWindowButtonStartsDirectionsAndHelpShowsInfo() {
		MapActivity a = openMap("parent@example.com", "secret1", 0);
		GoogleMap map = map(a);
		waitFor(() -> !map.getMarkers().isEmpty());

		click(a, R.id.help_icon);
		// Help shows the Find and Follow texts in one dialog, separated by a blank line.
		assertEquals(a.getString(R.string.find_info) + "\n\n" + a.getString(R.string.follow_info), dialogText());
		ShadowDialog.getLatestDialog().dismiss();

		// tap the button in the marker's info window, through the map's wrapper layout
		Marker m = map.getMarkers().get(0);
		m.showInfoWindow();
		ViewGroup wrapper = (ViewGroup) a.findViewById(R.id.map_layout);
		View window = m.getInfoWindow();
		View button = window.findViewById(R.id.button);
		// The info window sits centred across the wrapper, so this x is the button's centre:
		// wrapper centre, minus half the window width, plus the button's left edge and half its
		// width.
		float x = wrapper.getWidth() / 2 - window.getWidth() / 2 + button.getLeft() + button.getWidth() / 2;
		// The window's bottom sits above the wrapper's centre by 39 + 20 dp, converted to pixels;
		// with a wrapper 800 high, a window 100 high, 59 px for the offset and a button with its
		// top at 60 and 30 high, y is 400 - 100 - 59 + 60 + 15 = 316.
		float y = wrapper.getHeight() / 2 - window.getHeight() - MapFragment.getPixelsFromDp(a, 39 + 20)
				+ button.getTop() + button.getHeight() / 2;
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		// With both location providers on, the button starts directions rather than asking for
		// location.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		long t = SystemClock.uptimeMillis();
		wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up 50 ms apart make a tap; idling for 150 ms lets the click posted from it
		// run.
		wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));

		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The destination comes from the marker's position and the start is left empty.
		assertEquals("http://maps.google.com/maps?saddr=&daddr=39.8017,-89.6436&dirflg=d", intent.getDataString());
		assertEquals("com.google.android.apps.maps", intent.getComponent().getPackageName());

		// with a location provider off, the button asks to turn location on instead
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		t = SystemClock.uptimeMillis();
		wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		// No directions start; instead an AlertDialog with the location_not_active title is shown.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(a.getString(R.string.location_not_active),
				shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void serviceStoresTheNewFixOnTheEntityAndStops() {
		openMenu("parent@example.com", "secret1", 0);
		// The entity's location before the service runs, from the device list's data.
		String before = app.getEntity("101").getLocation();

		// the extras a Find request gives: its command id, entity and last location time
		CurrentLocation[] request = new CurrentLocation[1];
		// A Find request made directly gives the command id, entity id and last location time that
		// the service's extras need.
		WebService.executeCurrentLocation(DataCache.getToken(app), "101", r -> request[0] = r.getLocaiton());
		waitFor(() -> request[0] != null);
		Intent intent = new Intent(app, LocationUpdateService.class);
		intent.putExtra("Id", request[0].getId());
		intent.putExtra("entityId", request[0].getEntityId());
		intent.putExtra("lastTime", request[0].getLastLocationTime());
		intent.putExtra("token", DataCache.getToken(app));
		ServiceController<LocationUpdateService> service = Robolectric.buildService(LocationUpdateService.class, intent)
				.create().startCommand(0, 1);

		// The service stops itself once it has a new fix.
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		assertTrue(before.contains("200 School Rd"));
		assertTrue(app.getEntity("101").getLocation().contains("210 School Rd"));
		// Destroying the service ends its lifecycle before the server is stopped after the test.
		service.destroy();
	}

	@Test
	public void signOutFromTheMapMenuReturnsToSignIn() {
		MapActivity a = openMap("parent@example.com", "secret1", 0);
		waitFor(() -> !map(a).getMarkers().isEmpty());

		click(a, R.id.imageButtonRight);
		ViewGroup menu = (ViewGroup) a.findViewById(R.id.sideMenu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Sign Out is the side menu's last row; its label is checked before it is tapped.
		View signOut = menu.getChildAt(menu.getChildCount() - 1);
		assertEquals(a.getString(R.string.sign_out), ((TextView) signOut.findViewById(R.id.name_txt)).getText().toString());
		signOut.performClick();

		assertTrue(a.isFinishing());
		assertNull(app.getCurrentUser());
		assertFalse(DataCache.getLoggedIn(app));
		// Passing the map's result to the device list, as the system would, makes it finish and
		// start StartActivity.
		shadowOf(devices).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertTrue(devices.isFinishing());
		assertTrue(follow(devices) instanceof StartActivity);
	}
}
