/*
 * Base screen for the app's other screens. It fixes portrait orientation, sets up the action bar,
 * binds the SDK and a per-user preferences file, and passes create, resume, pause, destroy,
 * saved-state and result calls on to a share dialog. A subclass calls setContentViewById, which
 * lays out its view and attaches a right-hand sliding menu; the menu's buttons open help, FAQ,
 * terms and mail contact, and also handle the push toggle and logout. The menu shows the user's
 * profile picture, which comes from a stored image id, from the social account's picture URL, or
 * from the gallery or camera. A new picture is decoded, turned upright from its EXIF data, saved
 * as PNG and shown through a circular mask.
 */
package com.minotia.logout_.modules;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.Session;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.minotia.logout_.AlertDialogManager;
import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.Constants;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.client.ActionBarUtils;
import com.minotia.logout_.client.LoginMain;
import com.minotia.logout_.client.ModulesActivity;
import com.minotia.logout_.client.ShareAppDialog;
import com.minotia.logout_.structures.TWUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * <b>Módulo.
 * </b>
 * <p>
 * Módulo base para las actividades de la aplicación.
 * </p>
 */

public class Module extends SlidingActivity {
	/**
	 * Layout resource id given to setContentViewById; it is -1 until then, and createSlidingMenu
	 * reads it back through getContentViewById.
	 */
	private int currentViewId = -1;
	/**
	 * Read only by setActionBar, which runs from onCreate, so a setHomeAsUp call takes effect only
	 * if it comes before super.onCreate reaches it.
	 */
	private boolean homeAsUp = true;
	/**
	 * Holds only the latest dialog built by startDialog; stopDialog dismisses that one.
	 */
	private ProgressDialog progressDialog;
	
	protected InterAppTionSDK sdk;
	/**
	 * Null until createSlidingMenu runs; onBackPressed checks it before asking whether the menu is
	 * showing.
	 */
	protected SlidingMenu menu;
	
	/**
	 * Found in the sliding menu layout by setUserImage; replaceImage needs it set first.
	 */
	private ImageView imagenImageView;
	private ToggleButton notificationsSwitch;
	/**
	 * Built by configImageLoader and used only when loading the social account picture.
	 */
	private DisplayImageOptions options;
	
	private ShareAppDialog shareAppDialog;
	
	/**
	 * Request code that onActivityResult matches to handle the picked or captured photo; results
	 * with other codes go only to the share dialog.
	 */
	private static final int ACTIVITY_SELECT_IMAGE = 9876;
	/**
	 * Minimum decoded width in pixels that the sample-size loop in onActivityResult tries to
	 * reach.
	 */
	private static final int MIN_WIDTH_QUALITY = 400;
	/**
	 * The masked bitmap now on screen; replaceImage recycles it once a new one replaces it.
	 */
	private Bitmap imagenBitmap = null;
	/**
	 * Id of the user's profile image file, where -1 means none yet; getTempFile fills it from
	 * preferences or from a new SDK id.
	 */
	private int userImageId = -1;
	
	/**
	 * Static and reassigned in each onCreate to the private preferences file named after the
	 * active user's id; it holds the push notification setting.
	 */
	public static SharedPreferences mSharedPreferences;
	
	// SDK Internal Calls
	//============================================================================================================================
	/*
	 * onCreate Activity
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState){
			
		super.onCreate(savedInstanceState);
		
		// Runs right after super.onCreate, so homeAsUp must already hold its final value here.
		setActionBar();
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Grab Main SDK
        sdk = InterAppTionSDK.getInstance(this);

        // Needs an active user; the id names the preferences file below, which keeps each user's
        // settings apart.
        String usuarioId = InterAppTionSDK.getCurrentActiveUser().userId;

        mSharedPreferences = getApplicationContext().getSharedPreferences(usuarioId, MODE_PRIVATE);
        
        // The dialog gets onCreate's saved state here and, through the overrides below, the
        // resume, pause, destroy, save and result calls.
        shareAppDialog = new ShareAppDialog(this);        
        shareAppDialog.onCreateActivity(savedInstanceState);
	}
	
	private void getHashKeyFacebook() {
		try {           
			PackageInfo info = getPackageManager().getPackageInfo("com.minotia.logout_",
					PackageManager.GET_SIGNATURES);

			for (Signature signature : info.signatures) {           
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("", "paso key = "+Base64.encodeToString(md.digest(), Base64.DEFAULT));       
			}       
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("", "paso name");
		} catch (NoSuchAlgorithmException e) {
			Log.e("", "paso no such");
		}
	}
	
	/**
	 * The share dialog that this screen forwards its lifecycle and results to.
	 */
	public ShareAppDialog getShareAppDialog() {
		return shareAppDialog;
	}

	/**
	 * Has effect only before onCreate reaches setActionBar.
	 */
	public void setHomeAsUp(boolean homeAsUp) {
		this.homeAsUp = homeAsUp;
	}
	
	private void setActionBar() {
    	ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) {
    		ActionBarUtils.setActionBar(this, actionBar, homeAsUp);
    	}
    	// The default background is applied even when there is no support action bar.
    	ActionBarUtils.setDefaultBackground(this);
	}
	
	/**
	 * Clears the SDK's shouldPauseInteraction flag before another screen starts; the back key,
	 * mail chooser and photo picker clear it the same way.
	 */
	public void launchActivity(Intent intent) {
		InterAppTionSDK.shouldPauseInteraction = false;
		startActivity(intent);
	}
	/**
	 * Builds an explicit intent for the class and starts it through the method above.
	 */
	public void launchActivity(Class<?> activityClass) {
		Intent intent = new Intent(this, activityClass);
		launchActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		// With the sliding menu open, back only closes it; otherwise the flag is cleared and the
		// screen goes back as usual.
		if (menu != null && menu.isMenuShowing()) {
			toggle();
		} else {
			InterAppTionSDK.shouldPauseInteraction = false;
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
		// Menu inflation and item handling are left to ActionBarUtils; returning true keeps the
		// menu and marks every selected item as handled.
		ActionBarUtils.onCreateOptionsMenu(inflater, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ActionBarUtils.onOptionsItemSelected(item);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Refreshes ActionBarUtils state each time the menu is about to show, which onResume
		// triggers by invalidating it.
		ActionBarUtils.refreshState();
		return super.onPrepareOptionsMenu(menu);
	}
	
	/*
	 * onResume Activity
	 */
	@Override
	protected void onResume(){
		// Publishes which module this screen shows, from the "moduleId" extra (0 when absent);
		// onPause resets it to 0.
		ModulesActivity.requiredModuleIdOpened = getIntent().getIntExtra("moduleId", 0);
		ActionBarUtils.setActivity(this);
		// Makes onPrepareOptionsMenu run again, so the action bar reflects the state on return to
		// this screen.
		supportInvalidateOptionsMenu();
		// Notify InterAppTionSDK
		sdk.resumeInteraction();
		shareAppDialog.onResumeActivity();
		
		super.onResume();
	}

	/*
	 * onPause 
	 */
	@Override
	protected void onPause(){
		ModulesActivity.requiredModuleIdOpened = 0;
		// Notify InterAppTionSDK
		sdk.pauseInteraction();
		
		// Closes a progress dialog, such as the one LoadingData shows, once the next screen covers
		// this one.
		stopDialog();

		shareAppDialog.onPauseActivity();
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		shareAppDialog.onDestroyActivity();
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The dialog writes its state into the same bundle before the superclass saves it.
		shareAppDialog.onSaveInstanceStateActivity(outState);
		super.onSaveInstanceState(outState);
	}
	//============================================================================================================================		
	
	// Progress Dialogs
	//============================================================================================================================
    public void stopDialog() {
    	// Does nothing when no dialog was started or the latest one is already hidden.
    	if (progressDialog != null && progressDialog.isShowing()) {
    		progressDialog.dismiss();
    	}
	}
    
    public void startDialog(String text, boolean canCancel) {
		// Each call builds a new dialog and drops the reference to any earlier one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(text);
		progressDialog.setIndeterminate(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// canCancel governs the back key only; touches outside never cancel.
		progressDialog.setCancelable(canCancel);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling closes this whole screen, not just the dialog.
				Module.this.finish();
			}
		});
		progressDialog.show();
	}
	//============================================================================================================================

	// SlidingMenu
	//============================================================================================================================
	private void createSlidingMenu() {
        // Called from setContentViewById after currentViewId is set, so the content set below is
        // the subclass's layout and not -1.
        menu = getSlidingMenu();
        setBehindContentView(R.layout.slidingmenu);
        
        // The content is set again after the behind view, from the stored layout id.
        setContentView(getContentViewById());
        		
        menu.setMode(SlidingMenu.RIGHT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        // Swiping over the content never opens the menu; it opens through toggle calls such as the
        // menu key.
        menu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setBehindScrollScale(1.0f);
        // A third of the screen stays visible beside the open menu: on a 1080-pixel-wide screen
        // the offset is 360 pixels.
        menu.setBehindOffset(this.getScreenWidth() / 3);
        
        setSlidingButtons();
	}
    
    private void setSlidingButtons() {
    	// The font is loaded from assets on each call and set on every text row of the menu.
    	Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/Blender-Book.ttf");
    	
    	TextView text = (TextView)findViewById(R.id.slidingConfiguration);
    	text.setTypeface(font);
    	text = (TextView)findViewById(R.id.slidingNotificationsText);
    	text.setTypeface(font);
    	text = (TextView)findViewById(R.id.slidingAyuda);
    	text.setTypeface(font);
    	text = (TextView)findViewById(R.id.slidingContacto);
    	text.setTypeface(font);
    	text = (TextView)findViewById(R.id.slidingCondiciones);
    	text.setTypeface(font);
    	text = (TextView)findViewById(R.id.slidingFAQ);
    	text.setTypeface(font);
    	text = (TextView)findViewById(R.id.slidingLogout);
    	text.setTypeface(font);
    	
    	// Must run after setBehindContentView, since the image view lives in the menu layout.
    	setUserImage();
		    	
    	// The switch starts from the stored push setting; each click then goes through
    	// onNotificaciones.
    	notificationsSwitch = (ToggleButton)findViewById(R.id.slidingSwitchButton);
    	
    	// Key "true" holds the string "true" or "false"; unset, push is on (as onNotificaciones
    	// takes it). "false" flips the button once from its layout state.
    	if(!mSharedPreferences.getString(Constants.PREF_NOTIFICATION_PUSH, "true").equals("true")){
    		notificationsSwitch.toggle();
    	}

    	notificationsSwitch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a connection the setting stays as it was, and the toggle is flipped back
				// to undo the click's own change of state.
				if(hasConnection()){
					onNotificaciones(v);
				}else{
					showInternetDialog();
					notificationsSwitch.toggle();
				}
			}
		});
    }
    
    /**
     * Width in pixels of the default display, used for the menu offset.
     */
    public int getScreenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

    /**
     * Sets the layout, records its id and then builds the sliding menu, which sets the same layout
     * again; subclasses call this instead of setContentView.
     */
    public void setContentViewById(int id) {
    	setContentView(id);
    	currentViewId = id;
    	createSlidingMenu();
	}

	public int getContentViewById() {
		return currentViewId;
	}
	//============================================================================================================================
	
	private boolean hasConnection(){
		// Used by the notification switch and the FAQ and terms buttons.
		return InterAppTionSDK.hasInternet();
	}
	
	private void showInternetDialog(){
		AlertDialogManager alert = new AlertDialogManager();
		alert.showAlertDialog(this, getString(R.string.warning), this.getString(R.string.error_conexion_preferences), null);
	}
	
    // Aqui se conserva el menu presionado ocultando o mostrando dependiendo el estado
    @Override
	public boolean onKeyDown(int keycode, KeyEvent e) 
    { 
    	boolean flag = false; 
    	
        switch(keycode) 
        { 
             case KeyEvent.KEYCODE_MENU: 
            	 
            	 // The menu key opens or closes the sliding menu only once the SDK is ready for
            	 // events, but it is consumed either way.
            	 if(InterAppTionSDK.isReadyToLaunchEvents()) {            	 
            		 toggle();  
            	 }
            	
                 flag = true; 
                 break; 
        } 
        if(flag){ 
                flag = true; 
        }
        else{ 
                // Every other key goes to the default handling.
                flag = super.onKeyDown(keycode, e); 
        }
        return flag; 
    }
	
	// Sliding menu buttons

	public void onUserImage(View view) {
		// Tapping the profile picture opens the photo chooser.
		onPickImage(view);
	}
	
    public void onNotificaciones(View view){
    	// Only a stored "false" turns notifications on and stores "true"; any other value,
    	// including an unset key read as "", turns them off and stores "false".
    	if(mSharedPreferences.getString(Constants.PREF_NOTIFICATION_PUSH, "").equals("false")){
	    	sdk.enableNotification();
    		SharedPreferences.Editor e = mSharedPreferences.edit();
        	e.putString(Constants.PREF_NOTIFICATION_PUSH, "true");
        	e.commit();
    	}
    	else{
    		sdk.disableNotification();
    		SharedPreferences.Editor e = mSharedPreferences.edit();
        	e.putString(Constants.PREF_NOTIFICATION_PUSH, "false");
        	e.commit();
    	}
    	Log.d("SHARED", mSharedPreferences.getString(Constants.PREF_NOTIFICATION_PUSH, ""));
    }
    
    /**
     * The menu is closed first; from FAQ or terms the screen goes back before the tutorial opens,
     * and from the tutorial itself nothing new opens.
     */
    public void onAyuda(View view){
    	toggle();
    	if(this instanceof LateralMenuFAQ || this instanceof LateralMenuCondiciones){
    		onBackPressed();
    	}
    	if(!(this instanceof LateralMenuTutorial)){
        	launchAyuda();
    	}
    }
    
    private void launchAyuda() {
		// The "moduleName" extra is passed to the tutorial screen.
		Intent intent = new Intent(Module.this, LateralMenuTutorial.class);
		intent.putExtra("moduleName", "Ayuda");
		launchActivity(intent);
	}
    
	public void onContacto(View view) {
		// Closes the menu, then offers the mail apps a message with recipient, subject and body
		// already filled in.
		toggle();
	    final Intent i = new Intent(android.content.Intent.ACTION_SEND);
	    i.putExtra(Intent.EXTRA_EMAIL,   new String[] {"contact@mail.example"});
	    i.putExtra(Intent.EXTRA_SUBJECT, "App Logout_");             
	    String bodyMessage = "E-mail enviado desde App Logout_\n\n\nEnviado desde mi smartphone";
	    i.putExtra(Intent.EXTRA_TEXT,    bodyMessage);
	    i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
	    // The message/rfc822 type limits the chooser to apps that handle mail.
	    i.setType("message/rfc822");        
	    try {	    	
	    	InterAppTionSDK.shouldPauseInteraction = false;
	        startActivity(Intent.createChooser(i, "Enviar email con ..."));
	    } 
	    catch (ActivityNotFoundException ex) {
	        // Shown when no app can take the chooser intent.
	        Toast.makeText(this, "No dispone de clientes de correo instalados", Toast.LENGTH_SHORT).show();
	    }
	}
	
	public void showDialogNoInternet(){
		AlertDialogManager alert = new AlertDialogManager();
		alert.showAlertDialog(this, getString(R.string.connection_error_title), this.getString(R.string.connection_error_message), null);
	}
           
    public void onCondiciones(View view){    	
    	// Same routing as onAyuda, but the terms screen opens through LoadingData and only with a
    	// connection; without one a connection error dialog shows.
    	toggle();
    	if(this instanceof LateralMenuFAQ || this instanceof LateralMenuTutorial){
    		onBackPressed();
    	}	
    	if(!(this instanceof LateralMenuCondiciones)){
        	if(hasConnection()){
        		LoadingData my_task = new LoadingData();
        		
        		// From Honeycomb on, execute runs tasks one after another, so the thread pool
        		// executor lets this task start without waiting behind others.
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        			my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "onCondiciones");
        	    } else {
        	       	my_task.execute("onCondiciones");
        	    }  
        	}else{
        		this.showDialogNoInternet();
        	}
        	    	
    	}
    }
    
    /**
     * Shows a cancelable loading dialog, starts the screen named by the first parameter, then
     * closes the dialog; a parameter other than "onFAQ" or "onCondiciones" starts nothing.
     */
    public class LoadingData extends AsyncTask<String, Void, Void> {
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startDialog("Cargando ...", true);
		}
		
		@Override
		protected Void doInBackground(String... params) {
			if (params[0].equals("onFAQ")) {
				launchActivity(LateralMenuFAQ.class);
			} else if (params[0].equals("onCondiciones")) {
				launchActivity(LateralMenuCondiciones.class);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread once the background step has returned.
			stopDialog();
			super.onPostExecute(result);
		}
	};
    
    public void onFAQ(View view){
    	// Mirrors onCondiciones, with the FAQ screen as target.
    	toggle();
    	if(this instanceof LateralMenuTutorial || this instanceof LateralMenuCondiciones){
    		onBackPressed();
    	}
    	if(!(this instanceof LateralMenuFAQ)){
        	if(hasConnection()){
        		LoadingData my_task = new LoadingData();
        		
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        			my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "onFAQ");
        	    } else {
        	       	my_task.execute("onFAQ");
        	    }  
        	}else{
        		this.showDialogNoInternet();
        	}
    	}
    }
    
    /**
     * Closes the social sessions, deactivates the SDK's users and starts the login screen.
     */
    public void onLogout(View view){
    	this.onLogOutFacebook();
    	this.logoutFromTwitter();
    	
    	InterAppTionSDK.deactivateActiveUsers();
    	Intent intent = new Intent(this, LoginMain.class);
    	// NEW_TASK with CLEAR_TOP closes screens above a login screen already in the task and
    	// brings it forward.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
    	
    }
    
    public void onLogOutFacebook(){
    	Session session = Session.getActiveSession();
        // Only a session that is still open is closed, and its token information is cleared with
        // it.
        if (session != null && !session.isClosed()) {
            session.closeAndClearTokenInformation();
        }
    }
    
    public void logoutFromTwitter() 
    {
        // A separate "MyPref" file, not the per-user one, and the local name hides the static
        // field; removing the three keys drops the stored token, secret and login flag.
        SharedPreferences mSharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
              
        SharedPreferences.Editor e = mSharedPreferences.edit();
        e.remove("oauth_token");
        e.remove("oauth_token_secret");
        e.remove("isTwitterLogedIn");
        e.commit(); // save changes
    }
	
    //Image Methods
    //===========================================================================================================================
    
    public void onPickImage(View view){
    	 List<Intent> targetedShareIntents = new ArrayList<Intent>();
    	
    	 Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	 Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
    	 
    	 cameraIntent.putExtra("return-data", true);
    	 // The camera writes its photo straight to the user's image file from getTempFile, which
    	 // onActivityResult reads back when no data Uri returns.
    	 cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));

    	 // Each gallery and camera app gets its own intent pinned to its package, so the chooser
    	 // lists both kinds together.
    	 targetedShareIntents = addIntentsToList(targetedShareIntents, intent);
    	 targetedShareIntents = addIntentsToList(targetedShareIntents, cameraIntent);
    	 
    	 if (targetedShareIntents.size() > 0) {
         	// The first intent becomes the chooser's main target and the rest are added as extra
         	// entries; if no app matches, nothing opens.
         	Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Selecciona una foto");
         	chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
         	InterAppTionSDK.shouldPauseInteraction = false;
         	this.startActivityForResult(chooserIntent, ACTIVITY_SELECT_IMAGE);
         }
    }
    
    private List<Intent> addIntentsToList(List<Intent> list, Intent intent) {
        // Flags of 0 return every matching activity, not only default ones.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
        
        for (ResolveInfo resolveInfo : resInfo) {        	
            String packageName = resolveInfo.activityInfo.packageName;
            // Copies the intent and pins it to one package; the list passed in is filled and
            // returned.
            Intent targetedShareIntent = new Intent(intent);
            targetedShareIntent.setPackage(packageName);
            list.add(targetedShareIntent);
        }
        return list;
    }
    
    /**
     * Despite the name, the file is the lasting image path for userImageId.
     */
    private File getTempFile() {
		if (userImageId == -1) {
			userImageId = this.getImageId();
		}
		// Reached when preferences hold no id either; the new SDK id is stored in preferences only
		// once saveBitmap runs.
		if (userImageId == -1) {
			userImageId = InterAppTionSDK.addUserImage(Constants.UserImageType.kUserImageProfile);
		}	
		String imagePath = ApplicationUtils.getUserImagesPath(userImageId);
		File file = new File(imagePath);
		// Parent directories are created so the camera or saveBitmap can write the file.
		file.getParentFile().mkdirs();	
		return file;
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        
        // The share dialog sees every result, the photo one included, before this screen handles
        // its own.
        shareAppDialog.onActivityResultActivity(requestCode, resultCode, imageReturnedIntent);

        switch(requestCode) { 
            case ACTIVITY_SELECT_IMAGE:
            	// Resolving the file here creates its directory and, if needed, allocates an image
            	// id, even when the pick was cancelled.
            	File tempfile = this.getTempFile();
            	if(resultCode == RESULT_OK){  
                	Uri selectedImage;
                	// A camera app given EXTRA_OUTPUT can return no data Intent, or one without a
                	// data Uri. The photo is then already in the temp file, so that file is decoded.
                	if (imageReturnedIntent == null || imageReturnedIntent.getData() == null) {
	                	selectedImage = Uri.fromFile(tempfile);
                	} else {
                		selectedImage = imageReturnedIntent.getData();
                	}
                	
                	// Starting at 7 and subtracting 2 before each decode tries sample sizes 5, 3
                	// and 1, in that order.
                	int sampleSizeStart = 7;
                	int sampleSize = sampleSizeStart;   	
                    Bitmap bm;
                    
                    // Lower the sample size until the image is wide enough
                    do {
                    	// Example: if size 5 gives a bitmap 380 pixels wide, below 400, size 3 is
                    	// tried; if that one is 640 wide the loop stops, and at size 1 it stops
                    	// whatever the width.
                    	sampleSize -= 2;
                    	bm = decodeBitmap(selectedImage, sampleSize);
                    } while (bm != null && bm.getWidth() < MIN_WIDTH_QUALITY && sampleSize > 1);
                    
                    // An image that cannot be read leaves the current picture as it is.
                    if (bm == null) {
                    	break;
                    }
                    
                    // Orientation is read from the EXIF of the image decoded above.
                    int rot = getCameraPhotoOrientation(this, selectedImage, selectedImage.getPath());

                    // A rotation of 90, 180 or 270 degrees yields a new upright bitmap before
                    // saving and display.
                    if (rot != 0) {
                    	RotateOrientation rotateOri = new RotateOrientation();
                    	bm = rotateOri.RotateOrientationCall(bm, rot);
                    }
                    
                    // Saved unmasked as PNG to the user's image file, then shown masked.
                    saveBitmap(tempfile, bm);
                    replaceImage(bm);


                }
                break; 
        }
    }
    
    private Bitmap decodeBitmap(Uri theUri, int sampleSize){
        // inSampleSize asks the decoder for about 1/n of the width and height, so fewer pixels are
        // held in memory.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        AssetFileDescriptor fileDescriptor = null;
        
        try {
        	fileDescriptor = this.getContentResolver().openAssetFileDescriptor(theUri,"r");
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        	// A Uri that cannot be opened gives null, which ends the photo handling.
        	return null;
		}
        
        // Decoding from a descriptor reads a gallery's content Uri and the camera's file Uri the
        // same way.
        Bitmap actuallyUsableBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
        if (actuallyUsableBitmap == null) {
        	return null;
        }

        Log.d("decode",options.inSampleSize + "sample method bitmap ... " +
                actuallyUsableBitmap.getWidth() + " " + actuallyUsableBitmap.getHeight());
        
        return actuallyUsableBitmap;
    }
    
    private void replaceImage(Bitmap bm) {
    	Log.d("replace", "new image ... " + bm.getWidth() + " " + bm.getHeight());
    	
    	// The masked copy is shown and kept; the bitmap passed in is not held here.
    	Bitmap image = this.applyMask(bm);
		imagenImageView.setImageBitmap(image);
		
		// Recycles only the bitmap this screen held before, after the view already shows the new
		// one.
		if (imagenBitmap != null) {
			imagenBitmap.recycle();
		}
		imagenBitmap = image;
    }
    
    private void saveBitmap(File file, Bitmap bm) {
    	file.getParentFile().mkdirs();	
    	FileOutputStream out = null;
    	 
    	 
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Failures are only printed, and the stream is closed if it was opened.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}	
	    	    	
    	// The id is stored even when writing failed, so the next setUserImage reads this path.
    	saveImageId(userImageId);
    }
    
    private void saveImageId(int imageId) {
    	TWUser user = InterAppTionSDK.getCurrentActiveUser();
		SharedPreferences mSharedPreferences = getSharedPreferences(user.userId, MODE_PRIVATE);
		SharedPreferences.Editor e = mSharedPreferences.edit();
		
		// The "UserImageId" key in the per-user file; getImageId returns -1 when it is absent.
		e.putInt("UserImageId", imageId);
		e.commit();
    }
    
    private int getImageId() {
    	TWUser user = InterAppTionSDK.getCurrentActiveUser();
		SharedPreferences mSharedPreferences = getSharedPreferences(user.userId, MODE_PRIVATE);
		
    	return mSharedPreferences.getInt("UserImageId", -1);
    }
    
    private Bitmap applyMask(Bitmap original) {
    	int height = original.getHeight();
    	int width = original.getWidth();
    	// The output is a square whose edge is the shorter side.
    	int dimen = height;
    	
    	if (width < height) {
    		dimen = width;
    	}
    	
    	Bitmap mask = BitmapFactory.decodeResource(this.getResources(), R.drawable.generic_mask_circulo);
    	// The mask resource is scaled to that square; DST_IN keeps the photo only where the mask
    	// has alpha, so its shape cuts the picture.
    	mask = Bitmap.createScaledBitmap(mask, dimen, dimen, true);
    	
    	Bitmap result = Bitmap.createBitmap(dimen, dimen, Bitmap.Config.ARGB_8888);
    	
    	Canvas c = new Canvas(result);
    	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    	
    	// Centred across and aligned to the top: an 800x600 image gives dimen 600 and x = 300 -
    	// 400 = -100, trimming 100 pixels per side, while a 600x800 one keeps its top 600 rows.
    	c.drawBitmap(original, dimen / 2 - original.getWidth() / 2, 0, null);
    	c.drawBitmap(mask, 0, 0, paint);
    	
    	paint.setXfermode(null);

    	return result;
    }
    
    public static int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath){
        // Stays 0 when the tag is missing, normal or mirrored, or when any exception is caught.
        int rotate = 0;
       
        try {
        	context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imagePath);
            
            ExifInterface exif;
            // From API 24 the EXIF is read from the Uri itself, so a gallery's content Uri works too.
            if (Build.VERSION.SDK_INT >= 24) {
            	InputStream in = context.getContentResolver().openInputStream(imageUri);
            	exif = new ExifInterface(in);
            	in.close();
            } else {
            	// Below API 24 the path is opened as a file, which fits the camera's file Uri.
            	exif = new ExifInterface(imageFile.getAbsolutePath());
            }
            // A missing tag reads as ORIENTATION_NORMAL, which maps to no rotation.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
            
            Log.d("PHOTO", "Exit orientation: " + orientation);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return rotate;
    }

    /**
     * Rotates with a matrix; createBitmap shifts the result into a new bitmap, with width and
     * height swapped for 90 and 270 degrees, and filtering on.
     */
    public class RotateOrientation {
    	Bitmap RotateOrientationCall(Bitmap src, float degree) {
    		// create new matrix object
    		Matrix matrix = new Matrix();
    		
    		// setup rotation degree
    		matrix.postRotate(degree);
    		
    		// return new bitmap rotated using matrix
    		Bitmap bmOut = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    		
    		return bmOut;
    	}
    }


    private void setUserImage() {
		imagenImageView = (ImageView)findViewById(R.id.slidingUserImage);
		
		// Reads the stored id, where -1 means no saved picture for this user.
		userImageId = getImageId();
		
		if (userImageId == -1) {		
			this.configImageLoader();
			DisplayListener displayListener = new DisplayListener();
			
			TWUser user = InterAppTionSDK.getCurrentActiveUser();
			
			// Only Facebook and Twitter accounts have a picture URL to load; other users keep the
			// layout's image.
			if (user.registerType == Constants.RegisterType.kRegisterTypeFacebook || user.registerType == Constants.RegisterType.kRegisterTypeTwitter) {
				String userImageUrl = user.picture;
							
		    	// While loading or after a failure the view shows generic_default; on success
		    	// DisplayListener saves and shows the picture.
		    	ImageLoader.getInstance().displayImage(userImageUrl, imagenImageView, options, displayListener);
			}
		} else {
			String imagePath = ApplicationUtils.getUserImagesPath(userImageId);
			// Decoded from the saved file; if it is missing or unreadable, the view keeps its
			// layout image.
			Bitmap imagenBitmap = ApplicationUtils.getImageFromFilePath(imagePath);
			
			if (imagenBitmap != null) {
				imagenBitmap = this.applyMask(imagenBitmap);
				replaceImage(imagenBitmap);
			}
		}
    }

    private void configImageLoader() {
		File cacheDir = new File(ApplicationUtils.getModuleFilesPath());
		// The disk cache is the module files directory with no size limit, and the newest requests
		// load first (LIFO).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.diskCache(new UnlimitedDiscCache(cacheDir))
			.tasksProcessingOrder(QueueProcessingType.LIFO)
	        .build();
		
		ImageLoader.getInstance().init(config);
		
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.generic_default)
			.showImageForEmptyUri(R.drawable.generic_default)
			.showImageOnFail(R.drawable.generic_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
    }

    /**
     * Turns a loaded social picture into the user's saved image, so later screens read it from the
     * file instead of the URL.
     */
    private class DisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				
				// A new image id is allocated and stored before the file is written to its path.
				userImageId = InterAppTionSDK.addUserImage(Constants.UserImageType.kUserImageProfile);
				saveImageId(userImageId);
				
				String imagePath = ApplicationUtils.getUserImagesPath(userImageId);
				File file = new File(imagePath);
				file.getParentFile().mkdirs();
				saveBitmap(file, loadedImage);
				
				replaceImage(loadedImage);

				Bitmap image = applyMask(loadedImage);
				replaceImage(image);
			}
		}
	}
    //===========================================================================================================================
}
