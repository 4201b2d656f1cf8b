/*
 * Loads a page of adverts from the GetUserAdvertList service on a worker thread and shows them in
 * a grid; tapping a cell opens AdvertDetailActiv for that advert's ID. The worker stores the raw
 * reply in strResult and posts message 1. The handler, running on the UI thread, parses that reply
 * into maps, appends them to listUser (the list given to the adapter) and then notifies the
 * adapter. intStart carries the paging offset across loads.
 */
package valberia.YunShangTianXia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valberia.YunShangTianXia.Cache.ImageLoader;
import valberia.YunShangTianXia.utils.AdvertListAdapter;

public class AdvertListActiv extends Activity{
    private Handler mHandler    = new Handler();
	private ProgressDialog progressDialog = null;
	private String strResult    = "";
	/**
	 * intStart is the offset sent as "start"; it grows by the number of rows each parsed page
	 * returns.
	 */
	private int width,intStart  = 0;
	private int intLimit   		= 50;
	private int intTableRowCount= 1;//---从webService读取的总行数
	
	private LinearLayout layout_Alert,layoutLoading;
	private AdvertListAdapter listAdapter;
	private ArrayList<Map<String, Object>> listUser = null;
	private GridView gridview_AdvertList = null;
    /**
     * Reads the advert ID from the cell's textview_AdvertID and passes it as the "advertid" extra
     * that AdvertDetailActiv reads.
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	TextView textView = (TextView) view.findViewById(R.id.textview_AdvertID);
        	Intent intent = new Intent(AdvertListActiv.this,AdvertDetailActiv.class);
    		intent.putExtra("advertid", textView.getText().toString() );
    		startActivity(intent);
        }
    };
        
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.useradvertlist);
		//------------
		DisplayMetrics metric = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metric);
	    width = metric.widthPixels;  // 屏幕宽度（像素）
	    //---------------		
		layout_Alert = (LinearLayout) findViewById(R.id.layout_Alert);
		layout_Alert.setVisibility(View.GONE);
		
		gridview_AdvertList = (GridView) findViewById(R.id.gridview_AdvertList);
		
		
		listUser	 = new ArrayList<Map<String, Object>>();
		// width is the screen width in pixels measured just above.
		listAdapter  = new AdvertListAdapter(AdvertListActiv.this,listUser,ImageLoader.getInstance(this),width);
		gridview_AdvertList.setAdapter(listAdapter );
		gridview_AdvertList.setOnItemClickListener(itemListener);
		
		//--------------------------
		mHandler = createHandler();
		//------------
		progressDialog = ProgressDialog.show(AdvertListActiv.this, "", "数据加载中... ",true);
		new Thread(new Runnable() {
			public void run() {
				//-------------------
				getUserAdvertData();
				//------
				Message message = new Message();
				message.what    = 1;
				// The handler was created just above on the main thread, so message 1 is handled
				// on the UI thread, where the grid may be updated.
				mHandler.sendMessage(message);
				progressDialog.dismiss();
			}
		}).start();				
	}
	private Handler createHandler(){
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
    				case 1:
    					showUserAdvertList();
    					listAdapter.notifyDataSetChanged();
    					TCAgent.onEvent(AdvertListActiv.this,"AdvertiseList");
    					break;
               	 }
           	}
      	};
    	return handler;
	}

	private void getUserAdvertData(){
		String methodName = "GetUserAdvertList";
		//---参数列表---
		HashMap<String, String> listParam = new HashMap<String, String>();
		// Both values are sent as strings; the first load sends start "0" and limit "50".
		listParam.put("start", "" + intStart);  
        listParam.put("limit", "" + intLimit);
		//-----------
		strResult = Utils.GetRemoteData(methodName,listParam);
	}
	
	private void showUserAdvertList(){
		try {
			System.out.println("AAA:"+strResult);
			// The reply must hold "totalCount" as a number in text and a "data" array. A JSON
			// error hides the grid and shows the alert layout, the same as an empty page.
			JSONObject obj = new JSONObject(strResult);
			//---解析数据集---
			String strResultCount = obj.getString("totalCount");    //总行数
			intTableRowCount   	  = Integer.parseInt(strResultCount);//转为数字格式
			JSONArray jsonObjs    = obj.getJSONArray("data");//数据集	
			int intRowLen         = jsonObjs.length();               //Json数组长度
			if(intRowLen < 1){
				setListVisible(false);
			}else{
				setListVisible(true);
				// For example, a first page of 50 rows moves intStart from 0 to 50, so a later
				// request starts after those rows.
				intStart += intRowLen;//  每次记录起始索引  
				//--添加数据列表--
		        for( int i = 0; i < intRowLen;i++){
			    	HashMap<String, Object> map = new HashMap<String, Object>();
			    	// Each row is copied into a map under the four keys that the adapter's list
			    	// carries.
			    	JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
			    	map.put("AdvertID",		jsonObj.getString("AdvertID") );
			    	map.put("LookAmount",	jsonObj.getString("LookAmount") );
			    	map.put("AdvertTitle",	jsonObj.getString("AdvertTitle") );
			    	map.put("CoverPicture",	jsonObj.getString("CoverPicture") );
			    	listUser.add(map);
		        }
			}
		} catch (JSONException e) {
			setListVisible(false);
			e.printStackTrace();
		}
	}
	
	/**
	 * The grid and the alert layout are kept opposite: when one is visible, the other is gone.
	 */
	private void setListVisible(boolean bool){
		if( bool ){
			gridview_AdvertList.setVisibility(View.VISIBLE);
			layout_Alert.setVisibility(View.GONE);
		}else{
			gridview_AdvertList.setVisibility(View.GONE);
			layout_Alert.setVisibility(View.VISIBLE);
		}
    }
	
    public void onClick_Back(View v) {
    	finish();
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
}
