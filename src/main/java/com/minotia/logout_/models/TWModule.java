/*
 * Models an app module with display names, tag arrays, a position and a carousel, and renders SQL
 * text that inserts or updates it in the MODULES table. Tag arrays are flattened by
 * SQLUtils.arrayToString. Like the plain strings, they have embedded double quotes doubled before
 * being placed in double-quoted literals. Modules sort by position through ModuleComparator. Their
 * media is the first carousel item's file, which downloadMediaContents passes to
 * TWFile.downloadFile.
 */
package com.minotia.logout_.models;

import com.minotia.logout_.Constants.ModuleType;
import com.minotia.logout_.apis.SQLUtils;
import com.minotia.logout_.structures.CarruselInfo;

import java.util.ArrayList;
import java.util.Comparator;

public class TWModule extends TWMediaContent {
	public int imageIconId;
	public ModuleType moduleType;
	public boolean moduleRequiredInternet;
	public int position;

	public String title = null;

	public CarruselInfo carruselInfo;

	/*
	 * Launch PRoducto
	 */
	public int[] size = new int[2];
	public boolean destacado = false;
	/**
	 * -1 while unset.
	 */
	public int launchProductoId = -1;

	public ArrayList<Object> configuration;

	public TWModule(int moduleId, ModuleType moduleType) {
		super();
		this._id = moduleId;
		this.moduleType = moduleType;
	}

	/**
	 * tagV, tagG, tagC and condition are not set here and stay null until assigned.
	 */
	public TWModule(int moduleId, String moduleName, String moduleDescription, int modulePosition, boolean moduleRequiredInternet, int imageIcon, ModuleType moduleType, String[] tagE, String[] tagN) {
		super();
		this._id = moduleId;
		this.name = moduleName;
		this.subName = moduleDescription;
		this.position = modulePosition;
		this.moduleRequiredInternet = moduleRequiredInternet;
		this.imageIconId = imageIcon;
		this.moduleType = moduleType;
		this.tagE = tagE;
		this.tagN = tagN;

		this.size[0] = 2;
		this.size[1] = 2;

	}

	public TWFile getIconFile() {
		// Requires carruselInfo to be set with at least one item, otherwise this throws.
		return this.carruselInfo.carruselItems.get(0).file;
	}

	@Override
	public String getTable() {
		return TWModule.getTableName();
	}

	public static String tableInformation() {
		return "CREATE TABLE IF NOT EXISTS " + TWModule.getTableName() + "(" + "ID INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + "_ID INT" + ", " + "NAME TEXT" + ", " + "DESCRIPTION TEXT" + ", " + "HASHTAG TEXT" + ", " + "TAGV TEXT" + ",TAGG TEXT" + ",TAGC TEXT" + ",TAGN TEXT" + ",TAGE TEXT" + ", " + "CONDITION TEXT" + ", " + "POSITION INT" + ", " + "MODULEREQUIREDINTERNET INT" + ", " + "MODULETYPE INT" + ", " + "CONTENTID INT" + ", COUNTREFERENCE INT)";
	}

	public String insert() {
		StringBuilder stb = new StringBuilder();
		stb.append("INSERT INTO ");
		stb.append(this.getTable());
		stb.append('(');

		stb.append("_ID");
		stb.append(", ");
		stb.append("NAME");
		stb.append(", ");
		stb.append("DESCRIPTION");
		stb.append(", ");
		stb.append("HASHTAG");
		stb.append(", ");

		stb.append("TAGV");
		stb.append(",");
		stb.append("TAGG");
		stb.append(",");
		stb.append("TAGC");
		stb.append(",");
		stb.append("TAGN");
		stb.append(",");
		stb.append("TAGE");
		stb.append(", ");
		stb.append("CONDITION");
		stb.append(", ");

		stb.append("POSITION");
		stb.append(", ");
		stb.append("MODULEREQUIREDINTERNET");
		stb.append(", ");
		stb.append("MODULETYPE");
		stb.append(", ");
		stb.append("CONTENTID");
		stb.append(", COUNTREFERENCE");
		stb.append(')');
		stb.append(" VALUES ");
		stb.append("(");
		stb.append(this._id);
		stb.append(", \"");
		stb.append(objectToString(this.name));
		stb.append("\", \"");
		stb.append(objectToString(this.subName));
		stb.append("\", \"");
		stb.append(objectToString(this.hashTag));
		stb.append("\", \"");

		// Array columns are flattened to text first and then quoted the same way as plain strings.
		stb.append(escapeQuotes(SQLUtils.arrayToString(this.tagV)));
		stb.append("\", \"");
		stb.append(escapeQuotes(SQLUtils.arrayToString(this.tagG)));
		stb.append("\", \"");
		stb.append(escapeQuotes(SQLUtils.arrayToString(this.tagC)));
		stb.append("\", \"");
		stb.append(escapeQuotes(SQLUtils.arrayToString(this.tagN)));
		stb.append("\", \"");
		stb.append(escapeQuotes(SQLUtils.arrayToString(this.tagE)));
		stb.append("\", \"");
		stb.append(objectToString(this.condition));
		stb.append("\",");
		stb.append(this.position);
		stb.append(',');
		stb.append(SQLUtils.booleanToInt(this.moduleRequiredInternet));
		stb.append(',');
		stb.append(objectToInt(this.moduleType));
		stb.append(',');
		// The icon id goes into the CONTENTID column.
		stb.append(this.imageIconId);
		// New rows start with a reference count of 1.
		stb.append(",1");
		stb.append(")");
		return stb.toString();
	}

	private int objectToInt(ModuleType moduleType) {
		if (moduleType == null) {
			return 0;
		}
		return moduleType.getValue();
	}

	private String objectToString(String value) {
		if (value == null) {
			return "";
		}
		// Null becomes an empty string before escaping, unlike escapeQuotes, which returns null
		// unchanged.
		return escapeQuotes(value);
	}

	private String escapeQuotes(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\"", "\"\"");
	}

	public ArrayList<TWFile> mediaContents() {
		ArrayList<TWFile> files = new ArrayList<TWFile>();
		// Returns only the first carousel item's file, the same one getIconFile gives, so the same
		// carousel precondition applies.
		files.add(this.carruselInfo.carruselItems.get(0).file);
		return files;
	}

	@Override
	public void downloadMediaContents() {

		// The boolean returned by each downloadFile call is ignored.
		for (TWFile file : this.mediaContents()) {
			file.downloadFile();
		}

	}

	public static class ModuleComparator implements Comparator<TWModule> {

		@Override
		public int compare(TWModule lhs, TWModule rhs) {
			// Sorts in ascending order of position: a module at 1 comes before one at 3, since 1 -
			// 3 is negative.
			return lhs.position - rhs.position;
		}

	}

	public static String getTableName() {
		return "MODULES";
	}

	public String update() {
		StringBuilder stb = new StringBuilder();

		stb.append("UPDATE ");
		stb.append(this.getTable());
		stb.append(" SET ");
		stb.append("NAME = \"");
		stb.append(objectToString(this.name));
		stb.append("\" , ");
		stb.append("DESCRIPTION = \"");
		stb.append(objectToString(this.subName));
		stb.append("\" , ");
		stb.append("HASHTAG = \"");
		stb.append(objectToString(this.hashTag));
		stb.append("\" , ");

		stb.append("TAGV = \"");
		stb.append(escapeQuotes(SQLUtils.arrayToString(this.tagV)));
		stb.append("\" , ");
		stb.append("TAGG = \"");
		stb.append(escapeQuotes(SQLUtils.arrayToString(this.tagG)));
		stb.append("\" , ");
		stb.append("TAGC = \"");
		stb.append(escapeQuotes(SQLUtils.arrayToString(this.tagC)));
		stb.append("\" , ");
		stb.append("TAGN = \"");
		stb.append(escapeQuotes(SQLUtils.arrayToString(this.tagN)));
		stb.append("\" , ");
		stb.append("TAGE = \"");
		stb.append(escapeQuotes(SQLUtils.arrayToString(this.tagE)));
		stb.append("\" , ");
		stb.append("CONDITION = \"");
		stb.append(objectToString(this.condition));
		stb.append("\" , ");
		stb.append("POSITION = ");
		stb.append(this.position);
		stb.append(" , ");
		stb.append("MODULEREQUIREDINTERNET = ");
		stb.append(SQLUtils.booleanToInt(this.moduleRequiredInternet));
		stb.append(" , ");
		stb.append("MODULETYPE = ");
		stb.append(objectToInt(this.moduleType));

		// Matches by model id, so CONTENTID and COUNTREFERENCE keep their stored values.
		stb.append(" WHERE ");
		stb.append("_ID = ");
		stb.append(this._id);

		return stb.toString();
	}

}
