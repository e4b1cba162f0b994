/*
 * Keeps a per-user SQLite database of events, categories, modules, media files, tags, a shopping
 * list, queued backend URLs, friends, click counters and user image records. Events, categories
 * and modules are saved together with their media files. Shared file, category and module rows
 * carry a COUNTREFERENCE that goes up when a row is stored again. File and category rows are
 * deleted when a release brings that count to zero. Most public methods wrap their work in
 * openDatabase/closeDatabase, which share one counted connection, so nested calls reuse a single
 * handle. Stored tags are also read back to score the user and to decide whether tag conditions on
 * objects are met.
 */
package com.minotia.logout_.apis;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.Constants;
import com.minotia.logout_.models.TWCategory;
import com.minotia.logout_.models.TWEvent;
import com.minotia.logout_.models.TWFile;
import com.minotia.logout_.models.TWModule;
import com.minotia.logout_.models.TWObject;
import com.minotia.logout_.models.TWTag;
import com.minotia.logout_.structures.TWFacebookUser;

import java.io.File;
import java.util.ArrayList;

import net.java.dev.eval.Expression;

public class SQLUniqueUserManager extends SQLiteOpenHelper{
	
	/**
	 * Appended directly to dbPath, so dbPath needs a trailing path separator for the file to land
	 * inside the folder the constructor creates.
	 */
	public static final String BD_NAME = "uniqueUsersDB.db";
	
	/**
	 * Schema version given to the helper; the tables are built by onCreate, which the constructor
	 * also calls directly.
	 */
	private static final int BD_VERSION = 1;
	
	/**
	 * Number of openDatabase calls not yet matched by closeDatabase; the shared connection stays
	 * open while this is above zero.
	 */
	private int mOpenCounter=0;
	
	/**
	 * Single handle handed out by every openDatabase call while the counter is above zero.
	 */
	private SQLiteDatabase mDatabase;
	
	/**
	 * Folder prefix for the database file; when left empty, getDbFilePath returns something else
	 * instead of a file path.
	 */
	private String dbPath = "";
	private Context context;
	
	/**
	 * Creates the folder, then runs onCreate on an opened database, so the schema statements run
	 * on every construction and not only when the helper first creates the file.
	 */
	public SQLUniqueUserManager(Context context, String dbPath) 
	{
		super(context, dbPath + BD_NAME, null, BD_VERSION);	
		this.context=context;
		this.dbPath = dbPath;
		
		File folderFile = new File(dbPath);
		// File.mkdir creates only the last folder level, so the parent of dbPath must already
		// exist.
		if (folderFile.exists() == false) folderFile.mkdir();
		
		// Execute update, to create table if not exists
		this.onCreate(openDatabase());
		// Balances the openDatabase above so the counter is back at zero and the connection is
		// closed after construction.
		closeDatabase();
		
	}
	
	/**
	 * Synchronized together with closeDatabase, so the counter and the handle change as one step.
	 * Only the call that raises the counter from 0 to 1 asks the helper for a connection. Example:
	 * open, open leaves the counter at 2 with one connection; close leaves 1 and the connection
	 * open; the second close reaches 0 and closes it.
	 */
	public synchronized SQLiteDatabase openDatabase() 
	{
	  mOpenCounter++;
	  if(mOpenCounter == 1) 
	{
	  mDatabase = getWritableDatabase();
		}
	  return mDatabase;
	}
	
	/**
	 * Each call must pair with exactly one earlier openDatabase; the handle is closed only when
	 * the last outstanding user releases it.
	 */
	public synchronized void closeDatabase() 
	{
	  mOpenCounter--;
	  if(mOpenCounter == 0) 
	{
	  mDatabase.close();

		}
	} 	
	
	/**
	 * The helper runs this when it first creates the file, and the constructor runs it again.
	 * Event, category, file, tag, module and friend statements come from their model classes; the
	 * others are written inline with IF NOT EXISTS, so running them again leaves existing tables
	 * alone.
	 */
	@Override
	public void onCreate(SQLiteDatabase db){
		
		Log.d("BD","creating data tables");
		String query;		
		
		// Event
		query = TWEvent.tableInformation();
		db.execSQL(query);
		
		// Category
		query = TWCategory.tableInformation();
		db.execSQL(query);
		
		// File
		query = TWFile.tableInformation();
		db.execSQL(query);
		
		// Tags
		query = TWTag.tableInformation();
		db.execSQL(query);
	
		// Lista Compras	
		query = "CREATE TABLE IF NOT EXISTS LISTACOMPRAS(ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "CONTENT TEXT, "
				+ "TITLE TEXT, "
				+ "DESCRIPTION TEXT, "
				+ "THUMBNAIL TEXT)";
		db.execSQL(query);

		// Module
		query = TWModule.tableInformation();
		db.execSQL(query);
		
		// QueueBackendComunicator	
		query = "CREATE TABLE IF NOT EXISTS QueueBackendComunicator(ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "URL TEXT)";
		// One row per pending backend request; the autoincrement ID is the key later used to read
		// and remove it.
		db.execSQL(query);
		
		// Facebook Friends
		query = TWFacebookUser.tableInformation();
		db.execSQL(query);
		
		// Click counter for events
		query = "CREATE TABLE IF NOT EXISTS Clicks(ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "_ID INT, "
				+ "TYPE INT, "
				+ "CLICKS TEXT)";
		
		Log.d("BD", " Clicks: " + query);
		
		// CLICKS is a TEXT column, and insertClick parses it as a double before writing back the
		// increment.
		db.execSQL(query);
		
		// User images (Available images which will be shown as possible profile pictures)
		query = "CREATE TABLE IF NOT EXISTS USERIMAGES(ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "TYPE INT)";
		// Only the image type is stored; the generated ID is the image identifier returned by
		// addUserImage.
		db.execSQL(query);

	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * With an empty dbPath this returns the application context's toString text, not a file
	 * location; otherwise it returns the folder joined with BD_NAME.
	 */
	public String getDbFilePath(){
		String path;
		
		if (dbPath.compareTo("")==0)
			path= context.getApplicationContext().toString();
			else
				path= dbPath+ BD_NAME;
		
		Log.d("BD","path: "+path);
		return path;
	}
	
	/**
	 * Events whose hierarchy type is kHierarchyNone are skipped entirely, hierarchy included.
	 * Otherwise the event and its files are stored first. Then each category in the hierarchy is
	 * inserted, or has its reference count raised if it already exists, all on one connection.
	 */
	public void writeEvent(TWEvent event, ArrayList<TWCategory> hierarchy){
		
		if(event.hierarchyType == Constants.HierarchyType.kHierarchyNone){ // ignore the event
			return;
		}
		
		SQLiteDatabase db = openDatabase();
		insertEvent(event, db);
		
		// Store hierarchy
		for(TWCategory cat : hierarchy){
			insertCategory(cat, db);
		}
		
		closeDatabase();
	}
	
	
	/**
	 * Counterpart of writeEvent: releases the event's files and removes its row, then lowers the
	 * count of each category. To keep category counts balanced, pass the same hierarchy that was
	 * used when the event was written.
	 */
	public void deleteEvent(TWEvent event, ArrayList<TWCategory> hierarchy){
		
		if(event.hierarchyType == Constants.HierarchyType.kHierarchyNone){ // ignore the event
			return;
		}
		
		SQLiteDatabase db = openDatabase();
		deleteEvent(event, db);
		
		// Release hierarchy
		for(TWCategory cat : hierarchy){
			decrementCategory(cat, db);
		}
		
		closeDatabase();
	}
	
	/**
	 * Event rows are not reference-counted. An existing event is only updated, which swaps its
	 * files if their ids changed. A new event is inserted together with every media file it lists.
	 */
	private void insertEvent(TWEvent event, SQLiteDatabase db){
		// do not re-store the same object twice
		
		boolean exists = checkIfExistsData(TWEvent.getTableName(), "_ID", event._id, db);
		
		if(exists){
			// Update content
			updateEvent(event, db);
		}
		else {
			
			// Store event object
			db.execSQL(event.insert());
			
			// Each file either gets a new row or has its count raised by insertFile, so a file
			// shared by several events is stored only once.
			ArrayList<TWFile> files = event.mediaContents();
			
			for(TWFile file : files){
				insertFile(file, db);
			}
		}
		
		Log.d("SQL", "EVENT inserted");	
		
	}

	/**
	 * Reads the file ids still stored in the event row and compares them with the event's current
	 * ids; counts change only when an id differs. Example: stored CONTENTID 5 and eventContentId 7
	 * lower file 5 (deleted at zero) and insert or raise file 7. Equal ids leave the counts
	 * untouched, so repeated updates do not inflate them.
	 */
	private void updateEvent(TWEvent event, SQLiteDatabase db){
			
		// Decrement only if it has changed
		int contentFileId = getIntValueFromDB(TWEvent.getTableName(), "CONTENTID", event._id, db);
		
		// Event Content
		if(contentFileId != event.eventContentId){
			// Existing file in the db - will be deleted
			decrementFile(contentFileId, db);			
			// New file - will be inserted / incremented
			insertFile(event.eventContentFile, db);
		}
		
		// Event Thumbnail
		int thumbnailFileId = getIntValueFromDB(TWEvent.getTableName(), "THUMBNAILID", event._id, db);
		
		if(thumbnailFileId != event.eventThumbnailId){
			// Existing file in the db - will be deleted
			decrementFile(thumbnailFileId, db);
			// New file - will be inserted / incremented
			insertFile(event.eventThumbnailFile, db);
		}
		
		// at the end we update the event
		db.execSQL(event.update());
	}
	
	/**
	 * A null file is ignored. An existing file row has its count raised and is then rewritten with
	 * the current data. A new row starts with whatever COUNTREFERENCE file.insert() writes.
	 */
	private void insertFile(TWFile file, SQLiteDatabase db) 
	{
	
		if (file != null) {
			boolean exists = checkIfExistsData(TWFile.getTableName(), "_ID", file._id, db);
			
			if(exists){
				incrementCountReference(TWFile.getTableName(), file._id, db);
				// file could have changed therefore we update it
				db.execSQL(file.update());
			}
			else {
				db.execSQL(file.insert());
			}
			
		}
	
	}
	
	
	/**
	 * Unlike events, category rows are reference-counted: each store of an existing category adds
	 * one, and each decrementCategory call removes one.
	 */
	private void insertCategory(TWCategory category, SQLiteDatabase db){
		boolean exists = checkIfExistsData(TWCategory.getTableName(), "_ID", category._id, db);
		
		if(exists){
			incrementCountReference(TWCategory.getTableName(), category._id, db);
			// category could have changed therefore we update it
			updateCategory(category, db);
		} 
		else {
			db.execSQL(category.insert());
			
			ArrayList<TWFile> files = category.mediaContents();
			
			for(TWFile file : files){
				insertFile(file, db);
			}
		}
	}
	
	/**
	 * CONTENTID in the category table holds the icon file id. A changed icon releases the old file
	 * and stores the new one before the row itself is rewritten.
	 */
	private void updateCategory(TWCategory category, SQLiteDatabase db){
		int oldContentFileId = getIntValueFromDB(TWCategory.getTableName(), "CONTENTID", category._id, db);
		
		if(oldContentFileId != category.imageIconId){
			// Delete old file
			decrementFile(oldContentFileId, db);
			// Insert new file
			insertFile(category.iconFile, db);
		}
		// Update category
		db.execSQL(category.update());
	}
	
	/**
	 * Binds the value as a parameter after String.valueOf, so int ids and tag strings both work.
	 * Returns true when one or more rows match, so duplicate rows still count as present.
	 */
	private boolean checkIfExistsData(String table, String colId, Object columnValue, SQLiteDatabase db){
		boolean exists = false;
		
		String whereClause = colId + "=?";
        String[] query = {String.valueOf(columnValue)};
		
		Cursor cursor = db.query(table, null, whereClause, query, null, null, null);
		
		if(cursor!=null && cursor.getCount() > 0){
			exists = true;
		}
		
		cursor.close();
		
		return exists;
	}
	
	
	
	private void incrementCountReference(String table, int id, SQLiteDatabase db){
		// Updates every row with that _ID; if none exists, nothing changes.
		String query = "UPDATE " + table +  " SET COUNTREFERENCE = COUNTREFERENCE + 1 WHERE _ID = '" + id + "'";
		db.execSQL(query);
	}
	
	/**
	 * Returns the count read back after the update. A missing row also yields 0 through
	 * getIntValueFromDB. Example: a count of 2 returns 1; a count of 1 returns 0, which tells
	 * callers to delete the row.
	 */
	private int decrementCountReference(String table, int id, SQLiteDatabase db){
		String query = "UPDATE " + table +  " SET COUNTREFERENCE = COUNTREFERENCE - 1 WHERE _ID = '" + id + "'";
		db.execSQL(query);	
		
		int countReference = getIntValueFromDB(table, "COUNTREFERENCE", id, db);
		return countReference;
		
	}
	
	/**
	 * Deletes the file row once no holder is left. For an id with no row, the update and the
	 * delete both affect nothing.
	 */
	private void decrementFile(int fileId, SQLiteDatabase db){
		int countReference = decrementCountReference(TWFile.getTableName(), fileId, db);
		if(countReference == 0){
			//Delete the row
			deleteRow(TWFile.getTableName(), fileId, db);
		}
	}
	
	/**
	 * Removes every row of the table whose _ID equals the id.
	 */
	private void deleteRow(String table, int id, SQLiteDatabase db){
		String whereClause = "_ID = \"" + id + "\"";
		db.delete(table, whereClause, null);
	}
	
	/**
	 * Returns the column from the first matching row, or 0 when no row matches, so a missing row
	 * cannot be told apart from a stored 0.
	 */
	private int getIntValueFromDB(String table, String column, int id, SQLiteDatabase db){
		int res = 0;
		String selection = "_ID ='" + String.valueOf(id) + "'";
		String[] colToRetrieve = {column};
		Cursor cursor = db.query(table, colToRetrieve, selection, null, null, null, null);
		if(cursor!=null && cursor.getCount() > 0){
			cursor.moveToNext();
			res = cursor.getInt(cursor.getColumnIndex(column));
		}
		cursor.close();
		return res;
	}
	
	
	/**
	 * Each file is released only if its row exists. The event row is then deleted outright,
	 * however many times the event was written.
	 */
	private void deleteEvent(TWEvent event,  SQLiteDatabase db){
		 // if the file is "leaf" the file will be deleted
		
		// Event content file
		boolean exists = checkIfExistsData(TWFile.getTableName(), "_ID", event.eventContentId, db);
		
		if(exists){
			decrementFile(event.eventContentId, db);
		}
		
		// Thumbnail file
		exists = checkIfExistsData(TWFile.getTableName(), "_ID", event.eventThumbnailId, db);	
		
		if(exists){
			decrementFile(event.eventThumbnailId, db);
		}
		
		// Finally the event object is deleted
		String whereClause = "_ID ='" + event._id + "'";	
		db.delete(TWEvent.getTableName(), whereClause, null);	
		
	}
	
	/**
	 * Categories still referenced elsewhere keep their row. Only when the count reaches zero is
	 * the icon file released and the category row removed.
	 */
	private void decrementCategory(TWCategory category, SQLiteDatabase db){
		int countReference = decrementCountReference(TWCategory.getTableName(), category._id, db);
		
		if(countReference == 0){
			boolean exists = checkIfExistsData(TWFile.getTableName(), "_ID", category.imageIconId, db);
			
			if(exists){
				decrementFile(category.imageIconId, db);
			}
			// Finally the category will be "deleted"
			String whereClause = "_ID ='" + category._id + "'";		
			db.delete(TWCategory.getTableName(), whereClause, null);
		}
	}
	
	/**
	 * Store tags in the database
	 */
	
	public void storeTags(String[] tags, Constants.TagType tagType){
		SQLiteDatabase db = openDatabase();
		
		for(String t : tags){
			if(t!=null && t.compareTo("")!=0){ //ignore empty tags
				boolean exists = false;
		
				TWTag tag = new TWTag();
				tag.tag = t;		
				// set tag type
				if(t.charAt(0)=='+' || t.charAt(0)=='-'){
					tag.tagType = Constants.TagType.kTagTypePuntuacion;
				}
				else{
					// stop on saved tags and avoid having many profiles in a user
					if((t.startsWith(">>") && tagType == Constants.TagType.kTagTypeGuardado)
							|| (tagType == Constants.TagType.kTagTypeProfile
							&& checkIfExistsData(TWTag.getTableName(), "TAGTYPE", Constants.TagType.kTagTypeProfile.getValue(), db))){
						// Closes before the early return so the open counter stays balanced.
						closeDatabase();
						return;
					}
					tag.tagType = tagType;
				}
			
				if(tag.tagType == Constants.TagType.kTagTypePuntuacion){ //if tag is type increase or decrease score, create new register
			
					db.execSQL(tag.insert());
				}
				else{
					// Check if the tag exists
					exists = checkIfExistsData(TWTag.getTableName(), "TAG", tag.tag, db);

					// If it exists, update it!
					if(exists){
						db.execSQL(tag.update());
					}
					else { // we create a new one
						db.execSQL(tag.insert());
					}
				}
			}
		}
		
		closeDatabase();
	}
	
	public void storeListaWithInitialImage( String initialImage, String title, String description, String thumbnail){
		
		
		SQLiteDatabase db = openDatabase();
		
		// Check if the content exists
		boolean exists = checkIfExistsData("LISTACOMPRAS", "CONTENT", initialImage, db);
		
		if(!exists){
			String query = "INSERT INTO LISTACOMPRAS (CONTENT , TITLE , DESCRIPTION , THUMBNAIL) VALUES ( ? , ? , ? , ? )";
			db.execSQL(query, new Object[]{initialImage, title, description, thumbnail});	
		}
		
		closeDatabase();
	}
	
	/**
	 * Passes false as the create flag, so only objects already in their table are refreshed and
	 * missing ones are not added.
	 */
	public void checkObjectChanges(TWObject object){
	/*
	 * Update object only if it already exists
	 * 
	 */
	SQLiteDatabase db = openDatabase();

	// Insert or update object
	String tableName = null;
	if(object instanceof TWEvent){
		tableName = TWEvent.getTableName();
	}
	else if (object instanceof TWCategory){
		tableName = TWCategory.getTableName();
	}
	else if (object instanceof TWModule){
	    tableName = TWModule.getTableName();
	}

	handleInsertionObject(object, tableName, false, db); // do not create if not exists

	closeDatabase();

	}

	
	/**
	 * When the row exists, the type-specific update runs, which swaps files but does not change
	 * the object's own count. A missing row is inserted only when verifyVersion is true.
	 */
	private void handleInsertionObject(TWObject object, String tableName, boolean verifyVersion, SQLiteDatabase db){
		boolean exists = checkIfExistsData(tableName, "_ID", object._id, db);
		
		if(exists){
			if(object instanceof TWEvent){
				TWEvent ev = (TWEvent)object;
				updateEvent(ev, db);
			}
			else if(object instanceof TWCategory){
				TWCategory cat = (TWCategory)object;
				updateCategory(cat, db);
			}
			else if(object instanceof TWModule){
				TWModule mod = (TWModule)object;	
				updateModule(mod, db);
			}
		}
		else if(verifyVersion){ // create only when requested
			if(object instanceof TWEvent){
				TWEvent event = (TWEvent)object;
				insertEvent(event, db);
				
			}
			else if (object instanceof TWCategory){
				TWCategory category = (TWCategory)object;
				insertCategory(category, db);
			}
			else if(object instanceof TWModule){
				TWModule module = (TWModule)object;	
				insertModule(module, db);
			}
		}
	}
	
	/**
	 * Same flow as insertCategory: an existing module gets its count raised and is then updated; a
	 * new module is inserted along with all its media files.
	 */
	private void insertModule(TWModule module, SQLiteDatabase db){
		boolean exists = checkIfExistsData(TWModule.getTableName(), "_ID", module._id, db);
		
		if(exists){
			incrementCountReference(TWModule.getTableName(), module._id, db);
			// module could have changed therefore we update it
			updateModule(module, db);
		}
		else{
			db.execSQL(module.insert());
			
			ArrayList<TWFile> files = module.mediaContents();
			
			for(TWFile file : files){
				insertFile(file, db);
			}
		}
	}
	
	/**
	 * CONTENTID holds the module's icon file id. The icon file is swapped only when that id
	 * differs from imageIconId, and the module row is rewritten afterwards.
	 */
	private void updateModule(TWModule module, SQLiteDatabase db){
		int oldContentFileId = getIntValueFromDB(TWModule.getTableName(), "CONTENTID", module._id, db);
		
		if(oldContentFileId != module.imageIconId){	
			// Delete old file
			decrementFile(oldContentFileId, db);
			// Insert new file
			insertFile(module.getIconFile(), db);
		}
		// Update module
		db.execSQL(module.update());
	}
	

	
	/**
	 * 
	 * ****** QUEUE BACKEND COMUNICATION *******
	 *
	 */
	
	public void writeQueueBackendCommunication(String url){
		String query = "INSERT INTO QueueBackendComunicator (URL) VALUES ( ? )";	
		SQLiteDatabase db = openDatabase();
		db.execSQL(query, new Object[]{url});	
		closeDatabase();
	}
	
	/**
	 * Deletes the queued row with that ID; an unknown ID deletes nothing.
	 */
	public void removeQueueBackendCommunication(int objectId){
		String query = "DELETE FROM QueueBackendComunicator WHERE ID = \"" +  objectId + "\"";
		SQLiteDatabase db = openDatabase();
		db.execSQL(query);
		closeDatabase();
	}

	/**
	 * A null or empty list returns early and leaves the stored friends in place. Otherwise every
	 * stored friend is deleted and the given list is inserted in its place.
	 */
	public void updateFriends(ArrayList<TWFacebookUser> friends){
		if(friends == null || friends.size() < 1){
			return;
		}
		
		SQLiteDatabase db = openDatabase();
		
		// Replace the stored friends
		db.delete("FacebookUsers", null, null);
		
		for(int i=0; i<friends.size(); i++){
			db.execSQL(friends.get(i).insert());
		}
		
		closeDatabase();
	}

	/**
	 * Returns every stored file row, built only from the columns getFileFromCursor reads.
	 */
	public ArrayList<TWFile> getFiles(){
		ArrayList<TWFile> files = new ArrayList<TWFile>();
		
		SQLiteDatabase db = openDatabase();
		Cursor cursor = db.query(TWFile.getTableName(), null, null, null, null, null, null);
		
		while(cursor.moveToNext()){
			TWFile file = getFileFromCursor(cursor);
			files.add(file);
		}
		
		cursor.close();
		closeDatabase();
		
		return files;
	}
	
	
	/**
	 * Builds a file from its id, tag, zip flag and type. COUNTREFERENCE is not carried into the
	 * object.
	 */
	private TWFile getFileFromCursor(Cursor cursor){
		int id = cursor.getInt(cursor.getColumnIndex("_ID"));
		
		String fileTag = cursor.getString(cursor.getColumnIndex("FILETAG"));
		
		int isZipNumber = cursor.getInt(cursor.getColumnIndex("ISZIPCONTENT"));
		
		boolean isZip = ApplicationUtils.intToBoolean(isZipNumber);
		
		int fileTypeNumber = cursor.getInt(cursor.getColumnIndex("FILETYPE"));
		Constants.FileType fileType = Constants.FileType.fromInteger(fileTypeNumber);
		
		TWFile file = new TWFile(id, fileTag, isZip, fileType);
		
		return file;
	}
    
    
    /**
     * For each category whose HIERARCHYREFERENCE equals fatherId, a second query looks up its icon
     * file. When no file row exists, the icon stays unset and the category is still returned.
     */
    public ArrayList<TWCategory> findCategoriesWithFatherId(int fatherId){
		
		ArrayList<TWCategory> categories = new ArrayList<TWCategory>();
		SQLiteDatabase db = openDatabase();
		
		String selection = "HIERARCHYREFERENCE = '" + fatherId + "'";

		Cursor cursor = db.query(TWCategory.getTableName(), null, selection, null, null, null, null);
		
		while(cursor.moveToNext()){
			// Getting categories
			TWCategory category = getCategoryFromCursor(cursor);
			
			String selection2 = "_ID = '" + category.imageIconId + "'";
			Cursor cursor2 = db.query(TWFile.getTableName(), null, selection2, null, null, null, null);

			if(cursor2.moveToNext()){
				TWFile file = getFileFromCursor(cursor2);
				category.setIconFile(file);
				
			}
			cursor2.close();
			categories.add(category);
		}
		cursor.close();
		
		closeDatabase();
		
		return categories;
	}

    /**
     * The CONTENTID column becomes imageIconId, which findCategoriesWithFatherId then uses to look
     * up the icon file.
     */
    private TWCategory getCategoryFromCursor(Cursor cursor){

		int id = cursor.getInt(cursor.getColumnIndex("_ID"));

		String name = cursor.getString(cursor.getColumnIndex("NAME"));

		String subName = cursor.getString(cursor.getColumnIndex("SUBNAME"));

		int position = cursor.getInt(cursor.getColumnIndex("POSITION"));

		String hashtag = cursor.getString(cursor.getColumnIndex("HASHTAG"));

		int imageIconId = cursor.getInt(cursor.getColumnIndex("CONTENTID"));

		int hierarchyTypeInt = cursor.getInt(cursor.getColumnIndex("HIERARCHYTYPE"));
		Constants.HierarchyType hierarchyType = Constants.HierarchyType.fromInteger(hierarchyTypeInt);

		int hierarchyReference = cursor.getInt(cursor.getColumnIndex("HIERARCHYREFERENCE"));

		int isAProgramInt = cursor.getInt(cursor.getColumnIndex("ISPROGRAM"));
		boolean isAProgram = ApplicationUtils.intToBoolean(isAProgramInt);
		
		TWCategory category = new TWCategory(id, name, subName, hashtag, position, imageIconId, hierarchyType, hierarchyReference, isAProgram);
		return category;
	}
    
    /**
     * Matches events by HIERARCHYREFERENCE, then looks up the content and thumbnail files by their
     * stored ids. Either file stays unset when its row is missing. Every event returned has
     * awakeUpFromDB set.
     */
    public ArrayList<TWEvent> findEventsWithFatherId(int fatherId){

		ArrayList<TWEvent> events = new ArrayList<TWEvent>();
		SQLiteDatabase db = openDatabase();


		String selection = "HIERARCHYREFERENCE=?";
		String[] selectionArgs = {Integer.toString(fatherId)};
		Log.d("BACKOFFICE", selection);

		Cursor cursor = db.query(TWEvent.getTableName(), null, selection, selectionArgs, null, null, null);

		while(cursor.moveToNext()){
			// Getting events

			TWEvent eventObject = getEventFromCursor(cursor);

			//get file for event...

			String selectionContent = "_ID = '" + eventObject.eventContentId + "'";
			Cursor cursor2 = db.query(TWFile.getTableName(), null, selectionContent, null, null, null, null);

			if(cursor2.moveToNext()){
				TWFile file = getFileFromCursor(cursor2);
				eventObject.setEventContentFile(file);

			}
			cursor2.close();


			String selectionThumbnail= "_ID = '" + eventObject.eventThumbnailId + "'";
			Cursor cursor3 = db.query(TWFile.getTableName(), null, selectionThumbnail, null, null, null, null);

			if(cursor3.moveToNext()){
				TWFile fileThumb = getFileFromCursor(cursor3);
				eventObject.setEventThumbnailFile(fileThumb);

			}
			cursor3.close();

			eventObject.awakeUpFromDB=true;
			events.add(eventObject);
		}
		cursor.close();
		closeDatabase();

		return events;
	}
	
	/**
	 * The five tag columns are turned into arrays by SQLUtils.stringToArray. TIMESTAMP is read
	 * only when the column exists, since getColumnIndex returns -1 for a missing one; otherwise
	 * the event keeps the timestamp its constructor set.
	 */
	private TWEvent getEventFromCursor(Cursor cursor){
		
		int id = cursor.getInt(cursor.getColumnIndex("_ID"));
		
		String name = cursor.getString(cursor.getColumnIndex("NAME"));
		
		String description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
		
		int start = cursor.getInt(cursor.getColumnIndex("START"));
		
		int end = cursor.getInt(cursor.getColumnIndex("END"));
		
		int eventType = cursor.getInt(cursor.getColumnIndex("EVENTTYPE"));
		
		int hierarchyTypeRef = cursor.getInt(cursor.getColumnIndex("HIERARCHYTYPE"));
		Constants.HierarchyType hierarchyType = Constants.HierarchyType.fromInteger(hierarchyTypeRef);
		
		int hierarchyReference = cursor.getInt(cursor.getColumnIndex("HIERARCHYREFERENCE"));
		
		int contentFileId = cursor.getInt(cursor.getColumnIndex("CONTENTID"));
		
		String textTag = cursor.getString(cursor.getColumnIndex("TEXTTAG"));
		
		int shouldUseLikesInt = cursor.getInt(cursor.getColumnIndex("LIKEBUTTON"));
		
		boolean shouldUseLikes = ApplicationUtils.intToBoolean(shouldUseLikesInt);
		
		int shouldUseAskInt = cursor.getInt(cursor.getColumnIndex("ASKBUTTON"));
		
		boolean shouldUseAsk = ApplicationUtils.intToBoolean(shouldUseAskInt);
		
		int shouldUseShareInt = cursor.getInt(cursor.getColumnIndex("ALLOWSHARING"));
		
		boolean shouldUseShare = ApplicationUtils.intToBoolean(shouldUseShareInt);
	
		int campaignReference = cursor.getInt(cursor.getColumnIndex("CAMPAIGNREF"));
        
        String tagsV = cursor.getString(cursor.getColumnIndex("TAGV"));
        String []tagV= SQLUtils.stringToArray(tagsV);

        String tagsG = cursor.getString(cursor.getColumnIndex("TAGG"));
        String []tagG= SQLUtils.stringToArray(tagsG);

        String tagsC = cursor.getString(cursor.getColumnIndex("TAGC"));
        String []tagC= SQLUtils.stringToArray(tagsC);

        String tagsN = cursor.getString(cursor.getColumnIndex("TAGN"));
        String []tagN= SQLUtils.stringToArray(tagsN);
        
        String tagsE = cursor.getString(cursor.getColumnIndex("TAGE"));
        String []tagE= SQLUtils.stringToArray(tagsE);
        
		String hashtag = cursor.getString(cursor.getColumnIndex("HASHTAG"));

		int thumbnailId = cursor.getInt(cursor.getColumnIndex("THUMBNAILID"));

		TWEvent event = new TWEvent(id, name, description, start, end, contentFileId, thumbnailId, textTag, 
			shouldUseLikes, shouldUseAsk, "", shouldUseShare, eventType, campaignReference, hierarchyType, 
			hierarchyReference, tagV, tagG, tagC, tagN, tagE, hashtag);
		
		event.condition = cursor.getString(cursor.getColumnIndex("CONDITION"));
		
		int timestampIndex = cursor.getColumnIndex("TIMESTAMP");
		
		if(timestampIndex != -1){
			event.timestamp = cursor.getLong(timestampIndex);
		}
		
		return event;
	}

	/**
	 * Each entry is a four-element array in the order content, title, description, thumbnail, one
	 * per stored row.
	 */
	public ArrayList<String[]> getListaCompraAntiguo(){

		ArrayList<String[]> listaCompras = new ArrayList<String[]>();
		SQLiteDatabase db = openDatabase();

		Cursor cursor = db.query("LISTACOMPRAS", null, null, null, null, null, null);
		
		while(cursor.moveToNext()){
			// Getting list items
			String content = cursor.getString(cursor.getColumnIndex("CONTENT"));
			String title = cursor.getString(cursor.getColumnIndex("TITLE"));
			String description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
			String thumbnail = cursor.getString(cursor.getColumnIndex("THUMBNAIL"));

			String[] elemento = {content, title, description, thumbnail};
			listaCompras.add(elemento);
		}
		
		cursor.close();
		closeDatabase();
		
		return listaCompras;
	}
	
	
	// For current user
	
	public ArrayList<TWTag> getTags(){
		
		ArrayList<TWTag> tags = new ArrayList<TWTag>();
	
		SQLiteDatabase db = openDatabase();

		Cursor cursor = db.query(TWTag.getTableName(), null, null, null, null, null, null);
		
		while(cursor.moveToNext()){
			// Getting tags
			TWTag tag = getTagFromCursor(cursor);
			tags.add(tag);
		}
		
		cursor.close();
		closeDatabase();
		
		return tags;
	}
	
	/**
	 * Opens and closes its own connection, so when evaluateCondition calls it for each word, each
	 * call costs one open/close pair unless a connection is already held.
	 */
	private boolean existsTag (String tagName){
		boolean exists = false;
		
		SQLiteDatabase db = openDatabase();
		exists = checkIfExistsData(TWTag.getTableName(), "TAG", tagName, db);
		closeDatabase();
		
		return exists;
	}
	
	
	private TWTag getTagFromCursor(Cursor cursor){
		TWTag tag = new TWTag();

		tag.tag = cursor.getString(cursor.getColumnIndex("TAG"));
		
		int tagTypeNumber = cursor.getInt(cursor.getColumnIndex("TAGTYPE"));
		
		tag.tagType = Constants.TagType.fromInteger(tagTypeNumber);

		return tag;
	}
	

	
	/**
	 * Adds up the TAG text of every score row, parsed with Integer.valueOf, which accepts a
	 * leading sign. Example: "+5", "-2" and "+3" give 6. Text that is not a number throws
	 * NumberFormatException.
	 */
	public int getUserPoints(){
		int puntaje = 0;
		
		SQLiteDatabase db = openDatabase();
		String selection = "TAGTYPE = '" + Constants.TagType.kTagTypePuntuacion.getValue() + "'";
		Cursor cursor = db.query(TWTag.getTableName(), null, selection, null, null, null, null);
		
		while(cursor.moveToNext()){
			// Getting points
			int puntos = Integer.valueOf(cursor.getString(cursor.getColumnIndex("TAG")));
			puntaje += puntos;
		}
		
		cursor.close();
		closeDatabase();
		
		return puntaje;
	}

    /**
     * Uses the object's own table name, so any TWObject subclass can be checked.
     */
    public boolean existsObject(TWObject object){
        boolean exists = false;

        SQLiteDatabase db = openDatabase();
        exists = checkIfExistsData(object.getTable(), "_ID", object._id, db);
        closeDatabase();

        return exists;
    }
	
	/**
	 * Maps each queued row's ID to its URL. SparseArray keeps keys sorted, so iterating it yields
	 * IDs in ascending order.
	 */
	public SparseArray<String> getQueueBackendCommunication(){

		SparseArray<String> urls = new SparseArray<String>();
		SQLiteDatabase db = openDatabase();

		Cursor cursor = db.query("QueueBackendComunicator", null, null, null, null, null, null);
		
		while(cursor.moveToNext()){
			// Getting urls
			int id = cursor.getInt(cursor.getColumnIndex("ID"));
			String url = cursor.getString(cursor.getColumnIndex("URL"));
			urls.put(id, url);
		}
		
		cursor.close();
		closeDatabase();
		
		return urls;
		
	}
		
	
	/**
	 * Builds one "NAME != ?" clause per app friend, joined with AND. Example: two friends give
	 * "NAME != ? AND NAME != ?" with their two names as arguments. An empty list leaves the
	 * selection and arguments null, which returns every stored friend.
	 */
	public ArrayList<TWFacebookUser> getFacebookFriendsWithoutApp(ArrayList<TWFacebookUser> appFriends){
		
		ArrayList<TWFacebookUser> res = new ArrayList<TWFacebookUser>();
		
		SQLiteDatabase db = openDatabase();
		
		// build query
		String query = null;
		String[] names = new String[appFriends.size()];
		Cursor cursor;
		
		for(int i=0; i<appFriends.size(); i++){
			TWFacebookUser friend = appFriends.get(i);
			if(i==0){
				query = "";
			}
			else{
				query = query.concat(" AND "); 
			}
			query = query.concat("NAME != ?");
			names[i] = String.valueOf(friend.name);
			
		}
		
		cursor = db.query("FacebookUsers", null, query, names.length > 0 ? names : null, null, null, null);
		
		while(cursor.moveToNext()){
			TWFacebookUser friend = getFacebookUserFromCursor(cursor);
			res.add(friend);
		}
		
		cursor.close();
		closeDatabase();
		
		return res;
		
	}
	
	 
    /**
     * IS_SILHOUETTE is stored as an int and turned into a boolean through
     * ApplicationUtils.intToBoolean.
     */
    private TWFacebookUser getFacebookUserFromCursor(Cursor cursor){
		
		String userID = cursor.getString(cursor.getColumnIndex("USERID"));
		
		String name = cursor.getString(cursor.getColumnIndex("NAME"));
		
		int isSilhouette = cursor.getInt(cursor.getColumnIndex("IS_SILHOUETTE"));
		
		boolean isSilhouetteBool = ApplicationUtils.intToBoolean(isSilhouette);
		
		String picture_tag = cursor.getString(cursor.getColumnIndex("PICTURE"));
		
		String gender = cursor.getString(cursor.getColumnIndex("GENDER"));
		
		TWFacebookUser user = new TWFacebookUser(userID, name, isSilhouetteBool, picture_tag, gender);
		
		return user;
	}
	
	/**
	 * With AND true, every tag must be stored; with AND false, none may be stored. All tags are
	 * checked without stopping early. Example: tags {a, b} with only a stored give false in both
	 * modes. A null or empty array, or an empty first entry, returns true without opening the
	 * database.
	 */
	public boolean meetTagCondition(String[] conditionTags, boolean AND){
		boolean res = true;
		
		if(conditionTags == null || conditionTags.length==0 || conditionTags[0].compareTo("")==0){
			return res;
		}
		
		SQLiteDatabase db = openDatabase();
		boolean exists = false;
		
		for(int i=0; i< conditionTags.length; i++){
			exists = checkIfExistsData(TWTag.getTableName(), "TAG", conditionTags[i], db);

			if((exists && !AND) || (!exists && AND)){
				res = false;
			}

		}
		
		closeDatabase();
		
		return res;
	}
	
	/**
	 * Deletes all tags, score rows included, so getUserPoints returns 0 afterwards.
	 */
	public void clearTags(){
		SQLiteDatabase db = openDatabase();
		db.delete(TWTag.getTableName(), null, null);		
		closeDatabase();
	}
	
	/**
	 * Deletes the folder given by ApplicationUtils; it does not touch the open database
	 * connection.
	 */
	public void removeUserFolder(){
		File file = new File(ApplicationUtils.getUserFolderPath());
		ApplicationUtils.deleteDirectory(file);
	}
	
	public ArrayList<TWFacebookUser> getFacebookFriends(ArrayList<String> appFriends){
		String[] userIds = appFriends.toArray(new String[appFriends.size()]);
		
		ArrayList<TWFacebookUser> res = new ArrayList<TWFacebookUser>();
		if(appFriends.isEmpty()){ // an empty selection would match every friend
			return res;
		}
		
		SQLiteDatabase db = openDatabase();
		
		// build query
		Cursor cursor;
		String query = "";
		
		for(int i=0; i<appFriends.size(); i++){
			if(i>0){
				query = query.concat(" OR "); 
			}
			query = query.concat("USERID = ?");
		}
		
		// The clauses are joined with OR and bound one id per "?", so the result holds stored
		// friends whose USERID is in the list.
		cursor = db.query("FacebookUsers", null, query, userIds, null, null, null);
		
		while(cursor.moveToNext()){
			TWFacebookUser friend = getFacebookUserFromCursor(cursor);
			res.add(friend);
		}
		
		cursor.close();
		closeDatabase();
		
		return res;
	}
	
	/**
	 * Each word in the condition is replaced by 1 if it is a stored tag and 0 if not. Each '!' and
	 * the digit after it are then collapsed into the inverted digit, and the remaining text is
	 * evaluated. Example: "sports * !music" with only sports stored becomes "1 * !0", then "1 *
	 * 1". A whitespace-only condition counts as met.
	 */
	public boolean evaluateCondition(TWObject object){
        boolean res = true;
        String condition = object.condition;

        // empty condition
        if (condition.replaceAll("\\s", "").length() == 0) {
            return res;
        }

        // separate condition tags
        String[] tags = condition.split("[\\W]");

        for (String s : tags) {
            if (s.compareTo("") != 0) {
                if (existsTag(s)) {
                    // Only whole words are rewritten, not the same text inside a longer word.
                    condition = condition.replaceAll("(?<!\\w)" + s + "(?!\\w)", String.valueOf(1));
                } else {
                    condition = condition.replaceAll("(?<!\\w)" + s + "(?!\\w)", String.valueOf(0));
                }
            }
        }

        // verify negatives
        int index = condition.indexOf('!');

        // Repeats until no '!' is left. Each pass replaces two characters with one, so the string
        // shrinks and the loop ends.
        while (index != -1) {
            if (condition.charAt(index + 1) == '0') {
                condition = condition.substring(0, index) + '1' + condition.substring(index + 2);
            } else {
                condition = condition.substring(0, index) + '0' + condition.substring(index + 2);
            }
            index = condition.indexOf('!');
        }

        Expression ex = new Expression(condition);

        int evalResult = ex.eval().intValue();

        // Any value at or below zero means the condition is not met.
        if (evalResult <= 0) {
            res = false;
        }

        return res;
    }

    /************
     *
     * Event clicks
     *
     ***********/

    public void insertClick(int objectId, int clickType){
        double clicks;
        String clicksStr;
        double newClicks;

        SQLiteDatabase db = openDatabase();

        // First we try to retrieve the number of previous clicks
        clicksStr = getClicks(db, objectId, clickType);

        // A row is keyed by the pair (_ID, TYPE). The same id can therefore hold separate
        // counts for different types.
        if(clicksStr!=null){
            clicks = Double.valueOf(clicksStr);
            newClicks = clicks+1;
            clicksStr = String.valueOf(newClicks);

            updateClicks(db, objectId, clickType, clicksStr);
        }
        else {
            insertNewClickRow(db, objectId, clickType);
        }

        closeDatabase();
    }

    /**
     * A first click for an (_ID, TYPE) pair starts the count at "1".
     */
    private void insertNewClickRow(SQLiteDatabase db, int objectId, int clickType){
        ContentValues values = new ContentValues();
        values.put("_ID", objectId);
        values.put("TYPE", clickType);
        values.put("CLICKS", "1");

        db.insert("Clicks", null, values);
    }

    /**
     * Writes the new count text to every row matching both the id and the type.
     */
    private void updateClicks(SQLiteDatabase db, int objectId, int clickType, String newClicks){
        ContentValues values = new ContentValues();
        values.put("CLICKS", newClicks);

        String whereClause =  "_ID = ? AND TYPE = ?";
        String[] whereArgs = {String.valueOf(objectId), String.valueOf(clickType)};
        db.update("Clicks", values, whereClause, whereArgs);
    }

    /**
     * Returns null when no row matches the pair; insertClick uses that null to choose between
     * inserting and updating.
     */
    private String getClicks(SQLiteDatabase db, int objectId, int clickType){
        String res = null;

        String selection = "_ID = ? AND TYPE = ?";
        String[] questionMarks = {String.valueOf(objectId), String.valueOf(clickType)};
        Cursor cursor = db.query("Clicks", null, selection, questionMarks, null, null, null);

        if(cursor!=null && cursor.getCount() > 0){
            cursor.moveToNext();
            res = cursor.getString(cursor.getColumnIndex("CLICKS"));
        }
        cursor.close();
        return res;
    }

    /**********
     *
     * User images
     *
     ********/

    public int addUserImage(Constants.UserImageType type){
        SQLiteDatabase db = openDatabase();

        ContentValues values = new ContentValues();
        values.put("TYPE", type.getValue());

        int idInserted = (int)db.insert("USERIMAGES", null, values);

        closeDatabase();

        return idInserted;
    }

    /**
     * Returns the number of rows removed, which is 0 for an unknown id.
     */
    public int deleteUserImage(int imageId){
        SQLiteDatabase db = openDatabase();

        String whereClause = "ID = ?";
        String[] whereArgs = {String.valueOf(imageId)};

        int result = db.delete("USERIMAGES", whereClause, whereArgs);

        closeDatabase();

        return result;
    }


}
