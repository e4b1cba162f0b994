package com.minotia.logout_;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.minotia.logout_.client.ActionBarUtils;
import com.minotia.logout_.client.LoginMain;
import com.minotia.logout_.client.ModulesActivity;
import com.minotia.logout_.client.ShareAppDialog;
import com.zenvabex.sdkinteractivity.audio.AMAudioService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import servers.StandIns;

/**
 * The shared test harness (a JUnit rule): before each test it starts the stand-in servers from a
 * fresh copy of the catalogue and lets the app's audio service bind as on a device; after it, it
 * stops the app's background work, the servers and resets the SDK's static state (statics survive
 * from test to test in Robolectric's sandbox). The app itself is started from its launcher,
 * LoginMain, after Robolectric has created the manifest's application class.
 *
 * <pre>
 * &#64;Rule public AppHarness app = new AppHarness();
 * ModulesActivity home = app.home("ana@mail.example", "ana123");
 * </pre>
 */
public class AppHarness extends ExternalResource {

	/** How long a wait for background work may take before the test fails. */
	public static final long TIMEOUT_MS = 20000;

	public StandIns servers;
	/** The copy of stubs/servers/catalogue the servers read (edit it with editCatalogue). */
	public File catalogue;

	private final List<ActivityController<?>> controllers = new ArrayList<>();
	private AMAudioService audioService;

	@Override
	protected void before() throws Throwable {
		if (RuntimeEnvironment.application != null) {
			throw new IllegalStateException("the app started before its servers: keep lazyApplication=ON (robolectric.properties)");
		}
		catalogue = Files.createTempDirectory("catalogue").toFile();
		copy(Paths.get("stubs/servers/catalogue"), catalogue.toPath());
		servers = StandIns.start(catalogue);

		// The reader SDK binds its audio service: here the real service, as Android would hand it.
		audioService = Robolectric.setupService(AMAudioService.class);
		IBinder binder = audioService.onBind(new Intent(RuntimeEnvironment.getApplication(), AMAudioService.class));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AMAudioService.class), binder);
		// Every sound and video of the app plays as a one-second medium (Robolectric knows no media).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The emulated microphone gives silence at its real pace (the default source never waits).
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					Thread.sleep(Math.max(1, sizeInBytes * 1000L / (record.getSampleRate() * 2L)));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return sizeInBytes;
			}
		});
	}

	@Override
	protected void after() {
		try {
			stopApp();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			StandIns.stop();
			delete(catalogue);
		}
	}

	// Starting the app
	//============================================================================================

	/** The launcher as Android starts it (MAIN / LAUNCHER intent), created, started and resumed. */
	public LoginMain launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), LoginMain.class.getName());
		return start(LoginMain.class, intent);
	}

	/** Logs in on the launcher's form and reaches the home screen after its first data load. */
	public ModulesActivity home(String email, String password) {
		LoginMain login = launch();
		type(login, R.id.loginEmail, email);
		type(login, R.id.loginPassword, password);
		click(login, R.id.loginButton);
		return homeAfter(login);
	}

	/**
	 * Follows the screens an activity starts (the profile step) until the home screen, and waits
	 * for its first data load: the splash hidden and the grid drawn.
	 */
	public ModulesActivity homeAfter(Activity from) {
		final ModulesActivity home = openHome(from);
		waitFor("the home screen's first data load", () -> home.findViewById(R.id.splashScreen).getVisibility() == View.GONE);
		return home;
	}

	/** Follows the screens an activity starts (the profile step) until the home screen opens. */
	public ModulesActivity openHome(Activity from) {
		// The splash bar takes the seconds of the stored "LoadTime" (the data's, at least 10 s, or
		// 15 s before the first load); tests use 1 s.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.interactionmobile.interapptionsdk",
				Context.MODE_PRIVATE).edit().putInt("LoadTime", 1).commit();
		Activity activity = from;
		while (!(activity instanceof ModulesActivity)) {
			activity = next(activity);
		}
		return (ModulesActivity) activity;
	}

	/** Waits for the activity that this one starts, then creates, starts and resumes it. */
	public Activity next(Activity from) {
		final Intent[] started = new Intent[1];
		waitFor("an activity started by " + from.getClass().getSimpleName(),
				() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return start(started[0]);
	}

	/**
	 * Waits for a screen of this type started by the activity (screens of other types that it
	 * starts meanwhile are passed over) and answers its intent.
	 */
	public static Intent started(Activity from, Class<? extends Activity> screen) {
		final Intent[] found = new Intent[1];
		waitFor(screen.getSimpleName() + " started by " + from.getClass().getSimpleName(), () -> {
			for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
				if (i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The audio reader's payload listener that the app set up (the decoder stand-in hears nothing). */
	public static com.minotia.logout_.audio.AMSyncDetector decoder() {
		return org.robolectric.util.ReflectionHelpers.getStaticField(com.zenvabex.sdkinteractivity.AMReaderManager.class, "resolverDelegate");
	}

	/** Creates, starts and resumes the activity that an intent names (as Android would). */
	public Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return start(type, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError("no activity " + intent.getComponent(), e);
		}
	}

	public <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		controllers.add(controller);
		controller.setup();
		idle();
		return controller.get();
	}

	/** The controller of an activity this harness started (to pause, stop or destroy it). */
	@SuppressWarnings("unchecked")
	public <T extends Activity> ActivityController<T> controller(T activity) {
		for (ActivityController<?> c : controllers) {
			if (c.get() == activity) return (ActivityController<T>) c;
		}
		throw new AssertionError(activity + " was not started by the harness");
	}

	// Acting as a user
	//============================================================================================

	public void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view == null) throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
		view.performClick();
		idle();
	}

	/** Taps the first page (the module's icon) of a module's tile on the home screen. */
	public void tapTile(ModulesActivity home, int moduleId) {
		List<View> pagers = new ArrayList<>();
		collect(home.findViewById(R.id.gridLayout), android.support.v4.view.ViewPager.class, pagers);
		for (View view : pagers) {
			android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) view;
			try {
				if (((com.minotia.logout_.models.TWModule) get(pager.getAdapter().getClass(), pager.getAdapter(), "module"))._id == moduleId) {
					pager.findViewWithTag("carouselImageView0").performClick();
					idle();
					return;
				}
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no tile of module " + moduleId);
	}

	private static void collect(View view, Class<?> type, List<View> out) {
		if (type.isInstance(view)) out.add(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), type, out);
		}
	}

	/** The network as the app sees it: connected or none. */
	public void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED) : null);
	}

	/** Replaces text in a file of the catalogue copy (the servers read it anew on each request). */
	public void editCatalogue(String file, String from, String to) throws IOException {
		Path path = new File(catalogue, file).toPath();
		String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
		if (!text.contains(from)) throw new AssertionError(file + " has no " + from);
		Files.write(path, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	/** Each visible text, field and button of a view tree, top to bottom (hints of empty fields). */
	public static List<String> texts(View view) {
		List<View> views = new ArrayList<>();
		collectTexts(view, views);
		views.sort(java.util.Comparator.comparingInt(AppHarness::top));
		List<String> out = new ArrayList<>();
		for (View v : views) {
			TextView text = (TextView) v;
			boolean field = v instanceof EditText;
			CharSequence shown = field && text.getText().length() == 0 ? text.getHint() : text.getText();
			if (shown != null && shown.length() > 0) {
				out.add((field ? "field: " : v instanceof android.widget.Button ? "button: " : "text: ") + shown);
			}
		}
		return out;
	}

	private static int top(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location[1];
	}

	private static void collectTexts(View view, List<View> out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) out.add(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
		}
	}

	// Waiting
	//============================================================================================

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls until done, idling the main looper (its clock going on with real time) while the
	 * app's threads work; fails after TIMEOUT_MS.
	 */
	public static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		long last = System.currentTimeMillis();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (true) {
			long now = System.currentTimeMillis();
			looper.idleFor(Duration.ofMillis(Math.max(0, now - last)));
			last = now;
			if (done.getAsBoolean()) return;
			if (now > end) throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	// Stopping
	//============================================================================================

	/**
	 * Ends what the app left running (screens, the reload thread, download threads, the socket,
	 * the audio reader) and puts the SDK's statics back as a new process has them.
	 */
	private void stopApp() throws Exception {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			try {
				controllers.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished or destroyed
			}
		}
		controllers.clear();

		Object sdk = get(InterAppTionSDK.class, null, "instance");
		if (sdk != null) {
			set(InterAppTionSDK.class, sdk, "stopJSONCycle", true);
			((InterAppTionSDK) sdk).invalidateTimeCycle();
			((ExecutorService) get(InterAppTionSDK.class, sdk, "queueTasks")).shutdownNow();
		}
		Object engine = get(InterAppTionSDK.class, null, "syncroEngine");
		if (engine != null) {
			((com.minotia.logout_.audio.TWSyncroEngine) engine).stopEngine();
			Object socketEngine = get(engine.getClass(), engine, "socketEngine");
			Object socket = socketEngine == null ? null : get(socketEngine.getClass(), socketEngine, "socket");
			if (socket != null) {
				set(socket.getClass(), socket, "callback", null);
				Method close = socket.getClass().getDeclaredMethod("close");
				close.setAccessible(true);
				close.invoke(socket);
			}
		}
		if (audioService != null) {
			((AMAudioService.AudioServiceClientBinder) audioService.onBind(null)).release();
		}
		ShadowAudioRecord.clearSource();

		resetStatics(InterAppTionSDK.class, ActionBarUtils.class, ModulesActivity.class, ShareAppDialog.class,
				com.zenvabex.sdkinteractivity.audio.AMAudioManager.class, com.digimarc.dms.DMSManager.class,
				com.zenvabex.sdkinteractivity.reader.AMCameraWrapper.class, com.zenvabex.sdkinteractivity.util.AMInfoAccess.class,
				com.facebook.Session.class);
		resetReader();
		set(InterAppTionSDK.class, null, "urlBaseServer", "");
		set(InterAppTionSDK.class, null, "firstLoad", true);
		InterAppTionSDK.shouldPauseInteraction = true;
	}

	/** The reader SDK's shared state as a new process has it: no payload list, reader or content shown. */
	private static void resetReader() throws Exception {
		Class<?> reader = com.zenvabex.sdkinteractivity.AMReaderManager.class;
		java.util.Timer timer = (java.util.Timer) get(reader, null, "readingTimer");
		if (timer != null) timer.cancel();
		for (String name : new String[] {"activity", "resolverDelegate", "imageLogo", "localVersion", "payloadIds", "readingTimer"}) {
			set(reader, null, name, null);
		}
		for (String flag : new String[] {"contentShown", "audioReaderEnabled", "imageReaderEnabled", "detectionEnabled", "synchronizationEnabled"}) {
			set(reader, null, flag, false);
		}
		set(reader, null, "payloadsNotLoaded", true);
		((java.util.Set<?>) get(reader, null, "knownPayloadIds")).clear();
		set(com.zenvabex.sdkinteractivity.AMReader.class, null, "resultShown", false);
	}

	/** Every non-final static field of these classes back to null, 0 or false. */
	private static void resetStatics(Class<?>... types) throws Exception {
		for (Class<?> type : types) {
			for (Field field : type.getDeclaredFields()) {
				int m = field.getModifiers();
				if (!Modifier.isStatic(m) || Modifier.isFinal(m)) continue;
				field.setAccessible(true);
				Class<?> t = field.getType();
				field.set(null, t.isPrimitive() ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(t, 1), 0) : null);
			}
		}
	}

	private static Object get(Class<?> type, Object target, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) for (File child : children) delete(child);
		file.delete();
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target);
				}
			}
		}
	}
}
