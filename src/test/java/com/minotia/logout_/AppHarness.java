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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.minotia.logout_.client.ActionBarUtils;
import com.minotia.logout_.client.LoginMain;
import com.minotia.logout_.client.ModulesActivity;
import com.minotia.logout_.client.ProfileActivity;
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
import java.net.HttpURLConnection;
import java.net.URL;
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

		// The splash bar takes the seconds of the stored "LoadTime" (the data's, at least 10 s, or
		// 15 s before the first load); tests use 1 s.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.interactionmobile.interapptionsdk",
				Context.MODE_PRIVATE).edit().putInt("LoadTime", 1).commit();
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
			ShadowAudioRecord.clearSource();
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

	/**
	 * The app started again from its launcher with what it stored (the remembered user, files,
	 * preferences) and nothing else: its screens, threads and statics gone, as after its process.
	 */
	public LoginMain restart() throws Exception {
		stopApp();
		// the new process's application
		RuntimeEnvironment.getApplication().onCreate();
		return launch();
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

	/**
	 * Follows the screens an activity starts (the profile step) until the home screen opens; its
	 * user has seen the first-run tutorial.
	 */
	public ModulesActivity openHome(Activity from) {
		Activity activity = from;
		while (!(activity instanceof ModulesActivity)) {
			activity = start(started(activity, ProfileActivity.class, ModulesActivity.class));
		}
		tutorialSeen();
		return (ModulesActivity) activity;
	}

	/** The active user has seen the first-run tutorial (the home screen opens it 1 s after its splash). */
	public void tutorialSeen() {
		RuntimeEnvironment.getApplication().getSharedPreferences(InterAppTionSDK.activeUserId(), Context.MODE_PRIVATE)
				.edit().putBoolean("fistTimeForUser", false).commit();
	}

	/** Waits for the activity that this one starts, then creates, starts and resumes it. */
	public Activity next(Activity from) {
		final Intent[] started = new Intent[1];
		waitFor("an activity started by " + from.getClass().getSimpleName(),
				() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return start(started[0]);
	}

	/**
	 * Waits for a screen of one of these types started by the activity (screens of other types
	 * that it starts meanwhile are passed over) and answers its intent.
	 */
	@SafeVarargs
	public static Intent started(Activity from, Class<? extends Activity>... screens) {
		final Intent[] found = new Intent[1];
		waitFor(screens[0].getSimpleName() + " started by " + from.getClass().getSimpleName(), () -> {
			for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
				for (Class<? extends Activity> screen : screens) {
					if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
				}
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

	/**
	 * Loads the web view's last URL as its browser would: each redirect is first offered to its
	 * WebViewClient (shouldOverrideUrlLoading). Returns the final page, or null once the client
	 * took a redirect.
	 */
	public String browse(WebView view) throws IOException {
		String url = shadowOf(view).getLastLoadedUrl();
		while (true) {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setInstanceFollowRedirects(false);
			String location = connection.getHeaderField("Location");
			if (location == null) {
				try (java.util.Scanner in = new java.util.Scanner(connection.getInputStream(), "UTF-8")) {
					return in.useDelimiter("\\A").hasNext() ? in.next() : "";
				}
			}
			url = java.net.URI.create(url).resolve(location).toString();
			if (shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) {
				idle();
				return null;
			}
		}
	}

	/**
	 * Taps the visible view that shows this text (a button without an id), or the nearest view
	 * holding it that takes taps (a list's row).
	 */
	public void clickText(Activity activity, String text) {
		clickText(activity.getWindow().getDecorView(), text);
	}

	/** As clickText(Activity, String), in another window's views (a dialog's decor view). */
	public static void clickText(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view.isShown() && ((TextView) view).getText().toString().equals(text)) {
				while (view != null && !view.hasOnClickListeners()) {
					view = view.getParent() instanceof View ? (View) view.getParent() : null;
				}
				if (view == null) throw new AssertionError("no tappable view shows " + text);
				view.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no view shows " + text);
	}

	/** Taps the first page (the module's icon) of a module's tile on the home screen. */
	public void tapTile(ModulesActivity home, int moduleId) {
		tapTile(home, moduleId, 0);
	}

	/** Swipes a module's tile on the home screen to a page of its carousel and taps that page. */
	public static void tapTile(ModulesActivity home, int moduleId, int page) {
		ViewGroup grid = (ViewGroup) home.findViewById(R.id.gridLayout);
		for (int i = 0; i < grid.getChildCount(); i++) {
			android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) grid.getChildAt(i).findViewById(R.id.moduleViewPager);
			com.minotia.logout_.models.TWModule module = org.robolectric.util.ReflectionHelpers.getField(pager.getAdapter(), "module");
			if (module._id == moduleId) {
				pager.setCurrentItem(page, false);
				idle();
				pager.findViewWithTag("carouselImageView" + page).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no tile of module " + moduleId);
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

	/** The list a category screen shows. */
	public static android.widget.ListView list(com.minotia.logout_.modules.CategoriesProgram host) {
		return ((android.support.v4.app.ListFragment) host.getSupportFragmentManager().findFragmentById(com.minotia.logout_.R.id.categoriesContainer)).getListView();
	}

	/** The view a list shows at a position (laid out as on screen). */
	public static View row(android.widget.AbsListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null) throw new AssertionError("no row " + position);
		return row;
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
		waitFor(what, done, TIMEOUT_MS);
	}

	public static void waitFor(String what, BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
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

	/**
	 * Waits until the app's content downloads are done: the first load fetches every event's
	 * content in the background, and an event woken meanwhile may find its content half written.
	 */
	public static void waitForDownloads() throws Exception {
		java.util.concurrent.ThreadPoolExecutor queue = (java.util.concurrent.ThreadPoolExecutor)
				get(InterAppTionSDK.class, get(InterAppTionSDK.class, null, "instance"), "queueTasks");
		waitFor("the content downloads", () -> queue.getActiveCount() == 0 && queue.getQueue().isEmpty());
	}

	// Stopping
	//============================================================================================

	/**
	 * Ends what the app left running (screens, the reload thread, download threads, the socket,
	 * the audio reader) and puts the SDK's statics back as a new process has them.
	 */
	private void stopApp() throws Exception {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			ActivityController<?> c = controllers.get(i);
			quietly(() -> c.pause().stop().destroy());
		}
		controllers.clear();
		// what the screens left posted (frame callbacks too) runs while the SDK is still there
		quietly(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)));
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// screens started by the ones gone are gone with them
		}

		final Object sdk = get(InterAppTionSDK.class, null, "instance");
		final Object engine = get(InterAppTionSDK.class, null, "syncroEngine");
		if (sdk != null) {
			set(InterAppTionSDK.class, sdk, "stopJSONCycle", true);
			quietly(() -> ((InterAppTionSDK) sdk).invalidateTimeCycle());
			quietly(() -> ((ExecutorService) get(InterAppTionSDK.class, sdk, "queueTasks")).shutdownNow());
		}
		if (engine != null) {
			quietly(() -> ((com.minotia.logout_.audio.TWSyncroEngine) engine).stopEngine());
			quietly(() -> {
				Object socketEngine = get(engine.getClass(), engine, "socketEngine");
				Object socket = get(socketEngine.getClass(), socketEngine, "socket");
				set(socket.getClass(), socket, "callback", null);
				Method close = socket.getClass().getDeclaredMethod("close");
				close.setAccessible(true);
				close.invoke(socket);
			});
		}
		quietly(() -> ((AMAudioService.AudioServiceClientBinder) audioService.onBind(null)).release());
		// the app's threads still at work (the splash bar, a request) end before its statics go
		quietly(() -> waitFor("the app's threads", () -> !appThreadsWorking(), 3000));

		resetStatics(InterAppTionSDK.class, ActionBarUtils.class, ModulesActivity.class,
				com.zenvabex.sdkinteractivity.audio.AMAudioManager.class, com.digimarc.dms.DMSManager.class,
				com.zenvabex.sdkinteractivity.reader.AMCameraWrapper.class, com.zenvabex.sdkinteractivity.util.AMInfoAccess.class,
				com.facebook.Session.class);
		resetReader();
		set(InterAppTionSDK.class, null, "urlBaseServer", "");
		set(InterAppTionSDK.class, null, "firstLoad", true);
		InterAppTionSDK.shouldPauseInteraction = true;
	}

	/** A thread running the app's code, other than one idle in a wait (a timer's, a pool's). */
	private static boolean appThreadsWorking() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = thread.getValue();
			if (thread.getKey() == Thread.currentThread() || stack.length == 0 || stack[0].getMethodName().equals("wait")) continue;
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith("com.minotia.logout_.")) return true;
			}
		}
		return false;
	}

	private interface Step {
		void run() throws Exception;
	}

	/** A step of the teardown that finds the app in any state: what fails there is no test's result. */
	private static void quietly(Step step) {
		try {
			step.run();
		} catch (Throwable e) {
			// nothing left to stop
		}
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
