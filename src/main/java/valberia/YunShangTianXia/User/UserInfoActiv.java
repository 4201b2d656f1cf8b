/*
 * Edits the signed-in user's personal details. onCreate fills the form at once from the JSON
 * string cached in MainActiv.strUserInfo and makes no network fetch of its own. onClick_Submit
 * checks the required name, mobile and address, sends all eight values on a worker thread and
 * posts message 0. The handler turns that message into a success toast and close, or an error
 * toast from output.
 */
package valberia.YunShangTianXia.User;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import valberia.YunShangTianXia.MainActiv;
import valberia.YunShangTianXia.R;
import valberia.YunShangTianXia.Utils;
import valberia.YunShangTianXia.utils.OutPut;

public class UserInfoActiv extends Activity {	
	private EditText txt_RealName;    //姓名
	private EditText txt_Birthday;    //出生日期
	private EditText txt_Phone;       //固定电话
	private EditText txt_Mobile;      //手机
	private EditText txt_IdCard;      //身份证
	private EditText txt_IdCardAddress;   //身份证地址
	private EditText txt_Address;  //联系地址
	private EditText txt_Zip; 
	
	/**
	 * Replaced in onCreate by createHandler; the worker in onClick_Submit posts through
	 * getHandler(), so submit relies on onCreate having run.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialog progressDialog = null;
	/**
	 * Starts as a success with an empty error, so the handler never sees null; the submit worker
	 * replaces it before posting message 0.
	 */
	public OutPut output = new OutPut(true,"");
	/**
	 * Get Handler
	 * @return mHandler
	 */
	public Handler getHandler()
	{
		return mHandler;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);						
		setContentView(R.layout.user_info);
		
		txt_RealName = (EditText) findViewById(R.id.txt_RealName);
		txt_Birthday = (EditText) findViewById(R.id.txt_Birthday);
		txt_Phone = (EditText) findViewById(R.id.txt_Phone);
		txt_Mobile = (EditText) findViewById(R.id.txt_Mobile);
		txt_IdCard = (EditText) findViewById(R.id.txt_IdCard);
		txt_IdCardAddress = (EditText) findViewById(R.id.txt_IdCardAddress);
		txt_Address = (EditText) findViewById(R.id.txt_Address);
		txt_Zip = (EditText) findViewById(R.id.txt_Zip);
		mHandler = createHandler();
		showUserInfo();

	}
	private Handler createHandler(){
	        Handler handler=new Handler(){
	        	@Override
	        	public void handleMessage(Message msg){
	        		super.handleMessage(msg);
	        		// Only message 0 is handled, since this screen starts no fetch of its own.
	        		switch(msg.what){
	        		case 0:
	        			if(output.getResult()){
	        				Toast.makeText(UserInfoActiv.this, "修改成功", Toast.LENGTH_LONG).show();
	        				UserInfoActiv.this.finish();
	        			}else{
	        				Toast.makeText(UserInfoActiv.this, output.getError(), Toast.LENGTH_LONG).show();
	        			}
	        				break;		
	        		}        			
	        	}
	    };
	    return handler;
	}
	/**
	 * 提交修改
	 * @param v
	 */
	public void onClick_Submit(View v){
		final String strRealName = txt_RealName.getText().toString().trim();    //姓名
		// Fields are checked in the order name, mobile, address; only the first empty one is
		// marked and focused, and a value of only spaces counts as empty after trim().
		if("".equals(strRealName)){
			txt_RealName.setError("您输入真实姓名");
			txt_RealName.requestFocus();
			return;
		}
		final String strMobile = txt_Mobile.getText().toString().trim();
		if("".equals(strMobile)){
			txt_Mobile.setError("您输入联系手机");
			txt_Mobile.requestFocus();
			return;
		}
		final String strAddress = txt_Address.getText().toString().trim();
		if("".equals(strAddress)){
			txt_Address.setError("您输入现住地址");
			txt_Address.requestFocus();
			return;
		}

		// The dialog is dismissed by the worker after it posts message 0, not by the handler.
		progressDialog = ProgressDialog.show(UserInfoActiv.this, "", "提交中,请稍候... ", true);
		new Thread(new Runnable() {
			public void run()
			{ 
				String METHOD_NAME = "PostUserInfo";
				HashMap<String, String> listParam = new HashMap<String, String>();
				// The user id comes from MainActiv.UserID, not from an intent extra as in the two
				// company screens.
				listParam.put("UserID", MainActiv.UserID);	
				listParam.put("RealName", strRealName);
				listParam.put("UserAddress", strAddress);
				// Birthday, phone, ID card, ID card address and zip are optional and sent trimmed,
				// empty strings included.
				listParam.put("UserBirthday", txt_Birthday.getText().toString().trim());
				listParam.put("UserIdCard", txt_IdCard.getText().toString().trim());
				listParam.put("UserMobile", strMobile);	
				listParam.put("UserPhone", txt_Phone.getText().toString().trim());
				listParam.put("UserZip", txt_Zip.getText().toString().trim());
				listParam.put("IdCardAddress", txt_IdCardAddress.getText().toString().trim());			
		 		
				output=Utils.UpdateInfo(METHOD_NAME, listParam);				
				Message m = new Message();
				m.what=0;
				getHandler().sendMessage(m);				
				progressDialog.dismiss();				
			}
		}).start();		
	}

	/**
	 * 取消，返回
	 */
	public void onClick_Close(View v) {
		finish();
	}
	
	public void showUserInfo(){
    	try {
    		// A missing key throws at that field and leaves the later fields unfilled. A parse
    		// error is only logged, so the form can open partly filled and still be submitted.
    		JSONObject jsonObj=new JSONObject(MainActiv.strUserInfo);
    		txt_Address.setText(jsonObj.getString("UserAddress"));
    		txt_Birthday.setText(jsonObj.getString("UserBirthday"));	
    		txt_IdCard.setText(jsonObj.getString("UserIdCard"));
    		txt_IdCardAddress.setText(jsonObj.getString("IdCardAddress"));
    		txt_Mobile.setText(jsonObj.getString("UserMobile"));	
    		txt_Phone.setText(jsonObj.getString("UserPhone"));
    		txt_RealName.setText(jsonObj.getString("RealName"));
    		txt_Zip.setText(jsonObj.getString("UserZip"));
    		
    	} catch (JSONException e) {
    		System.out.println("Jsons parse error !");
    		e.printStackTrace();
    	}
	}
	/****************************************************************************************************************
	*Activity
	****************************************************************************************************************/   
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
