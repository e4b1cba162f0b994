/*
 * Stores signed-in users in a SQLite USERS table and tracks which one is active through the STATE
 * column. Every public method opens the database through a reference counter and closes it again
 * before returning. submitActiveUser first marks all active rows inactive, then either reactivates
 * the existing row for that userId or inserts a new active row. activeUser reads the first active
 * row back into a TWUser.
 */
package com.minotia.logout_.apis;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.minotia.logout_.Constants;
import com.minotia.logout_.structures.TWUser;

public class SQLActiveUsersManager extends SQLiteOpenHelper {

	private SQLiteDatabase mDatabase;
    /**
     * Counts outstanding openDatabase calls; the shared mDatabase is opened on the first call and
     * closed when the count returns to zero.
     */
    private int mOpenCounter = 0;
    private String dbPath = "";
	private static final int BD_VERSION = 1;
	public static final String BD_NAME = "usersDB.db";
	
	private Context context;

	private static final String BD_FIELD_ID		 		= "ID";
	private static final String BD_FIELD_USERID 		= "USERID";
	private static final String BD_FIELD_USERNAME 		= "NAME";
	private static final String BD_FIELD_EMAIL			= "EMAIL";
	private static final String BD_FIELD_PICTURE		= "PICTURE";
	private static final String BD_FIELD_ORIGIN 		= "ORIGEN";
	private static final String BD_FIELD_STATE 			= "STATE";
	private static final String BD_FIELD_PROFILE		= "PROFILE";
	
	public SQLActiveUsersManager(Context context, String dbPath) {
		// With an empty dbPath the name is just "usersDB.db", which SQLiteOpenHelper places in the
		// app's default database folder.
		super(context, dbPath + BD_NAME, null, BD_VERSION);
		this.context 	= context;
		this.dbPath		= dbPath;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_ACTIVITY_DETAIL = 
				"CREATE TABLE IF NOT EXISTS USERS(" 
						+ BD_FIELD_ID			+" INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ BD_FIELD_USERID		+" TEXT, "
						+ BD_FIELD_USERNAME	+" TEXT NOT NULL, "
						+ BD_FIELD_EMAIL		+" TEXT NOT NULL, "
						+ BD_FIELD_PICTURE		+" TEXT, "
						+ BD_FIELD_ORIGIN + 	" INTEGER, "
						+ BD_FIELD_STATE 		+ 	" INTEGER NOT NULL, "
						+ BD_FIELD_PROFILE		+" TEXT "
						+ ");";
		Log.d("BD", CREATE_ACTIVITY_DETAIL);
		db.execSQL(CREATE_ACTIVITY_DETAIL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops USERS and recreates it, so every stored user is lost.
		String DROP_USERS_TABLE = "DROP TABLE IF EXISTS " + "USERS";
		Log.d("BD", DROP_USERS_TABLE);
		db.execSQL(DROP_USERS_TABLE);
		onCreate(db);
	}

	/**
	 * Each call must be paired with closeDatabase. Nested callers share the connection that the
	 * outermost caller opened.
	 */
	public synchronized SQLiteDatabase openDatabase() {
		mOpenCounter++;
		
		if(mOpenCounter == 1) {
			mDatabase = this.getWritableDatabase();
		}
		
		return mDatabase;
	}


	public synchronized void closeDatabase() {
		mOpenCounter--;
		
		if(mOpenCounter == 0) {
			mDatabase.close();
		}
	}

	
	/**
	 * An empty dbPath resolves through Context.getDatabasePath; otherwise the prefix is joined
	 * directly, e.g. "data/" gives "data/usersDB.db".
	 */
	public String getDbFilePath() {
		String path;
		if (dbPath.compareTo("") == 0)
		{
			path = context.getDatabasePath(BD_NAME).getAbsolutePath();
		}
		else
		{
			path = dbPath + BD_NAME;
		}
		Log.d("BD", "path: " + path);
		return path;
	}
	
	/**
	 * Returns true when the existing row is updated or the insert succeeds. Each helper opens and
	 * closes the database itself, so the steps run one after another on separate opens.
	 */
	public boolean submitActiveUser(TWUser user)
	{
		boolean created = false;
		
		// Deactivating first means the user activated below becomes the active one.
		deactivateActiveUsers();
		
		if (checkIfExistsData(BD_FIELD_USERID, user.userId))
		{
			if (activateUser(user))
			{
				created = true;
			}
		}
		else
		{
			SQLiteDatabase db = openDatabase();
			ContentValues datos = new ContentValues();
			datos.put (BD_FIELD_USERID, user.userId);
			datos.put (BD_FIELD_USERNAME, user.userName);
			datos.put (BD_FIELD_EMAIL, user.email);
			datos.put (BD_FIELD_PICTURE, user.picture);
			datos.put (BD_FIELD_ORIGIN, user.registerType.getValue());
			datos.put (BD_FIELD_STATE, Constants.RegisterState.kRegisterStateActive.getValue());
			// New users start with an empty profile, which activeUser turns back into null.
			datos.put (BD_FIELD_PROFILE, "");

			if(db.insert("USERS", BD_FIELD_ID, datos) != -1)
			{
				Log.d("BD", "created new user: " + user.userName);
				created = true;
			}
			this.closeDatabase();
		}
		
		return created;
	}
	
	private boolean checkIfExistsData(String field, String value)
	{
		boolean existData = false;
		
		SQLiteDatabase db = openDatabase();
		// The value is bound as a parameter; only the column name is concatenated into the clause.
		String where = field + "=?";
		String[] whereArgs = new String[]{ String.valueOf(value) };
		Cursor query = db.query("USERS", null, where, whereArgs, null, null, null);
		
		if(query != null && query.getCount() > 0)
		{
			existData = true;
		}
		query.close();
		this.closeDatabase();
		Log.d("BD", "data exists: " + existData);
		return existData;
	}
	
	private boolean activateUser(TWUser user)
	{
		boolean activated = false;
		SQLiteDatabase db = openDatabase();
		ContentValues datos = new ContentValues ();
		datos.put(BD_FIELD_STATE, Constants.RegisterState.kRegisterStateActive.getValue());
		
		String where = BD_FIELD_USERID + "=?";
		String[] whereArgs = new String[]{ String.valueOf(user.userId) };
		// update returns the number of rows changed, so 0 means no row has this userId.
		if (db.update("USERS", datos, where, whereArgs) >0)
		{
			activated = true;
		}
		
		Log.d("BD", "activated user: " + user.userName);
		closeDatabase();
		return activated;
	}

	public TWUser activeUser()
	{
		TWUser user = null;
		
		SQLiteDatabase db = openDatabase();
		String where = BD_FIELD_STATE + "=" + Constants.RegisterState.kRegisterStateActive.getValue();
		Cursor query = db.query("USERS", null, where, null, null, null, null);
		
		// If several rows are active, only the first row the cursor returns is read.
		if(query != null && query.getCount() > 0)
		{
			query.moveToFirst();
			
			String userId 	= query.getString(query.getColumnIndex(BD_FIELD_USERID));
			String userName	= query.getString(query.getColumnIndex(BD_FIELD_USERNAME));
			String email	= query.getString(query.getColumnIndex(BD_FIELD_EMAIL));
			String picture	= query.getString(query.getColumnIndex(BD_FIELD_PICTURE));
			
			// The stored integer is used as an index into values(), so a value outside 0 to
			// length-1 throws ArrayIndexOutOfBoundsException.
			Constants.RegisterType originId = Constants.RegisterType.values()[query.getInt(query.getColumnIndex(BD_FIELD_ORIGIN))];
			Constants.RegisterState status  = Constants.RegisterState.values()[query.getInt(query.getColumnIndex(BD_FIELD_STATE))];
			
			user = new TWUser(userName, userId, email, picture, originId, status);
			user.profile = query.getString(query.getColumnIndex(BD_FIELD_PROFILE));
			
			// A null or empty profile both come back as null.
			if (user.profile == null || user.profile.compareTo("") == 0)
			{
				user.profile = null;
			}
			
			Log.d("BD", "active user: " + userId + " name: " + userName);
		} else {
			Log.d("BD", "no active user");
		}
		query.close();
		this.closeDatabase();
		return user;
	}
	
	public void deactivateActiveUsers()
	{
		SQLiteDatabase db = openDatabase();
		
		ContentValues datos = new ContentValues ();
		datos.put(BD_FIELD_STATE, Constants.RegisterState.kRegisterStateInactive.getValue());
		
		String where = BD_FIELD_STATE + "=?";
		// Matches rows whose state is active and sets them inactive; the count of changed rows is
		// logged.
		String[] whereArgs = new String[]{ String.valueOf(Constants.RegisterState.kRegisterStateActive.getValue() )};
		
		int updated = db.update("USERS", datos, where, whereArgs);
		Log.d("BD", "deactivated users " + updated);
		closeDatabase();
	}

	/**
	 * Removes every row but keeps the table.
	 */
	public void deleteAllEntries()
	{
		SQLiteDatabase db = openDatabase();
		db.delete("USERS", null, null);
		Log.d("BD", "users deleted");
		closeDatabase();
	}
	
	/**
	 * Rows are matched by userId, not by active state; if no row has that id, nothing changes.
	 */
	public void updateProfileforActiveUser(TWUser user)
	{
		SQLiteDatabase db = openDatabase();
		
		ContentValues datos = new ContentValues ();
		datos.put(BD_FIELD_PROFILE, user.profile);
		
		String where = BD_FIELD_USERID + "=?";
		String[] whereArgs = new String[]{ user.userId };
		
		db.update("USERS", datos, where, whereArgs);
		Log.d("BD", "profile modified: " + user.profile);
		closeDatabase();
	}

}
