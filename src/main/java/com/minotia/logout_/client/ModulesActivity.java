/*
 * Runs the app's home screen: it shows a splash with a timed progress bar while the interaction
 * SDK prepares, then lays out the module tiles in a grid whose per-tile pagers auto-advance. Two
 * flags gate leaving the splash: `prepared` is set once the SDK reports that preparation finished
 * and the modules were drawn, and `progressLoaded` is set when the progress thread fills the bar.
 * Both paths call `hideSplash`, so whichever finishes last reveals the grid, starts the carousel
 * timer and may launch the first-run tutorial. SDK listener callbacks arrive off the UI thread and
 * are posted to it to update the action bar indicators.
 */
package com.minotia.logout_.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.minotia.logout_.AlertDialogManager;
import com.minotia.logout_.Constants;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.NotificationListener;
import com.minotia.logout_.R;
import com.minotia.logout_.models.TWCampaign;
import com.minotia.logout_.models.TWEvent;
import com.minotia.logout_.models.TWFile;
import com.minotia.logout_.models.TWModule;
import com.minotia.logout_.modules.DispatchModule;
import com.minotia.logout_.modules.LateralMenuTutorial;
import com.minotia.logout_.structures.SDKNetworkStatus;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class ModulesActivity extends com.minotia.logout_.modules.Module implements
        NotificationListener {

    public static InterAppTionSDK sdk;
    /**
     * Read from app resources when the class loads, so the application context must already exist
     * before anything touches this class.
     */
    public static final String SERVER_BASE = com.minotia.logout_.audio.SampleSdkApplication.getContext().getString(R.string.back_office_host);
    public static final int SERVER_PORT = com.minotia.logout_.audio.SampleSdkApplication.getContext().getResources().getInteger(R.integer.back_office_port);
    private static final int CAROUSEL_TIME = 5;
    /**
     * Compared against a father id in `isFatherShowed`; zero means no required module is open.
     */
    public static int requiredModuleIdOpened = 0;
    public static boolean interactiveModuleOpened = false;

    ArrayList<ViewPager> carouselViews = new ArrayList<ViewPager>();

    ArrayList<TWModule> modules;
    ArrayList<TWModule> abstractModules;
    ViewPagerAdapter adapter;
    ViewPager viewPager;
    Timer timer;

    /**
     * Percentage from 0 to 100, written only by the progress thread.
     */
    private float progressStatus = 0;
    /**
     * Seconds the bar takes to fill; `onCreate` replaces this default with the stored "LoadTime"
     * value when there is one.
     */
    private int progressLoadTime = 15;
    /**
     * Milliseconds between progress ticks.
     */
    private int progressInterval = 100;
    /**
     * Set by the first grid build and again at the end of `didFinishPrepareApp`; a true value also
     * stops later `drawModulesLogout` calls from rebuilding the grid.
     */
    private boolean prepared = false;
    private boolean progressLoaded = false;
    protected final static String FIRST_TIME_PREFERENCE = "fistTimeForUser";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        setHomeAsUp(false);
        actionBar.hide();
        setContentViewById(R.layout.home);
        setViews();
        ActionBarUtils.setActionBar(this, actionBar, false);

        InterAppTionSDK.initialize(this, SERVER_BASE, SERVER_PORT);
        sdk = InterAppTionSDK.getInstance(this);
        sdk.startInteraction(this);
        // The cycle has just started: the onResume that follows must not start a second one.
        InterAppTionSDK.shouldPauseInteraction = false;
        sdk.registerForViewControllerNotificacions();


        // GCM registration reads the launching intent's extras and registers the message receiver
        // that `onDestroy` unregisters.
        GCMRegister();
        SharedPreferences prefs = InterAppTionSDK.getContext().getSharedPreferences("com.interactionmobile.interapptionsdk", MODE_PRIVATE);
        progressLoadTime = prefs.getInt("LoadTime",progressLoadTime);
        runProgressBar();

    }

    private void setViews(){
        findViewById(R.id.splashScreen).setVisibility(View.VISIBLE);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Blender-Book.ttf");
        ((TextView) findViewById(R.id.texView)).setTypeface(font);
        ((TextView) findViewById(R.id.texView2)).setTypeface(font);
        ((TextView) findViewById(R.id.texView3)).setTypeface(font);
        ((TextView) findViewById(R.id.texView4)).setTypeface(font);
    }


    private ProgressBar progressBar;

    private void runProgressBar() {
        // Events stay blocked until `hideSplash` sees both flags set.
        InterAppTionSDK.setReadyToLaunchEvents(false);
        progressBar = (ProgressBar)findViewById(R.id.progressBarSplash);
        Thread progressThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Percentage advanced on each tick so the bar fills in progressLoadTime seconds
                float statusProgres = progressInterval * 100.0F / (progressLoadTime * 1000);
                while (progressStatus < 100) {
                    progressStatus += statusProgres;
                    progressBar.setProgress((int) progressStatus);
                    try {
                        Thread.sleep(progressInterval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Marks this path done before checking whether SDK preparation has also finished.
                progressLoaded = true;
                hideSplash();
            }
        });
        progressThread.start();
    }


    private void hideSplash(){
        runOnUiThread(new Runnable() {
            public void run() {
                // Called from both the progress thread and `didFinishPrepareApp`; only the later
                // of the two passes this check, so the grid is revealed after the SDK is ready and
                // the minimum splash time has passed.
                if (prepared && progressLoaded) {
                    InterAppTionSDK.setReadyToLaunchEvents(true);
                    getSupportActionBar().show();
                    // Runs after `prepared` is true, so the grid is not rebuilt: the list is
                    // filtered and sorted again and the splash view is hidden.
                    drawModules();
                    startTimerCarousel();
                    launchTutorial();
                }
            }
        });
    }

    private void launchTutorial() {
        // Preferences are stored in a file named after the user id, so the first-run flag is kept
        // separately for each user.
        String userId =  InterAppTionSDK.getCurrentActiveUser().userId;
        final SharedPreferences mSharedPreferences = getSharedPreferences(userId,MODE_PRIVATE);
        boolean firstTime = mSharedPreferences.getBoolean(FIRST_TIME_PREFERENCE, true);
        if (firstTime) {
            Timer timer = new Timer();
            // The task runs on the timer's thread one second later; the flag is written only after
            // the help screen has been requested.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    launchAyuda();
                    SharedPreferences.Editor e = mSharedPreferences.edit();
                    e.putBoolean(FIRST_TIME_PREFERENCE, false);
                    e.commit();
                }
            },1000);
        }
    }

    private void launchAyuda(){
        Intent intent = new Intent(ModulesActivity.this, LateralMenuTutorial.class);
        intent.putExtra("moduleName","Ayuda");
        launchActivity(intent);
    }

    @Override
    public void willBeginPrepareApp(Integer loadTime) {
    }

    @Override
    public void noInitialData() {
    }

    @Override
    public void wakeUpEvent(TWEvent e) {
        // Every event received is handed straight to the SDK to open its matching screen.
        InterAppTionSDK.dispatchViewControllerForEvent(e);
        Log.d("EVENT RECEIVER", "Notificacion recibida");
    }

    @Override
    public void wakeUpEventWithUserInteraction(TWEvent e) {
    }

    @Override
    public void wakeUpCampaign(TWCampaign campaign) {
    }

    @Override
    public void updateCurrentInteractiveContentView() {
    }
    @Override
    public void openModule(TWModule module) {
        launchModule(module);
    }

    @Override
    public boolean isFatherShowed(int fatherId) {
        // True only when the given id matches the module id recorded as required and open.
        return requiredModuleIdOpened == fatherId;
    }

    @Override
    public void didFinishChangeNetworkStatus(SDKNetworkStatus currentNetworkStatus,
                                             boolean firstLoad) {
    }

    @Override
    public void socketConfidence(boolean connection) {
        // Listener callbacks may arrive on SDK threads, so view updates are posted to the UI
        // thread; the Thread object is only used as a Runnable here.
        this.runOnUiThread(new Thread(new SocketConfidence(connection)));
    }

    @Override
    public void audioConfidence(int confidence) {
        this.runOnUiThread(new Thread(new AudioConfidence(confidence)));
    }

    @Override
    public void changeSyncroStateConfidence(boolean isSynchronized) {
        this.runOnUiThread(new Thread(new ChangeSyncroState(isSynchronized)));
    }

    @Override
    public void onUpdateApp() {
        showUpdateDialog(this);
    }

    @Override
    public void didFinishPrepareApp() {
        runOnUiThread(new Runnable() {
            public void run() {

                ActionBarUtils.setDefaultBackground(ModulesActivity.this);

                // Runs on the UI thread because it touches views; the order matters, since the
                // modules must be fetched before `drawModules` and `prepared` is set after the
                // first draw.
                TWFile initialLayer = sdk.initialLayerFile();
                if(initialLayer!=null){
                    insertNotificationWithFile();
                }

                TWFile patroImage = sdk.adFile();
                ActionBarUtils.setPatroImage(patroImage);

                modules = sdk.modules();
                abstractModules = sdk.abstracts();
                drawModules();
                sdk.startDetection();
                ActionBarUtils.refreshState();
                downloadExpansionFile();


                InterAppTionSDK.isPaused = false;
                // `drawModulesLogout` has already set this during the first draw; `hideSplash`
                // then checks it together with `progressLoaded`.
                prepared = true;

                hideSplash();



            }
        });

    }

    private void downloadExpansionFile( ) {
    }


    private void drawModules() {
        // Removes modules the SDK says should not be shown; `j` steps back after each removal so
        // the element that shifts into the freed slot is checked too.
        for (int j = 0; j < modules.size(); j++) {
            if (!InterAppTionSDK.shouldAwakeUpObject(modules.get(j))) {
                modules.remove(j);
                j--;
            }
        }

        // Sorting after filtering sets the order in which tiles are added to the grid.
        Collections.sort(modules, new TWModule.ModuleComparator());

        drawModulesLogout();

    }

    /**
     * Number of grid columns; each tile width is given in these column units.
     */
    private int horizontalElements = 8;

    private int[] gridMargins = new int[]{0, 10, 0, 10};

    private int margin = 4;

    private void drawModulesLogout() {
        // The grid is built only once, on the first call; later calls only try to hide the splash.
        if (!prepared) {
            ScrollView scroll = (ScrollView) findViewById(R.id.scrollGrid);
            GridLayout layout = (GridLayout) findViewById(R.id.gridLayout);
            layout.setColumnCount(horizontalElements);
            gridMargins[0] = -margin;
            gridMargins[2] = -margin;
            // Right padding ends up at -8 and left padding at -4, so `hMargin` is -12 and the
            // column width is computed from the scroll width plus 12.
            gridMargins[2] -= 4;
            Log.d("HOME", "width: " + getResources().getDisplayMetrics().xdpi + " " + getResources().getDisplayMetrics().widthPixels);
            Log.d("HOME", "height: " + getResources().getDisplayMetrics().ydpi + " " + getResources().getDisplayMetrics().heightPixels);
            layout.setPadding(gridMargins[0], gridMargins[1], gridMargins[2],
                    gridMargins[3]);
            int hMargin = gridMargins[0] + gridMargins[2];
            // Example: a scroll width of 708 gives (708 + 12) / 8 = 90 pixels per column.
            int width = (scroll.getWidth() - hMargin) / horizontalElements;

            LayoutInflater inflater = getLayoutInflater();
            for (int i = 0; i < modules.size(); i++) {
                TWModule mod = modules.get(i);
                View v = inflater.inflate(R.layout.main_module_item, layout, false);

                if (mod.destacado) {
                    TextView textView = (TextView) v.findViewById(R.id.destacadosText);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(mod.subName);
                }

                ViewPager modulePages = (ViewPager) v.findViewById(R.id.moduleViewPager);
                // Each tile's pager is kept so that `scrollCarousel` can advance all of them
                // together.
                carouselViews.add(modulePages);
                // Set the carousel adapter for this module
                CarouselAdapter adapt = new CarouselAdapter(this, mod);
                modulePages.setAdapter(adapt);


                layout.addView(v);
                // Only this module type shows a circle page indicator tied to its pager.
                if (mod.moduleType == Constants.ModuleType.kModuleTypeEasyShare) {
                    v.findViewById(R.id.indicator).setVisibility(View.VISIBLE);
                    PageIndicator mIndicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
                    mIndicator.setViewPager(modulePages);
                }

                GridLayout.LayoutParams params = (GridLayout.LayoutParams) v.getLayoutParams();

                //if module is easyshare set the size accord

                if ((mod.moduleType == Constants.ModuleType.kModuleTypeEasyShareEvent) || (mod.moduleType == Constants.ModuleType.kModuleTypeEasyShare)) {
                    // Easy-share tiles take the full 8 columns and 4 rows; other tiles take 4 by
                    // 2, so two fit side by side in each row.
                    mod.size[0] = 8;
                    mod.size[1] = 4;
                } else {
                    mod.size[0] = 4;
                    mod.size[1] = 2;
                }

                // With a 90-pixel column, a 4x2 tile measures 352 by 172 pixels and an 8x4 tile
                // 712 by 352, leaving room for the 4-pixel margin on each side.
                params.width = width * mod.size[0] - (margin * 2);
                params.height = width * mod.size[1] - (margin * 2);
                params.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, mod.size[1]);
                params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, mod.size[0]);
                params.bottomMargin = margin;
                params.rightMargin = margin;
                params.topMargin = margin;
                params.leftMargin = margin;
                v.setLayoutParams(params);
            }

            prepared = true;
        }

        // On the first build this hides the splash only if the progress bar has already finished;
        // otherwise the later `hideSplash` call does it.
        if (prepared && progressLoaded) {
            findViewById(R.id.splashScreen).setVisibility(View.GONE);
        }

    }

    /**
     * Starts nothing until the splash is done; hideSplash starts it then, and each resume after.
     * The null check keeps repeated resumes from stacking timers.
     */
    private void startTimerCarousel() {
        if (prepared && progressLoaded && timer == null) {
            timer = new Timer();
            // The first scroll happens after 5 seconds and then every 5 seconds; the task posts to
            // the UI thread because pagers must be changed there.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            scrollCarousel();
                        }
                    });
                }
            }, CAROUSEL_TIME * 1000, CAROUSEL_TIME * 1000);
        }
    }

    private void stopTimerCarousel() {
        // Nulling the field lets `startTimerCarousel` create a new timer on the next resume.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void scrollCarousel() {
        for (ViewPager pager : carouselViews) {
            int page = 0;
            // Moves each pager one page forward and wraps back to page 0 after the last; with 3
            // pages the order is 0, 1, 2, 0.
            if (pager.getCurrentItem() + 1 < pager.getAdapter().getCount()) {
                page = pager.getCurrentItem() + 1;
            }
            try {
                pager.setCurrentItem(page, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void insertNotificationWithFile(){
    }




    // LOGOUT

    @Override
    protected void onResume() {
        super.onResume();
        setSyncImage();
        // After the splash has been dismissed, returning to this screen restarts the carousel that
        // `onPause` stopped.
        startTimerCarousel();
    }

    private void setSyncImage(){
        ImageView synchronizedImageView = (ImageView)findViewById(R.id.synchronizedImageView);
        if (ActionBarUtils.mSynchronized) {
            synchronizedImageView.setImageResource(R.drawable.bottombar_sync_on);
            ActionBarUtils.animarSyncIcon();
        } else {
            synchronizedImageView.setImageResource(R.drawable.bottombar_sync_off);
        }
    }

    @Override
    protected void onPause() {
        // The timer is cancelled before the activity pauses so that no scroll tasks run while it
        // is hidden.
        stopTimerCarousel();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open side menu; otherwise it sends the user to the home screen and
        // leaves this activity alive instead of finishing it.
        if ((menu != null) && menu.isMenuShowing()) {
            toggle();
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }


    // NOTIFICATIONS

    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the incoming message from the `EXTRA_MESSAGE` extra as a long toast.
            String newMessage = intent.getExtras().getString(Constants.EXTRA_MESSAGE);
            Toast.makeText(getApplicationContext(), "Nuevo mensaje: " + newMessage, Toast.LENGTH_LONG).show();
        }
    };

    public static String name;
    public static String email;

    AsyncTask<Void, Void, Void> mRegisterTask;

    AlertDialogManager alert = new AlertDialogManager();

    public void GCMRegister() {
        Intent i = getIntent();
        // Stored in static fields, so each new instance overwrites the values with its own
        // launching intent's extras, which may be null.
        name = i.getStringExtra("name");
        email = i.getStringExtra("email");

        // Check if device has the correct dependencies
        GCMRegistrar.checkDevice(this);

        // Check if the manifest was correctly set
        GCMRegistrar.checkManifest(this);

        // This receiver must be unregistered in `onDestroy`; there the call is wrapped in a try
        // block so that a failure is only logged.
        registerReceiver(mHandleMessageReceiver, new IntentFilter(
                Constants.DISPLAY_MESSAGE_ACTION));

        // Get GCM registration id
        final String regId = GCMRegistrar.getRegistrationId(this);

        // Check if regid already presents
        if (regId.equals("")) {
            // Registration is requested only when no id has been stored yet.
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        }
    }


    @Override
    protected void onDestroy() {
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        try {
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {
            Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }
        // SDK cleanup runs only when that constant flag is set.
        if (Constants.useZenvaBex) {
            sdk.AMOnDestroy();
        }

        super.onDestroy();
    }


    // STORE METHODS

    private void goToStore(Activity activity) {
        final String appPackageName = activity.getPackageName(); // getPackageName() from Context or Activity object

        try {
            // Tries the store app's scheme first and falls back to the web page when no activity
            // can handle it; in both cases this activity then finishes.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        activity.finish();
    }

    private void showUpdateDialog(final Activity activity) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // The dialog cannot be cancelled, so its only exit is the button that opens
                    // the store and finishes the activity.
                    new AlertDialog.Builder(activity)
                            .setMessage("Para continuar necesita actualizar la app")
                            .setPositiveButton("Aceptar",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            goToStore(activity);
                                        }
                                    }).setCancelable(false).setIcon(R.drawable.launcher_icon).show();
                }
            });
    }


    class SocketConfidence implements Runnable {
        boolean connection;

        public SocketConfidence(boolean connection) {
            this.connection = connection;
        }

        public void run() {
            ActionBarUtils.setSocketConfidenceImage(connection);
        }
    }

    class AudioConfidence implements Runnable {

        private int audioLevelColor;

        public AudioConfidence(int audioLevelColor) {
            this.audioLevelColor = audioLevelColor;
        }

        public void run() {
            ActionBarUtils.setConfidenceImage(audioLevelColor);
        }
    }

    class ChangeSyncroState implements Runnable {

        boolean isSynchronized;

        public ChangeSyncroState(boolean isSynchronized) {
            this.isSynchronized = isSynchronized;
        }

        public void run() {
            ActionBarUtils.setSynchronizedView(isSynchronized);
        }
    }


    public void launchModule(TWModule moduleObj) {
        DispatchModule dispatchModule = new DispatchModule(this);
        dispatchModule.launchModule(moduleObj);
    }


    /* ABSTRACT MODULES */

    public void onWiki(View v){
        // These four handlers map to abstract module positions 1 to 4.
        launchAbstractModule(1);
    }

    public void onLlamadas(View v){
        launchAbstractModule(2);
    }

    public void onMensajes(View v){
        launchAbstractModule(3);
    }

    public void onContactos(View v){
        launchAbstractModule(4);
    }

    public void onSyncro(View view){
        ActionBarUtils.buttonSynchronized();
    }

    public void launchAbstractModule(int abstractType){
        TWModule module = getAbstractModule(abstractType);
        switch (abstractType) {
            // The title is overwritten on the shared module object returned by the SDK, so the new
            // title stays set after launch.
            case 1: module.title = "Wiki";
                break;
            case 2: module.title = "Llamadas";
                break;
            case 3: module.title = "Mensajes";
                break;
            case 4: module.title = "Contactos";
                break;
        }
        launchModule(module);
    }

    public TWModule getAbstractModule(int abstractType) {
        TWModule module = null;
        ArrayList<TWModule> array = sdk.abstracts();
        for (int i=0; i < array.size();i++) {
            TWModule moduln = array.get(i);
            // Returns the first abstract module whose position equals the requested type, or null
            // when none matches.
            if(moduln.position==abstractType){
                module = array.get(i);
                break;
            }
        }
        return module;
    }
}
