/*
 * Shows the areas whose parent is strClassID by fetching them from the "GetAreas" remote method,
 * and opens UserListActiv for a tapped area. A worker thread stores the raw response in strResult
 * and posts message 1. The handler then parses it into listClass on the main thread and refreshes
 * the adapter. An alert layout sits above the list, and its visibility is remembered in the
 * "LayoutAreaAlert" setting. onClickClose writes "0" there, so onCreate keeps the alert hidden on
 * later launches. loadClassData clears the rows and is used both on creation and by
 * onClick_ClassSearch.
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

public class UserAreaActiv extends Activity {
	//定义变量
	public String strClassID = "0";
	private ArrayList<Map<String, Object>> listClass = null;
	private String strResult = "";
	private ListView listView = null;
	private LinearLayout layoutAreaAlert;
	private Handler mHandler = new Handler();
	private ProgressDialog progressDialog = null;
	
	private UserClassAdapter listAdapter;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userarea);	
		
		//获取控件
		layoutAreaAlert = (LinearLayout) findViewById(R.id.layout_AreaAlert);
		// Alpha ranges from 0 to 255, so 20 leaves the background about 8% opaque (20/255).
		layoutAreaAlert.getBackground().setAlpha(20);  // 0~255透明度值
		layoutAreaAlert.invalidate();
		
		String strIsShowLegend = Utils.getSettingInfos(this, "LayoutAreaAlert");
		// Only the stored value "0" hides the alert; any other value shows it.
		if("0".equals(strIsShowLegend)){
			layoutAreaAlert.setVisibility(View.GONE);
		} else {
			layoutAreaAlert.setVisibility(View.VISIBLE);
		}
		
		//获取接收参数
		if(getIntent().hasExtra("pid")){
			strClassID = getIntent().getStringExtra("pid");
		}
		
		//赋值标题
		TextView txtTitle = (TextView) findViewById(R.id.textview_ClassTitle);
		txtTitle.setText("企业筛选 -> 地区");
		
		//构建adapter
		listView = (ListView) findViewById(R.id.listview_ClassList);
		listClass = new ArrayList<Map<String, Object>>();
		listAdapter = new UserClassAdapter(this, listClass);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(itemListener);
		// Must be assigned before loadClassData starts the worker thread, which posts through
		// getHandler.
		mHandler = createHandler();
		
		//获取地区列表
		loadClassData();
	}
	
	//获取handler
    public Handler getHandler(){
		return mHandler;
	}
	
//	异步处理消息
	private Handler createHandler(){
		Handler handler=new Handler(){	
		    public void handleMessage(Message msg){
				super.handleMessage(msg);
			
				switch(msg.what){
					case 1:
						showClassList();
						// showClassList only appends to listClass, so the adapter is notified
						// afterwards to redraw.
						listAdapter.notifyDataSetChanged();
						break;
				}
			}
		};
		
		return handler;
	}
	
	//点击事件实现
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener(){
    	public void onItemClick(AdapterView<?> av, View v, int index, long arg3){
    		
    		//打开所选地区的用户列表
    		TextView tvID = (TextView)v.findViewById(R.id.textview_ListID);
    		
    		Intent intent = new Intent(UserAreaActiv.this, UserListActiv.class);
    		// The area ID comes from the row's TextView, not from listClass, and goes to
    		// UserListActiv as "aid".
    		intent.putExtra("aid", tvID.getText().toString());
    		
    		startActivity(intent);
    	}
    };
    
//    加载过程
    public void loadClassData(){
    	// Clear before fetching so a reload does not append duplicate rows; the list is told at
    	// once.
    	listClass.clear();
    	listAdapter.notifyDataSetChanged();
		progressDialog = ProgressDialog.show(UserAreaActiv.this,"", "数据加载中... ", true);
		
		new Thread(new Runnable(){
		    @Override
		    public void run(){
		    	getClassData();
		    	//这两个是消息处理类方法
		    	Message message=new Message();
				message.what=1;
				getHandler().sendMessage(message);	
		    	
		        progressDialog.dismiss();
		    }
		}).start();
    }
	
//	获得远端数据
	private void getClassData(){
		String methodName = "GetAreas";
		HashMap<String, String> listParam = new HashMap<String, String>();
		// The parent ID selects which level of areas the server returns.
		listParam.put("strParentID", strClassID);
		
		strResult = Utils.GetRemoteData(methodName, listParam);
	}
	
	//构建数据到ListView中
	private void showClassList(){
		try
		{
			// Unlike the product list there is no empty-string check; an empty response fails here
			// with a JSONException, which is caught below, and the list stays empty.
			JSONObject obj = new JSONObject(strResult);
			JSONArray jsonObjs = obj.getJSONArray("data");
			
			int intRowLen = jsonObjs.length();
			
			// With zero rows nothing is added and no alert is shown, so the screen shows an empty
			// list.
			if(intRowLen >= 1){
				for(int i=0; i< intRowLen; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
					
					map.put("id", jsonObj.getString("AreasID"));
					map.put("name", jsonObj.getString("AreaName"));
					// The child and company counts are kept as strings, exactly as read from the
					// JSON.
					map.put("subnum", jsonObj.getString("ChildNum"));
					map.put("comnum", jsonObj.getString("CompanyNum"));
					
					listClass.add(map);
				}
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}
	
	//关闭提示并记住不再显示
	public void onClickClose(View view){
		layoutAreaAlert.setVisibility(View.GONE);
		
		// Persists the choice so the visibility check in onCreate hides the alert on the next
		// launch.
		Utils.saveSettingInfos(this, "LayoutAreaAlert", "0");
	}
	
	/**
	 * Reloads the same parent ID; loadClassData clears the old rows first.
	 */
	public void onClick_ClassSearch(View view){
		loadClassData();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
}
