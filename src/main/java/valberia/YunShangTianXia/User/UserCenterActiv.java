/*
 * Serves as the user center screen. It shows a login form when MainActiv.UserID is "0", and
 * otherwise a menu overlay inflated from a second layout and added over the login content, with a
 * balance line and a withdrawal dialog. Login and withdrawal run their network calls on background
 * threads and store the outcome in intHandlerCode, strErrorInfo or output. They then post a
 * message whose what code the Handler from createHandler maps to UI work on the main thread. A
 * successful login (code 40) starts getUserInfo, whose result arrives as code 1 and fills the
 * balance through showUserDetail; remembered credentials live in the SettingInfos preferences.
 */
package valberia.YunShangTianXia.User;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import valberia.YunShangTianXia.AdvertListActiv;
import valberia.YunShangTianXia.MainActiv;
import valberia.YunShangTianXia.R;
import valberia.YunShangTianXia.Utils;
import valberia.YunShangTianXia.utils.OutPut;

public class UserCenterActiv extends Activity implements View.OnClickListener {
	public static final String TAG = "valberia.YellowPage";
	
	/**
	 * Message code set by userLogin on the worker thread and sent by onClick_UserLogin: 40
	 * success, 41 transport or parse failure, 42 refusal by the server; it must be set before the
	 * message is built.
	 */
	private int intHandlerCode = 0;
	/**
	 * Refusal text from the server, filled by userLogin and shown by the code 42 dialog.
	 */
	private String strErrorInfo = "";
	private Button button_Close, btn_alert_cancel, btn_alert_submit;
	private EditText field_name, field_pass, txt_Amount;
	private RelativeLayout layout_userButton, layout_alert;
	private LinearLayout layout_userLogin;
	private LinearLayout layout_MenuItem1, layout_MenuItem2, layout_MenuItem3, layout_MenuItem4, 
						layout_MenuItem5, layout_MenuItem6, layout_MenuItem7, layout_MenuItem8;
	private TextView	textview_Amount, textview_MenuItem1;	
	private CheckBox	checkbox_saveuser, checkbox_savepass;

	private String strUserName, strUserPass;
	
	/**
	 * Replaced in onCreate by the handler from createHandler; this initial plain Handler has no
	 * handleMessage logic.
	 */
	private Handler mHandler = new Handler();
	
	private ProgressDialog progressDialog=null;

	public static final String SETTING_INFOS = "SettingInfos";   
	public static final String USERNAME = "USERNAME";
	public static final String USERPASS = "USERPASS";	
	
	/**
	 * Result of the latest withdrawal request, written by the worker thread and read by the code 0
	 * branch of the handler.
	 */
	public OutPut output = new OutPut(true,"");
	
	
	/** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_userlogin);
        
        //添加用户中心控制界面
        View view = LayoutInflater.from(this).inflate(R.layout.user_usercenter, null);
        layout_userButton = (RelativeLayout)view.findViewById(R.id.layout_UserButton);
        layout_userButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // Layered on top of the login layout; the visibility of the two layouts decides which
        // screen the user sees.
        addContentView(layout_userButton, layoutParams);
        
        //初始化用户页面控制对象
        initView(view);
        
        //初始化登陆对象
        layout_userLogin = (LinearLayout)findViewById(R.id.layout_UserLogin);
        field_name = (EditText)findViewById(R.id.txt_username);
        field_pass = (EditText)findViewById(R.id.txt_userpass);
        
        checkbox_saveuser = (CheckBox) findViewById(R.id.checkbox_SaveUser);
        checkbox_savepass = (CheckBox) findViewById(R.id.checkbox_SavePass);
        
        mHandler = createHandler();
        
        // "0" in MainActiv.UserID means nobody is logged in. The form is prefilled from
        // preferences, and each checkbox is ticked when its saved value is non-empty, e.g. a
        // stored name with an empty password ticks only save-user.
        if ("0".equals(MainActiv.UserID)){
        	layout_userLogin.setVisibility(View.VISIBLE);
            layout_userButton.setVisibility(View.GONE);
        	SharedPreferences settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
        	
        	String name = settings.getString(USERNAME, "");
        	String pass = settings.getString(USERPASS, "");
        	
        	field_name.setText(name);
        	field_pass.setText(pass);
        	
        	if ("".equals(name)){
        		checkbox_saveuser.setChecked(false);
        	} else {
        		checkbox_saveuser.setChecked(true);
        	}
        	
        	if ("".equals(pass)){
        		checkbox_savepass.setChecked(false);
        	} else {
        		checkbox_savepass.setChecked(true);
        	}                          

        } else {
        	layout_userLogin.setVisibility(View.GONE);
            layout_userButton.setVisibility(View.VISIBLE);
 
        	// Already logged in, so the cached MainActiv.strUserInfo supplies the balance without
        	// a new request.
        	showUserDetail();        
        }       

    }
    
    private void  initView(View view){
    	button_Close = (Button) view.findViewById(R.id.button_Close);	
        
        textview_Amount = (TextView) view.findViewById(R.id.textview_Amount);
        
        textview_MenuItem1 	= (TextView) view.findViewById(R.id.textview_MenuItem1);  
        layout_MenuItem1 	= (LinearLayout) view.findViewById(R.id.layout_MenuItem1);
        layout_MenuItem2 	= (LinearLayout) view.findViewById(R.id.layout_MenuItem2);
        layout_MenuItem3 	= (LinearLayout) view.findViewById(R.id.layout_MenuItem3);
        layout_MenuItem4 	= (LinearLayout) view.findViewById(R.id.layout_MenuItem4);
        layout_MenuItem5 	= (LinearLayout) view.findViewById(R.id.layout_MenuItem5);
        layout_MenuItem6 	= (LinearLayout) view.findViewById(R.id.layout_MenuItem6);
        layout_MenuItem7 	= (LinearLayout) view.findViewById(R.id.layout_MenuItem7);   
        layout_MenuItem8 = (LinearLayout) view.findViewById(R.id.layout_MenuItem8); 
        
        button_Close.setOnClickListener(this);
        
        textview_MenuItem1.setOnClickListener(this);
        layout_MenuItem1.setOnClickListener(this);
        layout_MenuItem2.setOnClickListener(this);
        layout_MenuItem3.setOnClickListener(this);
        layout_MenuItem4.setOnClickListener(this);
        layout_MenuItem5.setOnClickListener(this);
        layout_MenuItem6.setOnClickListener(this);
        layout_MenuItem7.setOnClickListener(this);
        layout_MenuItem8.setOnClickListener(this);
        
        txt_Amount 		= (EditText) view.findViewById(R.id.txt_Amount);
        layout_alert 	= (RelativeLayout) view.findViewById(R.id.layout_alert);
        btn_alert_cancel= (Button) view.findViewById(R.id.btn_alert_cancel);
        btn_alert_submit= (Button) view.findViewById(R.id.btn_alert_submit);
        
        layout_alert.setOnClickListener(this);
        btn_alert_cancel.setOnClickListener(this);
        btn_alert_submit.setOnClickListener(this);
    }
    
	public Handler getHandler() {
		return mHandler;
	}
	
	/**
	 * The handler is created in onCreate on the UI thread, so worker threads only send codes and
	 * every widget change happens in handleMessage.
	 */
	private Handler createHandler() {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Code 0 is the withdrawal result; the dialog closes only on success and otherwise
				// stays open with the amount for correction.
				case 0:
					if (output.getResult()) {
	     				Toast.makeText(UserCenterActiv.this, "申请提现成功", Toast.LENGTH_LONG).show();
	    				layout_alert.setVisibility(View.GONE);
	 				} else {
	 					Toast.makeText(UserCenterActiv.this, output.getError(), Toast.LENGTH_LONG).show();  
	 				}		
					break;
				// Code 1 means getUserInfo has stored the fetched info in MainActiv.strUserInfo.
				case 1:
					showUserDetail();
					break;
				// Code 40 means login succeeded and MainActiv.UserID holds the new id;
				// saveUserInfo reads the form fields, which are still filled at this point.
				case 40:	
			         	TCAgent.onEvent(UserCenterActiv.this, "UserLogin");
					
			         	getUserInfo();     
			         	saveUserInfo();
    					
    					layout_userLogin.setVisibility(View.GONE);
    			        layout_userButton.setVisibility(View.VISIBLE);					
					break;
				// Code 41 covers both an unreachable service and an unusable reply, while code 42
				// below shows the server's own message.
				case 41:
					String strAlert41 = "Err41: 远程服务未开启 或 服务器地址无效！";	 					 					
					
					new AlertDialog.Builder(UserCenterActiv.this).setTitle("登录失败").setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(strAlert41).setPositiveButton("确定", null).setNegativeButton("取消", null).show();
					break;
				case 42:
					new AlertDialog.Builder(UserCenterActiv.this).setTitle("登录失败").setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(strErrorInfo).setPositiveButton("确定", null).setNegativeButton("取消", null).show();
					
					break;

				default:
					break;
				}
			}
		};
		return handler;
	}	
    
	
    public void onClick(View v) {
    	Intent intent;
        switch (v.getId()) {
        // Logging out resets the shared id to "0", drops the cached info and the typed password,
        // and swaps back to the login form; the name field stays.
        case R.id.button_Close:
        	MainActiv.UserID = "0";
        	MainActiv.strUserInfo = "";
        	
        	field_pass.setText("");
        	
        	layout_userLogin.setVisibility(View.VISIBLE);
			layout_userButton.setVisibility(View.GONE);
        	break;
        case R.id.layout_MenuItem1:
        	intent = new Intent(this, UserPassActiv.class);
			intent.putExtra("userid", MainActiv.UserID);
			startActivity(intent);
        	break;
        case R.id.layout_MenuItem2:	//完善信息
        	intent = new Intent(this, UserInfoActiv.class);
        	startActivity(intent);
        	break;
        case R.id.layout_MenuItem3:	//资金明细
			intent = new Intent(this, UserCapitalListActiv.class);
			intent.putExtra("key", MainActiv.UserID);
			intent.putExtra("mid", "");
			intent.putExtra("tid", "");
			startActivity(intent);    
        	break;
        case R.id.layout_MenuItem4:
        	intent = new Intent(this, UserAccountInfoActiv.class);        	
        	startActivity(intent);
        	break;
        case R.id.layout_MenuItem5:
        	intent = new Intent(this, UserCompActiv.class);        	
        	startActivity(intent);
        	break;
        case R.id.layout_MenuItem6:
        	intent = new Intent(this, UserAdvertInfoActiv.class);        	
        	startActivity(intent);
        	break;
        // The balance text opens the withdrawal overlay in place instead of starting a new screen.
        case R.id.textview_MenuItem1:
        	layout_alert.setVisibility(View.VISIBLE);	
        	break;
        case R.id.layout_MenuItem8:
			intent = new Intent(this, UserOrderListActiv.class);
			intent.putExtra("key", MainActiv.UserID);
			intent.putExtra("mid", "");
			intent.putExtra("tid", "");
			startActivity(intent);
        	break;
        case R.id.layout_MenuItem7:
			intent = new Intent(this, AdvertListActiv.class);
			intent.putExtra("userid", MainActiv.UserID);
			startActivity(intent);        
        	break;
        case R.id.btn_alert_cancel:
        	layout_alert.setVisibility(View.GONE);	
        	break;
        case R.id.btn_alert_submit:
        	saveCapitalOrder();
        	break;
			
        }
            
    }
    
	private void saveCapitalOrder() {
		final String strAmount = txt_Amount.getText().toString().trim();		
		
		// An empty amount gets its own message. Unparseable text keeps fltAmount at 0 after the
		// swallowed exception, so it fails the minimum check below.
		if ("".equals(strAmount)) {
			txt_Amount.setError("您输入提现金额");
			txt_Amount.requestFocus();
		} else {
			
			float fltAmount = 0;
			try {
				fltAmount = Float.parseFloat(strAmount);
			} catch (NumberFormatException e) {
			}
			// Minimum withdrawal is 50: "49.5" is rejected and "50" passes. The trimmed original
			// string, not the float, is sent to the server.
			if (fltAmount < 50){
				txt_Amount.setError("提现金额不得少于50元");
				txt_Amount.requestFocus();
			} else {			
		        
				progressDialog = ProgressDialog.show(UserCenterActiv.this, "", "提交中,请稍候... ", true);			
				new Thread(new Runnable() {
					public void run() {		

						String methodName = "PostCapitalOrder";
						HashMap<String, String> listParam = new HashMap<String, String>();
						
						listParam.put("UserID", MainActiv.UserID);
						listParam.put("Amount", strAmount);

						// Blocking remote call, hence the worker thread; output is read only after
						// the message below reaches the handler.
						output = Utils.UpdateInfo(methodName, listParam);

						Message message = new Message();
						message.what = 0;
						getHandler().sendMessage(message);
						progressDialog.dismiss();
					}
				}).start();
			}
		}
	}    
    
	/**
	 * Has no listener set in this class. Both fields must be non-empty after trimming, and the
	 * name is checked first.
	 */
	public void onClick_UserLogin(View v) {  
        strUserName = field_name.getText().toString().trim();
        if (strUserName.equals("")) {
        	field_name.setError("您输入用户登录帐号");      	
        	field_name.requestFocus();
        } else {
        	strUserPass = field_pass.getText().toString().trim();            
            if (strUserPass.equals("")) {
            	field_pass.setError("您输入用户登录密码");      	
            	field_pass.requestFocus();
            } else {
            	progressDialog = ProgressDialog.show(this, "", "登录中,请稍候... ", true);
            	new Thread(new Runnable() {
            		public void run() {
            			// userLogin sets intHandlerCode as a side effect; its returned boolean is
            			// ignored, and the code alone drives the handler.
            			userLogin(strUserName, strUserPass);

            			Message message = new Message();
            			message.what = intHandlerCode;
            			getHandler().sendMessage(message);
            			progressDialog.dismiss();
            		}        		
            	}).start();            	
            }
        }
    }

	
	/**
	 * Sends a SOAP 1.2 GetUserLogin call to MainActiv.SystemEndPoint, with the action built from
	 * MainActiv.SystemUrl plus the method name. The reply is read by position: property 0 is
	 * parsed as a boolean, property 1 is the user id on success and property 2 the error text on
	 * failure. Boolean.valueOf yields true only for "true" ignoring case, so any other text counts
	 * as a refusal.
	 */
	public boolean userLogin(String userName, String userPass){	
		String methodName, SOAP_ACTION, strResult;
		SoapObject result = null;
		boolean booResult;
		methodName = "GetUserLogin";
		SOAP_ACTION = MainActiv.SystemUrl + methodName;

		SoapObject rpc = new SoapObject("http://service.example/", methodName); 
		
		rpc.addProperty("UserName", userName); 
		rpc.addProperty("UserPass", userPass); 

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER12);
		
		envelope.bodyOut = rpc;
		
		// 设置是否调用的是.Net开发的WebService
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);

		HttpTransportSE transport = new HttpTransportSE(MainActiv.SystemEndPoint); 
		
		try { 
			transport.call(SOAP_ACTION, envelope); 
		} catch (Exception e) {
			e.printStackTrace();
	    	intHandlerCode=41;
	    	return false;
		} 
		 
		// A call that returns without a body is treated like a failed transport.
		if (envelope.bodyIn == null){
			intHandlerCode=41;
			return false;			
		}
		
		try {
	    	result = (SoapObject) envelope.bodyIn;
	    	strResult = result.getProperty(0).toString();	
	    	booResult = Boolean.valueOf (strResult);
	    	
			// On success the shared MainActiv.UserID is replaced; the menu items pass this id on
			// to the screens they open.
			if (booResult) {
//				用户ID
				MainActiv.UserID = result.getProperty(1).toString();
				intHandlerCode=40;					
				return true;
			} else {
				strErrorInfo = result.getProperty(2).toString();
				intHandlerCode=42;					
				return false;
			}
		} catch (Exception e) {
			// A reply with missing properties or a body that is not a SoapObject also maps to code
			// 41.
			e.printStackTrace();
	    	intHandlerCode=41;
	    	return false;
		}
	}	

	/**
	 * Fetches the user's info as a string into MainActiv.strUserInfo, then posts code 1, so
	 * showUserDetail runs only after the field is set.
	 */
	private void getUserInfo(){
	  	new Thread(new Runnable() {
     		public void run() {
     			String methodName = "GetUserInfo";
     			HashMap<String, String> listParam = new HashMap<String, String>();

     			listParam.put("strUserID", MainActiv.UserID);
     			
     			MainActiv.strUserInfo = Utils.GetRemoteData(methodName, listParam);
     			
    			Message message = new Message();
    			message.what = 1;
    			getHandler().sendMessage(message);
    			progressDialog.dismiss();
     		}
     	}).start(); 
	}
	  

	/**
	 * Parses MainActiv.strUserInfo as JSON and shows its UserAmout value. An empty string skips
	 * the update, and malformed JSON or a missing key only logs, leaving the previous text.
	 */
	private void showUserDetail(){
		if (!MainActiv.strUserInfo.equals("")){
			System.out.println("AAA:" + MainActiv.strUserInfo);
			try {
				JSONObject jsonObj = new JSONObject(MainActiv.strUserInfo);
				
				textview_Amount.setText("余额:￥"+ jsonObj.getString("UserAmout"));
				
			} catch (JSONException e) {
				System.out.println("Jsons parse error !");
				e.printStackTrace();
			}					
		}
	}

	/**
	 * Each checkbox writes either the current field text or an empty string, so unticking clears
	 * the stored value and onCreate's non-empty test leaves that box unticked next time.
	 */
	public void saveUserInfo(){
    	SharedPreferences settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
       	if (checkbox_saveuser.isChecked()){
            settings.edit().putString(USERNAME, field_name.getText().toString()).commit();         		
    		
    	} else {
            settings.edit().putString(USERNAME, "").commit();         		
    	}
    	

       	if (checkbox_savepass.isChecked()){
            settings.edit().putString(USERPASS, field_pass.getText().toString()).commit();         		
    		
    	} else {
            settings.edit().putString(USERPASS, "").commit();	
    	}
	}
	
	
	/**
	 * Back asks for confirmation and consumes the key by returning true; only the confirm button
	 * finishes the activity. Other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = true;
    	
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		
    		new AlertDialog.Builder(this)
    		.setTitle(R.string.systemalert).setMessage("确定要退出系统！ ")
 			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
 				public void onClick(DialogInterface dialog, int which) {
 				}
 			})
 			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
 				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
 				}
 			})
 			.show();
    	
    	} else {
    		result = super.onKeyDown(keyCode, event);
    	}
 	
 	return result;
 }		
	
	
    /**
     * TCAgent.onResume here is matched by TCAgent.onPause in onPause.
     */
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);  
    }   
     
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }
}
