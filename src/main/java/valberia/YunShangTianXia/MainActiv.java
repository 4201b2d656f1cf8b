/*
 * Shows the launch screen, checks the network and the SOAP service, registers the device once,
 * then opens the main tab screen. onCreate sets StrictMode, reads the device ID and app version,
 * builds a main-thread Handler and calls getData, which does every network step on a worker
 * thread. The worker reports failures and the registration result to the Handler by message code.
 * The Handler shows an error dialog whose button reveals the reload area, and tapping that area
 * runs getData again. Static fields hold the service addresses and values that other screens read.
 */
package valberia.YunShangTianXia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tendcloud.tenddata.TCAgent;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MainActiv extends Activity implements View.OnClickListener {
    /**
     * XML namespace of both SOAP requests built here; soapAction is formed from SystemUrl instead.
     */
    public static final String NAMESPACE = "http://ns.example/";
    public static final String TAG = "valberia.YelloPage";
    
    public static String ImageDomain = "http://app.example";
    public static String SystemUrl = "http://app.example/";
    public static String SystemFile = "AppApi.asmx";
    /**
     * Computed once when the class loads, so assigning SystemUrl or SystemFile later leaves the
     * endpoint unchanged.
     */
    public static String SystemEndPoint = SystemUrl + SystemFile;
    /**
     * Filled by getRemoteValid from the first property of the reply. While it is empty, getData
     * runs the network and service checks; once it is set, later calls skip them for the life of
     * the process.
     */
    public static String MachineIP = "";
    
    public static int versionCode=0; //版本号
    public static String versionName=""; //版本名称

    /**
     * Passed by other screens as the "userid" extra; starts as "0".
     */
    public static String UserID = "0";
    
    public static String strUserInfo = "";
    public static String strAboutInfo = "";

    public String mDeviceID;
    /**
     * getRemoteValid sets this to 30, 31 or 32 before returning false, and the worker sends it as
     * the message code; each of those codes has its own dialog.
     */
    private int intErrorCode = 0;
    
    /**
     * Replaced in onCreate by createHandler; the worker posts to whatever getHandler returns at
     * that moment.
     */
    private Handler mHandler = new Handler();
    
    private RelativeLayout layout_WelcomeReload;
    
    @Override
  	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        this.initNetWorkSetting();

        // ANDROID_ID is later sent as strDeviceToken when the device registers.
        mDeviceID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Built on the main thread, so handleMessage runs on the UI thread and may show dialogs.
        mHandler = createHandler();

        versionName = getAppVersionName();
        versionCode = getAppVersionCode();
        
        layout_WelcomeReload=(RelativeLayout)findViewById(R.id.layout_WelcomeReload);
    	layout_WelcomeReload.setOnClickListener(this);
        
        // Runs after the reload area is found, because a failure dialog's button makes that area
        // visible.
        this.getData();

        TCAgent.LOG_ON = true;

		TCAgent.init(this);
		TCAgent.setReportUncaughtExceptions(true);
	}
	
	private void getData(){
		// Read on the main thread before the worker starts. "1" means an earlier registration
		// reply was "true", so registration is skipped.
		final String strIsDevRegister = Utils.getSettingInfos(MainActiv.this, SettDevRegi);
		
        final Thread thread = new Thread(new Runnable(){
	    	public void run() {
	    		// Only runs whose MachineIP is still empty do these checks.
	    		if("".equals(MachineIP)){
	    	        // With no active or available network, code 10 is sent and no request is made.
	    	        if(!TestNetWork(MainActiv.this)){
	    	        	Message msg = new Message();
		     	        msg.what=10;
		     	       getHandler().sendMessage(msg);
		     	       return;
	    	        }
	    	        // A failed service call sends the stored code: 30 if the call threw, 31 for an
	    	        // empty reply, 32 for a reply that could not be read.
	    	        if(!getRemoteValid()){
	    	        	Message msg = new Message();
	    	        	msg.what=intErrorCode;
	    	        	
	    	        	getHandler().sendMessage(msg);
	    	        	return;
	    	        }
	    		}
	    		
	    		// Registration is tried on every launch until the stored flag is "1". The result
	    		// travels in resultRegister and is checked by the Handler on code 8; a failed
	    		// registration does not stop startup.
	    		if(!"1".equals(strIsDevRegister)){
	    			getDeviceRegister();
	    			
	    			Message msg = new Message();
	    			msg.what=8;
	    			
	    			getHandler().sendMessage(msg);
	    		}
    	        
    	        intErrorCode=0;

    			// Opens the tab screen whether or not registration succeeded, and this screen is
    			// not finished.
    			Intent intent = new Intent();
    			intent.setClass(MainActiv.this, MainTabActiv.class);
    			startActivity(intent);
	    	}
	    });
        thread.start();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_WelcomeReload:
				// Hides the reload area while the checks repeat; an error dialog shows it again.
				layout_WelcomeReload.setVisibility(View.GONE);
				
				try{
					this.getData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			default:
			    break;
		}
    }

    public Handler getHandler(){
    	return mHandler;
    }
    /**
     * Codes 10 and 30 to 32 show an error dialog whose button reveals the reload area, and code 8
     * stores the registration flag. Any other code is ignored.
     */
    private Handler createHandler(){
    	Handler handler = new Handler(){
 			@Override
 		    public void handleMessage(Message msg) {
 		        super.handleMessage(msg);
 		        // A rotated screen's check reports to the screen that replaced it; this one can show
 		        // no dialog any more.
 		        if (isChangingConfigurations()) return;
 		        
 		        switch(msg.what){

	 	            case 10:
               		 new AlertDialog.Builder(MainActiv.this)
					.setTitle("系统错误")
					.setMessage("Err" + msg.what + ": 未能连接到系统服务器,请检查网络")
					.setPositiveButton("确定", onClickListener).show();
					 
					break;
	 	        	case 30:
	              		 new AlertDialog.Builder(MainActiv.this)
					.setTitle("系统提示")
					.setMessage("Err" + msg.what + ": 远程服务器未开启 或 服务无效  ")
					.setPositiveButton("确定", onClickListener).show();
					 
					break;
	 	        	case 31:
	              		 new AlertDialog.Builder(MainActiv.this)
					.setTitle("连接服务器错误")
					.setMessage("Err" + msg.what + ": 远程服务未开启 或 服务无效 ")
					.setPositiveButton("确定", onClickListener).show();
					 
					break;
	 	        	case 32:
	              		 new AlertDialog.Builder(MainActiv.this)
					.setTitle("系统提示")
					.setMessage("Err" + msg.what + ": 远程服务器未开启 或 服务无效  ")
					.setPositiveButton("确定", onClickListener).show();
					 
					break;
	 	        	case 8:
	 	        		// Only the exact reply "true" marks the device as registered; anything
	 	        		// else leaves the flag unset, so the next launch registers again.
	 	        		if("true".equals(resultRegister)){
	 	        			Utils.saveSettingInfos(MainActiv.this,SettDevRegi,"1");
	 	        		}
 		        	 
					break;
	 	        	
 		        }
 		    }
 		};
 		return handler;
    }
    
   	/**初始化网络设置
   	 * 
   	 */
   	private void initNetWorkSetting(){
   		// The thread policy only logs disk and network access; the requests in this class run on a
   		// worker thread.
   		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
   		.detectDiskReads()
   		.detectDiskWrites()
   		.detectNetwork()
   		.penaltyLog()
   		.build());

   		// Leaked SQLite objects are logged and then end the process.
   		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
   		.detectLeakedSqlLiteObjects()
   		.penaltyLog()
   		.penaltyDeath()
   		.build());
   	}
   	
   	@SuppressWarnings("unused")
	public boolean TestNetWork(Context context){
   		boolean hasNetwork = true;
        if(context != null)
        {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if(mNetworkInfo == null) return false;
            boolean mNetworkAvailable = mNetworkInfo.isAvailable();
            if (mNetworkAvailable)
            {
                hasNetwork = true;
            }
            else
            {
                hasNetwork = false;
            }
        }
        else
        {
        	hasNetwork = true;
        }
        return hasNetwork;
	}
   	
	/**
	 * Sends MODEL-SDK-RELEASE, e.g. "X-30-11", as strMachineOsName and stores the first reply
	 * property in MachineIP. It blocks on the network, so it runs on the worker thread. On failure
	 * it sets intErrorCode and returns false.
	 */
	public boolean getRemoteValid(){
    	boolean is  = false;
    	final String methodName = "GetIPAddressByMachine";
    	final String soapAction =  SystemUrl + methodName;
    	
    	SoapObject rpc = new SoapObject(NAMESPACE, methodName);
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
    	String sysInfo = android.os.Build.MODEL+"-"+android.os.Build.VERSION.SDK+"-"+android.os.Build.VERSION.RELEASE;
    	 //参数名                   值
    	 rpc.addProperty("strMachineOsName", sysInfo);
    	 envelope.bodyOut = rpc;// 用于传出参数
    	 envelope.dotNet = true;// 用于支持.net
    	 envelope.setOutputSoapObject(rpc);
    	 
    	 HttpTransportSE httpTS = new HttpTransportSE(SystemEndPoint);
    	 
    	try{
			// Any exception from the call gives code 30.
			httpTS.call(soapAction, envelope);
		 } catch (Exception e) {
			 e.printStackTrace();
			 intErrorCode = 30;
			 return is ;
		 }
    	 
    	if(envelope.bodyIn==null) {
			 intErrorCode = 31;
 			 return is ;
 		 }else{
 			 try{
 				// A reply that is not a SoapObject, or that has no property 0, gives code 32.
 				SoapObject result = (SoapObject)envelope.bodyIn;
 				MachineIP = result.getProperty(0).toString();

 				is = true;
 			 }catch(Exception e){
 				
 				intErrorCode = 32;
 	 			return is ;
 			}
 		 }
    	 
    	return is;
    }

	private String resultRegister = "";
	private final String SettDevRegi = "settDevRegi";
	
	/**
	 * Sends the OS release, model, ANDROID_ID, brand and app version name, and keeps the first
	 * reply property in resultRegister. getData ignores the return value and relies on
	 * resultRegister alone.
	 */
	public boolean getDeviceRegister(){
    	boolean is  = false;
    	final String methodName = "registerMachineInfo";
    	final String soapAction =  SystemUrl + methodName;
    	
    	SoapObject rpc = new SoapObject(NAMESPACE, methodName);
    	// The order here is "Android OS-", then release, then model, unlike the string in
    	// getRemoteValid.
    	String sysInfo = "Android OS-"+android.os.Build.VERSION.RELEASE+'-'+android.os.Build.MODEL;
    	
    	String strUUID = mDeviceID;
    	String strBrand = android.os.Build.BRAND;
    	String strVersion = getAppVersionName();
	    
    	 //参数名                   值
    	rpc.addProperty("strMachineOsName", sysInfo);
    	
    	rpc.addProperty("strDeviceToken", strUUID);
    	rpc.addProperty("strDeviceBrand", strBrand);
    	rpc.addProperty("strAppVersionInfo", strVersion);
    	
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
    	 envelope.bodyOut = rpc;// 用于传出参数
    	 envelope.dotNet = true;// 用于支持.net
    	 envelope.setOutputSoapObject(rpc);
    	 
    	 HttpTransportSE httpTS = new HttpTransportSE(SystemEndPoint);
    	 
    	try{
			httpTS.call(soapAction, envelope);

		 } catch (Exception e) {
			 e.printStackTrace();
			 // A failed call leaves resultRegister unchanged, so it stays empty unless an earlier
			 // call set it.
			 return is ;
		 }
    	 
    	if(envelope.bodyIn!=null){ 
			 try{
				 SoapObject result = (SoapObject)envelope.bodyIn;
				 resultRegister = result.getProperty(0).toString();
				 
				 is = true;
			 } catch (Exception e) {
				e.printStackTrace();
			 }
       	 }
    	
    	return is;
	}
	
    /**
     * 获取android-sdk的版本号
     * @return
     */
    public static int getAndroidSDKVersion() {
        // Parses the legacy SDK string and returns 0 if that string is not a number.
        int version = 0;
        try {
            version = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            Log.e(TAG, e.toString());
        }
        
        return version;
    }

    /**获取当前App的版本名称
     * @return
     */
    public String getAppVersionName() {
        // Returns "" when the package has no version name or the lookup throws.
        String versionName = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo;
            
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
            
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        
        return versionName;
    }
    
    /**获取当前App的版本Code
     * @return
     */
    public int getAppVersionCode() {
        // Returns 0 if the package lookup throws.
        int versionCode = 0;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo;
            
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        
        return versionCode;
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// Ends the whole process, including other activities and any running worker threads, only
    	// when the screen is closed for good; a rotation or the system reclaiming this back-stack
    	// screen leaves the process running so the screens can be recreated.
    	if (isFinishing()) android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returning true consumes the back key. Only the dialog's confirm button finishes the
    	// screen, and then onDestroy ends the process.
    	boolean bln = true;

		if (keyCode==KeyEvent.KEYCODE_BACK) {
	    	  new AlertDialog.Builder(this) 
		 		.setTitle("系统提示") 
		 		.setMessage("确定要退出系统！ ") 
		 		.setNegativeButton("取消", new DialogInterface.OnClickListener(){ 
					// Cancel only closes the dialog.
					public void onClick(DialogInterface dialog, int which){
					}
		 		}) 
		 		.setPositiveButton("确定", new DialogInterface.OnClickListener(){ 
					public void onClick(DialogInterface dialog, int whichButton){ 
						MainActiv.this.finish();
					}
		 		}) 
		 		.show();
		    }else{
		    	bln = super.onKeyDown(keyCode, event);
		    }
		
		return bln;
    } 

  	@Override
    protected void onResume() {
    	super.onResume();
		
    	TCAgent.onResume(this);
    }

	@Override
	protected void onPause() {
		super.onPause();
		
		TCAgent.onPause(this);
	}

    /**
     * Shared by every error dialog: confirming reveals the reload area, and clicking that area
     * hides it and runs getData again.
     */
    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which) {
			layout_WelcomeReload.setVisibility(View.VISIBLE);
		}
    };
}
