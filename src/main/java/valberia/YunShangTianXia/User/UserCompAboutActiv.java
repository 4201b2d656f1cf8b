/*
 * Lets the user view and edit a company introduction. onCreate fetches the current text on a
 * worker thread, and the handler from createHandler shows it in the text field when message code 1
 * arrives. Submitting sends the trimmed text with UpdateCompanyInfo on another worker thread and
 * reports back through code 0, closing the screen on success. Both requests share the
 * progressDialog field, and worker threads write output or UserInfo before posting the message
 * that the main thread reads.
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

public class UserCompAboutActiv extends Activity {
	/**
	 * UserID comes from the "userid" extra and is sent with updates, while getUserData reads
	 * MainActiv.UserID instead.
	 */
	private String UserID = "0", UserInfo = "";
	private EditText txtCompanyInfo;
	
	private Handler mHandler = new Handler();
	
	private ProgressDialog progressDialog=null;

	public OutPut output = new OutPut(true,"");
	

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.user_comp_about);
	    
	    if (getIntent().hasExtra("userid"))
    		UserID = getIntent().getStringExtra("userid");		//用户ID(0即未登录)
	    
        txtCompanyInfo = (EditText) findViewById(R.id.txtCompanyInfo);	

        // Must be assigned before getUserData so the code 1 message reaches this handler's logic.
        mHandler = createHandler();
	    
		getUserData();
	}

	//Handle事件
	public Handler getHandler() {
		return mHandler;
	}
	
	private Handler createHandler() {
		Handler handler = new Handler() {		
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 0:
					if (output.getResult()) {
						Toast.makeText(UserCompAboutActiv.this, "修改成功", Toast.LENGTH_LONG).show();
						// Success closes the screen, while failure keeps the typed text for
						// another try.
						finish();
					} else {
						Toast.makeText(UserCompAboutActiv.this, output.getError(), Toast.LENGTH_LONG).show(); 
					}		
					break;
				case 1:
					showUserInfo();
					break;
				default:
					break;			
				}
			}
		};
		return handler;
	};
	
	
 	public void onClick_Submit(View v) {    	
 		final String strCompanyInfo = txtCompanyInfo.getText().toString().trim();		
 		// An empty description is refused locally before any request is made.
 		if ("".equals(strCompanyInfo)) {
 			txtCompanyInfo.setError("您输入企业简介");
 			txtCompanyInfo.requestFocus();
 		} else {
 			progressDialog = ProgressDialog.show(UserCompAboutActiv.this, "", "提交中,请稍候... ", true);			
 			new Thread(new Runnable() {
 				public void run() {		
 					String methodName = "UpdateCompanyInfo";
 					HashMap<String, String> listParam = new HashMap<String, String>();
 					
					listParam.put("UserID", UserID);
 					listParam.put("CompanyInfo", strCompanyInfo);

 					output = Utils.UpdateInfo(methodName, listParam);
 					
 					Message message = new Message();
 					message.what = 0;
 					getHandler().sendMessage(message);
 					progressDialog.dismiss();
 				}
 			}).start();
 		}
 	}
 	
 	public void onClick_Close(View v) {
 		finish();
 	} 	 
     
	
	private void getUserData(){
		progressDialog = ProgressDialog.show(UserCompAboutActiv.this, "", "数据获取中,请稍候... ", true);
		new Thread(new Runnable() {
     		public void run() {
     			String methodName = "GetCompanyAbout";
     			HashMap<String, String> listParam = new HashMap<String, String>();

     			listParam.put("strUserID", MainActiv.UserID);
     			
     			UserInfo = Utils.GetRemoteData(methodName, listParam);
     			
    			Message message = new Message();
    			message.what = 1;
    			getHandler().sendMessage(message);
    			progressDialog.dismiss();
     		}
     	}).start();
 	}

	public void showUserInfo(){
		
		try {
			// Empty or malformed data, or a missing CompanyInfo key, shows a failure toast and
			// closes the screen, leaving nothing to edit.
			JSONObject jsonObj = new JSONObject(UserInfo);		
			txtCompanyInfo.setText(jsonObj.getString("CompanyInfo"));

		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
			Toast.makeText(UserCompAboutActiv.this, "数据获取失败", Toast.LENGTH_LONG).show();
			finish();
		}			
	}    
	
    protected void onDestroy() {
        // getUserData always assigns progressDialog in onCreate, so the most recently shown dialog
        // is dismissed here.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
