/*
 * Shows and edits a company's base profile. onCreate binds the form fields, then getUserData
 * fetches the record on a worker thread and posts message 1. The handler answers message 1 by
 * running showUserInfo on the main thread, which fills the form from the JSON kept in UserInfo.
 * onClick_Submit checks the three required fields, sends all nine values on another worker thread
 * and posts message 0, so the handler can report the result held in output. The handler must exist
 * before any worker starts, since both threads reach it through getHandler().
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

public class UserCompBaseActiv extends Activity{
	/**
	 * Taken from the "userid" intent extra when present, otherwise "0", and sent with the update;
	 * the fetch in getUserData uses MainActiv.UserID instead.
	 */
	private String UserID="0";
	private EditText txtCompanyName;  //企业名称
	private EditText txtCompanyNick;  //企业简称
	private EditText txtBusiness;     //主要业务
	private EditText txtAddress;      //企业地址
	private EditText txtZip;          //邮政编码
	private EditText txtContName;     //联系人姓名
	private EditText txtPhone;        //联系人电话
	private EditText txtMobile;       //联系人手机
	private EditText txtFax;          //传真
	/**
	 * Raw reply of the fetch, written by the worker thread before it posts message 1 and read by
	 * showUserInfo.
	 */
	private String UserInfo="";
	private Handler mHandler = new Handler();
	private ProgressDialog progressDialog = null;
	/**
	 * Starts as a success with an empty error, so it is never null; the submit worker replaces it
	 * before posting message 0, and the handler reads it then.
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
		setContentView(R.layout.user_comp_base);
		if (getIntent().hasExtra("userid")){
			UserID= getIntent().getStringExtra("userid");
		}	
		txtCompanyName = (EditText) findViewById(R.id.txtCompanyName);
		txtCompanyNick = (EditText) findViewById(R.id.txtCompanyNick);
		txtBusiness = (EditText) findViewById(R.id.txtBusiness);
		txtAddress = (EditText) findViewById(R.id.txtAddress);
		txtZip = (EditText) findViewById(R.id.txtZip);
		txtContName = (EditText) findViewById(R.id.txtContName);
		txtPhone = (EditText) findViewById(R.id.txtPhone);
		txtMobile = (EditText) findViewById(R.id.txtMobile);
		txtFax = (EditText) findViewById(R.id.txtFax);
		// Replaces the plain Handler from the field initialiser and has to run before getUserData,
		// or the fetch worker would post message 1 to a handler that does nothing with it.
		mHandler = createHandler();
		getUserData();	
	}
	private Handler createHandler()
	{
	        Handler handler=new Handler(){
	        		@Override
	        		public void handleMessage(Message msg){
	        			super.handleMessage(msg);
	        			switch(msg.what){
	        			case 0:
	        				// Message 0 comes from onClick_Submit: on success the screen closes,
	        				// otherwise the error text from output is shown and the form stays
	        				// open for another try.
	        				if(output.getResult()){
	        					Toast.makeText(UserCompBaseActiv.this, "修改成功", Toast.LENGTH_LONG).show();
	        					UserCompBaseActiv.this.finish();
	        				}else{
	        					Toast.makeText(UserCompBaseActiv.this, output.getError(), Toast.LENGTH_LONG).show();
	        				}
	        				break;		
	        			case 1:
	        			      showUserInfo();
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
		final String strCompanyName = txtCompanyName.getText().toString().trim();
		// Fields are checked in order, so only the first empty one among name, short name and
		// business gets the error mark and focus; a value of only spaces counts as empty because
		// of trim().
		if("".equals(strCompanyName)){
			txtCompanyName.setError("您输入企业名称");
			txtCompanyName.requestFocus();
			return;
		}
		final String strCompanyNick = txtCompanyNick.getText().toString().trim();
		if("".equals(strCompanyNick)){
			txtCompanyNick.setError("您输入企业简称");
			txtCompanyNick.requestFocus();
			return;
		}
		final String strBusiness = txtBusiness.getText().toString().trim();
		if("".equals(strBusiness)){
			txtBusiness.setError("您输入主要业务");
			txtBusiness.requestFocus();
			return;
		}
		// The dialog cannot be cancelled by the user and is dismissed by the worker itself right
		// after it posts message 0.
		progressDialog = ProgressDialog.show(UserCompBaseActiv.this, "", "提交中,请稍候... ", true);
		new Thread(new Runnable() {
			public void run()
			{ 
				String METHOD_NAME = "UpdateCompanyBase";
				HashMap<String, String> listParam = new HashMap<String, String>();
				listParam.put("UserID", UserID);	
				listParam.put("ComName", strCompanyName);	
				listParam.put("ComNick", strCompanyNick);
				listParam.put("ComBusiness", strBusiness);
				// The optional fields are not checked and are sent trimmed, so an empty box goes
				// as an empty string.
				listParam.put("ContAddress", txtAddress.getText().toString().trim()); // 地址
				listParam.put("ContZip", txtZip.getText().toString().trim());         // 邮编
				listParam.put("ContName", txtContName.getText().toString().trim());   // 联系人
				listParam.put("ContPhone", txtPhone.getText().toString().trim());     // 联系电话
				listParam.put("ContMobile", txtMobile.getText().toString().trim());   // 手机
				listParam.put("ContFax", txtFax.getText().toString().trim());         // 传真		    		
		 		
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
	 * @param v
	 */
	public void onClick_Close(View v) {
		finish();
	}
	/**
	 * 获取用户信息
	 */
	private void getUserData() {	
		progressDialog = ProgressDialog.show(UserCompBaseActiv.this, "", "数据获取中,请稍候... ", true);
		new Thread(new Runnable() {
			public void run()
			{ 
		 		String METHOD_NAME = "GetCompanyBase";
		        HashMap<String, String> listParam = new HashMap<String, String>();
		        listParam.put("strUserID", MainActiv.UserID);		    
		 		UserInfo=Utils.GetRemoteData(METHOD_NAME, listParam); 
				Message m = new Message();
				m.what=1;
				getHandler().sendMessage(m);				
				progressDialog.dismiss();				
			}
		}).start();	
	}
	/**
	 * 显示用户信息
	 */
	public void showUserInfo(){
		try {
			// getString throws when a key is missing, so one absent key stops the filling at that
			// field; the same catch also handles a reply that is not a JSON object, and then the
			// screen closes after a toast, so a failed fetch never leaves an editable form.
			JSONObject jsonObj=new JSONObject(UserInfo);
    		txtCompanyName.setText(jsonObj.getString("CompanyName"));
    		txtCompanyNick.setText(jsonObj.getString("CompanyNick"));	
    		txtBusiness.setText(jsonObj.getString("CompanyBusiness"));
    		txtAddress.setText(jsonObj.getString("ContactAddress"));
    		txtZip.setText(jsonObj.getString("ContactZip"));	
    		txtContName.setText(jsonObj.getString("ContactName"));
    		txtPhone.setText(jsonObj.getString("ContactPhone"));	
    		txtMobile.setText(jsonObj.getString("ContactMobile"));
    		txtFax.setText(jsonObj.getString("ContactFax"));
    		
    	} catch (JSONException e) {
    		System.out.println("Jsons parse error !");
    		e.printStackTrace();
    		Toast.makeText(UserCompBaseActiv.this, "数据获取失败", Toast.LENGTH_LONG).show();
    		finish();
    	}		
	}

	/****************************************************************************************************************
	*Activity
	****************************************************************************************************************/   
	@Override
	protected void onDestroy() {
		// progressDialog is always set in onCreate through getUserData, so it is not null here; if
		// a submit was started it refers to the submit dialog instead.
		progressDialog.dismiss();
		super.onDestroy();
	}	
}
