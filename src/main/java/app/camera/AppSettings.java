/*
 * Keeps the camera viewer's settings in two sources: fixed values are read from the MIDlet's
 * application descriptor properties through readProperty, and user data is stored in the "prefs"
 * record store. The user data covers cameras, DVRs, sites, models, last-edited entries,
 * registration and trial counters, and is kept as one record of key/value string pairs. init must
 * run before anything else, because every static getter goes through getInstance, which stays null
 * until init or reset creates the instance. Loading reads that record into a Hashtable with
 * loadPrefs, then loadAll fills CameraRegistry in a fixed order. Saving builds a fresh Hashtable
 * from CameraRegistry with saveAll and writes it back as record 1. Most descriptor-based getters
 * keep their parsed result in static cache fields, so later descriptor changes are not seen.
 */
package app.camera;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import com.alberia.webcamviewer.CameraConfig;
import com.alberia.webcamviewer.ConnectionSettings;
import com.alberia.webcamviewer.Setting;

public class AppSettings
{
	/**
	 * Singleton set only by init (when still null) and cleared by reset; it is null before init
	 * runs.
	 */
	private static AppSettings instance;

	/**
	 * Timeouts in milliseconds; -1 means not read yet, and only a positive result is ever cached.
	 */
	static private int cachedCameraTimeout=-1, cachedViewTimeout=-1;

	/**
	 * A frame interval of 0 means not computed yet and -1 is a cached "no valid interval"; an
	 * image type of -1 means not read yet.
	 */
	private static int cachedFrameInterval=0, cachedImageType=-1;

	/**
	 * Override for the server port, filled by setServerPort or from the "serport" pref; the empty
	 * string means fall back to the descriptor property.
	 */
	private static String serverPort = "";

	private static String serverUrl = "";

	/**
	 * Reads suffixes 1 to 9 in order and stops at the first missing or blank one, so a gap ends
	 * the list: with Democam1 and Democam3 set, only the first is returned.
	 */
	private static Vector getDemoCameras()
	{
		Vector vec = new Vector();
		for (int ix = 1; ix < 10; ix++)
		{
			String s = getInstance().readProperty("X-AlbeRia-Democam"
					+ ix, "").trim();
			if (s.compareTo("") == 0)
				break;
			vec.addElement(s);
		}
		return vec;
	}

	public static String getTimeStamp()
	{
		return getInstance().readProperty("X-TimeStamp", "").trim();
	}

	/**
	 * Converts seconds to milliseconds: "45" gives 45000 and is cached. "abc" gives a cached
	 * 30000. "0" or "-5" gives 30000 without caching, so the property is parsed again on the next
	 * call.
	 */
	public static int getCameraTimeout()
	{
		if (cachedCameraTimeout > 0)
			return cachedCameraTimeout;
		String s = getInstance().readProperty("X-AlbeRia-CameraTimeout", "30")
				.trim();
		try
		{
			int ix = Integer.parseInt(s);
			if (ix <= 0)
			{
				return Integer.parseInt("30") * 1000;
			}
			cachedCameraTimeout = ix * 1000;
		}
		catch (Exception e)
		{
			cachedCameraTimeout = Integer.parseInt("30") * 1000;
		}
		return cachedCameraTimeout;
	}

	/**
	 * Same parsing and caching rules as getCameraTimeout, applied to the view timeout property.
	 */
	public static int getViewTimeout()
	{
		if (cachedViewTimeout > 0)
			return cachedViewTimeout;
		String s = getInstance().readProperty("X-AlbeRia-ViewTimeout", "30")
				.trim();
		try
		{
			int ix = Integer.parseInt(s);
			if (ix <= 0)
			{
				return Integer.parseInt("30") * 1000;
			}
			cachedViewTimeout = ix * 1000;
		}
		catch (Exception e)
		{
			cachedViewTimeout = Integer.parseInt("30") * 1000;
		}
		return cachedViewTimeout;
	}

	public static AppSettings getInstance()
	{
		return instance;
	}

	/**
	 * Turns the FPS property into milliseconds per frame by integer division. "3" gives 1000/3 =
	 * 333. "2000" gives 0, which becomes -1. Zero, negative or non-numeric values also give -1.
	 * Both outcomes are cached, so the property is parsed once.
	 */
	public static int getFrameInterval()
	{
		if (cachedFrameInterval != 0)
			return cachedFrameInterval;
		
		String s = getFps();
		if (s == null)
			return -1;		
		try
		{
			cachedFrameInterval = Integer.parseInt(s);
			if (cachedFrameInterval > 0)
			{
				cachedFrameInterval = 1000 / cachedFrameInterval;
				if (cachedFrameInterval <= 0)
					cachedFrameInterval = -1;
			}
			else
				cachedFrameInterval = -1;
		}
		catch (Throwable e)
		{
			cachedFrameInterval = -1;
		}
		return cachedFrameInterval;
	}

	public static String getSubscriptionUrl()
	{
		return getInstance().readProperty("X-AlbeRia-SubscriptionURL",
				"http://203.0.113.57:8080/webcam/helloservlet")
				.trim();
	}

	/**
	 * Not cached: each call parses the property again and returns it only if positive, otherwise
	 * the caller's default.
	 */
	public static int getImageHeight(int iDef)
	{
		String s = getInstance()
				.readProperty("X-AlbeRia-ImageHeight", "-1").trim();
		try
		{
			int ix = Integer.parseInt(s);
			if (ix > 0)
			{
				return ix;
			}
			else
				return iDef;
		}
		catch (Exception e)
		{
			return iDef;
		}
	}

	/**
	 * Case-insensitive: "PNG" maps to 1, while "jpeg" and any unknown value map to 0; the result
	 * is cached after the first call.
	 */
	public static int getImageType()
	{
		if (cachedImageType >= 0)
			return cachedImageType;
		
		String s = getInstance().readProperty("X-AlbeRia-ImageType",
				"jpeg").trim().toLowerCase();
		if (s.compareTo("jpeg") == 0)
			cachedImageType =  0;
		else if (s.compareTo("png") == 0)
			cachedImageType = 1;
		else
			cachedImageType = 0;
		return cachedImageType;
	}

	/**
	 * Same rules as getImageHeight: a positive property value, otherwise iDef, parsed again on
	 * each call.
	 */
	public static int getImageWidth(int iDef)
	{
		String s = getInstance()
				.readProperty("X-AlbeRia-ImageWidth", "-1").trim();
		try
		{
			int ix = Integer.parseInt(s);
			if (ix > 0)
			{
				return ix;
			}
			else
				return iDef;
		}
		catch (Exception e)
		{
			return iDef;
		}
	}

	public static String getFps()
	{
		return getInstance().readProperty("X-AlbeRia-FPS", "3").trim();
	}

	public static void setServerPort(String port)
	{
		serverPort = port;
	}

	public static void setServerUrl(String url)
	{
		serverUrl = url;
	}

	/**
	 * An override set in memory or restored from prefs wins over the descriptor property, whose
	 * absence gives "80".
	 */
	public static String getServerPort()
	{
		if (serverPort.compareTo("") != 0)
			return serverPort;
		return getInstance().readProperty("X-AlbeRia-Port", "80").trim();
	}

	public static String getServerUrl()
	{
		if (serverUrl.compareTo("") != 0)
			return serverUrl;
		return getInstance().readProperty("X-AlbeRia-Server",
				"v3.camserver.example").trim();
	}

	static private int cachedAdmin = -1;

	/**
	 * The result is cached as 1 or 0. "true" (the default when the property is absent) or any
	 * positive integer counts as admin, while "false", "0", negatives and other text do not.
	 */
	public static boolean isAdmin()
	{
		if (cachedAdmin >= 0)
			return (cachedAdmin == 0) ? false : true;
						
		String admin = getInstance().readProperty("X-AlbeRia-Admin", "true").trim();
		if (admin.compareTo("true") == 0)
		{
			cachedAdmin = 1;
			return true;
		}

		try
		{
			int ix = Integer.parseInt(admin);
			if (ix > 0)
			{
				cachedAdmin = 1;
				return true;
			}
			cachedAdmin = 0;
			return false;
		}
		catch (NumberFormatException e)
		{
			cachedAdmin = 0;
			return false;
		}
	}
	
	public static String getDefaultFlag()
	{
		return "false";
	}

	/**
	 * returns the number of trial days, -1 is not running in time bomb mode
	 */
	public static int getTrialDays()
	{
		// With the default "0", or any non-positive or non-numeric value, this falls through to
		// -1, so trial mode needs a positive day count.
		String admin = getInstance().readProperty("X-AlbeRia-TimeBombDelayDays", "0").trim();
		try
		{
			int ix = Integer.parseInt(admin);
			if (ix > 0)
			{
				return ix;
			}
		}
		catch (NumberFormatException e)
		{
		}
		return -1;
	}
	
	public static int getRetryCount()
	{
		return 2;
	}
		
	public static int getMaxDvrCameras()
	{
		return 50;
	}
	
	public static boolean isPremium()
	{
		return false;
	}

	public static boolean isEnabled()
	{
		return true;
	}

	/**
	 * Plain holder persisted under the "reg_" keys; loadRegistration fills the int fields with -1
	 * when their key is missing.
	 */
	public static class RegistrationCookie
	{
		public String fullName;
		public String password;
		public String email;
		public int gender;
		public int income;
		public int age;
		public int industry;
		public boolean success;
	}

	public void setRegistration(RegistrationCookie rc)
	{
		registration = rc;
	}

	public RegistrationCookie getRegistration()
	{
		return registration;
	}

	private RegistrationCookie registration;

	/**
	 * Starts true; saveSettings writes when this is set or when the caller forces it.
	 */
	private boolean dirty = true;

	private app.engine.GameEngine engine;

	private String spare = null;

	/**
	 * Absolute end of the trial in epoch milliseconds; 0 means the period has not started, and
	 * isTrialActive sets it on its first trial-mode call.
	 */
	private long trialEndMillis = 0;

	/**
	 * Cap on stored camera models, applied both when saving and when loading so the "mod_" indices
	 * stay below 100.
	 */
	private final int maxModels = 100;

	private final int maxDvrModels = 100;

	/**
	 * Counts application starts in trial mode; init increments it, and isTrialActive refuses once
	 * it reaches 30.
	 */
	private int startCount = 0;

	/**
	 * The empty string stands for no subscription; getSubscription reports that as null.
	 */
	private String subscription = "";

	private boolean saveRequested = false;

	private String sessionToken = "";

	/**
	 * Order matters: prefs are loaded and applied to CameraRegistry first, then the trial start
	 * count is bumped and saved. Demo cameras are added last so they sit on top of the restored
	 * list. A second call does nothing while an instance exists.
	 */
	static void init(app.engine.GameEngine engine) throws IOException,RecordStoreException
	{
		if (instance == null)
		{
			instance = new AppSettings(engine);
			Hashtable loaded = instance.loadPrefs();
			instance.loadAll(loaded);
			if (instance.isTrialVersion())
			{
				// Saved at once with force so the incremented count survives even if the app is
				// killed before a later save.
				instance.startCount++;
				getInstance().saveSettings(true);
			}
			
			Vector demoCameras = getDemoCameras();
			int i = 1;
			for (Enumeration e = demoCameras.elements(); e.hasMoreElements();)
			{
				String ip = (String) e.nextElement();
				Setting setting = Setting.create();
				setting.title = "DemoCamera" + i;
				setting.password = "cvc";
				setting.username = "";
				setting.model = "0";
				setting.port = "0";
				setting.url = "null";
				setting.tag = ip;
				// The demo flag makes saveCameras skip these entries, so demo cameras are never
				// written to prefs and are rebuilt from the descriptor on each init.
				setting.demo = true;
				CameraRegistry.getInstance().addCamera( setting);
				i++;
			}
		}
	}

	/**
	 * Drops the singleton, deletes the whole "prefs" store and resets the camera registry before
	 * running init again, so the app returns to descriptor defaults. Every exception is swallowed,
	 * so a failed init leaves getInstance returning null.
	 */
	public static void reset(app.engine.GameEngine parent)
	{
		instance = null;
		try
		{
			RecordStore.deleteRecordStore("prefs");
		}
		catch (Exception e)
		{
		}
		try
		{
			CameraRegistry.reset(parent);
			init(parent);
		}
		catch (Exception e)
		{
		}
	}

	private AppSettings(app.engine.GameEngine parent)
	{
		super();
		engine = parent;
	}

	/**
	 * Clears the low 16 bits of the current time, adds a random long, and prepends clientPrefix to
	 * the decimal text. The sum can wrap, so the numeric part may be negative.
	 */
	public String createSessionId()
	{
		Random rn = new Random();
		long now = System.currentTimeMillis() >>> 16;
		now = now << 16;
		now += rn.nextLong();

		String id = now + "";
		id = clientPrefix() + id;

		return id;
	}

	/**
	 * Whole days left, rounded down but never below 1: 2.5 days left gives 2, and an hour left, or
	 * a time already past, gives 1. Outside trial mode it returns -1.
	 */
	public int getRemainingDays()
	{
		if (!isTrialVersion())
			return -1;
		int iDays = getTrialDays();
		long ts = trialEndMillis - System.currentTimeMillis();
		int iRemainingDays = (int) (ts / (24 * 60 * 60 * 1000));
		if (iRemainingDays <= 0)
			iRemainingDays = 1;
		return iRemainingDays;
	}

	/**
	 * Returns defaultValue when the key is absent or the stored text is not an integer.
	 */
	private int loadInt(String key, int defaultValue, Hashtable h)
	{
		String val = loadValue(key, h);
		if (val != null)
		{
			try
			{
				return Integer.parseInt(val);
			}
			catch (NumberFormatException e)
			{
			}
		}
		return defaultValue;
	}

	/**
	 * Looks in the loaded prefs table first, then falls back to a descriptor property of the same
	 * key and copies it into the table. This way a descriptor can seed values the record store
	 * does not yet hold.
	 */
	private String loadValue(String key, Hashtable h)
	{
		String val;
		val = (String) h.get(key);
		if (val == null)
		{
			if (engine != null)
			{
				// This cast requires the engine passed to init to be a MIDlet subclass.
				val = ((MIDlet) engine).getAppProperty(key);
				if (val != null)
					h.put(key, val);
			}			
		}
		return val;
	}

	/**
	 * Consults only descriptor properties, never the prefs table; with no engine it always returns
	 * the default.
	 */
	String readProperty(String name, String defaultValue)
	{
		if (engine != null)
		{
			String ret = ((MIDlet) engine).getAppProperty(name);
			if (ret == null)			
				return defaultValue;
			else
				return ret;
		}
		else
			return defaultValue;
	}
	
	/**
	 * A missing key gives defaultValue, which may itself be null, as the list loaders use to
	 * detect absent entries.
	 */
	private String loadText(String key, String defaultValue, Hashtable h)
	{
		String val = loadValue(key, h);
		return val == null ? defaultValue : val.toString();
	}

	public String getSubscription()
	{
		if (subscription == null)
			return null;
		if (subscription.compareTo("") == 0)
			return null;
		return subscription;
	}
	public String getSessionToken()
	{
		return sessionToken;
	}

	/**
	 * Trial mode is decided solely by a positive trial-days property; each call writes a log line.
	 */
	public boolean isTrialVersion()
	{
		int trialDays = getTrialDays();
		TextLayout.log("Days for trial version: "+trialDays);
		if (trialDays > 0)
			return true;
		return false;
	}
	
	/**
	 * Outside trial mode this always allows use. On the first trial-mode call it starts the clock
	 * and saves. After that, it allows use only while the end time is still ahead and fewer than
	 * 30 starts have been counted.
	 */
	public boolean isTrialActive()
	{
		if (!isTrialVersion())
			return true;

		int trialDays = getTrialDays();
		// if end date is greater than 0 then check to see if its expired
		if (trialEndMillis <= 0)
		{
			// The 24L literal makes the product a long, so large day counts cannot overflow int.
			// For example, 14 days adds 1,209,600,000 ms.
			trialEndMillis = System.currentTimeMillis()  + (trialDays * 24L * 60 * 60 * 1000);
			getInstance().saveSettings(true);
			return true;
		}
		else if (trialEndMillis > System.currentTimeMillis())
		{
			long ts = trialEndMillis - System.currentTimeMillis();
			int iRemainingDays = (int) (ts / (24 * 60 * 60 * 1000));
			if (iRemainingDays <= 0)
				iRemainingDays = 1;
			TextLayout.log("Days left for trial version: "+iRemainingDays );
			TextLayout.log("Num Starts left for trial version: "+startCount );
			
			if (startCount >= 30)
				return false;

			return true;
		}
		return false;
	}

	/**
	 * Returns an empty table, rather than failing, when no record stores exist, when "prefs" is
	 * absent or empty, or when a null name turns up in the listing. I/O and record store errors
	 * are passed to the caller, while both streams are closed in finally.
	 */
	private synchronized Hashtable loadPrefs() throws IOException,RecordStoreException
	{
		Hashtable res = new Hashtable();
		RecordStore rs = null;
		DataInputStream dataIn = null;
		try
		{
			boolean exists = false;
			String[] records = RecordStore.listRecordStores();
			if (records == null)
			{
				TextLayout.log("********* No records! ");
				return res;
			}
			TextLayout.log("********* records! " + records.length);
			if (records.length <= 0)
				return res;

			for (int i = 0; i < records.length; i++)
			{
				if (records[i] == null)
					return res;
				// The store is opened only after confirming it exists, because it is opened with
				// createIfNecessary false.
				if (records[i].compareTo("prefs") == 0)
				{
					exists = true;
					break;
				}
			}

			if (!exists)
				return res;

			rs = RecordStore.openRecordStore("prefs", false);
			if (rs.getNumRecords() == 0)
				return res;
			
			// Only record 1 is used, matching saveSettings, which always writes to record 1.
			byte[] data = rs.getRecord(1);
			if (data != null)
			{
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				dataIn = new DataInputStream(bis);

				// The format is an int pair count followed by that many UTF key/value pairs,
				// exactly as saveSettings writes them.
				int numItems = dataIn.readInt();
				for (int i = 0; i < numItems; i++)
				{
					String name = dataIn.readUTF();
					String value = dataIn.readUTF();
					TextLayout.log("********* loading " + name);
					res.put(name, value);
				}
			}

			return res;
		}
		finally
		{
			if (dataIn != null)
			{
				try
				{
					dataIn.close();
				}
				catch (Exception r)
				{
					r.printStackTrace();
				}
			}
			if (rs != null)
			{
				try
				{
					rs.closeRecordStore();
				}
				catch (RecordStoreNotOpenException e)
				{
					e.printStackTrace();
				}
				catch (RecordStoreException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private void loadModels(Hashtable h)
	{
		CameraRegistry.getInstance().clearCameraModels();

		String modelstr;

		// The count under key "h" pairs with zero-based keys "mod_0", "mod_1" and so on; missing
		// entries are skipped rather than ending the loop.
		int num = loadInt("h", 0, h);
		TextLayout.log("Loading models: " + num);
		int i;
		for (i = 0; i < num && i <maxModels; i++)
		{
			modelstr = loadText("mod_" + i, null, h);
			if (modelstr != null)
			{
				CameraRegistry.getInstance().addCameraModel( modelstr);
				TextLayout.log("Loaded model: " + modelstr);
			}
		}
	}

	private void loadDvrModels(Hashtable h)
	{
		CameraRegistry.getInstance().clearDvrModels();

		String modelstr;

		int num = loadInt("hv", 0, h);
		TextLayout.log("Loading DVR models: " + num);
		int i;
		for (i = 0; i < num && i <maxDvrModels; i++)
		{
			modelstr = loadText("modv_" + i, null, h);
			if (modelstr != null)
			{
				CameraRegistry.getInstance().addDvrModel( modelstr);
				TextLayout.log("Loaded model: " + modelstr);
			}
		}
	}

	/**
	 * Camera keys are one-based and at most 60 are read. An entry is restored only when its "c_"
	 * title is non-blank and its "camtype_" code is recognised.
	 */
	private void loadCameras(Hashtable h)
	{
		CameraRegistry.getInstance().clearCameras();

		String title;

		int num = loadInt("dp_", 0, h);
		TextLayout.log("Loading cameras: " + num);
		int i;
		int cnt = 0;
		for (i = 1; i <= 60 && i <= num; i++)
		{
			title = loadText("c_" + i, null, h);
			if ((title != null) && (title.compareTo("") != 0))
			{
				Setting setting = Setting.create();
				TextLayout.log("Loading camera: " + title);
				String camType = loadText("camtype_" + i, "", h);
				// The "camtype_" codes are: "w" webcam, "r" plain non-webcam, "d" linked to a DVR
				// by name, "sw", "sd" and "sr" the site-linked forms. The DVR and site links
				// resolve only because loadAll loads sites and DVRs before cameras.
				if (camType.compareTo("w") == 0)
				{
					setting.webcam = true;
				}
				else if (camType.compareTo("d") == 0)
				{
					setting.webcam = false;
					String cam = loadText("dvrcam_" + i, "", h);
					if (cam.compareTo("") != 0)
					{
						setting.owner = CameraRegistry.getInstance().peekDvr( cam);
						// The "wn_" tag is restored only for a DVR camera without a site,
						// mirroring saveCameras.
						setting.tag = loadText("wn_" + i, "", h); 
					}
				}
				else if (camType.compareTo("r") == 0)
				{
					setting.webcam = false;
				}
				else if (camType.compareTo("sw") == 0)
				{
					setting.webcam = true;
					String s = loadText("sitecam_" + i, "", h);
					if (s.compareTo("") != 0)
					{
						setting.parent = CameraRegistry.getInstance().peekPreset( s);
					}
				}
				else if (camType.compareTo("sd") == 0)
				{
					setting.webcam = false;
					String f = loadText("dvrcam_" + i, "", h);
					if (f.compareTo("") != 0)
					{
						setting.owner = CameraRegistry.getInstance().peekDvr( f);						
					}
					f = loadText("sitecam_" + i, "", h);
					if (f.compareTo("") != 0)
					{
						setting.parent = CameraRegistry.getInstance().peekPreset( f);
					}
				}
				else if (camType.compareTo("sr") == 0)
				{
					setting.webcam = false;
					String f = loadText("sitecam_" + i, "", h);
					if (f.compareTo("") != 0)
					{
						setting.parent = CameraRegistry.getInstance().peekPreset( f);
					}
				}
				else
					continue;
					
				setting.title = title;
				setting.url = loadText("ip_" + i, "", h);
				setting.port = loadText("po_" + i, "", h);
				setting.model = loadText("ty_" + i, "", h);
				setting.username = loadText("cu_" + i, "", h);
				// The camera fields are read the same way for every type; values that saveCameras
				// left unwritten come back as empty strings.
				setting.password = loadText("cp_" + i, "", h);
				
				CameraRegistry.getInstance().putCamera(setting.title, setting);
				cnt++;
			}
		}
	}

	private void loadLastCamera(Hashtable h)
	{
		TextLayout.log("Loading saved camera");
		CameraRegistry.getInstance().clearPendingEditCamera();

		String title;
		
		title = loadText("c_last", null, h);
		if ((title != null) && (title.compareTo("") != 0))
		{
			Setting setting = Setting.create();
			TextLayout.log("Loading saved camera: " + title);
			String camType = loadText("camtype_last", "", h);
			if (camType.compareTo("w") == 0)
			{
				setting.webcam = true;
			}
			else if (camType.compareTo("r") == 0)
			{
				setting.webcam = false;
			}
			else
				return;
			
			setting.title = title;
			setting.url = loadText("ip_last", "", h);
			setting.port = loadText("po_last", "", h);
			setting.model = loadText("ty_last", "", h);
			setting.username = loadText("cu_last", "", h);
			setting.password = loadText("cp_last", "", h);
			CameraRegistry.getInstance().setPendingEditCamera( setting);
		}
	}
	
	private void saveLastCamera(Hashtable h)
	{
		Setting setting = CameraRegistry.getInstance().getPendingEditCamera();		
		if (setting == null)
			return;

		// cameras tied to a DVR or a site are not kept as the last edited camera
		if (setting.webcam)
		{
			storeValue("camtype_last", "w", h);
		}
		else
		{
			if (setting.owner != null)
				return;			
			if (setting.parent != null)
				return;			
			storeValue("camtype_last", "r", h);			
		}
		
		storeValue("c_last", setting.title, h);
		if (!setting.webcam)
		{
			storeValue("ip_last", setting.url, h);
			storeValue("po_last", setting.port, h);
		}
		else
		{
			storeValue("ip_last", "", h);
			storeValue("po_last", "", h);
		}
		storeValue("ty_last", setting.model, h);
		storeValue("cu_last", setting.username, h);
		storeValue("cp_last", setting.password, h);
	}

	/**
	 * Reads at most 50 one-based DVR entries. A DVR tied to a site keeps its site host under
	 * "s_d"; peekPreset finds it only because loadSites runs before this.
	 */
	private void loadDvrs(Hashtable h)
	{
		CameraRegistry.getInstance().clearDvrs();
		
		String title;

		int num = loadInt("dpv_", 0, h);
		TextLayout.log("Loading DVRs: " + num);
		int i;
		int cnt = 0;
		for (i = 1; i <= 50 && i <= num; i++)
		{
			title = loadText("cv_" + i, null, h);
			if ((title != null) && (title.compareTo("") != 0))
			{
				CameraConfig config = CameraConfig.create();
				TextLayout.log("Loading DVR: " + title);
				config.name = title;
				config.url = loadText("ipv_" + i, "", h);
				config.port = loadText("pov_" + i, "", h);
				config.model = loadText("tyv_" + i, "", h);
				config.username = loadText("cuv_" + i, "", h);
				config.password = loadText("cpv_" + i, "", h);
				
				title = loadText("s_d" + i, "", h);
				if ((title != null) && (title.compareTo("") != 0))
				{
					config.settings = CameraRegistry.getInstance().peekPreset( title);
				}
					
				CameraRegistry.getInstance().putDvr(config.name, config);
				cnt++;
			}
		}
	}

	private void loadSites(Hashtable h)
	{
		// Sites are cleared and reloaded first in loadAll because DVRs and cameras look them up by
		// host name.
		CameraRegistry.getInstance().clearPresets();
		
		String title;

		int num = loadInt("dps_", 0, h);
		TextLayout.log("Loading Sites: " + num);
		int i;
		int cnt = 0;
		// Reads at most 50 one-based site entries; blank or missing host titles are skipped.
		for (i = 1; i <= 50 && i <= num; i++)
		{
			title = loadText("cs_" + i, null, h);
			if ((title != null) && (title.compareTo("") != 0))
			{
				ConnectionSettings config = ConnectionSettings.create();
				TextLayout.log("Loading Site: " + title);
				config.host = title;
				config.url = loadText("cus_" + i, "", h);
				config.credentials = loadText("cps_" + i, "", h);
				
				CameraRegistry.getInstance().putPreset(config.host, config);
				cnt++;
			}
		}
	}

	/**
	 * Restores the DVR the user was editing; nothing is set when "cv_last" is missing or blank.
	 */
	private void loadLastDvr(Hashtable h)
	{
		TextLayout.log("Loading last DVR");
		CameraRegistry.getInstance().clearPendingEditDvr();
		String title = loadText("cv_last", null, h);
		if ((title != null) && (title.compareTo("") != 0))
		{
			CameraConfig config = CameraConfig.create();
			TextLayout.log("Loading last edited DVR: " + title);
			config.name = title;
			config.url = loadText("ipv_last", "", h);
			config.port = loadText("pov_last", "", h);
			config.model = loadText("tyv_last", "", h);
			config.username = loadText("cuv_last", "", h);
			config.password = loadText("cpv_last", "", h);
			
			CameraRegistry.getInstance().setPendingEditDvr(config);
		}
	}
	
	/**
	 * A DVR linked to a site is not kept as the last edited DVR, so loadLastDvr never sees one.
	 */
	private void saveLastDvr(Hashtable h)
	{
		CameraConfig config = CameraRegistry.getInstance().getPendingEditDvr();
		if (config == null)
			return;

		if (config.settings != null)
			return;

		storeValue("cv_last", config.name, h);
		storeValue("ipv_last", config.url, h);
		storeValue("pov_last", config.port, h);
		storeValue("tyv_last", config.model, h);
		storeValue("cuv_last", config.username, h);
		storeValue("cpv_last", config.password, h);
	}
	
	/**
	 * Restores the site the user was editing when "cs_last" has a non-blank host.
	 */
	private void loadLastSite(Hashtable h)
	{
		TextLayout.log("Loading last Site");
		CameraRegistry.getInstance().clearPendingEditPreset();
		String title = loadText("cs_last", null, h);
		if ((title != null) && (title.compareTo("") != 0))
		{
			ConnectionSettings config = ConnectionSettings.create();
			TextLayout.log("Loading last edited Site: " + title);
			config.host = title;
			config.url = loadText("cus_last", "", h);
			config.credentials = loadText("cps_last", "", h);
			
			CameraRegistry.getInstance().setPendingEditPreset(config);
		}
	}
	
	private void saveLastSite(Hashtable h)
	{
		ConnectionSettings config = CameraRegistry.getInstance().getPendingEditPreset();
		if (config == null)
			return;

		storeValue("cs_last", config.host, h);
		storeValue("cus_last", config.url, h);
		storeValue("cps_last", config.credentials, h);
	}
	
	/**
	 * A missing or blank full name means no registration is restored, even if other "reg_" keys
	 * exist.
	 */
	private void loadRegistration(Hashtable h)
	{
		RegistrationCookie rc = new RegistrationCookie();

		rc.fullName = loadText("reg_fullName", "", h);
		if (rc.fullName.compareTo("") == 0)
		{
			registration = null;
			return;
		}

		rc.password = loadText("reg_password", "", h);
		rc.email = loadText("reg_email", "", h);
		rc.gender = loadInt("reg_gender", -1, h);
		rc.income = loadInt("reg_income", -1, h);
		rc.age = loadInt("reg_age", -1, h);
		rc.industry = loadInt("reg_industry", -1, h);
		// Stored as 1 or 0 by saveRegistration; absence reads as 0, which is false.
		rc.success = loadInt("reg_success", 0, h) > 0;

		registration = rc;
	}

	private void saveRegistration(Hashtable h)
	{
		if (registration != null)
		{
			storeValue("reg_fullName", registration.fullName, h);
			storeValue("reg_password", registration.password, h);
			storeValue("reg_email", registration.email, h);
			saveInt("reg_gender", registration.gender, h);
			saveInt("reg_income", registration.income, h);
			saveInt("reg_age", registration.age, h);
			saveInt("reg_industry", registration.industry, h);
			saveInt("reg_success", registration.success ? 1 : 0, h);

		}
	}

	/**
	 * Scalar values come first, then the registry lists in dependency order: models, then sites
	 * before DVRs (DVRs reference sites), then DVRs and sites before cameras (cameras reference
	 * both), then the last-edited entries and the registration.
	 */
	private void loadAll(Hashtable h)
	{
		serverPort = loadText("serport", "", h);
		serverUrl = loadText("serurl", "", h);
		sessionToken = loadText("tt", sessionToken, h);
		subscription = loadText("subscription", "", h);
		
		try
		{
			// The field's current value is the default, so a missing key keeps it, while
			// unparsable text resets it to 0.
			trialEndMillis = Long.parseLong(loadText(	"timeBombEndDate",
														Long.toString(trialEndMillis),
														h));
		}
		catch (NumberFormatException nfe)
		{
			trialEndMillis = 0;
		}
		try
		{
			startCount = Integer.parseInt(loadText(	"timeBombNumStarts",
													Integer.toString(startCount),
													h));
		}
		catch (NumberFormatException nfe)
		{
			startCount = 0;
		}

		loadModels(h);	
		loadDvrModels(h);	
		loadSites(h);
		loadDvrs(h);
		loadCameras(h);
		loadLastCamera(h);
		loadLastDvr(h);
		loadLastSite(h);
		loadRegistration(h);
	}

	/**
	 * Serialises the entire settings snapshot and writes it as record 1 of "prefs". Every error is
	 * printed and swallowed, so callers are never told whether the write succeeded.
	 */
	public synchronized void saveSettings(boolean force)
	{
		Hashtable h = new Hashtable();
		// The table is built before the dirty/force check, so this runs even when nothing is
		// written.
		saveAll(h);
		DataOutputStream dataOut=null;
		if (!dirty && !force)
			return;
	
		RecordStore rs = null;
		try
		{
			// Only an initial buffer size guess of about 20 bytes per entry; the stream grows as
			// needed.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(h.size() * 20);
			dataOut = new DataOutputStream(bos);
			dataOut.writeInt(h.size());
			for (Enumeration e = h.keys(); e.hasMoreElements();)
			{
				String key = (String) e.nextElement();
				String value = h.get(key).toString();
				dataOut.writeUTF(key);
				dataOut.writeUTF(value);
				TextLayout.log("********* saving " + key);
			}
	
			byte[] data = bos.toByteArray();
			int recordId = 0;
	
			// Creates the store if it is missing. The first save adds a record, which becomes
			// record 1 in a new store; later saves overwrite record 1 in place.
			rs = RecordStore.openRecordStore("prefs", true);
			int numRecords = rs.getNumRecords();			
			if (numRecords == 0) 
			{
				recordId = rs.addRecord(data, 0, data.length);
			} 
			else 
			{
				rs.setRecord(1, data, 0, data.length);
			}
			TextLayout.log("********* saved " + recordId);
			numRecords = rs.getNumRecords();			
			TextLayout.log("Num: " + numRecords);

			int size = rs.getRecordSize(1);			
			TextLayout.log("size: " + size);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					rs.closeRecordStore();
				}
				catch (RecordStoreNotOpenException e)
				{
					e.printStackTrace();
				}
				catch (RecordStoreException e)
				{
					e.printStackTrace();
				}
			}
			
			try
			{
				if (dataOut != null)
					dataOut.close();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keys are written zero-based and the count under "h" equals the number written, never more
	 * than maxModels.
	 */
	private void saveModels(Hashtable h)
	{
		Enumeration e = CameraRegistry.getInstance().getCameraModels(); 
		int i = 0;
		while (e.hasMoreElements() && i < maxModels)
		{
			String model = (String) e.nextElement();
			storeValue("mod_"+i++, model, h);
		}

		saveInt("h", i, h);
	}	

	private void saveDvrModels(Hashtable h)
	{
		Enumeration e = CameraRegistry.getInstance().getDvrModels(); 
		int i = 0;
		while (e.hasMoreElements() && i < maxDvrModels)
		{
			String model = (String) e.nextElement();
			storeValue("modv_"+i++, model, h);
		}

		saveInt("hv", i, h);
	}	

	/**
	 * Demo cameras are skipped without using an index, so numbering stays contiguous. For example,
	 * three cameras of which one is a demo produce "c_1", "c_2" and "dp_" = 2.
	 */
	private void saveCameras(Hashtable h)
	{
		Enumeration e = CameraRegistry.getInstance().enumerateCameras();
		int i = 1;
		while (e.hasMoreElements())
		{
			Setting setting = (Setting) e.nextElement();
			if (!setting.demo)
			{
				// The code chosen here is the one loadCameras expects. A site link plus webcam
				// gives "sw", plus DVR "sd", otherwise "sr". Without a site, webcam gives "w", DVR
				// "d", otherwise "r".
				if (setting.parent != null)
				{
					if (setting.webcam)
					{
						storeValue("camtype_" + i, "sw", h);
					}
					else if (setting.owner != null)
					{
						storeValue("camtype_" + i, "sd", h);
					}
					else
					{
						storeValue("camtype_" + i, "sr", h);
					}
				}
				else if (setting.webcam)
				{
					storeValue("camtype_" + i, "w", h);
				}
				else if (setting.owner != null)
				{
					storeValue("camtype_" + i, "d", h);
				}
				else
				{
					storeValue("camtype_" + i, "r", h);
				}
				if (setting.parent != null)
				{
					storeValue("sitecam_" + i, setting.parent.host, h);
				}
				if (setting.owner != null)
				{
					storeValue("dvrcam_" + i, setting.owner.name, h);
					if (setting.parent == null)
					{
						storeValue("wn_" + i, setting.tag, h); 
					}
				}
				storeValue("c_" + i, setting.title, h);
				if (!setting.webcam)
				{
					storeValue("ip_" + i, setting.url, h);
					storeValue("po_" + i, setting.port, h);
				}
				else if (setting.parent == null)	
				{
					storeValue("ip_" + i, "", h);
					storeValue("po_" + i, "", h);
				}
				// a site's webcam keeps no URL or port of its own
				
				storeValue("ty_" + i, setting.model, h);
				storeValue("cu_" + i, setting.username, h);
				storeValue("cp_" + i, setting.password, h);
				i++;
			}
		}

		// i has been advanced past the last written camera, so i - 1 is the count.
		saveInt("dp_", i - 1, h);
	}

	private void saveDvrs(Hashtable h)
	{
		Enumeration e = CameraRegistry.getInstance().enumerateDvrs();
		int i = 1;
		while (e.hasMoreElements())
		{
			CameraConfig config =  (CameraConfig)e.nextElement();
			// Entries whose enabled flag is set are not written and take no index.
			if (config.enabled)
				continue;

			storeValue("cv_" + i, config.name, h);
			
			// A site-linked DVR stores only the site host; its connection fields then load as
			// empty strings.
			if (config.settings != null)
			{
				storeValue("s_d" + i, config.settings.host, h);
			}
			else
			{
				storeValue("ipv_" + i, config.url, h);
				storeValue("pov_" + i, config.port, h);
				storeValue("tyv_" + i, config.model, h);
				storeValue("cuv_" + i, config.username, h);
				storeValue("cpv_" + i, config.password, h);
			}
			i++;
		}

		saveInt("dpv_", i - 1, h);
	}
	private void saveSites(Hashtable h)
	{
		Enumeration e = CameraRegistry.getInstance().enumeratePresets();
		int i = 1;
		while (e.hasMoreElements())
		{
			ConnectionSettings config =  (ConnectionSettings)e.nextElement();
			// As with DVRs, entries whose enabled flag is set are left out without taking an
			// index.
			if (config.enabled)
				continue;
			
			storeValue("cs_" + i, config.host, h);
			storeValue("cus_" + i, config.url, h);
			storeValue("cps_" + i, config.credentials, h);
			i++;
		}

		saveInt("dps_", i - 1, h);
	}

	/**
	 * Writes every persisted value into one table; unlike loading, the order here has no effect
	 * because all entries end up in the same Hashtable.
	 */
	private void saveAll(Hashtable h)
	{
		storeValue("serport", serverPort, h);
		storeValue("serurl", serverUrl, h);
		storeValue("tt", sessionToken, h);
		storeValue("subscription", subscription, h);
		storeValue("timeBombEndDate", Long.toString(trialEndMillis), h);
		storeValue("timeBombNumStarts", Integer.toString(startCount), h);

		saveModels(h);
		saveDvrModels(h);
		saveCameras(h);
		saveDvrs(h);
		saveSites(h);
		saveLastCamera(h);
		saveLastDvr(h);
		saveLastSite(h);
		saveRegistration(h);
	}

	private void saveInt(String key, int val, Hashtable h)
	{
		storeValue(key, Integer.toString(val), h);
	}

	/**
	 * Skipping nulls leaves the key absent, so on the next load the matching loadText default
	 * applies.
	 */
	private synchronized boolean storeValue(String key, String value, Hashtable h)
	{
		// Hashtable accepts neither null keys nor null values
		if ((key == null) || (value == null))
			return false;

		h.put(key, value);

		return true;
	}

	public boolean isSaveRequested()
	{
		return saveRequested;
	}

	public void requestSave()
	{
		saveRequested = true;
	}

	public void setSubscription(String subscription)
	{
		this.subscription = subscription;
		TextLayout.log("subscription: " + this.subscription);
		
	}

	public void setSessionToken(String sessionToken)
	{
		this.sessionToken = sessionToken;
		
	}
	
	/**
	 * Fixed text prepended to every id from createSessionId.
	 */
	private static String clientPrefix()
	{
		return "MCVXJ2ME";
	}
	
	static private int cachedClientType = -1;

	/**
	 * Zero, negative or non-numeric values become 0; every result, including 0, is cached after
	 * the first call.
	 */
	public static int getClientType()
	{
		if (cachedClientType >= 0)
			return cachedClientType;
		
		String s = getInstance().readProperty("X-AlbeRia-ClientType", "0").trim();		
		try
		{
			cachedClientType =  Integer.parseInt(s);
			if (cachedClientType <= 0)
			{
				cachedClientType = 0;
				return cachedClientType;
			}
		}
		catch (Exception e)
		{
			cachedClientType = 0;
		}
		return cachedClientType;
	}
		
}
