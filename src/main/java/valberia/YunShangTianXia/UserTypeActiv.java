/*
 * Lists company categories, the children of a parent ID, fetched from a remote SOAP method, and
 * opens a company list for a tapped row or for one of three top buttons. Each load runs on a
 * worker thread that stores the raw reply in strResult, then posts message 1 to a Handler on the
 * main thread. That Handler parses the JSON "data" array into listClass, the list the adapter
 * reads, and refreshes the adapter. A hint panel can be dismissed, and that choice is kept in a
 * preference.
 */
package valberia.YunShangTianXia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valberia.YunShangTianXia.utils.UserClassAdapter;
import valberia.controller.IconButton;

public class UserTypeActiv extends Activity {
	private UserClassAdapter listAdapter; 
	private LinearLayout layoutClassAlert;
	private String strResult = "";
	/**
	 * Stays "0" when no "pid" extra is given. It is sent as strParentID and passed on as "tid".
	 */
	private String strClassID = "0";
	private ListView listView = null;
	private IconButton btnTopInfoA = null;
	private IconButton btnTopInfoB1 = null;
	private IconButton btnTopInfoB2 = null;
	
	/**
	 * Replaced by createHandler in onCreate before any message is sent.
	 */
	private Handler mHandler=new Handler();  
	private ProgressDialog progressDialog = null;
	
	/**
	 * The same list object is handed to the adapter, so it must only be changed on the main thread
	 * and followed by notifyDataSetChanged.
	 */
	private ArrayList<Map<String, Object>> listClass = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userclass);
		
		layoutClassAlert = (LinearLayout)findViewById(R.id.layout_ClassAlert);
		// Alpha 20 of 255 leaves the panel background about 8% opaque.
		layoutClassAlert.getBackground().setAlpha(20);
		layoutClassAlert.invalidate();
		
		String strIsShowLegend = Utils.getSettingInfos(UserTypeActiv.this, "LayoutClassAlert");
		// Only a saved "0" hides the panel. A setting that was never saved reads as "" and shows
		// it.
		if("0".equals(strIsShowLegend))
		{
			layoutClassAlert.setVisibility(View.GONE);
		}
		else
		{
			layoutClassAlert.setVisibility(View.VISIBLE);
		}
		
		Intent intent = this.getIntent();
		
		if (intent.hasExtra("pid")) {
			strClassID = intent.getStringExtra("pid");
		}
		
		TextView labelCityTitle = (TextView)findViewById(R.id.textview_ClassTitle);
		labelCityTitle.setText("企业筛选 -> 行业");
		
		// 获取ListView对象
		listView = (ListView) findViewById(R.id.listview_ClassList);
		listClass = new ArrayList<Map<String, Object>>();
		listAdapter = new UserClassAdapter(this, listClass);		

		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(itemListener);
		
		btnTopInfoA = (IconButton)findViewById(R.id.button_TopInfoA);
		btnTopInfoB1 = (IconButton)findViewById(R.id.button_TopInfoB1);		
		btnTopInfoB2 = (IconButton)findViewById(R.id.button_TopInfoB2);
		
		btnTopInfoA.setText(" 行业领军品牌");
		btnTopInfoB1.setText("优秀品牌");
		btnTopInfoB2.setText("创新企业");						
		
	    // Must be in place before the worker starts, because the worker posts to mHandler.
	    mHandler = createHandler();  
	    // The worker dismisses this after posting its message, so it closes even if parsing later
	    // fails.
	    progressDialog = ProgressDialog.show(this, "", "数据加载中... ", true);
		
		new Thread(new Runnable(){  
			public void run() {
				getClassData();
	        	
	        	Message message = new Message();  
	        	// Matches the only case handled in createHandler.
	        	message.what = 1;  
	        	mHandler.sendMessage(message);	        		
	        	
	        	progressDialog.dismiss();
	        }
		}).start();
	}
	
    public Handler getHandler() {  
        return mHandler;  
    }  

    private Handler createHandler() {  
        // A Handler built without a Looper uses the creating thread's Looper, here the main
        // thread, so handleMessage may touch listClass and the adapter.
        Handler handler = new Handler() {  
            public void handleMessage(Message msg) {  
                super.handleMessage(msg);  
  
                switch (msg.what) {                       
	                case 1: {
	                	// Parsing and adding rows come before the adapter is told to redraw.
	                	showClassList();
	                	listAdapter.notifyDataSetChanged();	
	                	
	                	break;
	                }  
                }   
            }  
        };  
  
        return handler;  
    }
	  
	/**
	 * Runs on the worker thread and leaves "" in strResult when the remote call fails.
	 */
	private void getClassData()
	{
		String methodName = "GetCompanyType";
		
		HashMap<String, String> listParam = new HashMap<String, String>();
		listParam.put("strParentID", strClassID);		
		
		strResult = Utils.GetRemoteData(methodName, listParam);
	}
		
	private void showClassList()
	{	    
	    try	{
	    	System.out.println("AAA:" + strResult);
	    	
	    	// An empty or non-JSON reply throws JSONException here, and the list stays as it was.
	    	JSONArray jsonObjs = new JSONObject(strResult).getJSONArray("data"); 
	    	
	    	int intRowLen = jsonObjs.length();
	    	if (intRowLen >= 1) {
		        for(int i = 0; i < intRowLen; i++){ 
		        	Map<String, Object> map = new HashMap<String, Object>();
		        	
		            JSONObject jsonObj = (JSONObject) jsonObjs.opt(i); 
		            
		            // Every field is read as a string. A row missing a key throws and stops the
		            // loop, but rows added before it stay in the list.
		            map.put("id", jsonObj.getString("TypeID"));
		            map.put("name", jsonObj.getString("TypeName"));
		            map.put("subnum", jsonObj.getString("ChildNum"));
		            map.put("comnum", jsonObj.getString("CompanyNum"));            
		            
		            // Rows are appended to listClass, not put in its place.
		            listClass.add(map); 
		        }   
	    	}
	    	
	    }
	    catch (JSONException e) { 
	    	System.out.println( "Jsons parse error !" );
	    	e.printStackTrace();  
	    }
	}
	
    /**
     * Takes the ID from the tapped row's textview_ListID view rather than from listClass by
     * position. It opens the list with "tid" only and no "lid".
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener(){
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            TextView tvID = (TextView)view.findViewById(R.id.textview_ListID);
            
            Intent intent = new Intent(UserTypeActiv.this, UserListActiv.class);
            intent.putExtra("tid", tvID.getText().toString());
            
            startActivity(intent);
        }       
    };    
	
	/**
	 * Reloads the categories for the same strClassID.
	 */
	public void onClick_ClassSearch(View v) {
		// Cleared before reloading so rows are not duplicated; the adapter is notified of the
		// clear at once and again after the new data is parsed.
		listClass.clear();
		listAdapter.notifyDataSetChanged();
		
		progressDialog = ProgressDialog.show(this, "", "数据加载中... ", true);
		
		new Thread(new Runnable(){  
			public void run() {
				getClassData();
	        	
	        	Message message = new Message();  
	        	message.what = 1;  
	        	mHandler.sendMessage(message);	        		
	        	
	        	progressDialog.dismiss();
	        }
		}).start();
	}
	
	/**
	 * Saving "0" makes later onCreate calls start with the panel hidden.
	 */
	public void onClickClose(View v)
	{
		layoutClassAlert.setVisibility(View.GONE);
		Utils.saveSettingInfos(UserTypeActiv.this, "LayoutClassAlert", "0");
	}
	
	public void onClick_TopInfoA(View v)
	{
		Intent intent = new Intent(UserTypeActiv.this, UserListActiv.class);
        // Each top button opens the same list screen with its own "lid" value ("1", "2" or "3")
        // and the current parent ID as "tid".
        intent.putExtra("lid", "1"); 
        intent.putExtra("tid", strClassID); 
        
        startActivity(intent);
	}
	
	public void onClick_TopInfoB1(View v)
	{
		Intent intent = new Intent(UserTypeActiv.this, UserListActiv.class);
		intent.putExtra("lid", "2"); 
		intent.putExtra("tid", strClassID); 
        
        startActivity(intent);
	}
	
	public void onClick_TopInfoB2(View v)
	{
		Intent intent = new Intent(UserTypeActiv.this, UserListActiv.class);
		intent.putExtra("lid", "3"); 
		intent.putExtra("tid", strClassID); 
        
        startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
