/*
 * Keeps the app's settings in one SharedPreferences store and mirrors each value in a field. Init
 * must run once with a Context before any getter or save call: it opens the store and its editor,
 * loads every value with its default, works out the cache and save folders, and clears the
 * first-run flag. Each Save or set method that persists updates its field and commits its key at
 * once. Getters return only the field, so the store is read only during Init. getInstance hands
 * out one shared object, though the constructor is also public.
 */
package com.norribex.ir.file.image.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;

import com.norribex.ir.file.imagepro.R;

import java.io.File;

public class IRPrefsClass {

	public static String FILE_PATH = "filepath";
	public static String FILE_PATH_INDEX = "filepathIndex";
	public static String FILE_PATH_List_index = "filepathListIndex";
	public static String FILE_PATH_List = "filepathList";
	public static String PREVIEW_DEL = "PreviewDelete";
	public static String PREVIEW_UPDATA = "PreviewUpdata";
	public static String EDIT_SAVE = "fliesave";
	public static String PREVIEW_RESULT = "PreviewResult";
	
	/**
	 * Both stay null until Init, so every read and save helper below depends on Init having run
	 * first.
	 */
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private static IRPrefsClass instance = null;
	private Context contxt=null;
	private String syslanguage;
	
	private String mobleID;
	private String userID;
	private boolean autoSync;
	private boolean wifiDevice=true;
	
	private String  cacheFilePath;
	
	private final String Config_TEMPUNIT="TEMPUNIT";
	private final String Config_VIEDOSIZE="VIEDOSIZE";
	private int temptype=0;
	private int videwtype=0;
	
	private final String Config_SelectCOLOR="SelectCOLOR";
	/**
	 * These initial colours survive only while nothing nonzero is stored, because Init replaces
	 * them only when readInt returns something other than 0.
	 */
	private int selectColor=0xffd0be42;
	private final String Config_UNSelectCOLOR="UNSelectCOLOR";
	private int unSelectColor=0xffffffff;
	
	private final String Config_MAXTempCOLOR="MAXTempCOLOR";
	private int maxTempColor=0xffff0000;
	private final String Config_MINTempCOLOR="MINTempCOLOR";
	private int minTempColor=0xff0000ff;
	
	private final String Config_RECTCOLOR="RECTCOLOR";
	private int rectColor=0xff0000ff;
	
	private final String Config_DOUBLELOCK="DOUBLELOCK";
	private boolean doublelock=true;
	private final String Config_SHOWTEMP="SHOWTEMP";
	private boolean showTemp;
	private final String Config_SHOWGPS="SHOWGPS";
	private boolean showGPS=true;
	private final String Config_SHOWMAXMIN="SHOWMAXMIN";
	private boolean showMaxMin=true;
	
	private final String Config_HEADSTR="HEADSTR";
	private String headstr="";
	private final String Config_FOOTERSTR="_FOOTERSTR";
	private String footerstr="";
	
	
	private final String Config_ENSBLEICO="ENSBLEICO";
	private boolean enableico=false;
	private final String Config_ICOPATH="ICOPATH";
	private String icopath;
	private final String Config_DELAULPATH="DELAULPATH";
	/**
	 * Evaluated when the object is built; in the non-AndroidFileSaveVersion branch of Init this
	 * value is the base the app name is appended to.
	 */
	private String defaulpath = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	
	private final String Config_FIRSTRUN="FIRSTRUN";
	private boolean firstRun;
	
	private final String Config_LANGUAGE="LANGUAGE";
	private final String Config_mobleID="MOBLEID";
	private final String Config_UserID="UserID";
	private final String Config_EnableSync="EnableSync";
	private final String Config_AutoSync="AutoSync";
	private boolean enableSync;
	
	public IRPrefsClass() {		
	}
	
	/**
	 * Synchronized so two first calls cannot create two instances; Init itself is not guarded.
	 */
	public static synchronized IRPrefsClass getInstance(){
		if (instance == null){
			instance = new IRPrefsClass();						
		}		
		return instance;
	}
	
	public void Init(Context contxt){
		
		this.contxt=contxt;
		// The store's file name is the class's full name, so it changes if the class is renamed or
		// moved.
		settings = contxt.getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
		editor = settings.edit();
		// Without shared storage the app's internal cache stands in.
		cacheFilePath=(contxt.getExternalCacheDir()!=null?contxt.getExternalCacheDir():contxt.getCacheDir()).getPath();
		
		 // readInt falls back to 0, so an unsaved unit or video size reads as 0.
		 temptype=readInt(Config_TEMPUNIT);	
		 
		  videwtype=readInt(Config_VIEDOSIZE);
		  
		  int tempcl=readInt(Config_SelectCOLOR);
		  // A stored 0 is treated as unset, so saving the colour value 0 reads back as the
		  // built-in default on the next Init.
		  if(tempcl!=0){
			  selectColor=tempcl;
		  }
		  tempcl=readInt(Config_UNSelectCOLOR);
		  if(tempcl!=0){
			  unSelectColor=tempcl;
		  }
		  
		  tempcl=readInt(Config_MAXTempCOLOR);
		  if(tempcl!=0){
			  maxTempColor=tempcl;
		  }
		  
		  tempcl=readInt(Config_MINTempCOLOR);
		  if(tempcl!=0){
			  minTempColor=tempcl;
		  }
		  
		  tempcl=readInt(Config_RECTCOLOR);
		  if(tempcl!=0){
			  rectColor=tempcl;
		  }
		  // a "0" in the sixth entry of the resource list turns the default off
		  boolean bl=true;
		  try {
			// Example: "1,1,1,1,1,0" splits into six entries, mtemp[5] is "0" and bl becomes
			// false; a list of five or fewer entries, or any exception, leaves it true.
			String camtemp=contxt.getString(R.string.temp_set_show);
			String mtemp[]=camtemp.split(",");
			if(mtemp!=null&&mtemp.length>5){
				if(mtemp[5].equals("0")){
					bl=false;
				}
			}
			
		} catch (Exception e) {
			bl=true;
		}
		  doublelock = readBoolean(Config_DOUBLELOCK, bl);
		  
		  showTemp = readBoolean(Config_SHOWTEMP, true);
		  // Init passes false here, so a fresh store yields false even though the field starts as
		  // true.
		  showGPS = readBoolean(Config_SHOWGPS, false);
		  showMaxMin = readBoolean(Config_SHOWMAXMIN, true);
		  // readString falls back to "", so header, footer and icon path are never null after
		  // Init.
		  headstr = readString(Config_HEADSTR);
		  footerstr = readString(Config_FOOTERSTR);
		  
		  enableico=readBoolean(Config_ENSBLEICO, false);
		  icopath=readString(Config_ICOPATH);
		  
		  // When AndroidFileSaveVersion() is true, the app-specific external files folder plus "/"
		  // is used and the stored DELAULPATH is ignored; otherwise the stored path wins, else
		  // storage root plus app name plus "/", created if absent.
		  if(OtherTools.AndroidFileSaveVersion()){
			  defaulpath=contxt.getExternalFilesDir("").getPath()+"/";
		  }else{
			  String temppath =readString(Config_DELAULPATH);
			  if((temppath!=null)&&(temppath.length()>0)){
				  defaulpath=temppath;
			  }else{
				  defaulpath=defaulpath+"/"+contxt.getString(com.velvonex.Tools.R.string.app_name)+"/";
			  }
			  File mfpath=new File(defaulpath);		  	
			  if(!mfpath.exists()){
				   mfpath.mkdirs();			  
			  }
		  }
		  
		  // On the first launch this reads true and immediately stores false, so firstRun stays
		  // true only until the next Init.
		  firstRun=readBoolean(Config_FIRSTRUN, true);
		  if(firstRun){
			  saveBoolean(Config_FIRSTRUN, false);
		  }
		  // The stored LANGUAGE value is loaded here, while setSysLanguage itself only changes the
		  // field.
		  setSysLanguage(readString(Config_LANGUAGE));
		  mobleID=readString(Config_mobleID);
		  userID=readString(Config_UserID);
		  // Same rule as the earlier resource check but on main_set; bl is reset so the first
		  // result does not carry over, and one result seeds the defaults of both sync flags.
		  bl=true;
		  try {
			String camtemp=contxt.getString(R.string.main_set);
			String mtemp[]=camtemp.split(",");
			if(mtemp!=null&&mtemp.length>5){
				if(mtemp[5].equals("0")){
					bl=false;
				}
			}			
		} catch (Exception e) {
			bl=true;
		}
		  autoSync=readBoolean(Config_AutoSync, bl);
		  enableSync=readBoolean(Config_EnableSync, bl);
	}
	
	/**
	 * commit writes synchronously, so each save costs one blocking write on the calling thread.
	 */
	private void saveString(String key,String st){
		editor.putString(key, st);
		editor.commit();
	}
	
	private String readString(String key){		
		return settings.getString(key, "");
	}

	private void saveInt(String key,int ttp){
		editor.putInt(key, ttp);
		editor.commit();
	}
	
	private int readInt(String key){
		return settings.getInt(key, 0);
	}
	
	/**
	 * Takes a Boolean, so passing null throws NullPointerException when it is unboxed for
	 * putBoolean.
	 */
	private void saveBoolean(String key,Boolean bl){
		editor.putBoolean(key, bl);
		editor.commit();
	}
	
	private boolean readBoolean(String key,boolean defaultb){
		return settings.getBoolean(key, defaultb);
	}
	
	public int getTempUnit(){		
		return temptype;
	}
	

		/**
		 * Updates the field first, then persists; the same pattern holds for every Save method
		 * below.
		 */
		public  void SaveTempUnit(int ttp){
			temptype=ttp;
			saveInt(Config_TEMPUNIT, ttp);		
		}
		
		public  int getVideoSize(){		
			return videwtype;
		}
		
		public  void SaveVideoSize(int ttp){
			videwtype=ttp;
			saveInt(Config_VIEDOSIZE, ttp);		
		}
		

		public  void SaveSelectColor(int ttp){
			selectColor=ttp;
			saveInt(Config_SelectCOLOR, ttp);		
		}
		public  int getSelectColor(){		
			return selectColor;
		}
		
		public  void SaveUnSelectColor(int ttp){
			unSelectColor=ttp;
			saveInt(Config_UNSelectCOLOR, ttp);		
		}
		public  int getUnSelectColor(){		
			return unSelectColor;
		}
		public  void SaveMaxTempColor(int ttp){
			maxTempColor=ttp;
			saveInt(Config_MAXTempCOLOR, ttp);		
		}
		public  int getMaxTempColor(){		
			return maxTempColor;
		}
		
		public  void SaveMinTempColor(int ttp){
			minTempColor=ttp;
			saveInt(Config_MINTempCOLOR, ttp);		
		}
		public  int getMinTempColor(){	
			return minTempColor;
		}
		
		public  void SaveRectColor(int ttp){
			rectColor=ttp;
			saveInt(Config_RECTCOLOR, ttp);		
		}
		public  int getRectColor(){	
			return rectColor;
		}
		
		public  void SaveDoubleLock(Boolean ttp){
			doublelock=ttp;
			saveBoolean(Config_DOUBLELOCK, ttp);		
		}
		public  boolean getDoubleLock(){			
			return doublelock;
		}
		
		public  void SaveShowGPS(Boolean ttp){
			showGPS=ttp;
			saveBoolean(Config_SHOWGPS, ttp);		
		}
		public  boolean getShowGPS(){			
			return showGPS;
		}
		
		public  boolean getShowMaxMin(){			
			return showMaxMin;
		}
		public  void SaveShowMaxMin(boolean ttp){
			showMaxMin=ttp;
			saveBoolean(Config_SHOWMAXMIN, ttp);		
		}
		
		public  void SaveShowTemp(Boolean ttp){
			showTemp=ttp;
			saveBoolean(Config_SHOWTEMP, ttp);		
		}
		public  boolean getShowTemp(){			
			return showTemp;
		}

		public  void SaveHeadStr(String ttp){
			headstr=ttp;
			saveString(Config_HEADSTR, ttp);		
		}
		
		public  String getHeadStr(){			
			return headstr;
		}
		
		public  void SaveFooterStr(String ttp){
			footerstr=ttp;
			saveString(Config_FOOTERSTR, ttp);		
		}
		
		public  String getFooterStr(){
			return footerstr;
		}
		public  void SaveEnableico(Boolean ttp){
			enableico=ttp;
			saveBoolean(Config_ENSBLEICO, ttp);		
		}
		
		public  boolean getEnableico(){
			return (enableico);
		}
		
		public  void SaveIcoPath(String ttp){
			icopath=ttp;
			saveString(Config_ICOPATH, ttp);		
		}
		
		public  String getIcoPath(){
			return icopath;
		}
		
		
		/**
		 * Persisted as given; in the AndroidFileSaveVersion case the next Init ignores it.
		 */
		public void SaveDefaluPath(String ttp){
			defaulpath=ttp;
			saveString(Config_DELAULPATH, ttp);		
		}
		
		public String getCacheFilePath(){
			return cacheFilePath;
		}
		
		/**
		 * After Init ends in "/" unless SaveDefaluPath stored a value without one.
		 */
		public String getDefaulPath(){
			return defaulpath;
		}		
	
		public String getDefalu_File_Video_Path(){
			return defaulpath;
		}		
		
		/**
		 * Appends directly, so a base without a trailing slash, e.g. "/x/App", gives
		 * "/x/Appcapture/".
		 */
		public String getDefalu_File_Image_Path(){
			return defaulpath+"capture/";
		}
		
		public String getDefalu_File_WIFI_Image_Path(){
			return defaulpath+"WIFI/";
		}
		
		public boolean getFirstRun(){
			return firstRun;
		}
		/**
		 * Unlike Init, this can set the stored flag back to true, making the next Init report a
		 * first run again.
		 */
		public void SaveAppFirstRun(boolean st){
			saveBoolean(Config_FIRSTRUN, st);
			firstRun=st;
		}

		public String getSysLanguage() {
			return syslanguage;
		}

		public void setSysLanguage(String syslanguage) {
			this.syslanguage = syslanguage;
		}	
		
		private void setLanguage(String ll){

			Resources resources = contxt.getResources();//获得res资源对象

			resources.getConfiguration();//获得设置对象

			resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。

		}

		public String getMobleID() {
			return mobleID;
		}

		/**
		 * The same write-through pattern holds for the user ID and both sync flags below.
		 */
		public void setMobleID(String mobleID) {
			this.mobleID = mobleID;
			saveString(Config_mobleID, mobleID);		
		}

		public String getUserID() {
			return userID;
		}

		public void setUserID(String userID) {
			this.userID = userID;
			saveString(Config_UserID, userID);		
		}

		public boolean isAutoSync() {
			return autoSync;
		}

		public void setAutoSync(boolean autoSync) {
			this.autoSync = autoSync;
			saveBoolean(Config_AutoSync, autoSync);
		}

		public boolean isEnableSync() {
			return enableSync;
		}

		public void setEnableSync(boolean enableSync) {
			this.enableSync = enableSync;
			saveBoolean(Config_EnableSync, enableSync);
		}

		public boolean isWifiDevice() {
			return wifiDevice;
		}

		/**
		 * Kept only in memory, so each new instance starts at true.
		 */
		public void setWifiDevice(boolean wifiDevice) {
			this.wifiDevice = wifiDevice;
		}		
	
}
