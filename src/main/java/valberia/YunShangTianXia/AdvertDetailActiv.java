/*
 * Shows one advert's detail, fetched by the ID passed in the "advertid" extra, and lets a
 * logged-in user claim its red packet once a 30-second countdown ends. Each network call runs on
 * its own thread, stores its result in a field (strResult, output, intHandlerCode, strErrorInfo)
 * and then posts a Message. The Message's what code picks the UI step in the handler built by
 * createHandler. Claiming requires MainActiv.UserID to be a positive number; otherwise the user
 * goes through a login dialog that calls the SOAP service directly and, on success, writes the new
 * ID into MainActiv.UserID and fetches user info.
 */
package valberia.YunShangTianXia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import valberia.YunShangTianXia.User.UserRegisterActiv;
import valberia.YunShangTianXia.utils.OutPut;
import valberia.controller.SlideShowViewRemote;

public class AdvertDetailActiv extends Activity implements View.OnClickListener{
	/**
	 * This first Handler is replaced in onCreate by createHandler before the first worker thread
	 * is started.
	 */
	private Handler mHandler    = new Handler();
	private ProgressDialog progressDialog = null;
	private String strAdvertID  = "";
	private String strResult    = ""; 
	private String strContactUrl= "";
	/**
	 * Starts as a successful, empty result; each claim attempt replaces it with the server's
	 * reply, which message 0 then reads.
	 */
	public OutPut output 		= new OutPut(true,"");
	private int intHandlerCode  = 0;//--- 0:其它  40:登录成功   41:远程服务未开启或地址无效  42:登录失败（服务端返回错误信息）  
	private String strUserName  = "";
	private String strUserPass  = "";
	private String strErrorInfo = "";
	private AlertDialog alertDialog = null; //菜单登录框  
	
	private SlideShowViewRemote viewpage_banner;
    private LinearLayout layout_AdvertInfo,layout_AdvertCont;
	private TextView textview_AdvertTitle,textview_AdvertInfo;
	private TextView textview_ContName,textview_ContPhone,textview_ContAddress;
	private TextView textview_Button1,textview_Button2,textview_Button3;
	private ProgressBar progressbar_Time;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.useradverdetail);
		// Without the extra, strAdvertID stays "", and that value is what both the fetch and the
		// claim send.
		if(getIntent().hasExtra("advertid") )
			strAdvertID= getIntent().getStringExtra("advertid");
		
		//---对象初始化---
		viewpage_banner  = (SlideShowViewRemote) findViewById(R.id.viewpage_banner);
		layout_AdvertInfo= (LinearLayout) findViewById(R.id.layout_AdvertInfo);
		layout_AdvertCont= (LinearLayout) findViewById(R.id.layout_AdvertCont);
		textview_AdvertTitle= (TextView) findViewById(R.id.textview_AdvertTitle);
		textview_AdvertInfo = (TextView) findViewById(R.id.textview_AdvertInfo);
		textview_ContName   = (TextView) findViewById(R.id.textview_ContName);
		textview_ContPhone  = (TextView) findViewById(R.id.textview_ContPhone);
		textview_ContAddress= (TextView) findViewById(R.id.textview_ContAddress);
		textview_Button1= (TextView) findViewById(R.id.textview_Button1);
		textview_Button2= (TextView) findViewById(R.id.textview_Button2);
		textview_Button3= (TextView) findViewById(R.id.textview_Button3);
		
		textview_Button1.setOnClickListener(this);
		textview_Button2.setOnClickListener(this);
		textview_Button3.setOnClickListener(this);
		
		// The claim button starts disabled and greyed out, and only MyCount.onFinish enables it,
		// so the user must wait out the countdown first.
		textview_Button3.setEnabled(false);
		textview_Button3.setBackgroundResource(R.drawable.titleback_false);
				
		// Built here on the main thread, so handleMessage runs on the UI thread and can touch
		// views that the worker threads must not.
		mHandler = createHandler();
		progressDialog = ProgressDialog.show(AdvertDetailActiv.this, "", "数据加载中... ",true);
		// getUserAdvertData blocks on the network, so it runs off the UI thread; the views are
		// filled later in handler case 1 from the strResult this thread set.
		new Thread(new Runnable() {
			public void run() {
				//-------------------
				getUserAdvertData();
				//------
				Message message = new Message();
				message.what    = 1;
				getHandler().sendMessage(message);
				progressDialog.dismiss();
			}
		}).start();
		
		//--红包倒计时--
		progressbar_Time = (ProgressBar) findViewById(R.id.progressbar_Time);
		// The maximum matches the 30000 ms given to MyCount, so setting progress to the remaining
		// milliseconds empties the bar from full to zero.
		progressbar_Time.setMax(30000);
		
		textview_Button3.setText("领取红包(30)");
		// Ticks every 50 ms for 30 seconds; see MyCount for what each tick updates.
		MyCount mc = new MyCount(30000, 50);
        mc.start();
	}
	
	public Handler getHandler(){
        return mHandler;
	} 
	private Handler createHandler(){
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                	// Result of userLookAdvert: on success the event is reported and the activity
                	// closes; on failure the server's error text is shown and the button, disabled
                	// while the request ran, is enabled again.
                	case 0:
                		if( output.getResult()){
                			TCAgent.onEvent(AdvertDetailActiv.this,"AdvertiseLook");
                    		Toast.makeText(AdvertDetailActiv.this, "领取红包成功",Toast.LENGTH_LONG ).show();
                    		finish();
                		}else{
                			Toast.makeText(AdvertDetailActiv.this, output.getError(), Toast.LENGTH_LONG ).show();
                		}
                		textview_Button3.setEnabled(true);
                		break;
    				// Result of getUserAdvertData; the views are filled from the strResult the
    				// worker left behind.
    				case 1:
    					showUserAdvertDetail(strResult);
    					TCAgent.onEvent(AdvertDetailActiv.this,"AdvertiseOpen");
    					break;
     				// Login succeeded in userLogin, so the login dialog is closed and user info is
     				// loaded for the ID now held in MainActiv.UserID.
     				case 40:
                		TCAgent.onEvent(AdvertDetailActiv.this,"UserLogin");
                		alertDialog.dismiss();
                		getUserInfo();
                		break;
                	// Covers a transport failure, an empty reply or an unreadable reply; code 42
                	// instead shows the server's own message kept in strErrorInfo.
                	case 41:
                		String strAlert41 = "Err41: 远程服务未开启 或 服务器地址无效！";
                		AlertDialog.Builder tDialog41 = new AlertDialog.Builder(AdvertDetailActiv.this);
                		tDialog41.setTitle("登录失败").setIcon(android.R.drawable.ic_dialog_alert)
                		.setMessage(strAlert41).setPositiveButton("确定", null)
                		.show();
                		break;
                	case 42:
                		AlertDialog.Builder tDialog42 = new AlertDialog.Builder(AdvertDetailActiv.this);
                		tDialog42.setTitle("登录失败").setIcon(android.R.drawable.ic_dialog_alert)
                		.setMessage(strErrorInfo).setPositiveButton("确定", null)
                		.show(); 
                		break;
               	 }
           	}
      	};
    	return handler;
	}

	private void getUserAdvertData(){
		String methodName = "GetUserAdvertInfo";
		//---参数列表---
		HashMap<String, String> listParam = new HashMap<String, String>();
		listParam.put("strAdvertID",strAdvertID);
		//-----------
		strResult = Utils.GetRemoteData(methodName,listParam);
	}
	/**
	 * Expects a JSON object whose fields are all strings. A missing field throws JSONException,
	 * which is only logged, so views set before that field keep their new text and later ones stay
	 * unchanged.
	 */
	private void showUserAdvertDetail(String result){
		try {
			JSONObject jsonObj = new JSONObject(result);
			//---获取信息---
			textview_AdvertTitle.setText(jsonObj.getString("AdvertTitle") );
			textview_AdvertInfo.setText(jsonObj.getString("AdvertInfo") );
			textview_ContName.setText("联系人："+jsonObj.getString("ContactName") );
			textview_ContPhone.setText("电    话："+ jsonObj.getString("ContactPhone") );
			textview_ContAddress.setText("地    址："+jsonObj.getString("ContactAddress") );
			strContactUrl  = jsonObj.getString("ContactUrl");
			//--图片集--
			String strJson		= jsonObj.getString("PictureList");
			// Picture URLs arrive as one ";"-separated string, so "a.jpg;b.jpg" gives two slides.
			String[] listPhoto	= strJson.split(";");
			if( listPhoto.length > 0 ){
				viewpage_banner.initData(listPhoto,null,null);
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}
	
	/**
	 * Reloads the same advert ID and redraws through message 1, in the same way as the first load
	 * in onCreate.
	 */
	public void onClick_Refresh(View v) {
    	//---------------------
		progressDialog = ProgressDialog.show(AdvertDetailActiv.this, "", "正在刷新... ", true);
		new Thread(new Runnable() {
			public void run() {
				//-------------------
				getUserAdvertData();
				//------
				Message message = new Message();
				message.what    = 1;
				getHandler().sendMessage(message);
				progressDialog.dismiss();
			}
		}).start();
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		viewpage_banner.Destroy();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.textview_Button1: //--返回按钮--
			finish();
			break;
		case R.id.textview_Button2: //--联系商家--
			Bundle bundle = new Bundle(); 		
			bundle.putString("url", strContactUrl);
			bundle.putString("type", "web");
			//------
			Intent intent = new Intent(this,WebViewActiv.class);
			intent.putExtras(bundle);
	        startActivity(intent);
			break;
		case R.id.textview_Button3: //--领取红包--
			// Only a numeric ID of 1 or more counts as logged in: "5" claims at once, while null
			// or "0" opens the login prompt.
			if( MainActiv.UserID !=null && !MainActiv.UserID.equals("0") && Integer.parseInt(MainActiv.UserID) >= 1 ){
				userLookAdvert();
			}else{
				showLoginAlert();
			}
			break;
		}
	}
    private void showLoginAlert(){
    	AlertDialog.Builder dialog = new AlertDialog.Builder(AdvertDetailActiv.this);
		dialog.setTitle("系统提示");
		dialog.setMessage("请登录后再领取，若您还没有帐号请先注册！");
		//---登录按钮---
		dialog.setPositiveButton("立即登录", new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showLoginWindow();
			}
		});
		//---注册按钮---
		dialog.setNegativeButton("免费注册", new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(AdvertDetailActiv.this,UserRegisterActiv.class);
				startActivity(intent);
			}
		});
		// Not cancelable, so the prompt closes only through one of its two buttons.
		dialog.setCancelable(false);
		dialog.show();
    }
    private void showLoginWindow(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater factory      = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout   		= (LinearLayout) factory.inflate(R.layout.dialogloginview, null);
		//---获取对象---
		final EditText et_username  = (EditText) layout.findViewById(R.id.editText_UserName);
		final EditText et_userpass  = (EditText) layout.findViewById(R.id.editText_UserPass);
		//--加载到界面--
		builder.setView(layout);
		//------------------
		builder.setTitle("用户登录");
		// The listener is null here; the real handler is attached below once the dialog is shown,
		// because getButton has no button to return before show.
		builder.setPositiveButton("立即登录", null );
		builder.setNegativeButton("取消登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		//---显示对话框---
		alertDialog = builder.create();
		alertDialog.show();
		//---替换默认处理，输入无效时不关闭对话框---
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						strUserName = et_username.getText().toString();
						strUserPass = et_userpass.getText().toString();			
						// An empty field gets an error mark and the dialog stays open; the login
						// starts only when both fields are filled.
						if( "".equals(strUserName) ){
							et_username.setError( "您输入登录帐号" );
							et_username.requestFocus();
						}else if( "".equals(strUserPass) ){
							et_userpass.setError( "您输入登录密码" );
							et_userpass.requestFocus();
						}else{
							getUserLogin();
						}
					}
				});   	
    }
	
    /**
     * Runs userLogin on a worker thread, then posts the code it left in intHandlerCode (40, 41 or
     * 42). The field is then reset to 0 so a later login does not reuse a stale code.
     */
    public void getUserLogin(){
		progressDialog = ProgressDialog.show(AdvertDetailActiv.this, "", "登录中,请稍候... ",true);
		new Thread(new Runnable() {
			public void run() {
				//------------
				userLogin(strUserName,strUserPass);
				//------
				Message message = new Message();
				message.what    = intHandlerCode;
				getHandler().sendMessage(message);
				progressDialog.dismiss();
				intHandlerCode  = 0;
			}
		}).start();
	}
	/**
	 * Calls the SOAP method GetUserLogin with a SOAP 1.2 envelope in .NET mode. The outcome is
	 * reported both by the return value and by intHandlerCode for the handler.
	 */
	public boolean userLogin(String userName,String userPass){
		  String methodName    = "GetUserLogin";
		  String soapAction    = MainActiv.SystemUrl + methodName;
		  SoapObject rpc       = new SoapObject("http://soapservice.example/", methodName);		  
		  rpc.addProperty("UserName",userName);
		  rpc.addProperty("UserPass",userPass);
		  //------------------------------------
		  SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		  envelope.bodyOut = rpc;
		  envelope.dotNet  = true;
		  envelope.setOutputSoapObject(rpc);  
		  //------------------------------------
		  HttpTransportSE transport = new HttpTransportSE(MainActiv.SystemEndPoint);
		  try{
			  transport.call(soapAction, envelope);
		  }catch(Exception e){
			  e.printStackTrace();
			  intHandlerCode = 41;
			  return false;
		  }
		  //------
		  if (envelope.bodyIn==null){
			  intHandlerCode = 41;
			  return false;
		  }else{
			  try{
				  SoapObject soapObj = (SoapObject) envelope.bodyIn;
				  // The reply is read by position: property 0 is the success flag as text, 1 is
				  // the user ID on success, and 2 is the error message on failure. Boolean.valueOf
				  // gives true only for "true" (ignoring case), so any other text counts as a
				  // failure.
				  String strResult = soapObj.getProperty(0).toString();
				  boolean booResult= Boolean.valueOf(strResult);
				  if (booResult){
					  MainActiv.UserID = soapObj.getProperty(1).toString();
					  intHandlerCode = 40;
					  return true;
				  }else{
					  strErrorInfo = soapObj.getProperty(2).toString();
					  intHandlerCode = 42;
					  return false;
				  }
			  }catch(Exception e){
				  e.printStackTrace();
				  intHandlerCode = 41;
				  return false;
			  }
		  }
	}
	/**
	 * Stores the reply in the shared MainActiv.strUserInfo and posts message 2.
	 */
	private void getUserInfo(){
		new Thread(new Runnable() {
		   public void run(){
			  String methodName = "GetUserInfo";
			  //---参数列表---
			  HashMap<String, String> listParam = new HashMap<String, String>();
			  listParam.put("strUserID", MainActiv.UserID);
			  //-----------
			  MainActiv.strUserInfo = Utils.GetRemoteData(methodName,listParam);
			  //------
			  Message message = new Message();
			  message.what    = 2;
			  getHandler().sendMessage(message);
			  progressDialog.dismiss();
		  }
		}).start();
	}
	private void userLookAdvert(){
		progressDialog = ProgressDialog.show(AdvertDetailActiv.this, "", "领取中,请稍候... ",true);
		// Disabled before the thread starts so a second tap cannot send a second claim; handler
		// case 0 enables it again.
		textview_Button3.setEnabled(false);
		new Thread(new Runnable() {
			public void run() {
				//-------------------
					String methodName = "UserLookAdvert";
					//---参数列表---
					HashMap<String, String> listParam = new HashMap<String, String>();
					listParam.put("UserID",   MainActiv.UserID);
					listParam.put("AdvertID", strAdvertID);
					//-----------
					output = Utils.UpdateInfo(methodName, listParam);		
				//------
				Message message = new Message();
				message.what    = 0;
				getHandler().sendMessage(message);
				progressDialog.dismiss();
			}
		}).start();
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
	 * Drives the claim button's countdown label and the progress bar, then unlocks the button when
	 * time runs out.
	 */
	class MyCount extends CountDownTimer {
		long lonInterval = 100,lonInFuture = 10000;
		
	    public MyCount(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	        lonInterval = countDownInterval;
	        lonInFuture = millisInFuture;
	    }
	    public void onFinish() {
	    	progressbar_Time.setProgress(0);
			textview_Button3.setEnabled(true);
			textview_Button3.setText("领取红包");
		    textview_Button3.setBackgroundResource(R.drawable.titleback);
	    }
	    public void onTick(long millisUntilFinished) {
	    	// The label shows whole seconds left, truncated: with 12480 ms remaining it shows 12.
	    	textview_Button3.setText("领取红包("+(millisUntilFinished / 1000)+")");
	    	progressbar_Time.setProgress((int)millisUntilFinished);
	    }
	}
}
