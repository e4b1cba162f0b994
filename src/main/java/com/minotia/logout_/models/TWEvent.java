package com.minotia.logout_.models;

import android.util.Log;

import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.Constants;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.apis.SQLUtils;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/** The Class TWEvent, represents the basic model of an event object. */
public class TWEvent extends TWChildObject {

    private static final long serialVersionUID = 1L;

    /** The end. */
    public int end;
    /** The start. */
    public int start;
    /** The event type, from the FileType enum. */
    public Constants.FileType fileType;
    /** The event content id. */
    public int eventContentId;
    /** The text tag. */
    public String textTag;
    /** if it is a like event or not */
    public boolean likeButton;
    /** if it is a ask event or not */
    public boolean askButton;
    /** if it allows sharing or not from the event. */
    public boolean allowsSharing;
    /** if the event was clicked by the user or not. */
    public boolean clickedByUser;
    /** The parent id of the event. */
    public int parentID;
    /** The campaign reference to the event. */
    public int campaignRef;
    /** If the event was shared selsected or not . */
    public boolean shareSelected;
    /** If the event shake */
    public boolean shakeReaktor;
    /** The event thumbnail id. */
    public int eventThumbnailId;
    /** The timestamp of event. */
    public long timestamp;
    /** if has video in streamming or not. */
    public boolean loadInStreamming;
    /** The notification text if is a ask event or not . */
    public String downloadQuestion;
    /** The event conent file. */
    public TWFile eventContentFile;
    /** The TWFile event thumbnail file . */
    public TWFile eventThumbnailFile;
    /** if the event sever to be saved or not . */
    public boolean avoidSave;
    /** if the event was readen to be opened or not. */
    public boolean awakeUpFromDB;
    /** if one module is required to open before the event or not . */
    public boolean requireFatherOpen;
    /** the moduleId to be openned before the event. */
    public int requieredModuleIdOpened;

    /**
     * All other fields keep Java defaults: ints 0 and references null, including fileType and
     * hierarchyType. insert() then writes both types as 0.
     */
    public TWEvent() {
        shareSelected = false;
        clickedByUser = false;
        avoidSave = false;
        requireFatherOpen = false;
    }

    /**
     * Instantiates a new TWEvent. Some properties will depend on the event type
     * like askButton and allowsSharing.
     *
     * @param aId
     *            the id of the event.
     * @param name
     *            the name or title of the event.
     * @param subName
     *            the sub name or description of the event.
     * @param start
     *            the start time of the event.
     * @param end
     *            the end time of the event.
     * @param eventContentId
     *            the eventContentFile id.
     * @param eventThumbnailId
     *            the eventThumbnailFile id.
     * @param textTag
     *            the text tag when the user opens the event.
     * @param isLikeButton
     *            if is a like event or not.
     * @param isAskButton
     *            if is a ask event or not .
     * @param downloadQuestion
     *            the downloadQuestion as push notification.
     * @param allowsSharing
     *            if the event allows to be share or not
     * @param eventContentType
     *            the FileType value of the event type.
     * @param aCampaignRef
     *            the campaignReference of the event.
     * @param hierarchyType
     *            the HierarchyType of the event.
     * @param aHierarchyReference
     *            , the reference of the event.
     * @param tagV
     *            , the V tags.
     * @param tagG
     *            , the G tags.
     * @param tagC
     *            , the C tags.
     * @param tagN
     *            , the N tags.
     * @param tagE
     *            , the E tags.
     * @param hashTag
     *            , the hashTag of the event. */
    public TWEvent(int aId, String name, String subName, int start, int end,
                   int eventContentId, int eventThumbnailId, String textTag,
                   boolean isLikeButton, boolean isAskButton,
                   String downloadQuestion, boolean allowsSharing,
                   int eventContentType, int aCampaignRef,
                   Constants.HierarchyType hierarchyType, int aHierarchyReference,
                   String[] tagV, String[] tagG, String[] tagC, String[] tagN,
                   String[] tagE, String hashTag) {
        this._id = aId;
        this.name = name;
        this.subName = subName;
        this.campaignRef = aCampaignRef;
        this.start = start;
        this.end = end;
        this.eventContentId = eventContentId;
        this.eventThumbnailId = eventThumbnailId;
        this.textTag = textTag;
        this.likeButton = isLikeButton;
        this.askButton = isAskButton;
        // The streaming flag copies the ask flag as passed in, before the switch below may clear
        // askButton. For example, an audio event created with ask true keeps loadInStreamming
        // true.
        this.loadInStreamming = isAskButton;
        // The question is kept only when ask was passed true, even if the switch later clears
        // askButton. Otherwise it stays null.
        if (this.askButton) {
            this.downloadQuestion = downloadQuestion;
        }
        this.allowsSharing = allowsSharing;
        this.hierarchyType = hierarchyType;
        this.hierarchyReference = aHierarchyReference;
        this.tagV = tagV;
        this.tagG = tagG;
        this.tagC = tagC;
        this.tagN = tagN;
        this.tagE = tagE;
        this.hashTag = hashTag;

        // Only codes 1, 2 and 4 keep askButton as passed. Codes 6, 11, 13 and any code outside 1
        // to 14 also force allowsSharing false, whatever was passed.
        switch (eventContentType) {
            case 1:
                this.fileType = Constants.FileType.kFileTypeImagen;
                break;
            case 2:
                this.fileType = Constants.FileType.kFileTypeVideo;
                break;
            case 3:
                this.fileType = Constants.FileType.kFileTypeAudio;
                this.askButton = false;
                break;
            case 4:
                this.fileType = Constants.FileType.kFileTypeUrl;
                break;
            case 5:
                this.fileType = Constants.FileType.kFileTypeZip;
                this.askButton = false;
                break;
            case 6:
                this.fileType = Constants.FileType.kFileTypeLiveMessage;
                this.allowsSharing = false;
                this.askButton = false;
                break;
            case 7:
                this.fileType = Constants.FileType.kFileTypeBlow;
                this.askButton = false;
                break;
            case 8:
                this.fileType = Constants.FileType.kFileTypePinata;
                this.askButton = false;
                break;
            case 9:
                this.fileType = Constants.FileType.kFileTypeKaraoke;
                this.askButton = false;
                break;
            case 10:
                this.fileType = Constants.FileType.kFileTypeLlamada;
                this.askButton = false;
                break;
            case 11:
                this.fileType = Constants.FileType.kFileTypeStopper;
                this.allowsSharing = false;
                this.askButton = false;
                break;
            case 12:
                this.fileType = Constants.FileType.kFileTypeShake;
                this.askButton = false;
                break;
            case 13:
                this.fileType = Constants.FileType.kFileTypeMicroEvent;
                this.allowsSharing = false;
                this.askButton = false;
                // micro events get a fixed parent id
                this.parentID = 1277;
                break;
            case 14:
                this.fileType = Constants.FileType.kFileTypeTriki;
                this.askButton = false;
                break;
            default:
                // Codes outside 1 to 14 are resolved through fromInteger and lose both asking and
                // sharing.
                this.fileType = Constants.FileType.fromInteger(eventContentType);
                this.allowsSharing = false;
                this.askButton = false;
                break;
        }

    }

    /**
     * Creates the events table query
     *
     * @return sql query to create the table .
     */
    public static String tableInformation() {
        // ID is the local autoincrement key and _ID holds the event id. DESCRIPTION stores
        // subName, EVENTTYPE the fileType value and CONTENTID eventContentId. TIMESTAMP is filled
        // at insert time.
        return "CREATE TABLE IF NOT EXISTS "
                + getTableName()
                + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, _ID INT, NAME TEXT,"
                + "DESCRIPTION TEXT, START INT, END INT, EVENTTYPE INT,"
                + "HIERARCHYTYPE INT, HIERARCHYREFERENCE INT, CONTENTID INT, TEXTTAG TEXT, LIKEBUTTON INT, ASKBUTTON INT, ALLOWSHARING INT, "
                + "CAMPAIGNREF INT, TAGV TEXT,TAGG TEXT,TAGC TEXT,TAGN TEXT,TAGE TEXT, CONDITION TEXT, HASHTAG TEXT, THUMBNAILID INT, TIMESTAMP INT)";
    }

    /**
     * Creates the insert query
     *
     * @return sql query for the insert .
     */
    public String insert() {
        // TIMESTAMP gets the insertion time in milliseconds, not the timestamp field. Null enums
        // are written as 0, and null strings or tag arrays are written as empty text.
        String insert = "INSERT INTO " + getTableName()
                + "(_ID ,NAME,DESCRIPTION,START,END ,EVENTTYPE,"
                + "HIERARCHYTYPE ,HIERARCHYREFERENCE,CONTENTID , TEXTTAG, LIKEBUTTON, ASKBUTTON, ALLOWSHARING, "
                + "CAMPAIGNREF, TAGV, TAGG , TAGC, TAGN, TAGE , CONDITION, HASHTAG, THUMBNAILID, TIMESTAMP) "
                + "VALUES (" + _id + ", \"" + objectToString(name) + "\", \""
                + objectToString(subName) + "\"," + start + "," + end + ","
                + objectToInt(fileType) + "," + objectToInt(hierarchyType)
                + "," + hierarchyReference + "," + eventContentId + ", \""
                + objectToString(textTag) + "\","
                + SQLUtils.booleanToInt(likeButton) + ","
                + SQLUtils.booleanToInt(askButton) + ","
                + SQLUtils.booleanToInt(allowsSharing) + "," + campaignRef
                + ", \"" + objectToString(tagV) + "\", \""
                + objectToString(tagG) + "\", \"" + objectToString(tagC)
                + "\", \"" + objectToString(tagN) + "\", \""
                + objectToString(tagE) + "\", \"" + objectToString(condition)
                + "\", \"" + objectToString(hashTag) + "\","
                + eventThumbnailId + "," + System.currentTimeMillis() + ")";
        Log.d("SQL", insert);
        return insert;
    }

    /**
     * Gets the event type , enum fileType with integer value or 0 if is null .
     *
     * @param object
     *            , the FileType object as object param .
     * @return 0 or the value from fileType object .
     */
    private int objectToInt(Constants.FileType object) {
        // Null yields 0, so an event built without a type can still be inserted.
        int toReturn = 0;
        if (object != null) {
            toReturn = object.getValue();
        }
        return toReturn;
    }

    /**
     * Gets the hierarchy type , enum hierarchyType with integer value or 0 if
     * is null .
     *
     * @param object
     *            , the HierarchyType object as object param .
     * @return 0 or the value from hierarchyType object .
     */
    private int objectToInt(Constants.HierarchyType object) {
        int toReturn = 0;
        if (object != null) {
            toReturn = object.getValue();
        }
        return toReturn;
    }

    /**
     * Gets the string for a quoted SQL value, or an empty one if null.
     *
     * @param stringValue
     *            the string
     * @return the string with its double quotes doubled, or an empty string
     */
    private String objectToString(String stringValue) {
        // For example, a"b becomes a""b, which reads back as a"b inside the double-quoted SQL
        // literal.
        return stringValue == null ? "" : stringValue.replace("\"", "\"\"");
    }

    /**
     * Gets the array as a single string, or an empty one if null.
     *
     * @param stringValues
     *            the array
     * @return the joined array with its double quotes doubled, or an empty string
     */
    private String objectToString(String[] stringValues) {
        // A null array gives an empty string without reaching SQLUtils.arrayToString.
        return stringValues == null ? "" : objectToString(SQLUtils.arrayToString(stringValues));
    }

    /**
     * Sets the eventContentFile to the event .
     *
     * @param eventContentFile
     *            the TWFile to set the eventContentFile .
     */
    public void setEventContentFile(TWFile eventContentFile) {
        this.eventContentFile = eventContentFile;
    }

    /**
     * Sets the eventThumbnailFile to the event .
     *
     * @param eventThumbnailFile
     *            the TWFile to set the eventThumbnailFile .
     */
    public void setEventThumbnailFile(TWFile eventThumbnailFile) {
        this.eventThumbnailFile = eventThumbnailFile;
    }

    /**
     * Gets the files of the event that are set.
     *
     * @return the content and thumbnail files
     */
    public ArrayList<TWFile> mediaContents() {
        // Builds a new list on every call: the content file first, then the thumbnail. It is empty
        // when neither is set.
        ArrayList<TWFile> mediaContents = new ArrayList<TWFile>();
        if (this.eventContentFile != null) {
            mediaContents.add(this.eventContentFile);
        }
        if (this.eventThumbnailFile != null) {
            mediaContents.add(this.eventThumbnailFile);
        }
        return mediaContents;
    }

    @Override
    public void downloadMediaContents() {
        // Only attached files are downloaded, so an event with no files downloads nothing.
        for (TWFile mediaContent : mediaContents()) {
            mediaContent.downloadFile();
        }
    }

    /**
     * Gets the events table name
     *
     * @return events table name
     */
    public static String getTableName() {
        return "EVENTS";
    }

    /**
     * Creates the update query
     *
     * @return sql query for the update .
     */
    public String update() {
        // TIMESTAMP is not in the SET list, so a row keeps the time of its first insert. Every row
        // with this _ID is changed.
        String update = "UPDATE " + getTableName() + " " + "SET NAME = \""
                + objectToString(name) + "\" , DESCRIPTION = \""
                + objectToString(subName) + "\" , START = " + start
                + " , END = " + end + " , EVENTTYPE = "
                + objectToInt(fileType) + " , HIERARCHYTYPE = "
                + objectToInt(hierarchyType) + " , HIERARCHYREFERENCE = "
                + hierarchyReference + " , CONTENTID = " + eventContentId
                + " , TEXTTAG = \"" + objectToString(textTag)
                + "\" , LIKEBUTTON = " + SQLUtils.booleanToInt(likeButton)
                + " , ASKBUTTON = " + SQLUtils.booleanToInt(askButton)
                + " , ALLOWSHARING = "
                + SQLUtils.booleanToInt(allowsSharing) + " , CAMPAIGNREF = "
                + campaignRef + " , TAGV = \"" + objectToString(SQLUtils.arrayToString(tagV))
                + "\" , TAGG = \"" + objectToString(SQLUtils.arrayToString(tagG))
                + "\" , TAGC = \"" + objectToString(SQLUtils.arrayToString(tagC))
                + "\" , TAGN = \"" + objectToString(SQLUtils.arrayToString(tagN))
                + "\" , TAGE = \"" + objectToString(SQLUtils.arrayToString(tagE))
                + "\" , CONDITION = \"" + objectToString(condition)
                + "\" , HASHTAG = \"" + objectToString(hashTag)
                + "\" , THUMBNAILID = " + eventThumbnailId + " WHERE _ID = "
                + _id;
        return update;
    }

    @Override
    public String getTable() {
        return getTableName();
    }

    /**
     * Gets the json from the event model.
     *
     * @return json from event.
     */
    public JSONObject getJson() {

        // Keys match those read by getEventFromJSON. hashTag, parentID, timestamp and the required
        // module id are not written, so they do not survive a round trip.
        JSONObject json = new JSONObject();
        try {
            json.put("CampaignRef", this.campaignRef);
            json.put("Id", this._id);
            json.put("Name", this.name);
            json.put("Description", this.subName);
            json.put("Start", this.start);
            json.put("End", this.end);
            // fileType and hierarchyType must be set before this call. A null among them throws
            // NullPointerException, which the JSONException catch does not handle.
            json.put("EventType", this.fileType.getValue());
            json.put("TextTag", this.textTag);
            json.put("FileTag", String.valueOf(this.eventContentId));
            json.put("LikeButton", ApplicationUtils.booleanToInt(this.likeButton));
            json.put("AskButton", ApplicationUtils.booleanToInt(this.askButton));
            json.put("AllowsSharing", ApplicationUtils.booleanToInt(this.allowsSharing));
            json.put("ShakeReactor", ApplicationUtils.booleanToInt(this.shakeReaktor));
            // org.json drops a key whose value is null, so a null question is omitted and reads
            // back as "".
            json.put("DownloadQuestion", this.downloadQuestion);
            json.put("TagV", ApplicationUtils.arrayToString(this.tagV));
            json.put("TagG", ApplicationUtils.arrayToString(this.tagG));
            json.put("TagC", ApplicationUtils.arrayToString(this.tagC));
            json.put("TagN", ApplicationUtils.arrayToString(this.tagN));
            json.put("TagE", ApplicationUtils.arrayToString(this.tagE));
            json.put("Condition", this.condition);
            json.put("Thumbnail", String.valueOf(eventThumbnailId));

            // Parent

            JSONObject parent = new JSONObject();
            // Written as strings because getEventFromJSON parses them with Integer.valueOf.
            parent.put("Type", String.valueOf(this.hierarchyType.getValue()));
            parent.put("Reference", String.valueOf(this.hierarchyReference));

            json.put("Parent", parent);

            // EventFile
            TWFile eventFile = this.eventContentFile;

            // Micro events and events without a File entry have no content file.
            if (eventFile != null) {
                JSONObject eventJson = new JSONObject();
                eventJson.put("Url", eventFile.fileTag);
                eventJson.put("Type", eventFile.fileType.getValue());
                eventJson.put("Id", eventFile._id);
                json.put("File", eventJson);
            }

            // ThumbnailFile
            TWFile thumbnailFile = this.eventThumbnailFile;

            // The thumbnail is optional, like the content file above.
            if (thumbnailFile != null) {
                JSONObject thumbnailJson = new JSONObject();
                thumbnailJson.put("Url", thumbnailFile.fileTag);
                thumbnailJson.put("Type", thumbnailFile.fileType.getValue());
                thumbnailJson.put("Id", thumbnailFile._id);
                json.put("ThumbnailFile", thumbnailJson);
            }

        } catch (JSONException e) {
            // On a JSONException the object built so far is still returned.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Instantiates a TWEvent out of its JSON.
     *
     * @param json
     *            the event as JSON.
     * @return TWEvent created from the json.
     */
    public static TWEvent getEventFromJSON(JSONObject json) {
        // optInt gives 0 and optString gives "" for missing keys, so absent fields become zero or
        // empty.
        int campaignReference = json.optInt("CampaignRef");
        int id = json.optInt("Id");
        String name = json.optString("Name");
        String subName = json.optString("Description");
        int start = json.optInt("Start");
        int end = json.optInt("End");
        int eventContentType = json.optInt("EventType");
        String textTag = json.optString("TextTag");

        // FileTag and Thumbnail come in as strings, matching the String.valueOf calls in getJson.
        int eventContentId = ApplicationUtils.stringToInt(json.optString("FileTag"));

        boolean isLikeButton = ApplicationUtils.intToBoolean(json.optInt("LikeButton"));

        boolean isAskButton = ApplicationUtils.intToBoolean(json.optInt("AskButton"));
        boolean allowsSharing = ApplicationUtils.intToBoolean(json.optInt("AllowsSharing"));
        boolean shakeReactor = ApplicationUtils.intToBoolean(json.optInt("ShakeReactor"));

        String downloadQuestion = json.optString("DownloadQuestion");
        String[] taV = ApplicationUtils.stringToArray(json.optString("TagV"));
        String[] taG = ApplicationUtils.stringToArray(json.optString("TagG"));
        String[] taC = ApplicationUtils.stringToArray(json.optString("TagC"));
        String[] taN = ApplicationUtils.stringToArray(json.optString("TagN"));
        String[] taE = ApplicationUtils.stringToArray(json.optString("TagE"));

        int eventThumbnailId = ApplicationUtils.stringToInt(json.optString("Thumbnail"));

        // Parent
        Constants.HierarchyType hierarchyType = Constants.HierarchyType.kHierarchyNone;
        // Without a Parent object the event gets kHierarchyNone and reference 0.
        int hierarchyReference = 0;
        JSONObject parent = json.optJSONObject("Parent");
        if (parent != null) {
            // When Parent is present, Type and Reference must be integer strings. A missing key
            // yields "", and Integer.valueOf then throws NumberFormatException.
            hierarchyType = Constants.HierarchyType.fromInteger(
                    Integer.valueOf(parent.optString("Type")));
            hierarchyReference = Integer.valueOf(parent.optString("Reference"));

        }

        // The constructor applies the per-type rules, so AskButton and AllowsSharing from the JSON
        // can be overridden. The hash tag starts empty.
        TWEvent event = new TWEvent(id, name, subName, start, end,
                eventContentId, eventThumbnailId, textTag, isLikeButton,
                isAskButton, downloadQuestion, allowsSharing,
                eventContentType, campaignReference, hierarchyType,
                hierarchyReference, taV, taG, taC, taN, taE, "");
        event.condition = json.optString("Condition");
        // This replaces the parent id the constructor gives micro events with whatever stringToInt
        // makes of EventParent.
        event.parentID = ApplicationUtils.stringToInt(json.optString("EventParent"));
        event.shakeReaktor = shakeReactor;

        // The required module id is read from inside Parent, not from the top level. Any non-zero
        // value turns requireFatherOpen on.
        event.requieredModuleIdOpened = parent != null ? parent.optInt("requireFatherOpen") : 0;
        if (event.requieredModuleIdOpened != 0) {
            event.requireFatherOpen = true;
        }

        // EventFile

        JSONObject eventContentFileJSON = json.optJSONObject("File");
        // Micro events never get content or thumbnail files, even when the JSON carries them.
        if ((!(eventContentType == Constants.FileType.kFileTypeMicroEvent.getValue()))
                && (eventContentFileJSON != null)) {

            String fileTag = eventContentFileJSON.optString("Url");
            Constants.FileType eventFileType = Constants.FileType.fromInteger(eventContentFileJSON.optInt("Type"));

            int eventFileId = eventContentFileJSON.optInt("Id");
            TWFile eventContentFile = new TWFile(eventFileId, fileTag,
                    eventFileType);
            event.setEventContentFile(eventContentFile);
        }

        // ThumbnailFile
        JSONObject thumbnailFileJSON = json.optJSONObject("ThumbnailFile");

        if ((!(eventContentType == Constants.FileType.kFileTypeMicroEvent.getValue()))
                && (thumbnailFileJSON != null)) {

            String fileTag = thumbnailFileJSON.optString("Url");
            Constants.FileType eventFileType = Constants.FileType.fromInteger(thumbnailFileJSON.optInt("Type"));

            int eventFileId = thumbnailFileJSON.optInt("Id");
            TWFile eventThumbnailFile = new TWFile(eventFileId, fileTag,
                    eventFileType);
            event.setEventThumbnailFile(eventThumbnailFile);
        }

        return event;
    }

    /**
     * Sets the hashtag from the campaign hashtag;
     * the event hashtag will be empty if the event has a parent
     *
     * @param campaingHashtag
     *            the campaign hashtag from the father
     */
    public void addHasgtagWithCampaingHastag(String campaingHashtag) {

        // Only top-level events, those with reference 0, take the campaign hashtag. A non-zero
        // reference or a null campaign hashtag leaves it empty.
        if (hierarchyReference == 0 && campaingHashtag != null) {
            hashTag = campaingHashtag;
        } else {
            hashTag = "";
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two events are equal when their _id matches, whatever their other fields hold. Any other
        // object falls back to super.equals.
        return o instanceof TWEvent ? ((TWEvent) o)._id == _id : super.equals(o);
    }

    /**
     * Compares TWEvents by the name of their campaign, then by timestamp
     *
     */
    public static class EventComparatorCampaignAndName implements
            Comparator<TWEvent> {
        /**
         * The SDK instance is taken once, when the comparator is created.
         */
        InterAppTionSDK sdk = InterAppTionSDK.getInstance(null);

        @Override
        public int compare(TWEvent event1, TWEvent event2) {
            // Both campaigns are looked up on every comparison; a campaign no longer known gives
            // "", as its section name does. Names are compared in lower case, so "Alpha" and
            // "alpha" tie.
            TWCampaign campaign1 = sdk.getCampaignById(event1.campaignRef);
            TWCampaign campaign2 = sdk.getCampaignById(event2.campaignRef);
            String name1 = campaign1 == null ? "" : campaign1.name;
            String name2 = campaign2 == null ? "" : campaign2.name;
            int comparison = name1.toLowerCase().compareTo(name2.toLowerCase());
            if (comparison == 0) {
                // Ties fall back to ascending timestamp. For example, an event at 100 sorts before
                // one at 200.
                comparison = Long.valueOf(event1.timestamp).compareTo(event2.timestamp);
            }
            return comparison;
        }
    }
}
