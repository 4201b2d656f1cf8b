/*
 * A registration screen that collects login, personal and, when the nature is "1" or "2", company
 * details, and checks them in order. It then sends them on a worker thread through
 * Utils.UpdateInfo under the method name "UserRegisterNew". The worker stores the reply in the
 * shared field output and sends message 0 to the handler built in onCreate, which shows a toast
 * and closes the screen on success or shows the error. strComNature is state shared by the radio
 * listener, the validation step and the request; it decides whether the company panel is shown,
 * checked and sent.
 */
package valberia.YunShangTianXia.User;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import valberia.YunShangTianXia.MainActiv;
import valberia.YunShangTianXia.R;
import valberia.YunShangTianXia.Utils;
import valberia.YunShangTianXia.utils.OutPut;

public class UserRegisterActiv extends Activity{
	
	private EditText txtUserName,txtUserPass,txtCfmPass;//登录信息
	private LinearLayout layout_UserInfo,layout_CompInfo;//基本信息
	private EditText txtRealName,txtUserIdCard,txtUserMobile;//基本信息
	/**
	 * These fields are read and sent on every submit, but they are checked only when strComNature
	 * is "1" or "2".
	 */
	private EditText txtCompanyName,txtCompanyNick,txtContName,txtPhone,txtMobile,txtFax,txtAddress;//归属信息
	private RadioButton radioComNature0,radioComNature1,radioComNature2;
	
	private RadioGroup radioGroupComNature;
	
	/**
	 * This plain Handler is replaced in onCreate by createHandler(), and the worker reaches the
	 * replacement through getHandler().
	 */
	private Handler mHandler = new Handler();
	private ProgressDialog progressDialog = null;

	/**
	 * "0" means personal, "1" enterprise and "2" other; the radio listener keeps it up to date and
	 * it is sent as ComNature.
	 */
	private String strComNature = "0";//企业性质
	
	/**
	 * The worker thread overwrites this with the server reply before sending message 0, and the
	 * handler reads getResult() and getError() from it.
	 */
	public OutPut output = new OutPut(true,"");
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		txtUserName = (EditText)findViewById(R.id.txtUserName);
		txtUserPass = (EditText)findViewById(R.id.txtUserPass);
		txtCfmPass = (EditText)findViewById(R.id.txtCfmPass);
		layout_UserInfo = (LinearLayout)findViewById(R.id.layout_UserInfo); 
		layout_CompInfo = (LinearLayout)findViewById(R.id.layout_CompInfo); 
		txtRealName = (EditText)findViewById(R.id.txtRealName);
		txtUserIdCard = (EditText)findViewById(R.id.txtUserIdCard); 
		txtUserMobile = (EditText)findViewById(R.id.txtUserMobile); 		
		txtCompanyName = (EditText)findViewById(R.id.txtCompanyName); 
		txtCompanyNick = (EditText)findViewById(R.id.txtCompanyNick); 
		txtContName = (EditText)findViewById(R.id.txtContName); 
		txtPhone = (EditText)findViewById(R.id.txtPhone); 
		txtMobile = (EditText)findViewById(R.id.txtMobile); 
		txtFax = (EditText)findViewById(R.id.txtFax); 		
		txtAddress = (EditText)findViewById(R.id.txtAddress); 
		radioComNature0 = (RadioButton)findViewById(R.id.radio_ComNature0);
		radioComNature1 = (RadioButton)findViewById(R.id.radio_ComNature1);
		radioComNature2 = (RadioButton)findViewById(R.id.radio_ComNature2);
		
		// The panel is hidden first, and the checks below show it again only for "1" or "2"; with
		// the default "0" only the first branch runs.
		layout_CompInfo.setVisibility(View.GONE);
		if ("0".equals(strComNature))
			radioComNature0.setChecked(true);//个人
		if ("1".equals(strComNature)){
			radioComNature1.setChecked(true);//企业
			layout_CompInfo.setVisibility(View.VISIBLE);
		}
		if ("2".equals(strComNature)){
			radioComNature2.setChecked(true);//其它
			layout_CompInfo.setVisibility(View.VISIBLE);
		}
		radioGroupComNature = (RadioGroup)findViewById(R.id.radioGroup_ComNature); 
		// Keeps strComNature and the company panel's visibility matched to the checked button, so
		// validation and the request see the current choice.
		radioGroupComNature.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup arg0, int id) {
				if (id == radioComNature0.getId()){//个人
					strComNature = "0";
					layout_CompInfo.setVisibility(View.GONE);
				}
				if (id == radioComNature1.getId()){//企业
					strComNature = "1";
					layout_CompInfo.setVisibility(View.VISIBLE);
				}
				if (id == radioComNature2.getId()){//其它
					strComNature = "2";
					layout_CompInfo.setVisibility(View.VISIBLE);
				}			
			}
	    });				
		TextView txtAlert = (TextView)findViewById(R.id.txtAlertRegister);
		// The link is built from MainActiv.SystemUrl followed by the page name.
		txtAlert.setText("1、注册类型，一经注册不可修改；\n2、手持设备仅支持少量基础信息注册；\n3、详细注册登录: "+ MainActiv.SystemUrl + "ComJoin.aspx。");
		// This must run before any submit, because the worker posts its result through
		// getHandler().
		mHandler = createHandler();
	}
	
	public Handler getHandler() {
		return mHandler;
	}
			
	/**
	 * The no-argument Handler binds to the looper of the thread that builds it, here the main
	 * thread from onCreate, so the toasts and finish() run on the UI thread; only what == 0 is
	 * handled.
	 */
	private Handler createHandler() {
		Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					//注册结果
					if (output.getResult()){						
						Toast.makeText(UserRegisterActiv.this, "注册成功", Toast.LENGTH_LONG).show();
						// The screen closes only on success; on failure the form stays filled so
						// it can be corrected.
						finish();
					}
					else
						Toast.makeText(UserRegisterActiv.this, output.getError(), Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		return handler;
	}	
	
	//注册
	public void onClick_Submit(View v){		
		//登录帐号
		final String strUserName = txtUserName.getText().toString().trim();
		if ("".equals(strUserName)){
			txtUserName.setError("请您输入登录帐号");
			txtUserName.requestFocus();
			return; 
		}			
		//登录密码
		final String strUserPass = txtUserPass.getText().toString().trim();
		if ("".equals(strUserPass)){
			txtUserPass.setError("请您输入登录密码");
			txtUserPass.requestFocus();
			return; 
		}				
		//确认密码
		String strCfmPass = txtCfmPass.getText().toString().trim();
		if ("".equals(strCfmPass)){
			txtCfmPass.setError("请您输入确认密码");
			txtCfmPass.requestFocus();
			return; 
		}					
		// Reached only when both passwords are non-empty, and it compares the trimmed strings, so
		// "abc " and "abc" match.
		if (!strUserPass.equals(strCfmPass)){
			txtCfmPass.setError("两次输入的密码不一致");
			txtCfmPass.requestFocus();
			return; 
		}		
		final String strRealName = txtRealName.getText().toString().trim();
		if ("".equals(strRealName)){		
			txtRealName.setError("请您输入真实姓名");
			txtRealName.requestFocus();
			return; 
		}			
		//身份证号码
		final String strUserIdCard = txtUserIdCard.getText().toString().trim();
		if ("".equals(strUserIdCard)){
			txtUserIdCard.setError("请您输入身份证号码");
			txtUserIdCard.requestFocus();
			return; 
		}			
		//联系手机
		String strUserMobile = txtUserMobile.getText().toString().trim();
		if ("".equals(strUserMobile)){
			txtUserMobile.setError("请您输入联系手机");
			txtUserMobile.requestFocus();
			return; 
		}							
		String strCompanyName = txtCompanyName.getText().toString().trim();
		String strCompanyNick = txtCompanyNick.getText().toString().trim();
		String strContName = txtContName.getText().toString().trim();
		String strMobile = txtMobile.getText().toString().trim();
		String strPhone = txtPhone.getText().toString().trim();
		String strFax = txtFax.getText().toString().trim();
		String strAddress = txtAddress.getText().toString().trim();
		// For nature "0" this block is skipped, and the hidden company fields are still sent with
		// whatever text they hold, possibly empty.
		if (strComNature.equals("1") || strComNature.equals("2")){//1-企业；2-其它
			//公司名称
			if ("".equals(strCompanyName)){
				txtCompanyName.setError("您输入企业名称");
				txtCompanyName.requestFocus();
				return; 
			}	
			//公司简称
			if ("".equals(strCompanyNick)){
				txtCompanyNick.setError("您输入企业简称");
				txtCompanyNick.requestFocus();
				return; 
			}
			//联系人
			if ("".equals(strContName)){
				txtContName.setError("您输入联系人姓名");
				txtContName.requestFocus();
				return; 
			}		
			//手机号码
			if ("".equals(strMobile)){
				txtMobile.setError("您输入联系手机");
				txtMobile.requestFocus();
				return; 
			}					
			//联系电话
			if ("".equals(strPhone)){
				txtPhone.setError("您输入联系电话");
				txtPhone.requestFocus();
				return; 
			}								
			//传真号码
			if ("".equals(strFax)){
				txtFax.setError("请您输入传真号码");
				txtFax.requestFocus();
				return; 
			}							
			//联系地址
			if ("".equals(strAddress)){
				txtAddress.setError("请您输入联系地址");
				txtAddress.requestFocus();
				return; 
			}						
		}
		// A modal, indeterminate dialog shows while the request runs; the worker dismisses it
		// after posting the result.
		progressDialog = ProgressDialog.show(this, "","提交中,请稍候... ", true);
		// The request runs off the main thread, and the final locals captured above carry the
		// checked values into it.
		new Thread(new Runnable(){					
            @Override
            public void run() {
				//指定调用的方法名称
				String methodName = "UserRegisterNew";
				HashMap<String,String> listParam = new HashMap<String,String>();
				listParam.put("UserName", strUserName);
				listParam.put("UserPass", strUserPass);
				// strComNature is a field, so it is read when the thread runs rather than copied
				// at click time.
				listParam.put("ComNature", strComNature);
				listParam.put("RealName", strRealName);
				listParam.put("UserIdCard", strUserIdCard);
				listParam.put("UserMobile", strUserMobile);
				listParam.put("ComName", strCompanyName);
				listParam.put("ComNick", strCompanyNick);
				listParam.put("ContName", strContName);
				listParam.put("ContMobile", strMobile);
				listParam.put("ContPhone", strPhone);
				listParam.put("ContFax", strFax);
				listParam.put("ContAddress", strAddress);
				output = Utils.UpdateInfo(methodName, listParam);
                // 调用完成后,发出msgid为0的消息
				Message message = new Message();  
				message.what = 0;  
				// Sent only after output is assigned, so the handler reads this request's result
				// and not the initial OutPut(true,"").
				getHandler().sendMessage(message);
				progressDialog.dismiss();						
            }})
        .start();
    }

	/**
	 * Closes the screen without submitting.
	 */
	public void onClick_Close(View v){
		finish();
	}

	protected void onDestroy() {
    	super.onDestroy();
    }	
	
}
