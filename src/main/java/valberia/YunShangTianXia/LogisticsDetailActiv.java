/*
 * Shows one logistics company's details from a remote JSON reply. The id from the launching intent
 * is sent to the GetLogisticsInfo call on a background thread, and the raw reply is kept in
 * strResult. The worker then posts a message with what 1, and the main-thread handler parses the
 * reply and fills the text views, cover photo and logo. The refresh button runs the same
 * fetch-then-post path again. A progress dialog is shown before each fetch, and the worker
 * dismisses it after posting the message.
 */
package valberia.YunShangTianXia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsDetailActiv extends Activity {

	/**
	 * Stays empty unless the launching intent has a "logistid" extra; it is sent unchanged as
	 * strLogisticsID.
	 */
	private String LogistID = "";
	private TextView textview_LogistName = null;
	private TextView textview_LogistInfo = null;
	private TextView textview_ContName = null;
	private TextView textview_ContMobile = null;
	private TextView textview_ContPhone = null;
	private TextView textview_ContAreas = null;
	private TextView textview_ContAddress = null;
	private TextView textview_LogistUrl = null;
	private TextView textview_AreaImport = null;
	private TextView textview_AreaExport = null;

	private Handler mHandler = new Handler(); // 定义接收消息对象 
	/**
	 * The worker thread writes this in getLogisticsData, and the handler reads it when message 1
	 * arrives; the message is sent only after the write.
	 */
	private String strResult = "";
	private ProgressDialog progressDialog = null;
	/**
	 * onClick_ToMap treats "0" or an empty string in either coordinate as no map position set.
	 */
	private String strLatitude = "0";
	private String strLongitude = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_logisticsdetail);

		//接收传递的参数
        if(getIntent().hasExtra("logistid")) {
        	LogistID = getIntent().getStringExtra("logistid");
        }
        
		// The handler must be replaced before the worker starts, because the worker posts through
		// getHandler(); the plain Handler from the field initializer handles no message codes.
		mHandler = createHandler();
			
		progressDialog = ProgressDialog.show(this, "", "数据加载中... ", true);
	            
	    //下面采用了匿名内部类的方法创建Runnable()并实例化。
	    new Thread(new Runnable()
	    {
	        @Override
	        public void run() 
	        {
	        	//读取数据
	        	getLogisticsData();
				
				//put something(What) to message queue
				Message message = new Message();
				message.what = 1;	//what是用户定义的消息代码
				// The message carries no data; the handler reads strResult itself.
				getHandler().sendMessage(message);
	            
	        	progressDialog.dismiss();
	        }
	    }
	    ).start();
	    
	}    
	
	public Handler getHandler() 
	{
		return this.mHandler;
	}
	
	/**
	 * handle message
	 */
	private Handler createHandler() 
	{
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				switch (msg.what) 
				{
					case 1:
						showLogisticsDetail(strResult);	//显示数据
						// The event is logged after every display, including refreshes and replies
						// that failed to parse.
						TCAgent.onEvent(LogisticsDetailActiv.this, "LogistDetail");
						break;
				}
			}
		};
		
		return handler;
	}
	
	/**
	 * 读取远程数据
	 */
	private void getLogisticsData()
	{   
		String methodName = "GetLogisticsInfo";
		HashMap<String, String> listParam = new HashMap<String, String>();
		listParam.put("strLogisticsID", LogistID);

		// Called only from worker threads; the new reply replaces strResult whole, so a refresh
		// overwrites the previous reply.
		strResult = Utils.GetRemoteData(methodName, listParam);

	}
	
	/**
	 * 显示信息
	 */
	private void showLogisticsDetail(String result)
	{
		ImageView imageView = (ImageView) findViewById(R.id.imageview_DetailLogo);
		imageView.setImageResource(R.drawable.nopic);
		
		// 绑定控件
		textview_LogistName = (TextView) findViewById(R.id.textview_LogistName);
		textview_LogistInfo = (TextView) findViewById(R.id.textview_LogistInfo);
		textview_ContName = (TextView) findViewById(R.id.textview_ContName);
		textview_ContMobile = (TextView) findViewById(R.id.textview_ContMobile);
		textview_ContPhone = (TextView) findViewById(R.id.textview_ContPhone);
		textview_ContAreas = (TextView) findViewById(R.id.textview_ContAreas);
		textview_ContAddress = (TextView) findViewById(R.id.textview_ContAddress);
		textview_LogistUrl = (TextView) findViewById(R.id.textview_LogistUrl);
		textview_AreaImport = (TextView) findViewById(R.id.textview_AreaImport);
		textview_AreaExport = (TextView) findViewById(R.id.textview_AreaExport);

		// Stays "nopic" if parsing fails before the logo key is read, so the fallback below shows
		// the default drawable.
		String strImageUrl = "nopic";	// 图片地址
		
		ImageView imageViewPhoto1 = (ImageView) findViewById(R.id.imageview_AboutPhoto1);
		imageViewPhoto1.setImageResource(R.drawable.nopic);
		
		try
		{
			// A missing key makes getString throw and skips the remaining fields; views already
			// set keep their new text, and the rest keep their layout text.
			JSONObject jsonObj = new JSONObject(result);
			
			strImageUrl = jsonObj.getString("LogisticsLogo");	//图片Logo
			this.textview_LogistName.setText(jsonObj.getString("LogisticsName"));
			this.textview_LogistInfo.setText("    "+ jsonObj.getString("LogisticsInfo"));
			this.textview_LogistUrl.setText("网址："+ jsonObj.getString("LogisticsUrl"));
			this.textview_ContName.setText("联系人：" + jsonObj.getString("ContactName"));
			this.textview_ContMobile.setText("手    机：" + jsonObj.getString("ContactMobile"));
			this.textview_ContPhone.setText("电    话：" + jsonObj.getString("ContactPhone"));
			this.textview_ContAreas.setText("属地：" + jsonObj.getString("AreaPath"));
			this.textview_ContAddress.setText("地址：" + jsonObj.getString("ContactAddress"));
			this.textview_AreaImport.setText(jsonObj.getString("AreaImportName"));
			this.textview_AreaExport.setText(jsonObj.getString("AreaExportName"));
			
			String strPhotoUrl = jsonObj.getString("LogisticsCoverPic");	//封面图
			// A path with no "http" anywhere is treated as relative, so "/pic/a.jpg" becomes
			// MainActiv.ImageDomain + "/pic/a.jpg"; a full URL passes through unchanged.
			if (strPhotoUrl.indexOf("http") < 0) {
				strPhotoUrl = MainActiv.ImageDomain+strPhotoUrl;
			}
			Glide.with(this).load(strPhotoUrl)
							.placeholder(R.drawable.nopic).into(imageViewPhoto1);
			
		}catch(JSONException e)
		{
			// Jsons parse error
			System.out.println("Jsons parse error !");  
			e.printStackTrace();
		}
		
		// 设置图片
		if("".equals(strImageUrl) || "nopic".equals(strImageUrl))
		{
			imageView.setImageResource(R.drawable.nopic);
		}else
		{
			// The logo's relative path is based on MainActiv.SystemUrl, not on the ImageDomain
			// used for the cover photo.
			if (strImageUrl.indexOf("http") < 0) {
				strImageUrl = MainActiv.SystemUrl+strImageUrl;
			}
			
			Glide.with(this).load(strImageUrl)
							.placeholder(R.drawable.nopic).into(imageView);
		}
	}
	
	/**
	 * 刷新按钮
	 * @param v
	 */
	public void onClick_Refresh(View v)
    { 
		progressDialog = ProgressDialog.show(this, "", "正在刷新... ", true);
        
        //这里采用了匿名内部类的方法创建Runnable()并实例化。
        new Thread(new Runnable()
        {
            @Override
            public void run() 
            {
            	//读取数据
            	getLogisticsData();
    			
    			//put something(What) to message queue
    			Message message = new Message();
    			message.what = 1;	//what是用户定义的消息代码
    			getHandler().sendMessage(message);
                
            	progressDialog.dismiss();
            }
        }
        ).start();
    }
	
	/**
	 * 地图按钮
	 * @param v
	 */
	public void onClick_ToMap(View v)
	{
		// Any of these four checks means no map position, and the user is told by a long toast.
		if("0".equals(strLatitude) || "0".equals(strLongitude) || "".equals(strLatitude) || "".equals(strLongitude))
		{
			Toast.makeText(LogisticsDetailActiv.this, "该企业未设置地图信息", Toast.LENGTH_LONG).show();
		}
	}

    @Override
    protected void onDestroy() 
    {
		super.onDestroy();
    }
    
    @Override
	protected void onResume() 
	{
		super.onResume();
		// Reports resume to TCAgent; paired with the TCAgent call in onPause.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		TCAgent.onPause(this);
	}

}
