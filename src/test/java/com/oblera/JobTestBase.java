package com.oblera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblera.networking.WebService;
import com.oblera.server.StubServer;
import com.oblera.utils.OnlineResolver;
import com.oblera.utils.UrlSettings;
import com.priroro.oblera.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the server replacement from its seed for each test and points the app's URL setting at it,
 * as the settings screen would, then drives the app's own screens from there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	protected StubServer server;
	protected App app;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0, new File("stubs/server/seed.json"));
		app = (App) RuntimeEnvironment.getApplication();
		UrlSettings.setUrl(app, "http://127.0.0.1:" + server.getPort() + "/ObleRaServices");
		new WebService(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The seed the server replacement starts from, to edit for one test. */
	protected JSONObject seed() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()),
				StandardCharsets.UTF_8));
	}

	/** Starts the server replacement again from an edited seed and points the app at it. */
	protected void restartServer(JSONObject seed) throws Exception {
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		server.stop();
		server = StubServer.start(0, file);
		UrlSettings.setUrl(app, "http://127.0.0.1:" + server.getPort() + "/ObleRaServices");
		new WebService(app);
	}

	/** Holds the app's requests (they run one at a time) until the latch is counted down. */
	protected CountDownLatch holdRequests() {
		CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return hold;
	}

	/** Lets the requests still queued or running answer here, so no reply reaches the next test. */
	@After
	public void finishRequests() {
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			waitFor(() -> done.getCount() == 0);
		}
	}

	/** Runs the main looper until the condition holds: network replies arrive on background threads. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected <T extends Activity> T launch(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the activity to start another one, and starts that one as the system would. */
	protected Activity follow(Activity from) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(activityClass(next[0]), next[0]).setup().get();
	}

	@SuppressWarnings("unchecked")
	protected static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the latest dialog that is showing, or null. */
	protected String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		TextView text = (TextView) dialog.findViewById(R.id.dialogText);
		return text == null ? null : text.getText().toString();
	}

	protected void clickDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Signs in from StartActivity and starts the screen the app opens next. */
	protected Activity signIn(String login, String password) {
		Activity start = launch(StartActivity.class);
		type(start, R.id.emailField, login);
		type(start, R.id.passwordField, password);
		click(start, R.id.btnSignIn);
		return follow(start);
	}

	/** Signs in as parent@example.com from StartActivity and taps the device list row given (0 = 5551230001). */
	protected FragmentActivity openDevice(int row) {
		FragmentActivity a = (FragmentActivity) signIn("parent@example.com", "secret1");
		ListView list = (ListView) a.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
		list.performItemClick(list.getChildAt(row), row, row);
		waitFor(() -> a.findViewById(R.id.deviceSettings) != null);
		return a;
	}

	/** Takes the network away or gives it back, as the app's OnlineResolver sees it. */
	protected void setOnline(boolean online) {
		try {
			Field f = OnlineResolver.class.getDeclaredField("connManager");
			f.setAccessible(true);
			NetworkInfo info = ((ConnectivityManager) f.get(OnlineResolver.getInstanse())).getActiveNetworkInfo();
			shadowOf(info).setConnectionStatus(online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@After
	public void backOnline() {
		if (OnlineResolver.getInstanse() != null)
			setOnline(true);
	}

	/** Picks a spinner's item and lets a frame pass, so layout runs and the spinner reports it. */
	protected void select(Activity activity, int spinner, int position) {
		((android.widget.Spinner) activity.findViewById(spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
	}
}
