/*
 * Loads the signed-in user's advert from the server into an editable form and sends the edited
 * form back. The initial fetch and each submit run a network call on a worker thread. Each worker
 * stores its result in a field, then posts a message code to the handler made in onCreate. On the
 * UI thread, code 1 fills the fields and code 0 reports the submit outcome. A blocking progress
 * dialog covers each worker and is dismissed from that worker.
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

public class UserAdvertInfoActiv extends Activity {

	/**
	 * Form fields filled from the fetched advert; txt_AdvertOpen is only displayed, because a
	 * submit always sends AdvertOpen as "1".
	 */
	private EditText txt_AdvertTitle,txt_ContactName, txt_ContactPhone, txt_ContactAddress;
	private EditText txt_ContactUrl, txt_LookAmount, txt_AdvertOpen, txt_AdvertInfo;
	/**
	 * Raw reply of the fetch, written by the worker before it posts message 1 and parsed by
	 * showUserAdvertInfo.
	 */
	private String strResult = "";
	/**
	 * Replaced by createHandler in onCreate before any worker starts, so getHandler returns the
	 * handler that knows codes 0 and 1.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialog progressDialog = null;
	/**
	 * Result of the last submit; the worker overwrites it with Utils.UpdateInfo's result before
	 * posting message 0, and the handler reads getResult and getError from it.
	 */
	public OutPut output = new OutPut(true, "");
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_advertinfo);

		txt_AdvertTitle = (EditText) findViewById(R.id.txt_AdvertTitle);
		txt_ContactName = (EditText) findViewById(R.id.txt_ContactName);
		txt_ContactPhone = (EditText) findViewById(R.id.txt_ContactPhone);
		txt_ContactAddress = (EditText) findViewById(R.id.txt_ContactAddress);
		txt_ContactUrl = (EditText) findViewById(R.id.txt_ContactUrl);
		txt_LookAmount = (EditText) findViewById(R.id.txt_LookAmount);
		txt_AdvertOpen = (EditText) findViewById(R.id.txt_AdvertOpen);
		txt_AdvertInfo = (EditText) findViewById(R.id.txt_AdvertInfo);

		// Must come before getUserAdvertInfo, whose worker posts through getHandler.
		mHandler = createHandler();
		getUserAdvertInfo();
	}
	
	public Handler getHandler() {
		return mHandler;
	}

	private Handler createHandler() {

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// Code 0 ends a submit and code 1 ends the initial fetch; any other code is
				// ignored.
				switch (msg.what) {
				case 0:
					if(output.getResult())
					{
						Toast mToast = Toast.makeText(UserAdvertInfoActiv.this,"修改成功", Toast.LENGTH_LONG);
						mToast.show();	
						// Success closes the form, while failure leaves it open with the entered
						// values so the user can submit again.
						finish();
					}else
					{
						Toast mToast = Toast.makeText(UserAdvertInfoActiv.this, output.getError(), Toast.LENGTH_LONG);
						mToast.show();						
					}

					break;
				case 1:
					showUserAdvertInfo();
					break;
				}
			}
		};
		
		return handler;
	}
	
	/**
	 * Checks title, contact name and look amount in that order, stops at the first empty one with
	 * an error on that field, then sends the whole form from a worker thread.
	 */
	public void onClick_Submit(View v) {
		final String strAdvertTitle = txt_AdvertTitle.getText().toString().trim();
		if ("".equals(strAdvertTitle)) {
			txt_AdvertTitle.setError("您输入标题");
			txt_AdvertTitle.requestFocus();
			return;
		}
		
		final String strContactName = txt_ContactName.getText().toString().trim();
		if ("".equals(strContactName)) {
			txt_ContactName.setError("您输入联系人姓名");
			txt_ContactName.requestFocus();
			return;
		}
		
		final String strLookAmount= txt_LookAmount.getText().toString().trim();
		if ("".equals(strLookAmount)) {
			txt_LookAmount.setError("您输入观看奖励");
			txt_LookAmount.requestFocus();
			return;
		}

		progressDialog = ProgressDialog.show(UserAdvertInfoActiv.this, "", "提交中,请稍候... ",true);
		new Thread(new Runnable() {
			public void run() {
				String methodName = "PostUserAdvertInfo";
				HashMap<String, String> listParam = new HashMap<String, String>();
				listParam.put("UserID", MainActiv.UserID);
				listParam.put("AdvertTitle", strAdvertTitle);
				// Always "1", whatever txt_AdvertOpen shows.
				listParam.put("AdvertOpen", "1");
				listParam.put("AdvertInfo", txt_AdvertInfo.getText().toString().trim());
				listParam.put("LookAmount", strLookAmount);
				listParam.put("ContactName", strContactName);
				listParam.put("ContactUrl", txt_ContactUrl.getText().toString().trim());
				listParam.put("ContactPhone", txt_ContactPhone.getText().toString().trim());
				listParam.put("ContactAddress", txt_ContactAddress.getText().toString().trim());

				output = Utils.UpdateInfo(methodName, listParam);

				Message message = new Message();
				message.what = 0;
				// Posted before the dialog is dismissed; the handler then reports the outcome on
				// the UI thread.
				getHandler().sendMessage(message);
				progressDialog.dismiss();
			}
		}).start();
	}

	public void onClick_Close(View v) {
		finish();
	}
	
	//获取用户广告信息
	private void getUserAdvertInfo() {

		// The blocking dialog keeps the form from being edited before its fields are filled.
		progressDialog = ProgressDialog.show(UserAdvertInfoActiv.this, "", "数据获取中,请稍候... ",true);
		new Thread(new Runnable() {
			public void run() {
				String methodName = "GetUserAdvertInfo1";
				HashMap<String, String> listParam = new HashMap<String, String>();
				listParam.put("UserID", MainActiv.UserID);
				strResult = Utils.GetRemoteData(methodName, listParam);

				Message message = new Message();
				message.what = 1;
				getHandler().sendMessage(message);
				progressDialog.dismiss();
			}
		}).start();
	}

	/**
	 * Runs on the UI thread from message 1 and copies each field from the reply key of the same
	 * name; fields set before a failing key keep their new text until finish closes the form.
	 */
	public void showUserAdvertInfo() {

        try {
			// Empty or malformed strResult, or a missing key, lands in the catch, which says so
			// and closes the form, so half-loaded fields are not saved over the stored advert.
			JSONObject jsonObj = new JSONObject(strResult);

			txt_AdvertTitle.setText(jsonObj.getString("AdvertTitle"));
			txt_AdvertOpen.setText(jsonObj.getString("AdvertOpen"));
			txt_AdvertInfo.setText(jsonObj.getString("AdvertInfo"));
			txt_LookAmount.setText(jsonObj.getString("LookAmount"));
			txt_ContactUrl.setText(jsonObj.getString("ContactUrl"));
			txt_ContactName.setText(jsonObj.getString("ContactName"));
			txt_ContactPhone.setText(jsonObj.getString("ContactPhone"));
			txt_ContactAddress.setText(jsonObj.getString("ContactAddress"));
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
			Toast.makeText(UserAdvertInfoActiv.this, "数据获取失败", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses whichever dialog was shown last, which may still be up if the activity closes
		// while a worker runs.
		progressDialog.dismiss();
		super.onDestroy();
	}

}
