/*
 * Answers integer-coded requests and runs actions for the caller, returning a String where there
 * is one to return. Init must run first: it stores the activity that every UI case uses, and
 * caches the screen metrics and device id that later queries return. FuncCall switches on the
 * request code. Queries return a value at once. Actions that start activities or send messages are
 * posted to the UI thread, so the call returns null before they run. getAndroidUrl, SaveNowTime
 * and contains are helpers that FuncCall uses.
 */
package com.CalleNo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.vending.billing.util.IdealBillingHelper;
import com.selmeria.Ideal;
import com.melsaDex.Snake.mangolee.ru.Defence3D;
import com.td.TDManager;
import com.toast.ToastService;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.UUID;

/**
 * All c++ to java calls go through this class.
 */
public class CalleNo{
	//all c++ to java, please use CalleNo.FuncCall(mType,param) function
	public static final int FC_Visible				   	= 1;
	/**
	 * Only some codes have a case in FuncCall. A code with no case, such as FC_Visible or
	 * FC_CloseToast, does nothing and returns null.
	 */
	public static final int FC_Channel		   			= 2;      			   //回傳專案頻道id
	public static final int FC_ShowBuySub	   			= 3;
	public static final int FC_DisplayMetrics	   		= 4;				   //取得螢幕資訊
	public static final int FC_Version         			= 5;				   //取得App版本
	public static final int FC_91Click         			= 6;
	public static final int FC_Email         			= 7;				   //寄信給專案
	public static final int FC_Score         			= 8;
	public static final int FC_MoreGame         		= 9;
	public static final int FC_Rate         			= 10;			  	   //評分
	public static final int FC_Mail         			= 11;
	public static final int FC_Language         		= 12;
	public static final int FC_PkGame         			= 13;
	public static final int FC_StateGame         		= 14;
	public static final int FC_NUMScore         		= 15;
	public static final int FC_ChartBoost         		= 16;
	public static final int FC_ChartBoostBool         	= 17;
	public static final int FC_TalkingData         		= 18;			  	   //啟動開始打TALKING DATA
	public static final int FC_BuyGem         			= 19;			  	   //購買寶石
	public static final int FC_FacebookBind         	= 20;
	public static final int FC_FacebookLogin         	= 21;
	public static final int FC_DeviceIdLogin         	= 22;			  	   //DeviceId登入
	public static final int FC_FacebookLoginRequest     = 23;
	public static final int FC_OS_Version     			= 24;        	   	   //OS版本
	public static final int FC_GET_uuid     			= 25;        	   	   //GET uuid
	public static final int FC_Get_Region     			= 26;        	   	   //GET Region
	public static final int FC_Get_Timezone     		= 27;        	   	   //取得當地時區
	public static final int FC_TalkingDataOnly     		= 29;            	   //只送出TD事件
	public static final int FC_Update_App     			= 30;              	   //丟 Url Download App 更新
	public static final int FC_QQLogin     				= 31;
	public static final int FC_SinaLogin     			= 32;
	public static final int FC_GoogleLogin     			= 33;
	public static final int FC_IdealLogin     			= 34;
	public static final int FC_IdealRegister     		= 35;
	public static final int FC_BuyGemOK     			= 36;
	public static final int FC_NotifyUserId     		= 37;            	   //Ideal Login's UserId
	public static final int FC_CloseToast     			= 38;
	public static final int FC_OpenToast     			= 39;              	   //啟動Toast
	public static final int FC_SaveNowTime     			= 40;              	   //儲存當前時間
	public static final int FC_LoginType_DeviceId    	= 41;              	   //登入帳號方式,deviceId
	public static final int FC_LoginType_Qihoo      	= 42;
	public static final int FC_LoginType_UC     		= 43;
	public static final int FC_LoginType_WanDouJia      = 44;
	public static final int FC_Set_Facebook_share     	= 104;            	   	//開啟連線分享
	/**
	 * Public so other code can add entries. Here it is only read, through contains, when
	 * FC_NotifyUserId checks for the "Google" entry.
	 */
	public static  ArrayList<String> mAvailbleMethod = new ArrayList<String>();
	/**
	 * Null until Init runs. Every case that posts to the UI thread or starts an activity or
	 * service dereferences it, so calling those cases before Init throws NullPointerException.
	 */
	private static Defence3D mContext = null;
	private static String m_DisplayMetrics = null;
	private static String m_androidId = null;
	private static String m_userId = null;
	
	/**
	 * Must be called before FuncCall. The metrics and ANDROID_ID are read once here, so later
	 * FC_DisplayMetrics and FC_DeviceIdLogin calls return these cached values.
	 */
	public static void Init(Defence3D context)
	{
		mContext = context;
		m_DisplayMetrics = getDisplayMetrics(mContext);
		m_androidId = Settings.Secure.getString(
                mContext.getContentResolver(), 
                Settings.Secure.ANDROID_ID);
		// Registers with Ideal under the FC_LoginType_DeviceId code (41), passing a null object.
		Ideal.AddJniObject(CalleNo.FC_LoginType_DeviceId, null);
	}
	/**
	 * Returns a store base URL that ends where the package name should be appended. For the
	 * channel matched below it checks one vendor store package, and otherwise the Play Store
	 * package. If the store app is installed it returns its app-scheme URL, and if not, an http(s)
	 * web page that any browser can open.
	 */
	public static String getAndroidUrl(Context context) {
		String androidBaseUrl = null;
		if (Defence3D.channelID.equals("Samsung")) {
			PackageInfo pInfo = null;
		    try {
		        pInfo = context.getPackageManager().getPackageInfo("com.sec.android.app.samsungapps", 0);
		    } catch (PackageManager.NameNotFoundException e) {
		    }
		    // getPackageInfo throws NameNotFoundException when the package is absent. The empty
		    // catch leaves pInfo null, which selects the web URL.
		    if (pInfo == null)
		    {
		    	Log.i("ideal", "samsung appStore not installed");
		    	androidBaseUrl = "http://www.samsungapps.com/appquery/appDetail.as?appId=";
		    }
		    else
		    {
		    	androidBaseUrl = "samsungapps://ProductDetail/";
		    }
		} else {
			PackageInfo pInfo = null;
		    try {
		        pInfo = context.getPackageManager().getPackageInfo("com.android.vending", 0);
		    } catch (PackageManager.NameNotFoundException e) {
		    }
		    if (pInfo == null)
		    {
				androidBaseUrl = "https://play.google.com/store/apps/details?id=";
		    }
		    else
		    {
				androidBaseUrl = "market://details?id=";
		    }
		}
		return androidBaseUrl;
	}
	/**
	 * Returns null for every action case and for any code with no case. Query cases return
	 * straight from the switch.
	 */
	public static String FuncCall(int mType,String param)
	{
		switch(mType)
		{
		case FC_Update_App:
		{
			final String url = param;
			// param is copied into a final local so the Runnable can capture it. The chooser then
			// lets the user pick which app opens the URL.
			mContext.runOnUiThread(new Runnable(){@Override    public void run() {
			   Uri uri = Uri.parse(url);
			   Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			   Intent chooser = Intent.createChooser(intent, "");
			   mContext.startActivity(chooser);
			}});
			break;
		}
		case FC_Channel:
			return Defence3D.channelID;
		case FC_DisplayMetrics:
			return m_DisplayMetrics;
		case FC_Version:
			// Exactly "code" selects versionCode, and any other string selects versionName.
			return (param.equals("code")) ? Defence3D.versionCode : Defence3D.versionName;
		case FC_OS_Version:
			// Build.VERSION.SDK is the API level as a string, so API 19 gives "android 19".
			return "android " + Build.VERSION.SDK;
		case FC_TalkingData:
			{
				TDManager.Instance().CallFuncOnUIThread(param);
			}
			break;
		case FC_TalkingDataOnly:
			{
				TDManager.Instance().SubmitTDEventOnly(param);
			}
			break;
		case FC_BuyGem:
			{
				IdealBillingHelper.Instance().RequestPurchase(param);
			}
			break;

		case FC_DeviceIdLogin:
		{
			// The ANDROID_ID cached at Init. Changes to the setting after Init are not seen here.
			return m_androidId;
		}
		
		case FC_Rate:
			{
				mContext.runOnUiThread(new Runnable(){@Override    public void run() {
					String packageName = mContext.getPackageName();					
					String androidBaseUrl = getAndroidUrl(mContext);
					String androidURL = androidBaseUrl + packageName;
					mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(androidURL)));
					}});
			}
			break;
		case FC_Email:
			{
				final String mailBody=param;
				// The channel id starts the subject line. param becomes the body of the mail.
				final String mailSubject=Defence3D.channelID;
	            mContext.runOnUiThread(new Runnable(){@Override    public void run() {
				String[] mylist=new String[]{"feedback@game.example"};
				String mySubject=mailSubject+" star conquer back";
				Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
				myIntent.setType("plain/text");

				myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mylist);

				myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySubject);
				myIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailBody);
				mContext.startActivity(myIntent);
                }});
			}
			break;
		case FC_OpenToast:
		{
			// Starting an already running service again delivers a new start request and does not
			// create a second instance.
			mContext.startService(new Intent(mContext, ToastService.class));
		}
		break;
		case FC_GET_uuid:
			{
				String uuid = UUID.randomUUID().toString();
				// Removes the four hyphens at indexes 8, 13, 18 and 23, leaving 32 hex characters.
				// For example, "123e4567-e89b-12d3-a456-426614174000" becomes
				// "123e4567e89b12d3a456426614174000".
				uuid=uuid.substring(0,8)+uuid.substring(9,13)+uuid.substring(14,18)+uuid.substring(19,23)+uuid.substring(24);
				return uuid;
			}
		case FC_Get_Region:
		{
			// The country code of the current locale, such as "TW". It can be an empty string when
			// the locale has no country.
			return mContext.getResources().getConfiguration().locale.getCountry();
		}
	
		case FC_Get_Timezone:
		{
			// Get the OS default timezone
			long time_zone = (TimeZone.getDefault().getRawOffset())/(60*60*1000);
			// Integer division truncates toward zero and ignores daylight saving. For example, a
			// +5:30 raw offset of 19,800,000 ms gives "5", and -3:30 gives "-3".
			return Long.toString(time_zone);
		}
		case FC_NotifyUserId:
		{
			// The id is stored before the Runnable is posted, so the returned value is the new id
			// even though the billing message is sent later.
			setUserId(param);
			mContext.runOnUiThread(new Runnable(){@Override public void run() {
			// The billing handler gets message 10 only when "Google" is listed in mAvailbleMethod.
			// Otherwise only the id is stored.
			if(contains(mAvailbleMethod,"Google"))
			{
				Message msg = new Message();
				msg.what = 10;
				msg.obj = "";
				IdealBillingHelper.Instance().mHandler.sendMessage(msg);
			}
			}});
			return getUserId();
		}
		case FC_SaveNowTime:
		{
			SaveNowTime(param);
		}
		break;
		case FC_Set_Facebook_share:
		{
			
			// param is opened as-is with ACTION_VIEW. A string that no app can handle makes
			// startActivity throw on the UI thread.
			final String androidURL=param;
            mContext.runOnUiThread(new Runnable(){@Override    public void run() {
			mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(androidURL)));
            }});
            
		}
			break;
		}
		return null;
	}

	/**
	 * Writes the current Unix time in whole seconds as decimal text to the file named by param in
	 * the app's data directory, replacing any earlier content. For example, 1,234,567 ms writes
	 * "1234". Any exception, such as a bad path, is swallowed, so a failed write leaves no trace.
	 */
	public static void SaveNowTime(String param)
	{
		long time = System.currentTimeMillis();
		// Write the current time in seconds to the given file
		String pkgName = mContext.getPackageName();
		String Path = "/data/data/" + pkgName ;
		try
		 {
		   FileOutputStream fOut = new FileOutputStream(Path + "/" + param);

		   OutputStreamWriter osw = new OutputStreamWriter(fOut, "UTF-8");
		   osw.write(time/1000+ "");
		   osw.flush();
		   osw.close();
		 } catch ( Exception e ) {}
		
	}
	
	/**
	 * Comma-joined width, height, xdpi, ydpi and density, for example
	 * "1080,1920,440.0,440.0,2.75". Pixel sizes follow the current orientation.
	 */
	public static String getDisplayMetrics(Context cx)
    {
		DisplayMetrics dm = cx.getApplicationContext().getResources().getDisplayMetrics();
		return 	String.valueOf(dm.widthPixels)+
				","+
				String.valueOf(dm.heightPixels)+
				","+
				String.valueOf(dm.xdpi)+
				","+
				String.valueOf(dm.ydpi)+
				","+
				String.valueOf(dm.density);
    }
	public static void setUserId(String userId)
	{
		m_userId = userId;
	}
	public static String getUserId()
	{
		return m_userId;
	}
	/**
	 * Linear scan using equals, so matching is case-sensitive. It returns false for an empty list.
	 * It also logs the list size on every call.
	 */
	private static boolean contains(ArrayList<String> list,String key)
    {	
    	Log.d("init", "init "+list.size());
    	
    	for (int i = 0; i < list.size(); i++) {
    		if(list.get(i).equals(key))
    		{
    			return true;
    		}
    	}
    	return false;
    } 
	
}
