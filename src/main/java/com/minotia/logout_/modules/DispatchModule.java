/*
 * Routes a module the user picked to the screen that shows it. launchModule reports the view, then
 * either opens an interactive module straight away from locally stored categories and events, or
 * starts a background task. That task fetches the module's configuration, writes it to a
 * per-module file, and on the UI thread picks a launcher by module type; when the fetch yields
 * nothing it reads the file instead. A progress dialog held in a field spans the fetch, and
 * cancelling it finishes the host activity. Every launcher that starts an activity first sets
 * InterAppTionSDK.shouldPauseInteraction to false.
 */
package com.minotia.logout_.modules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.models.TWCategory;
import com.minotia.logout_.models.TWEvent;
import com.minotia.logout_.models.TWModule;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DispatchModule {
  private static final String TAG = "DISPATCH_MODULE";

  
  private Activity activity;
  private ProgressDialog progressDialog;

  Intent intent = null;

  public DispatchModule(Activity _activity) {
    activity = _activity;
  }

  /**
   * moduleDidView runs before the type check, so every call is reported. A null type then does
   * nothing more, and a non-null type with no case here shows the toast.
   */
  public void launchModule(TWModule moduleObject) {

    InterAppTionSDK.moduleDidView(moduleObject);

    if (moduleObject.moduleType != null) {
      switch (moduleObject.moduleType) {
        case kModuleTypeHTML:
        case kModuleTypeJuego:
        case kModuleTypeEasyShare:
        case kModuleTypeEasyShareEvent:
        case kModuleTypeCoaching:
        case kModuleTypeContainer:
        case kModuleTypeColeccion:
        case kModuleTypeListaCompras:
        case kModuleTypeSocial:
        case kModuleTypeNews:
        case kModuleTypeContactos: {
          // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool lets
          // fetches for several modules overlap.
          AsyncTask<TWModule, Void, JSONArray> my_task = new GetModuleConfigAndLaunch();
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, moduleObject);
          else
            my_task.execute(moduleObject);
          break;
        }
        case kModuleTypeInteractive: {
          launchModuleInteractive(moduleObject);
          break;
        }
        default:
          Toast.makeText(activity, R.string.not_section, Toast.LENGTH_SHORT).show();
          break;
      }
    }
  }

  /**
   * A new instance is needed per launch because an AsyncTask runs only once. The module is kept in
   * a field so that onPostExecute, on the UI thread, can choose the launcher.
   */
  private class GetModuleConfigAndLaunch extends AsyncTask<TWModule, Void, JSONArray> {
    TWModule module;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      startDialog("Cargando ...", true);
    }

    @Override
    protected JSONArray doInBackground(TWModule... params) {
      // Only the first module passed in is used.
      module = params[0];
      JSONArray returnJSON = null;
      JSONObject responseJSON = InterAppTionSDK.moduleResponse(module._id);

      // Both a null response and a response whose success flag is false leave the result null,
      // which sends onPostExecute to the file on disk.
      if (responseJSON == null) {
        returnJSON = null;
      } else {
        boolean success;

        success = responseJSON.optBoolean("success");
        if (success) {
          // optJSONArray gives null when the key is absent or is not an array.
          returnJSON = responseJSON.optJSONArray("configuration");

          // cache the configuration for offline use
          String filePath = getConfigPath(module._id);
          ApplicationUtils.writeFile(filePath, returnJSON.toString());
        }
      }
      return returnJSON;
    }

    @Override
    protected void onPostExecute(JSONArray result) {
      super.onPostExecute(result);

      // The dialog is closed before any branch, so the early returns below never leave it showing.
      stopDialog();
      if (result == null) {
        // fall back to the cached configuration
        String filePath = getConfigPath(module._id);
        String stringJSON = ApplicationUtils.readFile(filePath);
        // getConfigPath creates an empty file when none exists, so null and empty text both mean
        // there is no usable stored configuration.
        if (stringJSON == null || stringJSON.compareTo("") == 0) {
          Toast.makeText(activity, "No se pudo contactar con el servidor", Toast.LENGTH_LONG)
              .show();
          return;
        } else {
          try {
            // If parsing fails, result stays null and the next line returns without a toast.
            result = new JSONArray(stringJSON);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          if (result == null) return;
        }
      }
      // kModuleTypeContainer and kModuleTypeListaCompras are fetched and stored like the others
      // but have no case here, so nothing opens for them.
      switch (module.moduleType) {
        case kModuleTypeSocial:
          // Single-object launchers take element 0. optJSONObject gives null for an empty array,
          // and those launchers then do nothing.
          launchModuleSocial(module, result.optJSONObject(0));
          break;
        case kModuleTypeHTML:
          launchModuleWebView(module, result.optJSONObject(0));
          break;
        case kModuleTypeJuego:
          launchModuleWiki(module, result);
          break;
        case kModuleTypeEasyShare:
          launchModuleEasyShare(module, result);
          break;
        case kModuleTypeCoaching:
          launchModuleCoach(module, result.optJSONObject(0));
          break;
        case kModuleTypeColeccion:
          launchModuleColeccion(module, result.optJSONObject(0));
          break;
        case kModuleTypeEasyShareEvent:
          launchModuleEasyShareUnico(module, result.optJSONObject(0));
          break;
        case kModuleTypeContactos:
          launchModulePerfiles(module, result);
          break;
        case kModuleTypeNews:
          launchModuleNews(module, result.optJSONObject(0));
          break;
      }
    }
  }

  /**
   * Builds the config root plus the module id and "/config.txt", e.g. id 42 gives root +
   * "42/config.txt". As a side effect it creates the folders and an empty file, so later reads and
   * writes find an existing path. An IOException is only printed.
   */
  private String getConfigPath(int moduleId) {
    String filePath = ApplicationUtils.getModuloConfigPath() + moduleId + "/" + "config.txt";

    File newFile = new File(filePath);
    File parent = newFile.getParentFile();
    parent.mkdirs();
    if (!newFile.exists()) {
      try {
        newFile.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return filePath;
  }

  /**
   * Adds moduleId always and moduleName only when the title is non-null. It returns the same
   * Intent it was given.
   */
  private Intent setCommonExtras(Intent intent, TWModule module) {
	  intent.putExtra("moduleId", module._id);
	  if(module.title != null) intent.putExtra("moduleName", module.title);
	  return intent;
  }
  
  public void launchModulePerfiles(TWModule module, JSONArray result) {
    Intent intent = new Intent(activity, ModulePerfiles.class);
    intent.putExtra("configJson", result.toString());
    intent = setCommonExtras(intent, module);
    launchActivity(intent);
  }

  public void launchModuleWiki(TWModule module, JSONArray result) {
    Intent intent = new Intent(activity, ModuleWiki.class);
    intent.putExtra("configJson", result.toString());
    intent = setCommonExtras(intent, module);
    launchActivity(intent);
  }

  private void launchModuleNews(TWModule module, JSONObject result) {
    if (result != null) {

      // The title is overwritten on the shared module object before setCommonExtras, so the
      // moduleName extra carries this fixed text.
      module.title = "Noticias";
      String config = result.toString();

      Intent intent = new Intent(activity, ModuleNews.class);
      intent.putExtra("title", module.name);
      // The image path comes from the first item of the module's carousel.
      intent.putExtra("imagePath", module.carruselInfo.carruselItems.get(0).file.getFullPath());
      intent.putExtra("config", config);
      intent = setCommonExtras(intent, module);
      launchActivity(intent);
    }
  }

  /**
   * Opens no activity itself. It builds an event from the configuration and hands it to the
   * awake-up handling only when shouldAwakeUpObject accepts it, with avoidSave set first.
   */
  private void launchModuleEasyShareUnico(TWModule module, JSONObject result) {
    if (result != null) {
      TWEvent event = TWEvent.getEventFromJSON(result);
      if (InterAppTionSDK.shouldAwakeUpObject(event)) {
        event.avoidSave = true;
        InterAppTionSDK.analyzeAwakeUp(event);
      }
    }
  }

  /**
   * Passes the whole configuration array and only the module id. It starts the activity directly,
   * so no moduleName extra is added.
   */
  private void launchModuleEasyShare(TWModule module, JSONArray result) {
    if (result != null) {
      String config = result.toString();

      Intent i = new Intent(activity, ModuleEasyShare.class);
      i.putExtra("config", config);
      i.putExtra("moduleId", module._id);
      InterAppTionSDK.shouldPauseInteraction = false;
      activity.startActivity(i);
    }
  }

  private void launchModuleCoach(TWModule module, JSONObject result) {
    if (result != null) {
      String config = result.toString();

      Intent i = new Intent(activity, ModuleCoach.class);
      i.putExtra("config", config);
      i.putExtra("moduleId", module._id);
      InterAppTionSDK.shouldPauseInteraction = false;
      activity.startActivity(i);
    }
  }

  private void launchModuleSocial(TWModule module, JSONObject result) {
    if (result != null) {
      // optString returns an empty string when "Hashtag" is missing.
      String hashtag = result.optString("Hashtag");
      Intent i = new Intent(activity, ModuleSocial.class);
      i.putExtra("hashtag", hashtag);
      i.putExtra("moduleId", module._id);
      InterAppTionSDK.shouldPauseInteraction = false;
      activity.startActivity(i);
    }
  }

  private void launchModuleColeccion(TWModule module, JSONObject result) {
    if (result != null) {

      Intent i = new Intent(activity, ModuleColeccion.class);
      // fatherId and moduleId both carry the module's own id.
      i.putExtra("fatherId", module._id);
      i.putExtra("moduleId", module._id);
      i.putExtra("collectionDescription", module.subName);
      // Background and DefaultImage are read as nested objects holding Url and Id strings. The
      // optInt fields default to 0 when missing.
      i.putExtra("BackgroundUrl", result.optJSONObject("Background").optString("Url"));
      i.putExtra("BackgroundId", result.optJSONObject("Background").optString("Id"));
      i.putExtra("Orientation", result.optInt("Orientation"));
      i.putExtra("Cards", result.optInt("Cards"));
      i.putExtra("Size", result.optInt("Size"));
      i.putExtra("DefaultImageUrl", result.optJSONObject("DefaultImage").optString("Url"));
      i.putExtra("DefaultImageId", result.optJSONObject("DefaultImage").optString("Id"));
      InterAppTionSDK.shouldPauseInteraction = false;
      activity.startActivity(i);
    }
  }

  private void launchModuleWebView(TWModule module, JSONObject result) {
    if (result != null) {

      Intent i = new Intent(activity, ModuleWebView.class);
      i.putExtra("moduleId", module._id);
      i.putExtra("fileString", result.optJSONObject("File").toString());
      InterAppTionSDK.shouldPauseInteraction = false;
      activity.startActivity(i);
    }
  }

  /**
   * Uses only local data, with no fetch. If both categories and events exist it shows an error
   * toast and opens nothing. If neither exists it opens EventsContainer.
   */
  private void launchModuleInteractive(TWModule module) {
    Intent intent = new Intent();

    ArrayList<TWCategory> categories = InterAppTionSDK.findCategoriesWithFatherId(module._id);
    ArrayList<TWEvent> eventos = InterAppTionSDK.findEventsWithFatherId(module._id);
    if ((categories.size() > 0) && (eventos.size() > 0)) {
      Toast.makeText(activity, "Error: eventos y categorias mezcladas", Toast.LENGTH_SHORT).show();
    } else {
      // A father holding categories opens their list, one holding events the saved events.
      intent = new Intent(activity, categories.size() > 0 ? CategoriesProgram.class : EventsContainer.class);
      // FLAG_ACTIVITY_NEW_TASK starts the screen as a new task.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("fatherId", module._id);
      intent = setCommonExtras(intent, module);
      launchActivity(intent);
    }
  }

  /**
   * Does nothing when no dialog was started or the dialog is no longer showing.
   */
  public void stopDialog() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  /**
   * Each call replaces the stored dialog. Touches outside it are ignored, so cancelling needs the
   * back key when cancelable is true. Cancelling finishes the host activity but does not stop the
   * running task.
   */
  public void startDialog(String msg, boolean cancelable) {

    progressDialog = new ProgressDialog(activity);
    progressDialog.setMessage(msg);
    progressDialog.setIndeterminate(false);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setCancelable(cancelable);
    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

      public void onCancel(DialogInterface dialog) {
        activity.finish();
      }
    });

    progressDialog.show();
  }
  
  /**
   * Both overloads end here, so the pause flag is cleared before each start.
   */
  public void launchActivity(Intent in){
	  InterAppTionSDK.shouldPauseInteraction = false;
	  activity.startActivity(in);
  }
  
  public void launchActivity(Class<?> activityClass){
	  Intent in = new Intent(activity, activityClass);
	  launchActivity(in);
  }
}
