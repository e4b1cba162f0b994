/*
 * Holds shared constants: relative request paths and query-string format patterns for a REST
 * backend, database table names, preference and map keys, layout numbers, and eight enums with int
 * codes. Each *_METHOD path ends in "?method=name", and each *_PARAMS pattern starts with "&", so
 * a pattern filled by String.format can be appended straight after its path to form one query
 * string. Every enum stores an explicit int code read back through getValue. Five of the enums
 * also have a fromInteger switch that maps a code back to its constant and returns null for any
 * code it does not list.
 */
package com.minotia.logout_;

public class Constants {

	public static final int APPLICATION_ID = 33;
	/**
	 * Built from APPLICATION_ID when the class is compiled, giving "&aplicacion=33". Changing the
	 * id changes every pattern below that concatenates this field.
	 */
	public static final String APPLICATION_PARAM = "&aplicacion="
			+ APPLICATION_ID;
	public static final int SOCKET_PORT = 8500;
	/**
	 * A relative path with no host. Appending a filled pattern gives, for example,
	 * "rest/?method=json_eventos2&device=d1&aplicacion=33&uid=u9".
	 */
	public static final String JSON_METHOD = "rest/?method=json_eventos2";
	/**
	 * String.format arguments go in slot order: device, then uid. The application value is already
	 * literal text, so it takes no argument. For example, format(JSON_PARAMS, "d1", "u9") gives
	 * "&device=d1&aplicacion=33&uid=u9".
	 */
	public static final String JSON_PARAMS = "&device=%s" + APPLICATION_PARAM
			+ "&uid=%s";
	public static final String VISUALIZADO_METHOD = "rest/?method=json_visualizado";
	public static final String VISUALIZADO_PARAMS = "&device=%s"
			+ "&idEvento=%s" + APPLICATION_PARAM + "&uid=%s";
	public static final String GUARDADO_METHOD = "rest/?method=json_guardado";
	public static final String GUARDADO_PARAMS = "&device=%s" + "&idEvento=%s"
			+ APPLICATION_PARAM + "&uid=%s";
	public static final String VISUALIZADO_CATEGORIA_METHOD = "rest/?method=json_visualizado_categoria";
	/**
	 * %d only accepts an integral argument such as an int or Integer. Passing a String here makes
	 * String.format throw IllegalFormatConversionException.
	 */
	public static final String VISUALIZADO_CATEGORIA_PARAMS = "&device=%s"
			+ "&category=%d" + APPLICATION_PARAM + "&uid=%s";
	public static final String VISUALIZADO_MODULO_METHOD = "rest/?method=json_visualizado_modulo";
	public static final String VISUALIZADO_MODULO_PARAMS = "&device=%s"
			+ "&module=%d" + APPLICATION_PARAM + "&uid=%s";
	public static final String COMPARTIDO_METHOD = "rest/?method=json_compartido";
	/**
	 * Four arguments in this order: device, event id, an integer for TipoCompartido, then uid.
	 */
	public static final String COMPARTIDO_PARAMS = "&device=%s" + "&idEvento=%s"
			+ APPLICATION_PARAM + "&TipoCompartido=%d" + "&uid=%s";
	public static final String BORRADO_METHOD = "rest/?method=json_elimina_evento";
	public static final String BORRADO_PARAMS = "&device=%s"
			+ "&idEvento=%s" + APPLICATION_PARAM + "&uid=%s";
	public static final String PUSH_METHOD = "rest/?method=json_push_token";
	public static final String PUSH_PARAMS = "&device=%s" + "&token=%s"
			+ APPLICATION_PARAM + "&uid=%s";
	public static final String ENABLE_PUSH = "rest/?method=enablePush";
	public static final String DISABLE_PUSH = "rest/?method=disablePush";
	/**
	 * ENABLE_PUSH and DISABLE_PUSH both use this pattern, taking device then uid.
	 */
	public static final String ENABLE_DISABLE_PARAMS = "&device=%s" + APPLICATION_PARAM
			+ "&uid=%s";
	public static final String EXTRA_MESSAGE = "message";

	public static final String PREF_NOTIFICATION_PUSH = "true";
	public static final String SENDER_ID = "YOUR_SENDER_ID";
	public static final String DISPLAY_MESSAGE_ACTION = "com.interactionmobile.interapptionsdk.android.DISPLAY_MESSAGE";

	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	/**
	 * Like every static final primitive or String with a constant initializer here, this value is
	 * inlined into classes that read it. A change only takes effect in those classes once they are
	 * recompiled.
	 */
	public final static int MAX_THREADS = 2;
	public static final String BD_TABLE_EVENTS = "EVENTS";
	public static final String BD_TABLE_USERS = "USERS";
	public static final String BD_TABLE_TWEETS = "TWEETS";
	public static final String BD_TABLE_FILES = "FILES";
	public static final String BD_TABLE_TAGS = "TAGS";
	public static final String BD_TABLE_MODULES = "MODULES";
	public static final String BD_TABLE_CATEGORIES = "CATEGORIES";
	/**
	 * Table names are not all upper case ("Clicks", "FacebookUsers"). Any code that compares names
	 * exactly must match this spelling.
	 */
	public static final String BD_TABLE_CLICKS = "Clicks";
	public static final String BD_TABLE_FACEBOOK_USERS = "FacebookUsers";
	public static final String BD_TABLE_QUEUE_BACKEND = "QueueBackendComunicator";
	public static final String BD_TABLE_RECETAS = "RECETAS";
	public static final String BD_TABLE_PASOSRECETA = "PASOSRECETA";
	public static final String BD_TABLE_LISTAPRODUCTO = "LISTAPRODUCTO";
	/**
	 * The table name is the value "PRODUCTOSCARRO", not the field name.
	 */
	public static final String BD_TABLE_PRODUCTOSCARRITO = "PRODUCTOSCARRO";
	public static final String BD_TABLE_CATAS = "CATAS";
	public static final String BD_TABLE_PLATOS = "PLATOS";
    /**
     * LISTACOMPRAS and LISTACOMPRA name two different tables that differ by one letter.
     */
    public static final String BD_TABLE_LISTACOMPRAS = "LISTACOMPRAS";
    public static final String BD_TABLE_LISTACOMPRA= "LISTACOMPRA";
	public static final String BD_TABLE_USERIMAGES= "USERIMAGES";
	public static final String BD_TABLE_MCRECETA = "MCRECETA";
	public static final String BD_TABLE_RECETACATEGORIA = "RECETACATEGORIA";
    public static final String kFilesArray = "FilesArray";
    public static final String kCategoryArray = "CategoryArray";
    public static final String kCampaignsArray = "CampaignsArray";
	public static final String TVEPROGRAMID ="60670";
	/**
	 * Slot order here is uid, device, friends. This differs from the device-first patterns above,
	 * so arguments must follow this order.
	 */
	public static final String FACEBOOK_SAVE_FRIENDS_PARAMS = "&uid=%s" + APPLICATION_PARAM
			+ "&device=%s" + "&friends=%s";
	public static final String FACEBOOK_GET_FRIENDS_PARAMS = "&uid=%s" + APPLICATION_PARAM
			+ "&device=%s";
	/**
	 * Slot order is uid, device, email.
	 */
	public static final String EMAIL_SAVE_FRIENDS_PARAMS = "&uid=%s" + APPLICATION_PARAM
			+ "&device=%s" + "&email=%s";

	public static final String FACEBOOK_GET_FRIENDS_METHOD = "rest/?method=getFriends";
	public static final String FACEBOOK_SAVE_FRIENDS_METHOD = "rest/?method=saveFacebookFriends";
	public static final String EMAIL_SAVE_FRIENDS_METHOD = "rest/?method=invite";
	public static final String USER_REGISTER_METHOD = "rest/?method=user_register";
	public static final String USER_LOGIN_METHOD = "rest/?method=user_login";
	public static final String POST_SECTION = "rest/";
	/**
	 * Casting the double 1.10 to float stores the nearest float. So appVersion == 1.10 compares as
	 * a double and is false, while appVersion == 1.10f is true.
	 */
	public static final float appVersion = (float) 1.10;
	/**
	 * These five registration and login patterns write "aplicacion=33" as literal text instead of
	 * using APPLICATION_PARAM, so they do not follow APPLICATION_ID.
	 */
	public static final String ANONYMOUS_REG_PARAMS = "&device=%s&aplicacion=33&type=anonymous&so=android";
	/**
	 * Four arguments: device, email, password, nombre. String.format inserts each value as-is, so
	 * a value holding '&' or '=' would split into extra query parameters unless it is encoded
	 * before formatting.
	 */
	public static final String EMAIL_REG_PARAMS = "&device=%s&aplicacion=33&type=email&email=%s&password=%s&nombre=%s&so=android";
	public static final String EMAIL_LOG_PARAMS = "&device=%s&aplicacion=33&type=email&email=%s&password=%s";
	public static final String FACEBOOK_REG_PARAMS = "&device=%s&aplicacion=33&type=facebook&idfacebook=%s&nombre=%s&so=android";
	public static final String TWITTER_REG_PARAMS = "&device=%s&aplicacion=33&type=twitter&idtwitter=%s&nombre=%s&so=android";

	/**
	 * Single-parameter fragments that can be chained into custom patterns. For example,
	 * DEVICE_PARAM + UID_PARAM needs two String.format arguments, device then uid.
	 */
	public static final String EMAIL_PARAM = "&email=%s";
	public static final String NAME_PARAM = "&nombre=%s";
	public static final String PASSWORD_PARAM = "&password=%s";
	public static final String FACEBOOK_ID_PARAM = "&idfacebook=%s";
	public static final String TWITTER_ID_PARAM = "&idtwitter=%s";
	public static final String UID_PARAM = "&uid=%s";
	public static final String DEVICE_PARAM = "&device=%s";
	public static final String MODULE_PARAM = "&module=%d";
	public static final String EVENT_PARAM = "&idEvento=%s";
	public static final String COMPARTIDO_PARAM = "&TipoCompartido=%d";
	public static final String TOKEN_PARAM = "&token=%s";
	public static final String CATEGORY_PARAM = "&category=%d";
	/**
	 * The only fragment here with no slot, so it adds no String.format argument.
	 */
	public static final String SO_PARAM = "&so=android";
	public static final String FRIENDS_PARAM = "&friends=%s";
	public static final String PROFILE_PARAM = "&profile=%s";
	/**
	 * The module slot comes after the application text here but before it in
	 * VISUALIZADO_MODULO_PARAMS. The argument order is still device, module (integer), uid for
	 * both.
	 */
	public static final String MODULE_PARAMS = "&device=%s"
			+ APPLICATION_PARAM + "&module=%d" + "&uid=%s";

    public static final String MODULE_RESPONSE_METHOD = "rest/?method=get_module_config";
	public static final String MODULE_COACH_GET_COACH_METHOD = "rest/?method=giveMeCoaches";
	public static final String MODULE_COACH_GET_INFO_METHOD = "rest/?method=giveMeStatics";
	public static final String MODULE_COACH_VOTE_METHOD = "rest/?method=submitStatsItem";
	/**
	 * Four arguments: device, uid, coach, statsItem.
	 */
	public static final String MODULE_COACH_VOTE_PARAMS = "&device=%s"
            + APPLICATION_PARAM + "&uid=%s" + "&coach=%s" + "&statsItem=%s";
	/**
	 * Three arguments: device, uid, then coachesIDs as a single string.
	 */
	public static final String MODULE_COACH_GET_INFO_PARAMS = "&device=%s"
            + APPLICATION_PARAM + "&uid=%s" + "&coachesIDs=%s";

	public static final String COACH_PARAM = "&coach=%s";
	public static final String STATITEM_PARAM = "&statsItem=%s";
	public static final String COACHES_PARAM = "&coachesIDs=%s";
    /**
     * Five priority levels, ordered from 1 (lowest) to 5 (highest).
     */
    public static final int PRIORITY_VERY_LOW = 1;
    public static final int PRIORITY_LOW = 2;
    public static final int PRIORITY_MEDIUM = 3;
    public static final int PRIORITY_HIGH = 4;
    public static final int PRIORITY_VERY_HIGH = 5;

    public static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
    public static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    public static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
    public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    public static final int nextTilePercentageAppear  = 20 ;
    public static final int moduleLeftMargin = 20;
    public static final int tilesPerPage = 2;
    public static final int kDefaultIDStrength = 20;
    public static final int kDefaultTimeStampStrength = 12;
    public static final String kDefaultLicense = "YOUR_LICENSE_KEY";

	/**
	 * The only field in the class that is not final. It is not inlined into other classes, and any
	 * code can reassign it at run time, changing what every later reader sees.
	 */
	public static boolean useZenvaBex = true;
	public static final String kInteractiveSocketMethodEasyShare = "easyshare";

    // Interval of the periodic life cycle
    public static final int CYCLE_LIFE_FRECUENCY = 15000;

    // Logout user profiles
    public static final String[] kUserProfiles = {"mcinfantil","mcsenior"};

    public static final int HOME_STYLE = 1;
    public static final boolean PROFILE_SCREEN = true;

	public static final String JSON_FILE = "json.txt";
	
	/**
	 * Codes are not contiguous: 30–33, 35 and 37–199 have no constant.
	 * kFileTypeInteractiveFacetimeTwitter has ordinal 29 but code 34, so store getValue(), not
	 * ordinal().
	 */
	public enum FileType {
		kFileTypeImagen(1), 
		kFileTypeVideo(2), 
		kFileTypeAudio(3), 
		kFileTypeUrl(4), 
		kFileTypeZip(5), 
		kFileTypeLiveMessage(6), 
		kFileTypeBlow(7), 
		kFileTypePinata(8),
		kFileTypeKaraoke(9),
		kFileTypeLlamada(10),
		kFileTypeStopper(11),
        kFileTypeShake(12),
        kFileTypeMicroEvent(13),
        kFileTypeTriki(14),
        kFileTypeAudioReal(15),
        kFileTypeJson(16),
        kFileTypeAgregarContacto(17),
        kFileTypeEasyStaticsResponse(18),
        kFileTypeEasyStaticsQuery(19),
		kFileTypeTilt(20),
		kFileTypeTapGame(21),
		kFileTypeTerminalMessage(22),
		kFileTypeFacetime(23),
		kFileTypeCarousel(24),
		kFileTypeWhatsapp(25),
        kFileTypeMap(26),
        kFileTypeAutoCarousel(27),
        kFileTypeMapaBitCoins(28),
        kFileTypeCuentaBancaria(29),
        kFileTypeInteractiveFacetimeTwitter(34),
        /** Screen type for synchronized video streaming */
        kFileTypeVideoStreamming(36),
        kFileSyncroScreen(200);

		/**
		 * Package-private and not final, so code in the same package can reassign it. getValue
		 * would then return the new code while fromInteger keeps the old mapping.
		 */
		int typeNumber;
		private FileType(int typeNumber) {
			this.typeNumber=typeNumber;
		}
		public int getValue() {return typeNumber;}
		/**
		 * Maps a code by explicit cases, not by scanning values(). A new constant needs its own
		 * case here too, or its code returns null. For example, fromInteger(36) gives
		 * kFileTypeVideoStreamming, while fromInteger(30) gives null, so callers must check for
		 * null.
		 */
		public static FileType fromInteger(int value) {
			switch(value) {
			case 1:
				return kFileTypeImagen;
			case 2:
				return kFileTypeVideo;
			case 3:
				return kFileTypeAudio;
			case 4:
				return kFileTypeUrl;
			case 5:
				return kFileTypeZip;
			case 6:
				return kFileTypeLiveMessage;
			case 7:
				return kFileTypeBlow;
			case 8:
				return kFileTypePinata;
			case 9:
				return kFileTypeKaraoke;
			case 10:
				return kFileTypeLlamada;
			case 11:
				return kFileTypeStopper;
            case 12:
                return kFileTypeShake;
            case 13:
                return kFileTypeMicroEvent;
            case 14:
                return kFileTypeTriki;
            case 15:
                return kFileTypeAudioReal;
            case 16:
                return kFileTypeJson;
            case 17:
                return kFileTypeAgregarContacto;
            case 18:
                return kFileTypeEasyStaticsResponse;
            case 19:
                return kFileTypeEasyStaticsQuery;
            case 20:
				return kFileTypeTilt;
			case 21:
				return kFileTypeTapGame;
			case 22:
				return kFileTypeTerminalMessage;
			case 23:
				return kFileTypeFacetime;
			case 24:
				return kFileTypeCarousel;
			case 25:
				return kFileTypeWhatsapp;
            case 26:
                return kFileTypeMap;
            case 27:
                return kFileTypeAutoCarousel;
            case 28:
                return kFileTypeMapaBitCoins;
            case 29:
                return kFileTypeCuentaBancaria;
            case 34:
                return kFileTypeInteractiveFacetimeTwitter;
            case 36:
            	return kFileTypeVideoStreamming;
            case 200:
                return kFileSyncroScreen;
            default :
				return null;
			}
		}
		}

	/**
	 * Codes skip 15–19, 22–24, 26 and 28–30, and they do not match ordinals after
	 * kModuleTypeFacebookTwitter.
	 */
	public enum ModuleType {
		kModuleTypeInteractive(1), 
		kModuleTypeSocial(2), 
		kModuleTypeFidelizacion(3), 
		kModuleTypeListaCompras(4),
		kModuleTypeHTML(5),
		kModuleTypeJuego(6),
		kModuleTypeQR(7),
        kModuleTypeEasyShare(8),
        kModuleTypeCoaching(9),
        kModuleTypeColeccion(10),
        kModuleTypeNoticias(11),
        kModuleTypeAudioPlayer(12),
        kModuleTypeSimon(13),
        kModuleTypeFacebookTwitter(14),
        kModuleTypeEasyShareEvent(20),
        kModuleTypeContainer(21),
        kModuleTypeContactos(25),
        kModuleTypeNews(27),
                kModuleTypeCarouselImages(31),
                kModuleTypeWebViewLive(32);

		int typeNumber;

		private ModuleType(int typeNumber) {
			this.typeNumber = typeNumber;
		}

		public int getValue() {
			return typeNumber;
		}

		/**
		 * Any unlisted code returns null. For example, fromInteger(20) gives
		 * kModuleTypeEasyShareEvent and fromInteger(15) gives null.
		 */
		public static ModuleType fromInteger(int value) {
			switch (value) {
			case 1:
				return kModuleTypeInteractive;
			case 2:
				return kModuleTypeSocial;
			case 3:
				return kModuleTypeFidelizacion;
			case 4:
				return kModuleTypeListaCompras;
            case 5:
                return kModuleTypeHTML;
            case 6:
                return kModuleTypeJuego;
            case 7:
                return kModuleTypeQR;
            case 8:
                return kModuleTypeEasyShare;
            case 9:
                return kModuleTypeCoaching;
			case 10:
				return kModuleTypeColeccion;
			case 11:
				return kModuleTypeNoticias;
			case 12:
				return kModuleTypeAudioPlayer;
			case 13:
				return kModuleTypeSimon;
            case 14:
                return kModuleTypeFacebookTwitter;
            case 20:
                return kModuleTypeEasyShareEvent;
            case 21:
                return kModuleTypeContainer;
            case 25:
                return kModuleTypeContactos;
			case 27:
				return kModuleTypeNews;
            case 31:
                return kModuleTypeCarouselImages;
            case 32:
            	return kModuleTypeWebViewLive;

		    default:
				return null;
			}
		}


	}

	/**
	 * Codes start at 0, so here they equal the ordinals.
	 */
	public enum HierarchyType {
		kHierarchyNone(0), kHierarchyModule(1), kHierarchyCaterory(2);

		int typeNumber;

		private HierarchyType(int typeNumber) {
			this.typeNumber = typeNumber;
		}

		/**
		 * Code 0 maps to kHierarchyNone, not to null. Null only comes back for values outside 0–2.
		 */
		public static HierarchyType fromInteger(int value) {
			switch (value) {
			case 0:
				return kHierarchyNone;
			case 1:
				return kHierarchyModule;
			case 2:
				return kHierarchyCaterory;
			default:
				return null;
			}
		}

		public int getValue() {
			return typeNumber;
		}
	}
	
	/**
	 * Codes step by 10. This enum has no fromInteger, so nothing in this class maps these numbers
	 * back to a constant.
	 */
	public enum EventSharedType {
		EventSharedTypeMail(10), EventSharedTypeFacebook(20), EventSharedTypeTwitter(30),EventSharedTypeWhatsapp(40);

		int typeNumber;

		private EventSharedType(int typeNumber) {
			this.typeNumber = typeNumber;
		}

		public int getValue() {
			return typeNumber;
		}
	}

	/**
	 * Codes 0–3 equal the ordinals, and kRegisterTypeNone holds 0. There is no reverse lookup.
	 */
	public enum RegisterType {
		kRegisterTypeNone(0), kRegisterTypeFacebook(1), kRegisterTypeEmail(2), kRegisterTypeTwitter(3);

		int typeNumber;

		private RegisterType(int typeNumber) {
			this.typeNumber = typeNumber;
		}

		public int getValue() {
			return typeNumber;
		}
	}

	/**
	 * Two states, 0 and 1, with no reverse lookup.
	 */
	public enum RegisterState {
		kRegisterStateInactive(0), kRegisterStateActive(1);

		int stateValue;

		private RegisterState(int stateValue) {
			this.stateValue = stateValue;
		}

		public int getValue() {
			return stateValue;
		}
	}

	/**
	 * Codes run contiguously from 1 to 7.
	 */
	public enum TagType {
		kTagTypeVisualizado(1), kTagTypeGuardado(2), kTagTypeCompartido(3), kTagTypePuntuacion(4), kTagTypeHtmlAction(5), kTagTypeProfile(6), kTagTypePosition(7);

		int typeNumber;

		private TagType(int typeNumber) {
			this.typeNumber = typeNumber;
		}

		public int getValue() {
			return typeNumber;
		}

		/**
		 * Returns null for 0, negatives and anything above 7.
		 */
		public static TagType fromInteger(int tagTypeNumber) {
			switch(tagTypeNumber) {
			case 1:
				return kTagTypeVisualizado;
			case 2:
				return kTagTypeGuardado;
			case 3:
				return kTagTypeCompartido;
			case 4:
				return kTagTypePuntuacion;
			case 5:
				return kTagTypeHtmlAction;
			case 6:
				return kTagTypeProfile;
			case 7:
				return kTagTypePosition;
			default:
				return null;
			}
		}
	}
	
	/**
	 * Codes run from 1 to 5.
	 */
	public enum UserImageType {
		kUserImageProfile(1), kUserImageElaboracion(2), kUserImageMiComida(3), kUserImageReceta(4), kUserImageCata(5);
		
		int typeNumber;
		
		private UserImageType(int typeNumber) {
			this.typeNumber = typeNumber;
		}
		
		public int getValue() {
			return typeNumber;
		}
		
		/**
		 * Returns null for any code outside 1–5, including 0.
		 */
		public static UserImageType fromInteger(int value) {
			switch(value) {
			case 1:
				return kUserImageProfile;
			case 2:
				return kUserImageElaboracion;
			case 3:
				return kUserImageMiComida;
			case 4:
				return kUserImageReceta;
			case 5:
				return kUserImageCata;
			default:
				return null;
			}
		}
	}
}
