/*
 * Shows the about text, cached in the static MainActiv.strAboutInfo. When the cache is empty a
 * worker thread fetches GetAboutInfo and posts message 1; the handler then parses the AboutInfo
 * field on the UI thread, stores it in the cache and displays it. Later openings reuse the cache
 * without a request. The back key asks for confirmation before the activity finishes.
 */
package valberia.YunShangTianXia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于中心
 * @ClassName: MainAboutActiv
 *
 */
public class MainAboutActiv extends Activity {
	
	private TextView        txtAbout;           //关于信息
	/**
	 * Raw JSON written by the worker thread and read by showAboutInfo after message 1 arrives.
	 */
	private String          strInfo = "";       //接口返回数据
	
	private Handler  mHandler = new Handler(); 	//handler
	private ProgressDialog progressDialog = null;//加载对话框

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainabout);
		
		//关于信息
		txtAbout = (TextView)this.findViewById(R.id.textview_About);

		// An empty cache means the text has not been loaded yet.
		if("".equals(MainActiv.strAboutInfo)){
			//管理信息显示和隐藏
			mHandler = createHandler();
			progressDialog = ProgressDialog.show(this, "", "数据加载中... ", true);
			new Thread(new Runnable() {public void run() {
				getAboutInfo();
				Message message = new Message();
				message.what = 1;
				getHandler().sendMessage(message);
				progressDialog.dismiss();
			}}).start();
		} else {
			txtAbout.setText(MainActiv.strAboutInfo);
		}
	}
	
	public Handler getHandler() {
		return mHandler;
	}

	private Handler createHandler() {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1:
						showAboutInfo();
						break;
				}
			}
		};
		return handler;
	}
	
	//获得关于信息
	private void getAboutInfo(){
		String methodName           =  "GetAboutInfo";
		// The request takes no parameters, so the map stays empty.
		HashMap<String, String> listParam = new HashMap<String, String>(); 
		
	    strInfo   = Utils.GetRemoteData(methodName, listParam);
	}
	
	//解析JSON格式的字符串并展示信息
	private void showAboutInfo(){
		try {			
			JSONObject jsonObj = new JSONObject(strInfo);        //生成JSON对象

			// The cache is set only after a successful parse, so a failure leaves it empty and the
			// next opening fetches again.
			MainActiv.strAboutInfo   = jsonObj.getString("AboutInfo");

			txtAbout.setText(MainActiv.strAboutInfo);

		} catch (JSONException e) {

			System.out.println("Jsons parse error !");
			e.printStackTrace();

		}
	}
	
    //退出系统
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean boolRet=false;
		// Returning true consumes the back key, so the activity stays open unless the user
		// confirms.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			new AlertDialog.Builder(this) 
			.setTitle(R.string.systemalert) 
			.setMessage("确定要退出系统！ ") 
			.setNegativeButton(R.string.cancel, 
					new DialogInterface.OnClickListener() { 
				// Cancel does nothing beyond closing the dialog.
				public void onClick(DialogInterface dialog, int which) { 
				} 
			}) 
			.setPositiveButton(R.string.confirm, 
					new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) { 

					MainAboutActiv.this.finish(); 
				} 
			}) 
			.show(); 
			boolRet = true;
		}
		else {
			// Any other key gets the default handling.
			boolRet = super.onKeyDown(keyCode, event);
		}

		return boolRet;
	} 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running would otherwise leave its dialog on a window that is gone.
		if (progressDialog != null) progressDialog.dismiss();
	}
}
