/*
 * Parses one server JSON bundle into lookup tables of files, categories and campaigns with their
 * events, and a second JSON into an application configuration holding module lists, carousel data,
 * background files and audio decoder settings. It then drives audio watermark detection and routes
 * the content IDs and timestamps it detects into a TWWaterMarkingEngine. Call order matters:
 * deployArrays fills the files table that deployAppConfig and the carousel code resolve file ids
 * against. deployAppConfig must run before downloadRequiredFiles, and before
 * prepareAndStartDecoder on the non-ZenvaBex path. Constants.useZenvaBex picks which of the two
 * detectors is built, started and stopped. The isRecording and audioRecordPaused flags are shared
 * by the start and stop methods, so a running detector is not started twice and startEngine
 * resumes only after a stop.
 */
package com.minotia.logout_.audio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.util.SparseArray;

import com.ellenia.syncnow.AwmSyncDetectorListener;
import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.Constants;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.models.TWCampaign;
import com.minotia.logout_.models.TWCategory;
import com.minotia.logout_.models.TWEvent;
import com.minotia.logout_.models.TWFile;
import com.minotia.logout_.models.TWModule;
import com.minotia.logout_.models.TWObject;
import com.minotia.logout_.structures.CarruselInfo;
import com.minotia.logout_.structures.CarruselItem;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both detector listener interfaces: the AM callbacks pass values straight to the
 * watermarking engine, while onPayload, onAlarm and onDebug filter and log the payload events
 * first.
 */
public class TWSyncroEngine implements AMSyncDetectorListener, AwmSyncDetectorListener {

    /**
     * Set only through setCurrentCampaign and cleared by stopEngine.
     */
    private TWCampaign currentCampaign;
    /**
     * Keyed by file id. deployArrays swaps in a whole new table rather than merging into the old
     * one.
     */
    private SparseArray<TWFile> filesArray = new SparseArray<>();
    private SparseArray<TWCategory> categoriesArray = new SparseArray<>();
    /**
     * Keyed by each campaign's contentId, not its own id, so getCampaign has to scan the values to
     * find a campaign by id.
     */
    private LongSparseArray<TWCampaign> campaignsArray = new LongSparseArray<>();
    private SyncDetector syncDetectorSDK;
    private AMSyncDetector AMsyncDetector;
    /**
     * Guards the SyncDetector path against a second startDetection and against stopping a detector
     * that is not running.
     */
    private boolean isRecording = false;
    /**
     * Set by stopDetection and cleared by startEngine, so startEngine restarts detection only
     * after an earlier stop.
     */
    private boolean audioRecordPaused = false;

    private TWWaterMarkingEngine waterEngine;
    private InterAppTionSDK listener;
    private String rtveProgramId;
    private ApplicationConfig appConfig;
    private static final String TAG = "Syncro";
    private static final boolean VERBOSE = false;
    private TWSocketEngine socketEngine;

    public void setListener(InterAppTionSDK listener) {
        this.listener = listener;
    }

    /**
     * Returns 0 until deployAppConfig has run. After that it returns the parsed RefreshInterval,
     * because that method always stores an int here.
     */
    public Integer updateJSONDelay() {
        Integer updateTime = 0;
        if (appConfig != null) {
            if (appConfig.updateJSONDelay != null) {
                updateTime = appConfig.updateJSONDelay;
            }
        }
        return updateTime;
    }

    /**
     * Each table is built in a local and then assigned to its field, in the order files,
     * categories, campaigns. If parsing throws partway, the tables already assigned stay new and
     * the later ones keep their old contents.
     */
    public void deployArrays(JSONObject json) {
        SparseArray<TWFile> filesArray = new SparseArray<>();
        SparseArray<TWCategory> categoriesArray = new SparseArray<>();
        LongSparseArray<TWCampaign> campaignsArray = new LongSparseArray<>();

        String program_id = json.optString("vId");

        // optString returns an empty string when vId is absent, so a missing or empty vId falls
        // back to Constants.TVEPROGRAMID.
        rtveProgramId = program_id.compareTo("") == 0 ? Constants.TVEPROGRAMID : json.optString("vId");

        //deploy files
        JSONArray filesArrayJson = json.optJSONArray("Files");
        // The bundle must contain a Files array: optJSONArray returns null when the key is absent,
        // and the length call would then throw.
        Log.d("SYNCRO", "files: " + filesArrayJson.length());
        for (int i = 0; i < filesArrayJson.length(); i++) {
            JSONObject file = filesArrayJson.optJSONObject(i);
            int id = ApplicationUtils.stringToInt(file.optString("Id"));
            String url = file.optString("Url");
            Constants.FileType type = Constants.FileType.fromInteger(ApplicationUtils.stringToInt(file.optString("Type")));

            TWFile fileObject = new TWFile(id, url, type);
            // SparseArray.put replaces, so if two files share an id the one listed later wins.
            filesArray.put(id, fileObject);
        }

        // This must be assigned before the category loop, because getFileById reads the field and
        // the icons below are resolved against this new table.
        this.filesArray = filesArray;

        //deploy categories
        JSONArray categoiesArrayJson = json.optJSONArray("Categories");

        for (int i = 0; i < categoiesArrayJson.length(); i++) {
            JSONObject category = categoiesArrayJson.optJSONObject(i);
            int id = ApplicationUtils.stringToInt(category.optString("Id"));
            String name = category.optString("Name");
            String description = category.optString("Description");
            String hashtag = category.optString("Hashtag");
            int order = ApplicationUtils.stringToInt(category.optString("Order"));
            int imageIconId = ApplicationUtils.stringToInt(category.optString("Image"));
            // Every category needs a Parent object, since optJSONObject returns null when it is
            // absent and the optString call on it would throw.
            Constants.HierarchyType hierarchyType = Constants.HierarchyType.fromInteger(ApplicationUtils.stringToInt(category.optJSONObject("Parent").optString("Type")));
            int hierarchyReference = ApplicationUtils.stringToInt(category.optJSONObject("Parent").optString("Reference"));
            boolean isProgram = ApplicationUtils.intToBoolean(ApplicationUtils.stringToInt(category.optString("isProgram")));

            TWCategory categoryObject = new TWCategory(id, name, description, hashtag, order, imageIconId, hierarchyType, hierarchyReference, isProgram);
            // An Image id of 0 is not looked up and leaves the category's icon null.
            TWFile fileObject = getFileById(imageIconId);
            categoryObject.setIconFile(fileObject);
            categoriesArray.put(id, categoryObject);
        }

        this.categoriesArray = categoriesArray;

        //deploy campaigns
        JSONArray campaignsArrayJson = json.optJSONArray("Campaings");

        for (int i = 0; i < campaignsArrayJson.length(); i++) {
            JSONObject campaign = campaignsArrayJson.optJSONObject(i);
            int campaignId = ApplicationUtils.stringToInt(campaign.optString("Id"));
            String name = campaign.optString("Name");
            int contentId = ApplicationUtils.stringToInt(campaign.optString("ContentId"));
            boolean isActive = ApplicationUtils.intToBoolean(ApplicationUtils.stringToInt(campaign.optString("Active")));
            String hashTag = campaign.optString("HashTag");
            int baseId = ApplicationUtils.stringToInt(campaign.optString("BaseFile"));
            // With backImageId fixed at 0, the getFileById call below returns null, so every
            // campaign built here has a null back image file.
            int backImageId = 0;

            TWCampaign campaignObject = new TWCampaign(campaignId, name, contentId, isActive, hashTag, baseId, backImageId);
            TWFile baseFile = getFileById(baseId);
            campaignObject.setBaseFile(baseFile);

            TWFile backFile = getFileById(backImageId);
            campaignObject.setBackImageFile(backFile);

            ArrayList<TWEvent> events = new ArrayList<>();
            JSONArray jsonEvents = campaign.optJSONArray("Events");

            // Each campaign must carry an Events array, for the same null-array reason as Files.
            for (int j = 0; j < jsonEvents.length(); j++) {
                JSONObject jsonEvent = jsonEvents.optJSONObject(j);
                int eventId = ApplicationUtils.stringToInt(jsonEvent.optString("Id"));
                String eventName = jsonEvent.optString("Name");
                String description = jsonEvent.optString("Description");
                // Start and End use optInt, which gives 0 when the key is missing, while the ids
                // in this loop go through ApplicationUtils.stringToInt.
                int start = jsonEvent.optInt("Start");
                int end = jsonEvent.optInt("End");
                int fileTag = ApplicationUtils.stringToInt(jsonEvent.optString("FileTag"));
                int thumbnail = ApplicationUtils.stringToInt(jsonEvent.optString("Thumbnail"));
                String textTag = jsonEvent.optString("TextTag");
                boolean likeButton = ApplicationUtils.intToBoolean(ApplicationUtils.stringToInt(jsonEvent.optString("LikeButton")));
                boolean askButton = ApplicationUtils.intToBoolean(ApplicationUtils.stringToInt(jsonEvent.optString("AskButton")));
                String downloadQuestion = jsonEvent.optString("DownloadQuestion");
                boolean allowSharing = ApplicationUtils.intToBoolean(ApplicationUtils.stringToInt(jsonEvent.optString("AllowsSharing")));
                int type = ApplicationUtils.stringToInt(jsonEvent.optString("EventType"));
                // These defaults are kept when the event has no Parent object.
                Constants.HierarchyType parentType = Constants.HierarchyType.kHierarchyNone;
                int parentReference = 0;


                boolean shakeReactor = ApplicationUtils.intToBoolean(jsonEvent.optInt("ShakeReactor"));


                JSONObject parent = jsonEvent.optJSONObject("Parent");
                if (parent != null) {
                    // Integer.valueOf throws NumberFormatException when Type or Reference is
                    // missing, because optString then yields an empty string. That exception
                    // leaves deployArrays with files and categories already replaced but campaigns
                    // unchanged.
                    parentType = Constants.HierarchyType.fromInteger(Integer.valueOf(parent.optString("Type")));
                    Integer.valueOf(parent.optString("Reference")).intValue();
                    parentReference = Integer.valueOf(parent.optString("Reference"));
                }

                String[] tagV = ApplicationUtils.stringToArray(jsonEvent.optString("TagV"));
                String[] tagG = ApplicationUtils.stringToArray(jsonEvent.optString("TagG"));
                String[] tagC = ApplicationUtils.stringToArray(jsonEvent.optString("TagC"));
                String[] tagN = ApplicationUtils.stringToArray(jsonEvent.optString("TagN"));
                String[] tagE = ApplicationUtils.stringToArray(jsonEvent.optString("TagE"));

                TWEvent eventObject = new TWEvent(eventId, eventName, description, start, end, fileTag, thumbnail, textTag, likeButton, askButton, downloadQuestion, allowSharing, type, campaignId, parentType, parentReference, tagV, tagG, tagC, tagN, tagE, "");
                eventObject.condition = jsonEvent.optString("Condition");
                eventObject.parentID = ApplicationUtils.stringToInt(jsonEvent.optString("EventParent"));
                eventObject.shakeReaktor = shakeReactor;
                // For example, requireFatherOpen 15 sets requieredModuleIdOpened to 15 and
                // requireFatherOpen to true. A value of 0, or no Parent at all, leaves the flag as
                // the constructor set it.
                eventObject.requieredModuleIdOpened = parent != null ? parent.optInt("requireFatherOpen") : 0;
                if(eventObject.requieredModuleIdOpened != 0){
                    eventObject.requireFatherOpen = true;
                }
                eventObject.shakeReaktor = ApplicationUtils.intToBoolean(jsonEvent.optInt("ShakeReactor"));

                // A FileTag of 0 leaves the content file null, and analyzeAwakeUp then wakes such
                // an event at once instead of downloading.
                TWFile eventContentFile = getFileById(fileTag);
                eventObject.setEventContentFile(eventContentFile);

                TWFile eventThumbnailFile = getFileById(thumbnail);
                eventObject.setEventThumbnailFile(eventThumbnailFile);


                events.add(eventObject);
            }

            campaignObject.setEvents(events);

            // Keyed by contentId: of two campaigns that share a contentId, only the one listed
            // later is kept.
            campaignsArray.put(contentId, campaignObject);

        }

        this.campaignsArray = campaignsArray;

        Log.d("SYNC", "json parsed");
    }

    public String getRtveProgramId() {
        return rtveProgramId;
    }

    /**
     * Id 0 means "no file": it returns null without consulting the table.
     */
    private TWFile getFileById(int id) {
        TWFile file = null;
        if (id != 0) {
            file = TWFile.getFileById(id, filesArray);
        }
        return file;
    }

    /**
     * Reads the configuration JSON. The file ids here are resolved against the filesArray from the
     * most recent deployArrays, so that call has to come first for these files to be found.
     */
    public void deployAppConfig(JSONObject json) {
        int loadTime = ApplicationUtils.stringToInt(json.optString("LoadTime"));
        // Enforces a minimum of 10. A LoadTime of "4" is stored as 10, while "25" is stored as 25.
        if(loadTime < 10){
            loadTime = 10;
        }
        SharedPreferences prefs = InterAppTionSDK.getContext().getSharedPreferences("com.interactionmobile.interapptionsdk", Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread, so the value is on disk before the
        // update check runs.
        prefs.edit().putInt("LoadTime", loadTime).commit();


        // A non-zero nuAndroid enables the version check. For example, rvAndroid "2.1" against an
        // appVersion of 2.0 calls onUpdateApp. Any exception in the block is swallowed, including
        // a parse failure or a null listener, and the check is silently skipped.
        boolean needUpdate = ApplicationUtils.intToBoolean(ApplicationUtils.stringToInt(json.optString("nuAndroid")));
        if(needUpdate) {
                float rv = 0;
                try {
                    String jsonRequiredVersion = json.optString("rvAndroid");
                    rv = Float.valueOf(jsonRequiredVersion);
                    if (rv > Constants.appVersion) {
                        listener.onUpdateApp();
                    }
                }catch (Exception e){}
            }

        //deploy app config
        int payLoadId = Constants.kDefaultIDStrength;
        int payLoadTimeStamp = Constants.kDefaultTimeStampStrength;
        String licencia = "YOUR_SYNCNOW_LICENSE";


        String payLoadString = json.optString("PayloadID");
        if (payLoadString != null && payLoadString.compareTo("") != 0) {
            payLoadId = ApplicationUtils.stringToInt(payLoadString);
        }

        String timeStampString = json.optString("PayloadTimeStamp");
        if (timeStampString != null && timeStampString.compareTo("") != 0) {
            payLoadTimeStamp = ApplicationUtils.stringToInt(timeStampString);
        }

        String licenciaString = json.optString("Licencia");
        if (licenciaString != null && licenciaString.compareTo("") != 0) {
            licencia = licenciaString;
        }

        // Only decoderConfig feeds prepareAndStartDecoder on the SyncDetector path, so the payload
        // bit counts and licence take effect only when that method is called after this one.
        DecoderConfig decoderConfig = new DecoderConfig(payLoadId, payLoadTimeStamp, licencia);

        // Becomes the value returned by updateJSONDelay.
        int updateJsonDelay = ApplicationUtils.stringToInt(json.optString("RefreshInterval"));

        String facebookUrl = json.optString("facebookUrl");
        String twitterUrl = json.optString("twitterUrl");

        int backgroundImageId = ApplicationUtils.stringToInt(json.optString("BackgroundImage"));
        int backgroundInitialLayerId = ApplicationUtils.stringToInt(json.optString("BackgroundInitialLayer"));
        int patrocinadorImageId = ApplicationUtils.stringToInt(json.optString("Patrocinador"));

        appConfig = new ApplicationConfig();
        appConfig.decoderConfig = decoderConfig;
        appConfig.updateJSONDelay = updateJsonDelay;
        appConfig.facebookURL = facebookUrl;
        appConfig.twitterURL = twitterUrl;

        // This calls TWFile.getFileById directly instead of the private wrapper, so an id of 0 is
        // passed to the table lookup as well.
        TWFile backgroundFile = TWFile.getFileById(backgroundImageId, filesArray);
        TWFile backgroundLayerFile = TWFile.getFileById(backgroundInitialLayerId, filesArray);
        TWFile patroFile = TWFile.getFileById(patrocinadorImageId, filesArray);

        appConfig.backgroundFile = backgroundFile;
        appConfig.initialLayerFile = backgroundLayerFile;
        appConfig.adFile = patroFile;

        //modules

        ArrayList<TWModule> modules = new ArrayList<>();
        JSONArray jsonModules = json.optJSONArray("Modules");

        // The Modules, Abstract and Container arrays must all be present, or the length calls on
        // the null arrays throw.
        for (int i = 0; i < jsonModules.length(); i++) {
            JSONObject jsonModule = jsonModules.optJSONObject(i);
            int id = ApplicationUtils.stringToInt(jsonModule.optString("Id"));
            String name = jsonModule.optString("Name");
            String description = jsonModule.optString("Description");
            int position = ApplicationUtils.stringToInt(jsonModule.optString("Position"));
            boolean internetRequired = ApplicationUtils.intToBoolean(ApplicationUtils.stringToInt(jsonModule.optString("Internet")));
            int imageIconId = ApplicationUtils.stringToInt(jsonModule.optString("Image"));
            Constants.ModuleType moduleType = Constants.ModuleType.fromInteger(ApplicationUtils.stringToInt(jsonModule.optString("Type")));
            String[] tagE = ApplicationUtils.stringToArray(jsonModule.optString("TagE"));
            String[] tagN = ApplicationUtils.stringToArray(jsonModule.optString("TagN"));

            JSONArray array = jsonModule.optJSONArray("Configuracion");
            // When Configuracion is present, the first entry's html object is parsed into a file,
            // and that file's id replaces the Image id as the module's icon id.
            if(array != null && array.length()>0){
                JSONObject html = array.optJSONObject(0).optJSONObject("html");
                TWFile fileObject = TWFile.getFileFromJson(html);
                imageIconId = fileObject._id;
            }

            TWModule moduleObject = new TWModule(id, name, description, position, internetRequired, imageIconId, moduleType, tagE, tagN);
            moduleObject.condition = jsonModule.optString("Condition");


            String  size = jsonModule.optString("Size");
            // Size is expected as "width,height". For example, "320,240" gives size[0] = 320 and
            // size[1] = 240. A value with no comma throws ArrayIndexOutOfBoundsException, and a
            // non-numeric part throws NumberFormatException.
            if(size.compareTo("")!=0) {
                String[] sizeStringArray = size.split(",");
                moduleObject.size[0] = Integer.parseInt(sizeStringArray[0]);
                moduleObject.size[1] = Integer.parseInt(sizeStringArray[1]);
            }

            // The carousel is built after the icon id may have been replaced, so its first item
            // uses that final id.
            setCarouselItems(moduleObject, jsonModule);

            modules.add(moduleObject);

        }

        appConfig.modulesArray = modules;


        //abstract modules
        ArrayList<TWModule> abstractModules = new ArrayList<>();
        JSONArray jsonAbstractModules = json.optJSONArray("Abstract");
        for (int i = 0; i < jsonAbstractModules.length(); i++) {
            JSONObject jsonModule = jsonAbstractModules.optJSONObject(i);
            int id = ApplicationUtils.stringToInt(jsonModule.optString("Id"));
            String name = jsonModule.optString("Name");
            String description = jsonModule.optString("Description");
            int position = ApplicationUtils.stringToInt(jsonModule.optString("Position"));
            boolean internetRequired = ApplicationUtils.intToBoolean(ApplicationUtils.stringToInt(jsonModule.optString("Internet")));
            int imageIconId = ApplicationUtils.stringToInt(jsonModule.optString("Image"));
            Constants.ModuleType moduleType = Constants.ModuleType.fromInteger(ApplicationUtils.stringToInt(jsonModule.optString("Type")));
            String[] tagE = ApplicationUtils.stringToArray(jsonModule.optString("TagE"));
            String[] tagN = ApplicationUtils.stringToArray(jsonModule.optString("TagN"));

            TWModule moduleObject = new TWModule(id, name, description, position, internetRequired, imageIconId, moduleType, tagE, tagN);
            setCarouselItems(moduleObject, jsonModule);
            abstractModules.add(moduleObject);

        }

        appConfig.abstractModulesArray = abstractModules;
        
        //container modules
        SparseArray<TWModule> containerModules = new SparseArray<>();
        JSONArray jsonModulesContainer = json.optJSONArray("Container");

        for (int i = 0; i < jsonModulesContainer.length(); i++) {
            JSONObject jsonModule = jsonModulesContainer.optJSONObject(i);
            int id = ApplicationUtils.stringToInt(jsonModule.optString("Id"));
            String name = jsonModule.optString("Name");
            String description = jsonModule.optString("Description");
            int position = ApplicationUtils.stringToInt(jsonModule.optString("Position"));
            boolean internetRequired = ApplicationUtils.intToBoolean(ApplicationUtils.stringToInt(jsonModule.optString("Internet")));
            int imageIconId = ApplicationUtils.stringToInt(jsonModule.optString("Image"));
            Constants.ModuleType moduleType = Constants.ModuleType.fromInteger(ApplicationUtils.stringToInt(jsonModule.optString("Type")));
            String[] tagE = ApplicationUtils.stringToArray(jsonModule.optString("TagE"));
            String[] tagN = ApplicationUtils.stringToArray(jsonModule.optString("TagN"));

            TWModule moduleObject = new TWModule(id, name, description, position, internetRequired, imageIconId, moduleType, tagE, tagN);
            moduleObject.condition = jsonModule.optString("Condition");

            String  size = jsonModule.optString("Size");
            if(size.compareTo("")!=0) {
                String[] sizeStringArray = size.split(",");
                moduleObject.size[0] = Integer.parseInt(sizeStringArray[0]);
                moduleObject.size[1] = Integer.parseInt(sizeStringArray[1]);
            }


            setCarouselItems(moduleObject, jsonModule);
            containerModules.append(moduleObject._id, moduleObject);

        }

        appConfig.containerModulesArray = containerModules;

    }

    /**
     * Always produces a carousel whose first item is the module icon with no event. Further items
     * come either from the module's child events and categories or from the listed thumbnails,
     * depending on the module type.
     */
    private void setCarouselItems(TWModule module, JSONObject jsonModule) {

        JSONObject carrouselJson = jsonModule.optJSONObject("Carrusel");

        CarruselInfo carruselInfo = new CarruselInfo();

        CarruselItem thumbItem = new CarruselItem();
        thumbItem.event = null;
        thumbItem.file = TWFile.getFileById(module.imageIconId, filesArray);
        carruselInfo.carruselItems.add(thumbItem);

        // With no Carrusel object, the carousel holds only the icon item, and neither destacado
        // nor click is set here.
        if (carrouselJson != null) {
            JSONArray thumbnailsJsonArray = carrouselJson.optJSONArray("Thumbnails");
            int click = ApplicationUtils.stringToInt(carrouselJson.optString("Click"));
            module.destacado = ApplicationUtils.intToBoolean(ApplicationUtils.stringToInt(carrouselJson.optString("Destacado")));

            carruselInfo.click = ApplicationUtils.intToBoolean(click);

            // Interactive modules ignore the Thumbnails list and build their items from the
            // children found by the module's id.
            if (module.moduleType == Constants.ModuleType.kModuleTypeInteractive) {
                ArrayList<TWCategory> categories = InterAppTionSDK.findCategoriesWithFatherId(module._id);
                ArrayList<TWEvent> eventos = InterAppTionSDK.findEventsWithFatherId(module._id);
                if (categories.size() > 0 && eventos.size() > 0) {
                    // modules with both child categories and child events get no extra carousel items
                } else if (eventos.size() > 0) {
                    for (TWEvent event : eventos) {
                        addCarrouselItem(carruselInfo, event, event.eventThumbnailFile);
                    }
                } else if (categories.size() > 0) {
                    // The isProgram flag of the first child category decides for all of them.
                    // Program categories contribute their own child events, while others
                    // contribute their icons.
                    if (categories.get(0).isProgram) {
                        for (TWCategory category : categories) {
                            ArrayList<TWEvent> categoryEvents = InterAppTionSDK.findEventsWithFatherId(category._id);
                            for (TWEvent event : categoryEvents) {
                                addCarrouselItem(carruselInfo, event, event.eventThumbnailFile);
                            }
                        }
                    } else {
                        // Carousels made of category icons are never clickable, whatever Click
                        // said.
                        carruselInfo.click = false;
                        for (TWCategory category : categories) {
                            addCarrouselItem(carruselInfo, null, category.iconFile);
                        }
                    }
                }
            } else {
                // For a non-interactive module with a Carrusel object, a Thumbnails array is
                // required, since a missing one gives null here.
                for (int j = 0; j < thumbnailsJsonArray.length(); j++) {
                    JSONObject thumbnail = thumbnailsJsonArray.optJSONObject(j);
                    int eventId = ApplicationUtils.stringToInt(thumbnail.optString("Id"));
                    TWEvent event = InterAppTionSDK.getEventById(eventId);
                    if (event != null) {
                        // Marks each listed event that was found, even if addCarrouselItem then
                        // leaves it out of the carousel.
                        event.avoidSave = true;
                        TWFile file = TWFile.getFileFromJson(thumbnail.optJSONObject("ThumbnailFile"));
                        addCarrouselItem(carruselInfo, event, file);
                    } else {
                        Log.d(TAG, "Carrusel item " + j + " sin evento, eventId: " + eventId);
                    }
                }
            }
        }

        module.carruselInfo = carruselInfo;
    }

    private void addCarrouselItem(CarruselInfo carruselInfo, TWEvent event, TWFile file) {
        // Items are added only when the event passes shouldAwakeUpObject, so the carousel can hold
        // just the icon item even if thumbnails were listed. Category icons come without an event.
        if (event == null || InterAppTionSDK.shouldAwakeUpObject(event)) {
            CarruselItem item = new CarruselItem(event, file);
            carruselInfo.carruselItems.add(item);
        } else {
            Log.d(TAG, "Carrusel item " + carruselInfo.carruselItems.size() + " should not awake, eventId: " + event._id);
        }
    }

    /**
     * Downloads files in this order: application-level files, then module, abstract and campaign
     * media. It needs deployAppConfig to have run first, because appConfig is dereferenced without
     * a null check. Container modules are not walked here.
     */
    public void downloadRequiredFiles() {
        ArrayList<TWFile> mediaContents = mediaContents();
        for (TWFile fileObject : mediaContents) {
            fileObject.downloadFile();
        }
        Log.d("SyncroEngine", appConfig.toString());
        for (TWModule moduleObject : appConfig.modulesArray) {
            ArrayList<TWFile> contents = moduleObject.mediaContents();
            for (TWFile fileObject : contents) {
                if(fileObject!= null)
                fileObject.downloadFile();
            }
        }
        Log.d("SyncroEngine2", appConfig.toString());
        for (TWModule moduleObject : appConfig.abstractModulesArray) {
            ArrayList<TWFile> contents = moduleObject.mediaContents();
            for (TWFile fileObject : contents) {
                if(fileObject!= null)
                fileObject.downloadFile();
            }
        }
        Log.d("SyncroEngine3", appConfig.toString());

        for (int i = 0; i < campaignsArray.size(); i++) {
            // The keys were put from int content ids, so casting back to int loses nothing. get
            // then widens the int back to the same long key.
            int key = (int) campaignsArray.keyAt(i);
            TWCampaign campaingObject = campaignsArray.get(key);
            ArrayList<TWFile> contents = campaingObject.mediaContents();
            for (TWFile fileObject : contents) {
                if(fileObject!=null)
                fileObject.downloadFile();
            }
        }
    }

    /**
     * Collects up to three files (background, initial layer and ad) and skips the ones that are
     * null.
     */
    public ArrayList<TWFile> mediaContents() {
        ArrayList<TWFile> mediaContents = new ArrayList<>();

        if (appConfig.backgroundFile != null) {
            mediaContents.add(appConfig.backgroundFile);
        }
        if (appConfig.initialLayerFile != null) {
            mediaContents.add(appConfig.initialLayerFile);
        }
        if (appConfig.adFile != null) {
            mediaContents.add(appConfig.adFile);
        }

        return mediaContents;
    }

    /**
     * Returns true only on the SyncDetector path when its start succeeds. The ZenvaBex path
     * always returns false, even after resuming. Both paths do nothing until
     * prepareAndStartDecoder has created a detector.
     */
    public boolean startDetection() {
        boolean success = false;
        if (Constants.useZenvaBex) {
            if (AMsyncDetector != null) {
                AMsyncDetector.onResume();
                isRecording = true;
            }

        } else {
            if (syncDetectorSDK != null) {
                // The isRecording guard keeps a running SyncDetector from being started twice. The
                // ZenvaBex branch above resumes without this check.
                if (!isRecording) {
                    success = syncDetectorSDK.startDetection();
                    isRecording = true;
                }
            }
        }
        return success;
    }

    /**
     * Sets audioRecordPaused only when a detector was actually paused or stopped. On the
     * SyncDetector path this means only when it was recording. That flag is what lets startEngine
     * resume later.
     */
    public void stopDetection() {
        if (Constants.useZenvaBex) {
            if (AMsyncDetector != null) {
                AMsyncDetector.onPause();
                isRecording = false;
                audioRecordPaused = true;
            }
        } else {
            if (syncDetectorSDK != null) {
                if (isRecording) {
                    syncDetectorSDK.stopDetection();
                    isRecording = false;
                    audioRecordPaused = true;
                }
            }
        }

    }

    /**
     * Only creates the detector; no start call is made here. The ZenvaBex branch needs the SDK
     * context to be an Activity, or the cast throws ClassCastException. The other branch does
     * nothing before deployAppConfig.
     */
    public void prepareAndStartDecoder() {
        if (Constants.useZenvaBex) {
            Activity activity = (Activity)InterAppTionSDK.getContext();
            AMsyncDetector = new AMSyncDetector(this, activity);
        } else {
            if (appConfig != null) {
                if (appConfig.decoderConfig != null) {
                    DecoderConfig decoderConfig = appConfig.decoderConfig;
                    int payLoadId = decoderConfig.numIdentifierBits;
                    int payLoadTimeStamp = decoderConfig.numTimeStampBits;
                    String licencia = decoderConfig.license;
                    // The two bit counts and the licence come from the PayloadID, PayloadTimeStamp
                    // and Licencia values, or their defaults, parsed in deployAppConfig.
                    syncDetectorSDK = new SyncDetector(this, payLoadId, payLoadTimeStamp, licencia);
                }
            }
        }
    }

    public LongSparseArray<TWCampaign> getCampaignsArray() {
        return campaignsArray;
    }

    public TWCampaign getCurrentCampaign() {
        return currentCampaign;
    }

    public SparseArray<TWFile> getFilesArray() {
        return filesArray;
    }

    public SparseArray<TWCategory> getCategoriesArray() {
        return categoriesArray;
    }

    public void setCurrentCampaign(TWCampaign campaign) {
        currentCampaign = campaign;
    }

    public void wakeUpCampaign(TWCampaign campaign) {

    }

    /**
     * Forwards to the listener, so setListener must have been called first.
     */
    public void audioConfidence(int finalValue) {
        listener.audioConfidence(finalValue);
    }

    @Override
    public void onDebug(String text) {
        String messsage = "[OnDebug] " + text;
        // Debug text is only logged, never acted on.
        requestPrint(messsage);
    }

    @Override
    public void onPayload(AwmSyncDetectorListener.PayloadEvent event) {
        String messsage = "[OnPayload] " + convertPayloadtoString(event);
        requestPrint(messsage);

        if (waterEngine != null) {
            if (AwmSyncDetectorListener.PayloadType.TYPE_IDENTIFIED == event.payloadType) {
                if (-1 != event.contentID && -1 == event.timeStamp) {
                    waterEngine.checkContentId(event.contentID);
                    waterEngine.setConfidence(event.confidence);
                } else if (-1 != event.timeStamp && -1 == event.contentID) {
                    waterEngine.checkTimeStamp(event.timeStamp);
                    waterEngine.setConfidence(event.confidence);
                }

            } else if (AwmSyncDetectorListener.PayloadType.TYPE_NOT_IDENTIFIED == event.payloadType) {
                waterEngine.setConfidence(0);
            } else if (AwmSyncDetectorListener.PayloadType.TYPE_MARKED_BUT_NOT_IDENTIFIED == event.payloadType) {
                waterEngine.setConfidence(0);

            }
        }
    }

    @Override
    public void onAlarm(AwmSyncDetectorListener.AlarmEvent event) {
        // confidence value notifications are not printed
        if (AwmSyncDetectorListener.AlarmEventType.TYPE_INFO != event.type
                || AwmSyncDetectorListener.AlarmEventCode.INFO_CONFIDENCE_VALUE != event.code) {
            String messsage = "[OnAlarm] " + convertAlarmtoString(event);
            requestPrint(messsage);
        }
    }

    /**
     * requestPrint logs only at debug level, under the class tag.
     */
    public void requestPrint(String text) {
        if (text != null) {
            Log.d(TAG, text);
        }
    }

    /**
     * Returns null for a payload type matching none of the three checks. onPayload concatenates
     * the result, so the log then reads "[OnPayload] null".
     */
    public String convertPayloadtoString(AwmSyncDetectorListener.PayloadEvent event) {

        String retValue = null;
        // This stays empty, so the line after the newline in the timestamp message holds only the
        // confidence.
        String timeConvertedStr = "";
        if (AwmSyncDetectorListener.PayloadType.TYPE_IDENTIFIED == event.payloadType) {
            if (-1 != event.contentID && -1 == event.timeStamp) {
                // Locale.ROOT keeps a dot as the decimal separator. For example, content 42 with
                // confidence 0.873 formats as "StaticID detected: 42 Confidence: 0.87".
                retValue = String.format(Locale.ROOT, "StaticID detected: %d Confidence: %.2f", event.contentID, event.confidence);
            } else if (-1 != event.timeStamp && -1 == event.contentID) {
                // DynamicID
                retValue = String.format(Locale.ROOT, "Timestamp detected: %.2fs\n%s Confidence: %.2f", event.timeStamp, timeConvertedStr, event.confidence);
            } else {
                retValue = "Unknown TYPE_IDENTIFIER received";
            }
        } else if (AwmSyncDetectorListener.PayloadType.TYPE_NOT_IDENTIFIED == event.payloadType) {
            retValue = "Content not marked";
        } else if (AwmSyncDetectorListener.PayloadType.TYPE_MARKED_BUT_NOT_IDENTIFIED == event.payloadType) {
            retValue = "Content marked but not identified";
        }

        return retValue;
    }

    public String convertAlarmtoString(AwmSyncDetectorListener.AlarmEvent event) {
        String res;
        /*------INFO ---*/
        if (AwmSyncDetectorListener.AlarmEventType.TYPE_INFO == event.type
                && AwmSyncDetectorListener.AlarmEventCode.INFO_CONFIDENCE_VALUE == event.code) {
            // The confidence case returns an empty string. Licence errors get a fixed text, and
            // every other alarm is prefixed with "alert: ".
            res = "Confidence:" + event.message;
            res = "";

        } else if (AwmSyncDetectorListener.AlarmEventType.TYPE_ERROR == event.type
                && AwmSyncDetectorListener.AlarmEventCode.ERROR_LICENSE == event.code) {
            res = "error: license";

        } else {
            res = "alert: " + event.message;

        }
        return res;
    }

    /**
     * Both checks delegate to static InterAppTionSDK methods and add no logic of their own.
     */
    public boolean analyzeShouldAwakeUp(TWEvent event) {
        return InterAppTionSDK.shouldAwakeUpObject(event);
    }

    public boolean canWakeUpByFatherModOpened(TWEvent evt){
        return InterAppTionSDK.canWakeUpByFatherModOpened(evt);
    }

    /**
     * Stopper events stop the sync timer. Micro events wake at once, as do events with no content
     * file or one without real content. All others are handed to downloadContentForObject first.
     * Always returns true.
     */
    public boolean analyzeAwakeUp(TWEvent event) {

        if (event.fileType == Constants.FileType.kFileTypeStopper) {
            if (waterEngine != null) {
                waterEngine.stopTimer();
            }

        } else if (event.fileType == Constants.FileType.kFileTypeMicroEvent) {
            listener.wakeUpEvent(event);
        } else {
            if (event.eventContentFile == null || !event.eventContentFile.hasRealContent()) {
                listener.wakeUpEvent(event);
            }else{
                // The event is passed on with PRIORITY_VERY_HIGH and a true flag. Waking it is
                // then up to the listener.
                listener.downloadContentForObject(event, Constants.PRIORITY_VERY_HIGH, true);
            }
        }
        // Logged for every event type, stopper events included.
        Log.d("SYNC", "SyncroEngine wakeUpEvent"+ event._id);
        return true;
    }

    /**
     * Every call replaces the engine. Detection, the AM callbacks and existsEventToDisplay all
     * depend on this engine existing.
     */
    public void startUsingWaterMarkingEngine() {
        waterEngine = new TWWaterMarkingEngine(this);
    }

    /**
     * SparseArray.get returns null for an unknown id.
     */
    public TWCategory getCategoryById(int hierarchyReference) {
        return categoriesArray.get(hierarchyReference);
    }

    /**
     * Returns the same list held by appConfig, so caller changes show up there. It returns an
     * empty new list before configuration.
     */
    public ArrayList<TWModule> getModulesArray() {
        ArrayList<TWModule> modules = new ArrayList<>();
        if (appConfig != null) {
            if (appConfig.modulesArray != null) {
                modules = appConfig.modulesArray;
            }
        }
        return modules;
    }

    /**
     * Finds the first module with that id by linear search, or returns null. appConfig must
     * already exist, since it is not null-checked here.
     */
    public TWModule getModule(int moduleId) {
        TWModule moduleObject = null;
        for (int i = 0; i < appConfig.modulesArray.size(); i++) {
            if (appConfig.modulesArray.get(i)._id == moduleId) {
                moduleObject = appConfig.modulesArray.get(i);
                break;
            }
        }
        return moduleObject;
    }

    /**
     * The three file getters return null until deployAppConfig has set the matching file.
     */
    public TWFile getBackgroundFile() {
        TWFile backgroundFile = null;
        if (appConfig != null) {
            if (appConfig.backgroundFile != null) {
                backgroundFile = appConfig.backgroundFile;
            }
        }
        return backgroundFile;
    }

    public TWFile getInitialLayer() {
        TWFile file = null;
        if (appConfig != null) {
            if (appConfig.initialLayerFile != null) {
                file = appConfig.initialLayerFile;
            }
        }
        return file;
    }

    public TWFile getAdFile() {
        TWFile adFile = null;
        if (appConfig != null) {
            if (appConfig.adFile != null) {
                adFile = appConfig.adFile;
            }
        }
        return adFile;
    }

    public ArrayList<TWModule> getAbstracts() {
        ArrayList<TWModule> modules = new ArrayList<>();
        if (appConfig != null) {
            if (appConfig.abstractModulesArray != null) {
                modules = appConfig.abstractModulesArray;
            }
        }
        return modules;
    }

    /**
     * Returns null for an unknown id, and also before configuration.
     */
    public TWModule getContainerModule(int id) {
        TWModule module = null;
        if (appConfig != null) {
            if (appConfig.containerModulesArray != null) {
                module = appConfig.containerModulesArray.get(id);
            }
        }
        return module;
    }

    /**
     * The result has one entry per id, in the same order, with null for unknown ids. For example,
     * ids {3, 9} with only 3 known give [module 3, null].
     */
    public ArrayList<TWModule> getContainerModules(int[] ids) {
        ArrayList<TWModule> modules = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            modules.add(getContainerModule(ids[i]));
        }
        return modules;
    }

    /**
     * Reports 0 when no watermarking engine has been created.
     */
    public double getCurrentSyncroTime() {
        double currentTime = 0;
        if (waterEngine != null) {
            currentTime = waterEngine.getCurrentSyncroTime();
        }
        return currentTime;
    }

    /**
     * The listener must be set before these callbacks arrive.
     */
    public void  changeSocketConfidence(boolean socketConfidence){
        listener.socketConfidence(socketConfidence);
    }

    /**
     * This is a keyed lookup by contentId. getCampaign below scans all campaigns to match the
     * campaign's own id instead.
     */
    public TWCampaign getCampaignByContentId(int contentId) {
        return campaignsArray.get(contentId);
    }

    public TWCampaign getCampaign(int campaignId) {
        TWCampaign campaign = null;

        for (int i = 0; i < campaignsArray.size(); i++) {
            long key = campaignsArray.keyAt(i);
            TWCampaign campaingObject = campaignsArray.get(key);
            if(campaingObject._id == campaignId) {
                campaign = campaingObject;
                break;
            }
        }
        return campaign;
    }

    /**
     * Each call creates a new socket engine and connects it right away. shareEventBySocket needs
     * this to have run, since it does not check for null.
     */
    public void startUsingSocketEngine(String urlBaseServer, int socketPort, String activeUserId) {
        socketEngine = new TWSocketEngine(this, urlBaseServer, socketPort, activeUserId);
        socketEngine.connectToSocket();
    }

    /**
     * Searches campaigns in ascending contentId order and returns the first event with that id, or
     * null. Duplicate event ids across campaigns resolve to the first campaign found.
     */
    public TWEvent getEventById(int eventId){
        TWEvent event = null;
        for (int i = 0; i < campaignsArray.size(); i++) {
            long key = campaignsArray.keyAt(i);
            TWCampaign campaingObject = campaignsArray.get(key);

            for(TWEvent evt: campaingObject.events){
                if(evt._id == eventId){
                    event = evt;
                    return event;
                }
            }
        }
        return event;
    }

    /**
     * Both methods toggle detection only once startUsingWaterMarkingEngine has created the engine.
     */
    public void startWaterMarking() {
        if (waterEngine != null) {
            startDetection();
        }
    }

    public void stopWaterMarking() {
        if (waterEngine != null) {
            stopDetection();
        }
    }

    /**
     * Restarts detection only when an earlier stopDetection left audioRecordPaused set, so the
     * first start has to go through startWaterMarking. The socket is activated on every call when
     * one exists.
     */
    public void startEngine() {
        if (audioRecordPaused){
            audioRecordPaused = false;
            startWaterMarking();
        }
        if (socketEngine != null) {
            socketEngine.activateSocket();
        }
    }

    /**
     * Pauses the sync timer along with detection, and drops the current campaign so the next
     * detection starts without one.
     */
    public void stopEngine() {
        if (waterEngine != null) {
            stopDetection();
            waterEngine.pauseSincro();
        }

        if (socketEngine != null) {
            socketEngine.deactivateSocket();
        }
        currentCampaign = null;
    }

    /**
     * On the SyncDetector path, the stop clears isRecording, so the following start passes its
     * guard. The stop also leaves audioRecordPaused set; a later startEngine calls
     * startWaterMarking again, which the isRecording guard turns into a no-op.
     */
    public void resetDecoder(){
        if (waterEngine != null) {
            stopDetection();
            startDetection();
        }
    }

    /**
     * The array name picks the table: campaigns by contentId, files through the wrapper that
     * returns null for id 0, categories by id, and null for any other name. A null name throws.
     */
    public TWObject getObjectById(int id, String array) {
        return ((array.compareTo(Constants.kCampaignsArray) == 0) ? getCampaignByContentId(id) : ((array.compareTo(Constants.kFilesArray) == 0) ? getFileById(id) : ((array.compareTo(Constants.kCategoryArray) == 0) ?  getCategoryById(id) : null)));
    }

    public void shareEventBySocket(String interactionMethod, String userName, ArrayList<String> friendsIDs, TWEvent twEventobj) {
        socketEngine.socketInteraction(interactionMethod, userName, friendsIDs, twEventobj);
    }

    public void changeSyncroStateConfidence(boolean conf){
        listener.changeSyncroStateConfidence(conf);
    }

    public boolean canAwakeUpByFatherModOpened(int modId){
        return listener.canAwakeUpByFatherModOpened(modId);
    }

    /**
     * Both URL getters need deployAppConfig to have run first, since appConfig is not
     * null-checked.
     */
    public String getFacebookUrl(){
        return appConfig.facebookURL;
    }

    public String getTwitterUrl(){
        return appConfig.twitterURL;
    }

    /**
     * These ZenvaBex callbacks require startUsingWaterMarkingEngine to have run first, as does
     * existsEventToDisplay.
     */
    @Override
    public void AMcheckTimeStamp(int timeStamp) {
        waterEngine.checkTimeStamp(timeStamp);
    }

    @Override
    public void AMcheckContentId(long contentId) {
        waterEngine.checkContentId(contentId);
    }

    /**
     * These lifecycle calls affect only the ZenvaBex detector. onResume resumes it without setting
     * isRecording, unlike startDetection.
     */
    public void onDestroy(){
        if (AMsyncDetector != null) {
            AMsyncDetector.onDestroy();
        }
    }

    public void onResume(){
        if (AMsyncDetector != null) {
            AMsyncDetector.onResume();
        }
    }

    public boolean existsEventToDisplay(){
        return waterEngine.existsEventToDisplay();
    }

}
