/*
 * Process-wide SDK facade that signs a user in against the back office, keeps that user in local
 * databases and runs a repeating content cycle on a background thread. Callers must call
 * initialize first, then getInstance, and a user must be active before startInteraction starts the
 * audio and socket engines. Each cycle fetches the content JSON, or falls back to the last cached
 * copy, and hands it to the synchronization engine. It then gathers active campaigns, events and
 * their parent categories and queues their downloads; the first cycle with data in a session also
 * prepares the app and prunes unused folders. Most state is static and shared by UI code, worker
 * threads and listener callbacks, and wake-up and confidence calls are forwarded to the stored
 * NotificationListener.
 */
package com.minotia.logout_;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.minotia.logout_.apis.ConnectionChangeReceiver;
import com.minotia.logout_.apis.SQLActiveUsersManager;
import com.minotia.logout_.apis.SQLUniqueUserManager;
import com.minotia.logout_.apis.TWBackCommunicator;
import com.minotia.logout_.audio.TWSyncroEngine;
import com.minotia.logout_.client.WaitingActivity;
import com.minotia.logout_.controllers.DispatchEventViewController;
import com.minotia.logout_.controllers.TWEventViewController;
import com.minotia.logout_.models.TWCampaign;
import com.minotia.logout_.models.TWCategory;
import com.minotia.logout_.models.TWChildObject;
import com.minotia.logout_.models.TWEvent;
import com.minotia.logout_.models.TWFile;
import com.minotia.logout_.models.TWMediaContent;
import com.minotia.logout_.models.TWModule;
import com.minotia.logout_.models.TWObject;
import com.minotia.logout_.structures.TWBackOfficeMessage;
import com.minotia.logout_.structures.TWFriend;
import com.minotia.logout_.structures.TWSimpleMessage;
import com.minotia.logout_.structures.TWUser;
import com.minotia.logout_.utils.PriorityExecutor;
import com.minotia.logout_.utils.ShakeListener;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton: the one instance is built lazily by getInstance and never reset in this class. Nearly
 * all fields are static so static helpers can be called without the instance, but those helpers
 * still need the constructor to have built the communicator and need setupActiveUser to have
 * opened the per-user database.
 */
public class InterAppTionSDK {
	// error types
	public static final String INTERNET_ERROR = "Problemas de conexión. Inténtelo de nuevo.";

	private static InterAppTionSDK instance = null;
	/**
	 * Set by initialize. Every "initialized" check is a null test on this field, so it must be set
	 * before getInstance, hasInternet or getContext.
	 */
	private static Context context;
	/**
	 * Shared download queue; each task is handed over with the priority given to
	 * downloadContentForObject.
	 */
	private PriorityExecutor queueTasks;
	/**
	 * Thread running the current chain of content cycles; startCycleLife replaces it and
	 * invalidateTimeCycle interrupts it.
	 */
	private Thread loadInitialDataThread;
	/**
	 * Built once in the constructor. Static methods that send requests dereference it, so
	 * getInstance must have run first.
	 */
	private static TWBackCommunicator backCommunicator;

	private static SQLActiveUsersManager activeUsersManager;
	/**
	 * Per-user database, reopened by setupActiveUser. It is null until a user has been set up,
	 * which checkQueueBackComunitionTasks tests for.
	 */
	private static SQLUniqueUserManager uniqueUserManager;
	/**
	 * Cached signed-in user; null means activeUser() will look in the active users database again.
	 */
	private static TWUser currentActiveUser = null;

	private static String urlBaseServer = "";
	private static int portServer = 0;

	private static ConnectionChangeReceiver connectionChangeReceiver;

	/**
	 * True until one cycle with data claims it through takeFirstLoad; startInteraction sets it
	 * back to true.
	 */
	private static boolean firstLoad = true;
	/**
	 * Keeps the listener's noInitialData call to once per interaction start.
	 */
	private static boolean noInitialDataReported = false;

	private static NotificationListener eventReceiver;
	private static TWSyncroEngine syncroEngine;

	/**
	 * Gate for dispatchViewControllerForEvent: false after startInteraction until
	 * registerForViewControllerNotificacions sets it.
	 */
	private static boolean respondToViewControllersNotifications = false;

	/**
	 * Last event handed to a dispatch controller, read back through getEventToDispatch.
	 */
	private static TWEvent eventToDispatch;
	/**
	 * When false, the next pause and resume calls do nothing. resumeInteraction always sets it
	 * back to true, so clearing it skips a single pause and resume pair.
	 */
	public static boolean shouldPauseInteraction = true;
	public static boolean isPaused = false;

	private static WaitingActivity waitingActivity = null;

	/**
	 * Set by pauseInteraction so the cycle chain ends after its current wait; cleared by
	 * startCycleLife.
	 */
	private boolean stopJSONCycle = false;

	public GraphUser facebookUser;

	private static boolean readyToLaunchEvents = false;

	private static TWEventViewController eventActivity;

	/**
	 * Fails fast with IllegalArgumentException when initialize has not stored a context.
	 */
	public static Context getContext() {
		if (context == null) {
			throw new IllegalArgumentException("This class must be initialized before");
		}
		return context;
	}

	/**
	 * Only stores values; nothing connects yet. The URL and port are read when getInstance builds
	 * the communicator and again by startInteraction, so they must be set before either runs.
	 */
	public static void initialize(Context ctx, String urlBase, int port) {
		context = ctx;
		urlBaseServer = urlBase;
		portServer = port;
	}

	public static boolean hasBeenInitialized() {
		return context != null;
	}

	// retrive current back office communicator
	private InterAppTionSDK() {
		// start backoffice comunicator
		backCommunicator = newBackCommunicator();
		// The active users database sits at the root path, while each user's own database is
		// opened later at the user folder path by setupActiveUser.
		startActiveUsersManager();

		// start priority executor
		queueTasks = new PriorityExecutor(2);

		// start internet connection detector
		startConnectionChangeReceiver();
	}

	// start active users database
	private void startActiveUsersManager() {
		String dbActiveUsersPath = ApplicationUtils.getRootPath();
		activeUsersManager = new SQLActiveUsersManager(context, dbActiveUsersPath);
	}

	private static void startUniqueUserManager(String path) {
		uniqueUserManager = new SQLUniqueUserManager(context, path);
	}

	// start internet connection detector
	private void startConnectionChangeReceiver() {
		// Listens for CONNECTIVITY_CHANGE broadcasts on the context given to initialize; how a
		// change is handled is up to ConnectionChangeReceiver.
		connectionChangeReceiver = new ConnectionChangeReceiver();
		IntentFilter filters = new IntentFilter();
		filters.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		context.registerReceiver(connectionChangeReceiver, filters);
	}

	// singleton
	public static synchronized InterAppTionSDK getInstance(Context newContext) {
		// Synchronized so two threads cannot both build the instance. It throws instead of
		// building one when initialize has not run.
		if (context == null) {
			throw new IllegalArgumentException("Impossible to get the instance. This class must be initialized before");
		}

		if (instance == null) {
			instance = new InterAppTionSDK();
		}
		return instance;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Blocks copies so the singleton stays single.
		throw new CloneNotSupportedException("Clone is not allowed.");
	}

	// check if have internet
	public static boolean hasInternet() {
		if (context == null) {
			throw new IllegalArgumentException("This class must be initialized before");
		}

		// A network that is still connecting counts as online, so a request may still fail right
		// after this returns true.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;

	}

	// register new user
	public TWSimpleMessage registerNewUserOnBackOffice(String userName, String email, String password) {
		// Starts as the default-constructed message, which is what the caller gets back when the
		// back office call throws.
		TWSimpleMessage message = new TWSimpleMessage();

		if (hasInternet()) {
			Log.d("INTERAPPTION_SDK", "Internet connection: YES");

			TWBackOfficeMessage backofficeMessage = null;
			try {
				backofficeMessage = backCommunicator.registerNewUserOnBackOffice(userName, email, password);
			} catch (Exception e) {
				e.printStackTrace();
				return message;
			}

			// On success the reply content must hold a user_id string; it becomes the message text
			// and the new active user. On failure the content's error string is returned instead.
			if (backofficeMessage.success) {
				String userId = (String) backofficeMessage.content.get("user_id");
				message = new TWSimpleMessage(true, userId);
				Log.d("BACKOFFICE", "user logged: " + userId);
				// store active user
				submitActiveUserTypeEmail(userId, userName, email);
			} else {
				String error = (String) backofficeMessage.content.get("error");
				message = new TWSimpleMessage(false, error);
			}

		} else {
			Log.d("INTERAPPTION_SDK", "Internet connection: NO");
			message = new TWSimpleMessage(false, INTERNET_ERROR);
		}
		return message;
	}

	private void submitActiveUserTypeEmail(String userId, String username, String email) {
		// Email users get no picture. setupActiveUser takes whatever the database reports as
		// active after the write, not this object.
		TWUser newUser = new TWUser(username, userId, email, "", Constants.RegisterType.kRegisterTypeEmail,
				Constants.RegisterState.kRegisterStateActive);
		activeUsersManager.submitActiveUser(newUser);

		// capture active user
		setupActiveUser(activeUsersManager.activeUser());
	}

	// log user on the backoffice
	public TWSimpleMessage submitLoggedUserOnBackOfficeWithEmail(String email, String password) {
		TWSimpleMessage message = new TWSimpleMessage();

		if (hasInternet()) {
			Log.d("INTERAPPTION_SDK", "Internet connection: YES");

			TWBackOfficeMessage backofficeMessage = null;
			try {
				// Same flow as registration, but the display name comes from the reply's nombre
				// field, since only email and password are sent.
				backofficeMessage = backCommunicator.submitLoggedUserOnBackOfficeWithEmail(email, password);
			} catch (Exception e) {
				e.printStackTrace();
				return message;
			}

			if (backofficeMessage.success) {
				String userId = (String) backofficeMessage.content.get("user_id");
				String userName = (String) backofficeMessage.content.get("nombre");
				message = new TWSimpleMessage(true, userId);
				Log.d("INTERAPPTION_SDK", "user logged: " + userId + " " + userName + " " + email);

				// store active user
				submitActiveUserTypeEmail(userId, userName, email);
			} else {
				String error = (String) backofficeMessage.content.get("error");
				message = new TWSimpleMessage(false, error);
			}

		} else {
			Log.d("INTERAPPTION_SDK", "Internet connection: NO");
			message = new TWSimpleMessage(false, INTERNET_ERROR);
		}
		return message;
	}

	public TWSimpleMessage registerFacebookUserOnBackOffice(String facebookId, String name, String imageUrl) {
		TWSimpleMessage message = new TWSimpleMessage();

		if (hasInternet()) {
			Log.d("INTERAPPTION_SDK", "Internet connection: YES");

			TWBackOfficeMessage backofficeMessage = null;
			try {
				// Only the id and name reach the back office; the image URL is kept locally on the
				// stored user.
				backofficeMessage = backCommunicator.registerFacebookUserOnBackOffice(facebookId, name);
			} catch (Exception e) {
				e.printStackTrace();
				return message;
			}

			if (backofficeMessage.success) {
				String userId = (String) backofficeMessage.content.get("user_id");
				message = new TWSimpleMessage(true, userId);
				Log.d("BACKOFFICE", "user logged: " + userId);
				// store active user
				submitActiveUserTypeFacebook(userId, facebookId, name, imageUrl);
			} else {
				String error = (String) backofficeMessage.content.get("error");
				message = new TWSimpleMessage(false, error);
			}

		} else {
			Log.d("INTERAPPTION_SDK", "Internet connection: NO");
			message = new TWSimpleMessage(false, INTERNET_ERROR);
		}
		return message;
	}

	private void submitActiveUserTypeFacebook(String userId, String facebookId, String name, String imageUrl) {
		TWUser newUser = new TWUser(name, userId, "", imageUrl, Constants.RegisterType.kRegisterTypeFacebook,
				Constants.RegisterState.kRegisterStateActive);
		activeUsersManager.submitActiveUser(newUser);

		// capture active user
		setupActiveUser(activeUsersManager.activeUser());
	}

	public TWSimpleMessage registerTwitterUserOnBackOffice(String twitterId, String name, String imageUrl) {
		Log.d("INTERAPPTION_SDK", "Register TWitter: " + twitterId + " " + name + " " + imageUrl);
		TWSimpleMessage message = new TWSimpleMessage();

		if (hasInternet()) {
			Log.d("INTERAPPTION_SDK", "Internet connection: YES");

			TWBackOfficeMessage backofficeMessage = null;
			try {
				// As with the Facebook flow, the picture URL is only stored locally.
				backofficeMessage = backCommunicator.registerTwitterUserOnBackOffice(twitterId, name);
			} catch (Exception e) {
				e.printStackTrace();
				return message;
			}

			if (backofficeMessage.success) {
				String userId = (String) backofficeMessage.content.get("user_id");
				message = new TWSimpleMessage(true, userId);
				Log.d("BACKOFFICE", "user logged: " + userId);
				// store active user
				submitActiveUserTypeTwitter(userId, twitterId, name, imageUrl);
			} else {
				String error = (String) backofficeMessage.content.get("error");
				message = new TWSimpleMessage(false, error);
			}

		} else {
			Log.d("INTERAPPTION_SDK", "Internet connection: NO");
			message = new TWSimpleMessage(false, INTERNET_ERROR);
		}
		return message;
	}

	private void submitActiveUserTypeTwitter(String userId, String twitterId, String name, String imageUrl) {
		TWUser newUser = new TWUser(name, userId, "", imageUrl, Constants.RegisterType.kRegisterTypeTwitter,
				Constants.RegisterState.kRegisterStateActive);
		activeUsersManager.submitActiveUser(newUser);

		// capture active user
		setupActiveUser(activeUsersManager.activeUser());
	}

	/**
	 * Changes only the cached user object; the active users database is not written here.
	 */
	public void updateCurrentUserImage(String imageUrl) {
		if (currentActiveUser != null)
			currentActiveUser.picture = imageUrl;
	}

	/**
	 * Signs in without credentials; on success the user is stored under the anonymous-name string
	 * resource.
	 */
	public TWSimpleMessage submitWithNoneUserOnBackOffice() {
		TWSimpleMessage message = new TWSimpleMessage();

		if (hasInternet()) {
			Log.d("INTERAPPTION_SDK", "Internet connection: YES");

			TWBackOfficeMessage backofficeMessage = null;
			try {
				backofficeMessage = backCommunicator.submitWithNoneUserOnBackOffice();
			} catch (Exception e) {
				e.printStackTrace();
				return message;
			}

			if (backofficeMessage.success) {
				String userId = (String) backofficeMessage.content.get("user_id");
				message = new TWSimpleMessage(true, userId);
				Log.d("BACKOFFICE", "user logged: " + userId);
				// store active user
				submitActiveUserTypeNone(userId);
			} else {
				String error = (String) backofficeMessage.content.get("error");
				message = new TWSimpleMessage(false, error);
			}

		} else {
			Log.d("INTERAPPTION_SDK", "Internet connection: NO");
			message = new TWSimpleMessage(false, INTERNET_ERROR);
		}
		return message;
	}

	private void submitActiveUserTypeNone(String userId) {
		TWUser newUser = new TWUser(context.getString(R.string.anonimous), userId, "", "",
				Constants.RegisterType.kRegisterTypeNone, Constants.RegisterState.kRegisterStateActive);
		activeUsersManager.submitActiveUser(newUser);

		// capture active user
		setupActiveUser(activeUsersManager.activeUser());
	}

	/**
	 * Clears the database only. A cached currentActiveUser stays set, so activeUser() keeps
	 * returning true until deactivateActiveUsers clears it.
	 */
	public void resestActiveUsers() {
		activeUsersManager.deleteAllEntries();
	}

	/**
	 * Lazily restores the signed-in user. When nothing is cached it asks the active users database
	 * and, if a user is found, runs setupActiveUser so the communicator and per-user database
	 * match that user.
	 */
	public static boolean activeUser() {
		boolean activeUser = false;

		if (currentActiveUser == null) {
			TWUser user = activeUsersManager.activeUser();

			if (user != null) {
				activeUser = true;
				setupActiveUser(user);
			}
		} else {
			activeUser = true;
		}
		return activeUser;
	}

	/**
	 * Each call opens a new per-user database object in place of the previous one, after giving
	 * the communicator the user id.
	 */
	public static void setupActiveUser(TWUser user) {
		currentActiveUser = user;
		backCommunicator.setUserId(user.userId);

		String path = ApplicationUtils.getUserFolderPath();
		startUniqueUserManager(path);
	}

	/**
	 * Null when no user is cached; this does not consult the database the way activeUser() does.
	 */
	public static String activeUserId() {
		String userId = null;
		if (currentActiveUser != null)
			userId = currentActiveUser.userId;
		return userId;
	}

	/**
	 * Returns a new communicator only while the static field is empty; the constructor runs once,
	 * so that holds at its one call.
	 */
	private TWBackCommunicator newBackCommunicator() {
		TWBackCommunicator back = null;

		if (backCommunicator == null) {
			back = new TWBackCommunicator(context, urlBaseServer, portServer);
		}
		return back;
	}

	/**
	 * Returns at once. The request runs on its own thread and its outcome is only logged, with a
	 * null reply and an exception both logged as an error.
	 */
	public void enableNotification() {
		if (hasInternet()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					TWBackOfficeMessage backofficeMessage = null;
					try {
						backofficeMessage = backCommunicator.enableNotificationCommunicator();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (backofficeMessage != null && backofficeMessage.success) {
						Log.d("BACKOFFICE", "notification enabled");
					} else {
						Log.d("BACKOFFICE", "notification error");
					}
				}
			}).start();
		} else {
			Log.d("INTERAPPTION_SDK", "Internet connection: NO");
		}
	}

	public void disableNotification() {
		if (hasInternet()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					TWBackOfficeMessage backofficeMessage = null;
					try {
						backofficeMessage = backCommunicator.disableNotificationCommunicator();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (backofficeMessage != null && backofficeMessage.success) {
						Log.d("BACKOFFICE", "notification disabled");
					} else {
						Log.d("BACKOFFICE", "notification error");
					}
				}
			}).start();
		} else {
			Log.d("INTERAPPTION_SDK", "Internet connection: NO");
		}
	}

	/**
	 * The click is recorded in the per-user database on the caller's thread before the view report
	 * goes out on a new thread, so a user must already be set up.
	 */
	public void eventDidView(TWObject object) {
		// click type 1: event
		incrementNumClicks(object._id, 1);

		new Thread(new Runnable() {
			@Override
			public void run() {
				backCommunicator.objectDidView(object);
			}
		}).start();
	}

	public static void moduleDidView(TWModule module) {
		// click type 2: module
		incrementNumClicks(module._id, 2);

		new Thread(new Runnable() {
			@Override
			public void run() {
				backCommunicator.objectDidView(module);
			}
		}).start();
	}

	public static void categoryDidView(TWCategory category) {
		// click type 3: category
		incrementNumClicks(category._id, 3);

		new Thread(new Runnable() {
			@Override
			public void run() {
				backCommunicator.objectDidView(category);
			}
		}).start();
	}

	/**
	 * Fire-and-forget, like the delete and share reports below: no result or failure reaches the
	 * caller.
	 */
	public void eventDidSave(TWObject object) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				backCommunicator.objectDidSave(object);
			}
		}).start();
	}

	public static void eventDidDelete(TWObject object) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				backCommunicator.objectDidDelete(object);
			}
		}).start();
	}

	public static void eventDidShare(TWObject object, final Constants.EventSharedType type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				backCommunicator.objectDidShare(object, type);
			}
		}).start();
	}

	/**
	 * The user id is read when the thread runs, not when this is called.
	 */
	public static void inviteFriend(final String email) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				backCommunicator.inviteFriendByEmail(activeUserId(), email);
			}
		}).start();
	}

	/**
	 * The listener is stored even when there is no active user, and in that case nothing starts.
	 * The socket port is the setting R.integer.socket_port.
	 */
	public void startInteraction(NotificationListener listener) {
		eventReceiver = listener;

		Log.d("SDK", "Start interaction");
		if (!activeUser()) {
			Log.d("SDK", "SDK need an active user first to lauch. Refer to the documentation");
		} else {
			// Reset before the engines start so this session's first cycle with data runs the
			// one-time preparation and may report missing data again.
			respondToViewControllersNotifications = false;

			firstLoad = true;
			noInitialDataReported = false;
			// A new engine replaces any earlier one.
			syncroEngine = new TWSyncroEngine();
			syncroEngine.setListener(this);

			// start using audio detector
			Log.d("SDK", "Start startUsingWaterMarkingEngine");
			syncroEngine.startUsingWaterMarkingEngine();

			// start using SOCKET TO DETECT VISUALIZATION EVENTS
			Log.d("SDK", "Start using SOCKET");
			syncroEngine.startUsingSocketEngine(urlBaseServer, context.getResources().getInteger(R.integer.socket_port), activeUserId());

			// start the main cycle interaction
			startCycleLife();
		}
	}

	// CICLO DE VIDA DEL SDK
	public void startCycleLife() {
		Log.d("SDK", "Start cycleLife");
		// Cleared first so a chain stopped by pauseInteraction can run again.
		stopJSONCycle = false;
		// Interrupting the old thread ends its chain: a sleeping thread wakes with
		// InterruptedException, and a busy one keeps the interrupt flag, so its next sleep throws
		// at once.
		invalidateTimeCycle();
		Log.d("SDK", "Load Initial Data BEFORE start");

		// Cycles run one after another on this thread: each cycle calls restartCycleLife, which
		// sleeps and then calls loadInitialDataMethod again.
		loadInitialDataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadInitialDataMethod();
			}
		});
		loadInitialDataThread.start();
	}

	public void invalidateTimeCycle() {
		// Only a live thread is interrupted and forgotten; a finished one stays in the field until
		// the next startCycleLife overwrites it.
		if (loadInitialDataThread != null && loadInitialDataThread.isAlive()) {
			loadInitialDataThread.interrupt();
			loadInitialDataThread = null;
		}
		Log.d("SDK", "TimeCycle stopped");
	}

	/**
	 * One content cycle. Fresh JSON is preferred, the cached file is the fallback, and
	 * noInitialData fires only when neither exists.
	 */
	public void loadInitialDataMethod() {
		try {
			Log.d("CycleLifeTASK", "running cycle life");
			JSONObject json = null;
			if (hasInternet() && activeUser()) {
				// retrive the data from the remote server as a json object
				json = backCommunicator.initialJSON(currentActiveUser.profile);
				if (json == null) {
					Log.d("SDK", "JSON is null");
				} else {
					Log.d("SDK", "JSON successfully got");
				}
				String path = ApplicationUtils.getUserFolderPath();
				// store it in json.txt file
				if (json != null) {
					// Caching each good reply lets later cycles work offline from this copy.
					createJsonFile(path, json);
				}
			}

			// check if the json is null, due lack of initial data
			if (json == null) {
				String path = ApplicationUtils.getUserFolderPath();
				// read the last stored json.txt file
				String content = ApplicationUtils.readFile(path + Constants.JSON_FILE);
				Log.d("SDK", content + " content");
				if (content != null) {
					json = new JSONObject(content);
				} else {
					noInitialData();
				}
			}

			if (json != null) {
				// The engine must get the JSON before deployActiveFiles, which reads its
				// campaigns.
				syncroEngine.deployArrays(json);

				// active contents
				SparseArray<TWObject> activeObjects = deployActiveFiles();
				int nsize = activeObjects.size();

				// Only events and categories are checked for changes against the per-user
				// database; campaigns found here are skipped.
				for (int i = 0; i < nsize; i++) {
					TWObject object = activeObjects.valueAt(i);
					if (object instanceof TWEvent || object instanceof TWCategory) {
						uniqueUserManager.checkObjectChanges(object);
					}
				}

				// first load prepares the app, once: the first cycle thread with data takes it
				if (takeFirstLoad()) {
					storeProfileTags();

					// after got the files, should prepare the command list in
					// order to store it in memory
					syncroEngine.deployAppConfig(json);

					// check all other files request to download
					syncroEngine.downloadRequiredFiles();

					// prepare and start the servers commands and watermarking
					// decoder
					syncroEngine.prepareAndStartDecoder();

					eventReceiver.didFinishPrepareApp();

					// Runs only on the first load of a session, after the app config is deployed;
					// it removes numbered folders that this cycle's content does not use.
					removeUnusedFilesFromDevice(activeObjects);

					// submit facebook user friends ids if active user is
					// facebook type
					submitFacebookFriendsIDs();
				}

				// download active contents
				if (hasInternet()) {
					startDownloadContentsFilesInBackgroundThread(activeObjects);
				}

			}

			// Reached both with data and with none, so the chain keeps polling; a JSONException
			// from the cached file skips it and the chain stops until startCycleLife runs again.
			restartCycleLife();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void storeProfileTags() {
		// Tags are the profile, the platform and the device class from the isTablet boolean
		// resource; a tablet gives profile, "android", "tablet".
		String[] tags = { currentActiveUser.profile, "android", getContext().getResources().getBoolean(R.bool.isTablet) ? "tablet" : "phone" };

		storeTags(tags, Constants.TagType.kTagTypeVisualizado);
	}

	private void restartCycleLife() {
		try {
			// The engine supplies the delay in seconds; 5 is raised to 20 and sleeps 20000 ms,
			// while 60 sleeps 60000 ms.
			Integer updateTime = syncroEngine.updateJSONDelay();
			// minimum delay of 20 seconds
			if (updateTime <= 20)
				updateTime = 20;

			Log.d("SDK", "update time: " + updateTime);

			Thread.sleep(updateTime * 1000);
			// A call on the same thread, not a new thread. A pause during the sleep lets the sleep
			// finish and then stops the chain.
			if (!stopJSONCycle)
				loadInitialDataMethod();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized check-and-clear so that, when an old and a new cycle thread overlap after a
	 * restart, only one runs the first-load steps.
	 */
	private static synchronized boolean takeFirstLoad() {
		boolean first = firstLoad;
		firstLoad = false;
		return first;
	}

	/**
	 * The listener hears about missing data only once; the first load still runs when data comes.
	 */
	private void noInitialData() {
		if (firstLoad && !noInitialDataReported) {
			noInitialDataReported = true;
			eventReceiver.noInitialData();
		}
		Log.d("SDK", "no initial data");
	}

	/**
	 * Overwrites the cached JSON in the user folder; errors are printed and ignored, and the cycle
	 * goes on with the JSON it already holds.
	 */
	private void createJsonFile(String path, JSONObject json) {
		Log.d("SDK", "creating file");
		try {
			PrintWriter writer = new PrintWriter(path + Constants.JSON_FILE, "UTF-8");
			writer.println(json.toString());
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("SDK", "file created");
	}

	// funcion que muestra si el path esta disponible
	public void downloadTest() {
		// Logs both paths and then downloads one fixed image through TWFile.
		Log.d("SDK", "root path: " + ApplicationUtils.getRootPath());
		Log.d("SDK", "root path: " + ApplicationUtils.getUserFolderPath());

		// download content test
		int id = 1644;
		String key = "http://203.0.113.10/contenido//1639.jpg";
		Constants.FileType fileType = Constants.FileType.kFileTypeImagen;
		TWFile contentFile = new TWFile(id, key, fileType);
		contentFile.downloadFile();
	}

	// WATERMARKING TESTS
	public void watermarkingTest() {
	}

	// iniciar detección
	public void startDetection() {
		// Does nothing until startInteraction has built an engine; the same holds for
		// stopDetection.
		if (syncroEngine != null)
			syncroEngine.startDetection();
	}

	// parar detección
	public void stopDetection() {
		if (syncroEngine != null)
			syncroEngine.stopDetection();
	}

	/**
	 * Collects what this cycle keeps and downloads: each active campaign, every event in it whose
	 * askButton is false, and the chain of categories above each such event. Inactive campaigns
	 * add nothing, so their files count as unused during pruning.
	 */
	private SparseArray<TWObject> deployActiveFiles() {
		// active contents container
		SparseArray<TWObject> activeFileContents = new SparseArray<TWObject>();

		// obtain campaigns container & iterate it to get media contents
		LongSparseArray<TWCampaign> campaigns = syncroEngine.getCampaignsArray();
		int nsize = campaigns.size();
		for (int i = 0; i < nsize; i++) {
			TWCampaign campaign = campaigns.valueAt(i);
			// check active
			if (campaign.isActive) {
				activeFileContents = addObjectToArray(campaign, activeFileContents);

				// get inner events contents
				for (TWEvent event : campaign.events) {
					if (!event.askButton) {
						// store the event and its parent categories
						activeFileContents = addObjectToArray(event, activeFileContents);

						TWChildObject child = getFather(event);
						while (child != null) {
							// The return value is not needed here, since addObjectToArray changes
							// the array it is given and returns that same array.
							addObjectToArray(child, activeFileContents);
							child = getFather(child);
						}
					}
				}
			}

		}

		return activeFileContents;
	}

	/**
	 * Objects of hierarchy type module or none have no category parent; any other type is looked
	 * up by hierarchyReference in the engine, and a missing category ends the walk with null.
	 */
	private static TWChildObject getFather(TWChildObject child) {
		TWChildObject father = null;
		if (child.hierarchyType != Constants.HierarchyType.kHierarchyModule
				&& child.hierarchyType != Constants.HierarchyType.kHierarchyNone)
			father = syncroEngine.getCategoryById(child.hierarchyReference);

		return father;
	}

	/**
	 * indexOfValue compares by reference, so only the same object is skipped; a different object
	 * with the same _id replaces the stored one under that key.
	 */
	private SparseArray<TWObject> addObjectToArray(TWObject object, SparseArray<TWObject> array) {
		// add the object only if it is not already stored
		int objectIndex = array.indexOfValue(object);
		if (objectIndex < 0) {
			array.put(object._id, object);
		}
		return array;
	}

	/**
	 * Remueve los archivos que ya no se necesitan en el dispositivo
	 *
	 * @param activeObjects contenidos activos en el ciclo actual de actualización
	 */
	private void removeUnusedFilesFromDevice(SparseArray<TWObject> activeObjects) {
		// array with files that are still needed
		SparseIntArray safeContents = new SparseIntArray();

		// Contenidos activos en campanas, modulos, etc...
		for (int i = 0, nsize = activeObjects.size(); i < nsize; i++) {
			TWObject object = activeObjects.valueAt(i);

			if (object instanceof TWCampaign) {
				TWCampaign campaign = (TWCampaign) object;

				for (TWFile fileObject : campaign.mediaContents()) {
					// SparseIntArray.get returns 0 for a missing key and each entry maps an id to
					// itself, so 0 here means the id is not yet kept.
					if (safeContents.get(fileObject._id) == 0) {
						safeContents.put(fileObject._id, fileObject._id);
					}
				}
			} else if (object instanceof TWEvent) {
				TWEvent event = (TWEvent) object;

				// Stopper and URL events keep no files, so their media folders count as unused.
				if (event.fileType != Constants.FileType.kFileTypeStopper
						&& event.fileType != Constants.FileType.kFileTypeUrl) {
					for (TWFile fileObject : event.mediaContents()) {
						if (safeContents.get(fileObject._id) == 0) {
							safeContents.put(fileObject._id, fileObject._id);
						}
					}
				}
			} else if (object instanceof TWCategory) {
				TWCategory category = (TWCategory) object;
				for (TWFile fileObject : category.mediaContents()) {
					if (safeContents.get(fileObject._id) == 0) {
						safeContents.put(fileObject._id, fileObject._id);
					}
				}
			} else if (object instanceof TWModule) {
				TWModule module = (TWModule) object;
				for (TWFile fileObject : module.mediaContents()) {
					if (safeContents.get(fileObject._id) == 0) {
						safeContents.put(fileObject._id, fileObject._id);
					}
				}
			}
		}

		// Contenidos en la configuración de la cuenta logo, background, etc...
		for (TWFile fileObject : syncroEngine.mediaContents()) {
			if (safeContents.get(fileObject._id) == 0) {
				safeContents.put(fileObject._id, fileObject._id);
			}
		}

		// Iconos de módulos
		for (TWModule module : syncroEngine.getModulesArray()) {
			// Module icons are kept for every module in the engine, whether or not an active
			// campaign reaches it.
			TWFile moduleFile = module.getIconFile();
			if (moduleFile != null && safeContents.get(moduleFile._id) == 0) {
				safeContents.put(moduleFile._id, moduleFile._id);
			}
		}

		// user saved contents in lists & pictures
		ArrayList<TWFile> files = uniqueUserManager.getFiles();
		// Files the user saved stay even when their event is no longer active.
		for (TWFile fileObject : files) {
			if (safeContents.get(fileObject._id) == 0) {
				safeContents.put(fileObject._id, fileObject._id);
			}
		}

		// remove the numbered content folders that are no longer needed
		File filesDirectory = new File(ApplicationUtils.getUserFolderPath());
		// Only subfolders whose names parse as integers are candidates. With folders 1639, 42 and
		// cache, cache and plain files are left alone, and 42 is deleted unless a kept file has id
		// 42.
		String[] nameFiles = filesDirectory.list();
		for (int i = 0; i < nameFiles.length; i++) {
			File file = new File(filesDirectory, nameFiles[i]);
			if (file.isDirectory()) {
				int fileInt;
				try {
					fileInt = Integer.parseInt(nameFiles[i]);
				} catch (NumberFormatException e) {
					continue;
				}
				if (safeContents.get(fileInt) == 0) {
					ApplicationUtils.deleteDirectory(file);
				}
			}
		}
	}

	// EVENTS HANDLER
	public void wakeUpEvent(TWEvent event) {
		// The live download path posts this to the main thread. Shake events are not delivered
		// here but armed through activateShake, then delivered on a shake or dropped when time
		// runs out.
		Log.d("SDK", "wake up form SDK");

		// check if the event object was saved on db
		if (uniqueUserManager.existsObject(event)) {
			// Marks the event when the per-user database already holds it.
			event.awakeUpFromDB = true;
		}

		// activate shake if its shake type
		if (event.shakeReaktor)
			activateShake(event);
		else
			eventReceiver.wakeUpEvent(event);
	}

	public void wakeUpEventWithUserInteraction(TWEvent event) {
		// TODO: implementar
	}

	public void wakeUpCampaign(TWCampaign campaign) {
		eventReceiver.wakeUpCampaign(campaign);
	}

	public void audioConfidence(int confidence) {
		eventReceiver.audioConfidence(confidence);
	}

	public void socketConfidence(boolean newState) {
		eventReceiver.socketConfidence(newState);
	}

	private void startDownloadContentsFilesInBackgroundThread(SparseArray<TWObject> activeObjects) {
		// process cell if its media object
		for (int i = 0, nsize = activeObjects.size(); i < nsize; i++) {
			TWObject object = activeObjects.valueAt(i);
			// Every object from deployActiveFiles is a campaign, event or category, so the cast
			// holds for each one. Downloads here use the lowest priority and are not live.
			final TWMediaContent mediaObject = (TWMediaContent) object;
			downloadContentForObject(mediaObject, Constants.PRIORITY_VERY_LOW, false);
		}
	}

	/**
	 * The work is wrapped in a Thread object but never started as a thread; it is handed to the
	 * shared queue with its priority.
	 */
	public void downloadContentForObject(TWMediaContent object, int priority, final boolean liveEvent) {
		Thread task = new Thread() {
			@Override
			public void run() {
				processDownloadForObject(object, liveEvent);
				super.run();
			}
		};

		queueTasks.execute(queueTasks.newTaskFor(priority, task));
	}

	/**
	 * Non-live objects only download. A live event with content on disk wakes at once and then
	 * fetches a missing thumbnail; otherwise one without askButton downloads and then wakes, only
	 * when online; an askButton event wakes without downloading. Wake-ups are posted to the main
	 * thread, since this runs on a queue worker.
	 */
	private void processDownloadForObject(final TWMediaContent mediaObject, final boolean liveEvent) {
		if (mediaObject instanceof TWEvent) {
			if (!liveEvent) {
				mediaObject.downloadMediaContents();
			} else {
				final TWEvent event = (TWEvent) mediaObject;

				File file = new File(event.eventContentFile.getFolderContentForFile());

				if (file.exists()) {
					// file exists and can be played
					event.loadInStreamming = false;

					Handler mainHandler = new Handler(getContext().getMainLooper());
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							wakeUpEvent(event);
						}
					});

					// check if the thumbnail exists
					File thumbnailFile = new File(event.eventThumbnailFile.getFolderContentForFile());
					if (!thumbnailFile.exists() && hasInternet()) {
						// download thumbnail
						event.eventThumbnailFile.downloadFile();
					}
				} else if (!event.askButton) {
					event.loadInStreamming = false;
					// download
					if (hasInternet()) {
						event.downloadMediaContents();

						Handler mainHandler = new Handler(getContext().getMainLooper());
						// With no internet, a live event whose content is missing is not woken at
						// all.
						mainHandler.post(newWakeUpEventRunnable(event));
					}
				} else {
					// wake up event
					Handler mainHandler = new Handler(getContext().getMainLooper());
					mainHandler.post(newWakeUpEventRunnable(event));
				}
			}
		} else if (mediaObject instanceof TWCategory) {
			mediaObject.downloadMediaContents();
		} else if (mediaObject instanceof TWCampaign) {
			TWCampaign campaign = (TWCampaign) mediaObject;
			if (hasInternet())
				mediaObject.downloadMediaContents();

			// Unlike events, a live campaign is woken on this worker thread rather than posted to
			// the main thread.
			if (liveEvent) {
				wakeUpCampaign(campaign);
			}
		}
	}

	private Runnable newWakeUpEventRunnable(final TWEvent event) {
		return new Runnable() {
			@Override
			public void run() {
				wakeUpEvent(event);
			}
		};
	}

	// DISPATCH VIEW CONTROLLER HANDLER
	public static void dispatchViewControllerForEvent(TWEvent event) {
		// Ignored until registerForViewControllerNotificacions runs. For video events the content
		// file is taken from the engine's event with the same id, when the engine has one.
		if (respondToViewControllersNotifications) {
			if (event.fileType == Constants.FileType.kFileTypeVideo) {
				TWEvent loadedEvent = syncroEngine.getEventById(event._id);

				if (loadedEvent != null)
					event.eventContentFile = loadedEvent.eventContentFile;
			}
			eventToDispatch = event;
			DispatchEventViewController dispatch = new DispatchEventViewController(context, event);
			dispatch.startDispatch();
		}
	}

	public void registerForViewControllerNotificacions() {
		respondToViewControllersNotifications = true;
	}

	// USER HANDLER
	public static void storeTags(String[] tags, Constants.TagType tagType) {
		// Profile tags replace the user's profile with the first tag and persist it to the active
		// users database, which changes the next initialJSON request; tags must hold at least one
		// entry. Other tag types go to the per-user database.
		if (tagType == Constants.TagType.kTagTypeProfile) {
			currentActiveUser.profile = tags[0];
			activeUsersManager.updateProfileforActiveUser(currentActiveUser);
		} else {
			uniqueUserManager.storeTags(tags, tagType);
		}
	}

	public void updateCurrentInteractiveContentView() {
		eventReceiver.updateCurrentInteractiveContentView();
	}

	public void writeEventToSQL(TWEvent invokeEvent) {
		// The event is written together with its full chain of parent categories, whose media are
		// requested first.
		ArrayList<TWCategory> parentCategories = eventParentsArray(invokeEvent);

		// start download the thumbnails and image bacgrounds
		for (TWCategory category : parentCategories) {
			category.downloadMediaContents();
		}

		// write event
		uniqueUserManager.writeEvent(invokeEvent, parentCategories);

	}

	public static void deleteEventFromSQL(TWEvent event) {
		// Uses the same parent walk as writeEventToSQL.
		ArrayList<TWCategory> categories = eventParentsArray(event);
		uniqueUserManager.deleteEvent(event, categories);
	}

	public static TWEvent getEventToDispatch() {
		return eventToDispatch;
	}

	// returns parents of the event
	public static ArrayList<TWCategory> eventParentsArray(TWEvent event) {
		// Nearest parent first: an event under category 7, itself under category 3, gives [7, 3].
		// An empty list means the event has no category parent.
		ArrayList<TWCategory> categories = new ArrayList<>();

		TWChildObject child = getFather(event);
		while (child != null) {
			categories.add((TWCategory) child);
			child = getFather(child);
		}

		return categories;
	}

	public static void storeURLToQueueBackEndComunications(String url) {
		// Queued URLs are replayed later by checkQueueBackComunitionTasks.
		uniqueUserManager.writeQueueBackendCommunication(url);
	}

	/**
	 * Replays queued back-office URLs. An entry with a positive id and non-empty text containing
	 * method is sent and then removed, whatever the request returns, while any other entry is only
	 * removed. Each entry gets its own thread, so sends run concurrently in no fixed order.
	 */
	public static void checkQueueBackComunitionTasks() {
		if (uniqueUserManager != null) {
			SparseArray<String> urls = uniqueUserManager.getQueueBackendCommunication();

			for (int i = 0; i < urls.size(); i++) {
				int key = urls.keyAt(i);
				final String url = urls.get(key);
				final int id = key;

				if (id > 0 && !url.isEmpty() && url.contains("method")) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// send request
							backCommunicator.doRequestToURL(url);
							// delete url
							uniqueUserManager.removeQueueBackendCommunication(id);
						}
					}).start();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// delete url
							uniqueUserManager.removeQueueBackendCommunication(id);
						}
					}).start();
				}
			}

		}
	}

	// DEPLOY ELEMENTS OF THE DESIGN APP
	public static TWFile backgroundFile() {
		// Returns a file only once it exists on disk, and null when no engine exists yet; adFile
		// follows the same rule.
		TWFile backgroundFile = null;
		if (syncroEngine != null) {
			backgroundFile = syncroEngine.getBackgroundFile();
			if (backgroundFile != null) {
				File file = new File(backgroundFile.getFolderContentForFile());
				if (!file.exists())
					backgroundFile = null;
			}
		}
		return backgroundFile;
	}

	public TWFile initialLayerFile() {
		// URL-type layers skip the disk check, and any other type is returned only if its content
		// exists. Unlike backgroundFile, this needs startInteraction to have built the engine.
		TWFile initialLayerFile = syncroEngine.getInitialLayer();
		if (initialLayerFile != null) {
			// check download
			if (initialLayerFile.fileType != Constants.FileType.kFileTypeUrl) {
				File file = new File(initialLayerFile.getFolderContentForFile());
				if (!file.exists())
					initialLayerFile = null;
			}
		} else
			initialLayerFile = null;
		return initialLayerFile;
	}

	public TWFile adFile() {
		TWFile adFile = null;
		if (syncroEngine != null) {
			adFile = syncroEngine.getAdFile();
			if (adFile != null) {
				File file = new File(adFile.getFolderContentForFile());
				if (!file.exists())
					adFile = null;
			}
		}
		return adFile;
	}

	/**
	 * These getters read the engine directly and need startInteraction to have built it.
	 */
	public ArrayList<TWModule> modules() {
		return syncroEngine.getModulesArray();
	}

	public ArrayList<TWModule> abstracts() {
		return syncroEngine.getAbstracts();
	}

	public ArrayList<TWModule> getContainerModules(int[] ids) {
		return syncroEngine.getContainerModules(ids);
	}

	public double getCurrentSyncroTime() {
		return syncroEngine.getCurrentSyncroTime();
	}

	public TWCampaign getCurrentCampaign() {
		return syncroEngine.getCurrentCampaign();
	}

	/**
	 * The event is marked for streaming and woken right away, while a lowest-priority, non-live
	 * download of its content is queued.
	 */
	public void continueDownloadingAfterUserInteractionWithEvent(TWEvent event) {
		event.loadInStreamming = true;
		downloadContentForObject(event, Constants.PRIORITY_VERY_LOW, false);
		wakeUpEvent(event);
	}

	/**
	 * Same as continueDownloadingAfterUserInteractionWithEvent, but no download is queued.
	 */
	public void continueStreammingAfterUserInteractionWithEvent(TWEvent event) {
		event.loadInStreamming = true;
		wakeUpEvent(event);
	}

	public static void openModuleWithId(int moduleId) {
		// Unknown ids are ignored, so the listener only hears about modules the engine knows.
		TWModule moduleObject = syncroEngine.getModule(moduleId);
		if (moduleObject != null)
			eventReceiver.openModule(moduleObject);
	}

	public static void storeListaWithInitialImage(String recetaImagen, String tituloReceta, String detalleReceta, String thumbnailReceta) {
		uniqueUserManager.storeListaWithInitialImage(recetaImagen, tituloReceta, detalleReceta, thumbnailReceta);
	}

	public static boolean shouldAwakeUpObject(TWObject object) {
		return uniqueUserManager.evaluateCondition(object);
	}

	public static boolean canWakeUpByFatherModOpened(TWEvent event) {
		// check if the father module is showed
		return event.requireFatherOpen ? eventReceiver.isFatherShowed(event.requieredModuleIdOpened) : true;
	}

	public static boolean analyzeAwakeUp(TWEvent event) {
		return syncroEngine.analyzeAwakeUp(event);
	}

	public static ArrayList<TWCategory> findCategoriesWithFatherId(int fatherID) {
		return uniqueUserManager.findCategoriesWithFatherId(fatherID);
	}

	public static ArrayList<TWEvent> findEventsWithFatherId(int fatherID) {
		return uniqueUserManager.findEventsWithFatherId(fatherID);
	}

	/**
	 * Only for users signed in through Facebook, with an active session and internet. The request
	 * is built and sent from the main thread, and its answer goes to onFriendsGot.
	 */
	private void submitFacebookFriendsIDs() {
		// check for facebook user
		if (currentActiveUser != null && currentActiveUser.registerType == Constants.RegisterType.kRegisterTypeFacebook
				&& hasInternet()) {
			final Session session = Session.getActiveSession();
			if (session != null) {

				Handler mainHandler = new Handler(context.getMainLooper());

				Runnable myRunnable = new Runnable() {
					@Override
					public void run() {
						session.refreshPermissions();
						session.getAccessToken();
						session.getExpirationDate();
						session.getDeclinedPermissions();
						session.getPermissions();

						Bundle parameters = new Bundle(1);
						parameters.putString("fields", "id,name,gender,picture");
						// Asks for each friend's id, name, gender and picture, but onFriendsGot
						// only uses the ids.
						Request request = new Request(session, "/me/friends", parameters, HttpMethod.GET, onFriendsGot);
						Request.executeBatchAsync(request);
					}
				};

				mainHandler.post(myRunnable);
			}
		}
	}

	// callback when got the friends ids list
	Request.Callback onFriendsGot = new Request.Callback() {
		@Override
		public void onCompleted(Response response) {
			// A request error is only shown as a long toast; nothing is retried.
			FacebookRequestError error = response.getError();
			if (error != null) {
				Toast.makeText(context, error.getErrorMessage(), Toast.LENGTH_LONG).show();
			} else {
				GraphObject graphObject = response.getGraphObject();

				if (graphObject != null) {
					JSONObject innerJSONObject = graphObject.getInnerJSONObject();
					JSONArray arr;
					try {
						arr = innerJSONObject.getJSONArray("data");
						ArrayList<String> facebookFriendsIds = getFacebookFriendsIds(arr);
						// submit to backend
						if (facebookFriendsIds.size() > 0) {
							backCommunicator.submitFacebookFriends(activeUserId(), facebookFriendsIds);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		private ArrayList<String> getFacebookFriendsIds(JSONArray arr)
				throws JSONException {
			ArrayList<String> friends = new ArrayList<String>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = (JSONObject) arr.get(i);
				Log.d("INTERAPPTION_SDK", "friend id = " + obj.get("id"));
				String userID = obj.optString("id");
				friends.add(userID);
			}
			return friends;
		}

	};

	public ArrayList<TWFriend> getFriends() {
		return backCommunicator.getFriends(activeUserId());
	}

	/**
	 * Adds the sender's own id to the caller's list, so the list passed in is changed.
	 */
	public void easyShareInteraction(TWEvent event, ArrayList<String> friendsIds) {
		friendsIds.add(activeUserId());

		// send
		syncroEngine.shareEventBySocket(Constants.kInteractiveSocketMethodEasyShare, currentActiveUser.userName, friendsIds, event);
	}

	public static TWUser getCurrentActiveUser() {
		return currentActiveUser;
	}

	public static JSONObject moduleResponse(int moduleId) {
		return backCommunicator.moduleResponse(moduleId);
	}

	public void changeSyncroStateConfidence(boolean newState) {
		eventReceiver.changeSyncroStateConfidence(newState);
	}

	public boolean canAwakeUpByFatherModOpened(int moduleId) {
		return eventReceiver.isFatherShowed(moduleId);
	}

	public static String getFacebookUrl() {
		return syncroEngine.getFacebookUrl();
	}

	public static String getTwitterUrl() {
		return syncroEngine.getTwitterUrl();
	}

	// PAUSE & RESUME APP
	public void pauseInteraction() {
		// Stops the engine and the shake listener and asks the cycle chain to end after its
		// current wait; the cycle thread is not interrupted here.
		if (shouldPauseInteraction) {
			Log.d("INTERAPPTION_SDK", "pauseInteraction");
			isPaused = true;
			if (syncroEngine != null)
				syncroEngine.stopEngine();
			if (mShaker != null)
				mShaker.pause();

			stopJSONCycle = true;
		}
	}

	public void resumeInteraction() {
		if (shouldPauseInteraction) {
			Log.d("INTERAPPTION_SDK", "resumeInteraction");
			isPaused = false;
			if (syncroEngine != null)
				syncroEngine.startEngine();
			if (mShaker != null)
				mShaker.resume();

			// Restarting interrupts any chain still running: a cycle already under way may end, but
			// only one cycle takes the first load.
			startCycleLife();
		}
		shouldPauseInteraction = true;
	}

	public static boolean isPaused() {
		return isPaused;
	}

	public boolean hasUserProfile() {
		// Reads the stored active user from the database, not the cached one, so a stored active
		// user must exist.
		TWUser activeUser = activeUsersManager.activeUser();
		return activeUser.profile != null;
	}

	public static void deactivateActiveUsers() {
		// Afterwards activeUser() finds no cached user and asks the database again.
		activeUsersManager.deactivateActiveUsers();
		currentActiveUser = null;
	}

	public JSONArray getCoachesStats(Integer[] coaches) {
		return backCommunicator.getCoachesStats(coaches);
	}

	public void voteCoach(int coachId, int statId) {
		backCommunicator.voteCoach(coachId, statId);
	}

	public JSONObject getCoach(int coachId) {
		return backCommunicator.getCoach(coachId);
	}

	public static void pushRegister(Context context, String regId) {
		backCommunicator.pushRegister(context, regId);
	}

	// Shake implementation
	private ShakeListener mShaker;

	private void activateShake(final TWEvent event) {
		// Configure vibrator
		final Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Shake window in seconds: the time left until the event's end on the sync clock,
		// truncated. An end of 130.5 with the clock at 100.2 gives 30, so the timer fires after
		// 30000 ms; a past or current end gives 10 seconds.
		long range = (long) (event.end - getCurrentSyncroTime());
		if (range <= 0) {
			range = 10;
		}

		// A newer shake event replaces the listener of the previous one
		deactivateShake();
		final ShakeListener shaker = new ShakeListener(context);

		// Configure a time to stop checking for shake, unless a newer event took over
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mShaker == shaker)
					deactivateShake();
			}
		}, 1000 * range);

		// Configure the listener of shake
		mShaker = shaker;
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				// A 100 ms buzz confirms the shake, and the listener is dropped right after so one
				// shake wakes the event only once.
				vibe.vibrate(100);
				eventReceiver.wakeUpEvent(event);
				deactivateShake();
			}
		});
	}

	private void deactivateShake() {
		if (mShaker != null) {
			mShaker.pause();
			mShaker = null;
		}
	}

	public static void incrementNumClicks(int id, int clickType) {
		// clickType is 1 for an event, 2 for a module and 3 for a category, as the DidView callers
		// pass it.
		uniqueUserManager.insertClick(id, clickType);
	}

	public static TWEvent getEventById(int eventId) {
		return syncroEngine.getEventById(eventId);
	}

	public static int addUserImage(Constants.UserImageType type) {
		return uniqueUserManager.addUserImage(type);
	}

	public int delelteUserImage(int id) {
		return uniqueUserManager.deleteUserImage(id);
	}

	public JSONObject doRequest(String url) {
		return backCommunicator.doRequestToURL(url);
	}

	public static int getScreenWidth() {
		return getContext().getResources().getDisplayMetrics().widthPixels;
	}

	public void onUpdateApp() {
		eventReceiver.onUpdateApp();
	}

	public void AMOnDestroy() {
		syncroEngine.onDestroy();
	}

	public void AMOnResume() {
		syncroEngine.onResume();

	}

	public boolean existsEventToDisplay() {
		return syncroEngine.existsEventToDisplay();
	}

	public TWCampaign getCampaignById(int campaignRef) {
		return syncroEngine.getCampaign(campaignRef);
	}

	public static boolean isReadyToLaunchEvents() {
		return readyToLaunchEvents;
	}

	public static void setReadyToLaunchEvents(boolean value) {
		// Plain flag; in this class only the getter reads it.
		readyToLaunchEvents = value;
	}

	public static TWEventViewController getEventActivity() {
		return eventActivity;
	}

	public static void setEventActivity(TWEventViewController activity) {
		Log.d("SDK", "set eventActivity: " + activity);
		eventActivity = activity;
	}

	public static void clearEventActivity(TWEventViewController activity) {
		// Cleared only when the caller is the stored activity, so an older activity finishing
		// after a newer one registered does not clear the newer one.
		if (eventActivity == activity) {
			Log.d("SDK", "clear eventActivity: " + eventActivity);
			eventActivity = null;
		}
	}

	public static void setWaitingActivity(WaitingActivity activity) {
		waitingActivity = activity;
	}

	public static WaitingActivity getWaitingActivity() {
		return waitingActivity;
	}
}
