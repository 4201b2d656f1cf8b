/*
 * Loads the user's bank account record and the list of account types, lets the user edit them, and
 * posts the result back. Both network calls run on worker threads that end by sending a Message to
 * mHandler. Message 1 comes after loading: it fills the fields, then binds the type spinner.
 * Message 0 comes after submitting: it reports output and closes on success. The area field cannot
 * be typed in; tapping it opens AreaSelect, whose pick returns through onActivityResult into the
 * field and strAreaID.
 */
package valberia.YunShangTianXia.User;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valberia.YunShangTianXia.MainActiv;
import valberia.YunShangTianXia.R;
import valberia.YunShangTianXia.Sort.AreaSelect;
import valberia.YunShangTianXia.Utils;
import valberia.YunShangTianXia.utils.OutPut;

/**
 * 账户管理
 *
 */
public class UserAccountInfoActiv extends Activity implements View.OnClickListener {

	private String strAccountInfo="";
	private Handler mHandler = new Handler();// 创建一个mHandler对象
	private ProgressDialog progressDialog = null;
	public OutPut output = new OutPut(true, "");//提交结果

	private EditText txt_AccountName;
	private EditText txt_AccountNo;
	private EditText txt_BankName;
	private EditText txt_BankSubName;
	private EditText txt_AccountArea;
	private EditText txt_AccountType;
	
	private String strAreaID="";
	/**
	 * 0 is the id of the placeholder spinner entry, and onClick_Submit refuses to post while
	 * strTypeID is 0 or empty.
	 */
	private String strTypeID="0";
	
	private String strResultType;
	private Spinner spinner_AccountType;
	ArrayList<String> listTypeID =  new ArrayList<String>();
	ArrayList<String> listTypeName =  new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_accountinfo);

		txt_AccountName = (EditText)findViewById(R.id.txt_AccountName);
		txt_AccountNo = (EditText)findViewById(R.id.txt_AccountNo);
		
		txt_BankName = (EditText)findViewById(R.id.txt_BankName);
		txt_BankSubName = (EditText)findViewById(R.id.txt_BankSubName);
		
		txt_AccountArea = (EditText)findViewById(R.id.txt_AccountArea); 
		// TYPE_NULL keeps the keyboard away, so the area text changes only through the picker
		// opened in onClick.
		txt_AccountArea.setInputType(InputType.TYPE_NULL);
		txt_AccountArea.setOnClickListener(this);
		
		spinner_AccountType = (Spinner)findViewById(R.id.spinner_AccountType);
		
		// This must run before getUserAccountInfoData, whose thread posts through getHandler();
		// otherwise the message would reach the plain Handler set at the field and be ignored.
		mHandler =  createHandler();
		getUserAccountInfoData();
	}

		


	//信息创建回传处理器
	private Handler createHandler() {
		final Handler handler = new Handler() {
			public void handleMessage(Message message){
				super.handleMessage(message);
				switch (message.what) {
				case 0:
					if (output.getResult()) {	
						Toast.makeText(UserAccountInfoActiv.this, "修改成功", Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(UserAccountInfoActiv.this, output.getError(),Toast.LENGTH_LONG).show();
					}
					break;
				// Account data is shown before the types are bound, because showUserAccountType
				// reselects the strTypeID that showUserAccountInfo has just set.
				case 1:

					//账户基础数据
					showUserAccountInfo();
					
					//账户类型
					showUserAccountType();
					break;
					
				default:
					break;
				}
			}
		};
		return handler;
	}

	//得到账户类别数据
	private void getUserTypeData(){
		strResultType = Utils.GetRemoteData("GetUserAccountType",null);	
	}

	//提交确定
	public void onClick_Submit(View v) {

		// Checks run in the order type, name, number and stop at the first failure, focusing that
		// field.
		if (strTypeID.equals("")||strTypeID.equals("0")) {
			Toast.makeText(UserAccountInfoActiv.this, "请选择帐户类型", Toast.LENGTH_LONG).show();

			spinner_AccountType.requestFocus();
			
			return;
		}
				
		final String strAccountName= txt_AccountName.getText().toString().trim();//帐户姓名
		if ("".equals(strAccountName)) {
			txt_AccountName.setError("您输入帐户姓名");
			txt_AccountName.requestFocus();
			return;
		}

		final String strAccountNo= txt_AccountNo.getText().toString().trim();//帐户账号
		if ("".equals(strAccountNo)) {
			txt_AccountNo.setError("您输入帐户/帐号)");
			txt_AccountNo.requestFocus();
			return;
		}
		
		//开启线程异步执行提交
		progressDialog = ProgressDialog.show(this, "", "提交中,请稍候... ",true);
		new Thread(new Runnable() {
			@Override
			public void run() {

				String methodName = "PostUserAccountInfo";
				HashMap<String, String> listParam = new HashMap<String, String>();

				//基础资料
				listParam.put("UserID",MainActiv.UserID);
				listParam.put("AccountNo",strAccountNo);
				listParam.put("AccountName",strAccountName);			
				listParam.put("AccountType",strTypeID);					
				listParam.put("AccountAreaID",strAreaID);
				listParam.put("BankSubName",txt_BankSubName.getText().toString().trim());
				listParam.put("BankName",txt_BankName.getText().toString().trim());
				
				//提交账户信息
				output = Utils.UpdateInfo(methodName, listParam);

				//启动反馈即提交结果

				//设置处理任务
				Message message = new Message();
				message.what = 0;
				// output was replaced just above, before this send, and the handler reads it on
				// the main thread when it handles what 0.
				getHandler().sendMessage(message);

				progressDialog.dismiss();
			}
		}).start();

	}

	public void onClick_Close(View v) {
		finish();
	}

	
	//得到用户基础账户数据
	private void getUserAccountInfoData(){
		//开启线程异步获取数据
		progressDialog = ProgressDialog.show(this, "", "数据获取中,请稍候... ",true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String methodName = "GetUserAccountInfo";
				HashMap<String, String> listParam = new HashMap<String, String>();
				listParam.put("strUserID",MainActiv.UserID);
				
				//执行
				strAccountInfo = Utils.GetRemoteData(methodName, listParam);

				//得到账户类别
				getUserTypeData();

				//设置处理任务
				Message message = new Message();
				message.what = 1;
				getHandler().sendMessage(message);

				progressDialog.dismiss();
			}
		}).start();	
	}
	
	
	//获取消息处理器
	public Handler getHandler() {
		return mHandler;
	}
	
	public void showUserAccountInfo() {
		try {
			JSONObject obj = new JSONObject(strAccountInfo);
			txt_AccountName.setText(obj.getString("AccountName"));
			txt_AccountNo.setText(obj.getString("AccountNo"));
			txt_BankName.setText(obj.getString("BankName"));
			txt_BankSubName.setText(obj.getString("BankSubName"));
			txt_AccountArea.setText(obj.getString("AccountAreaName"));			
			// The ids are kept in fields because the form shows only names. They go back to the
			// server unchanged unless the area picker or the spinner replaces them.
			strAreaID=obj.getString("AccountAreaID");
			strTypeID =obj.getString("AccountType");
 
			if (!strTypeID.equals("")) {		
				// AccountType is a TypeID; its spinner position is its index in listTypeID. No
				// adapter is bound yet at this point, so the selection is applied again after
				// binding.
				spinner_AccountType.setSelection(listTypeID.indexOf(strTypeID));//下拉选择
			}

			
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
			Toast.makeText(UserAccountInfoActiv.this, "数据获取失败", Toast.LENGTH_LONG).show();
			// A reply that is not a JSON object with these keys ends the screen, since the form
			// cannot be filled.
			finish();
		}
	}
	
	//绑定账户类型下拉
	public void showUserAccountType() {

		try {
			listTypeID.clear();
			listTypeName.clear();
			
			// The placeholder at index 0 keeps spinner positions equal to listTypeID indices. With
			// types 3 and 5, listTypeID is 0, 3, 5, so a saved type 5 selects position 2.
			listTypeID.add("0");
			listTypeName.add("请选择帐户类型");

			JSONArray jsonObjs = new JSONObject(strResultType).getJSONArray("data");

			//行数
			int intRowLen = jsonObjs.length();
			if (intRowLen < 1) {
				// With no types, this returns before any adapter or listener is set, leaving the
				// spinner empty and strTypeID as loaded.
				return;
			}

			//循环取数据
			for (int i = 0; i < intRowLen; i++) {
				JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);

				listTypeID.add(jsonObj.getString("TypeID"));//类型ID
				listTypeName.add(jsonObj.getString("TypeName"));//类型名称				
			}
			//适配器
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listTypeName); 
			
			//设置下拉列表的风格
			adapter.setDropDownViewResource(R.drawable.spinner_list);
			
			//将adapter 添加到spinner中
			spinner_AccountType.setAdapter(adapter);

			//添加事件Spinner事件监听  
			spinner_AccountType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()  { 
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Maps the chosen position back to a type id; choosing the placeholder sets it
					// to 0, which blocks submit.
					strTypeID = listTypeID.get(arg2);//保存ID型
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			
			if (!strTypeID.equals("")) {		
				spinner_AccountType.setSelection(listTypeID.indexOf(strTypeID));//下拉选择
			}
			
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) { 
		switch(v.getId()){
		case R.id.txt_AccountArea:
			//地址组合选择
			Intent MySelectIntent = new Intent(this, AreaSelect.class);	
			// Request code 1 is the one matched in onActivityResult.
			startActivityForResult(MySelectIntent,1);

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		System.out.println("requestCode:"+  requestCode +"resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);

		//选择地址范围
		if (resultCode == 2 && requestCode == 1) {

			//地址
			String strAreaName = data.getStringExtra("name");
			// Reached only for request 1 with result 2, the code AreaSelect sets on a pick. A back
			// press or onClick_Close leaves the canceled code, so the old area text and strAreaID
			// stay.
			txt_AccountArea.setText(strAreaName);
							
			//城市ID
			strAreaID = data.getStringExtra("id");			
		}
	}
	
	protected void onDestroy() {
		// progressDialog is assigned by getUserAccountInfoData during onCreate, so it is set by
		// the time this runs.
		progressDialog.dismiss();
		super.onDestroy();
	}

}
