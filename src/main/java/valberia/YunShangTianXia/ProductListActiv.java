/*
 * Fetches up to 20 of the newest products from a remote method, shows them in a list and opens a
 * detail screen when a row is tapped. onCreate binds a ProductAdapter to listProduct, builds the
 * message handler and starts a worker thread. That thread stores the raw response in strResult and
 * posts message 1. The handler then parses strResult into listProduct on the main thread and
 * refreshes the adapter. strResult is the state the two threads share, so it is parsed only after
 * the fetch message arrives. onClick_ListSearch repeats the same fetch after clearing the rows.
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

import valberia.YunShangTianXia.Cache.ImageLoader;
import valberia.YunShangTianXia.utils.ProductAdapter;

public class ProductListActiv extends Activity {
	//声明变量
	private String strResult = "";
	private ListView listView = null;
	private LinearLayout layoutAlert;
	private Handler mHandler = new Handler();
	private ProgressDialog progressDialog = null;
	private ProductAdapter listAdapter;
	private ArrayList<Map<String, Object>> listProduct = null;
	private ImageLoader mImageLoader = null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productlist);	
		listView = (ListView) findViewById(R.id.listview_ProductList);
		layoutAlert = (LinearLayout) findViewById(R.id.layout_Alert);
		
		//构建adapter
		mImageLoader = ImageLoader.getInstance(this);
		listProduct = new ArrayList<Map<String, Object>>();
		listAdapter = new ProductAdapter(this, listProduct, mImageLoader);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(itemListener);
		// Replaces the field's initial Handler with the one that handles message 1; this must
		// happen before the worker thread starts, because the thread reaches the handler through
		// getHandler.
		mHandler = createHandler();
		
		//获取产品列表
		progressDialog = ProgressDialog.show(ProductListActiv.this,"", "数据加载中... ", true);
		
		new Thread(new Runnable(){
		    @Override
		    public void run(){
		    	// Runs the network call off the main thread; the result is only stored here and is
		    	// parsed later by the handler.
		    	getUserData();
		    	
		        //这两个是消息处理类方法
		    	Message message=new Message();
				message.what=1;
				getHandler().sendMessage(message);	
		    	
		        progressDialog.dismiss();
		    }
		}).start();
	}

	//获取handler
    public Handler getHandler(){
		return mHandler;
	}
	
//	异步处理消息
	private Handler createHandler(){
		// Created during onCreate, so the no-argument Handler is bound to the main thread's looper
		// and handleMessage can touch the views.
		Handler handler=new Handler(){	
		    public void handleMessage(Message msg){
				super.handleMessage(msg);
				switch(msg.what){
					case 1:
						showUserList();
						// showUserList only appends to listProduct, so the adapter must be told
						// afterwards for the new rows to appear.
						listAdapter.notifyDataSetChanged();
						break;
				}
			}
		};
		return handler;
	}
	
//	获得远端数据
	private void getUserData(){
		String methodName = "GetNewProductList";
		HashMap<String, String> listParam = new HashMap<String, String>();
		// Sent as a string because the parameter map is String to String; "20" caps how many
		// products are requested.
		listParam.put("num", "20");
		
		strResult = Utils.GetRemoteData(methodName, listParam);
	}
	
//	构建数据到ListView中
	private void showUserList(){
		// An empty response hides the list and shows the alert layout instead of trying to parse
		// it.
		if("".equals(strResult)){
			setListVisible(false);
		} else {
			try
			{
				JSONObject obj = new JSONObject(strResult);
				JSONArray jsonObjs = obj.getJSONArray("data");
				
				int intRowLen = jsonObjs.length();
				// A "data" array with no entries is treated like an empty response and shows the
				// alert.
				if(intRowLen < 1){
					setListVisible(false);
				} else {
					setListVisible(true);
					
					for(int i=0; i< intRowLen; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
					
						String strPicUrl = jsonObj.getString("ProductSmallPic");
						// Only a non-empty relative path gets the base URL prefixed, so a product
						// without a picture keeps "" rather than a bare base URL.
						if(!"".equals(strPicUrl)){
							strPicUrl = MainActiv.SystemUrl + strPicUrl;
						}
						map.put("pic", strPicUrl);
						map.put("id", jsonObj.getString("ProductID"));
						map.put("name", jsonObj.getString("ProductName"));
						map.put("addtime", jsonObj.getString("AddDateTime"));
				
						// Rows are appended; the list starts empty in onCreate and
						// onClick_ListSearch clears it first.
						listProduct.add(map);
					}
				}
			} catch (JSONException e) {
				// Rows added before the failing record stay in listProduct, but the list is hidden
				// behind the alert.
				setListVisible(false);
				System.out.println("Jsons parse error !");
				e.printStackTrace();
			}
		}
	}
	
//	设置列表是否可见（不可见时显示提示）
	private void setListVisible(boolean bVisible){
		if(bVisible == true){
			listView.setVisibility(View.VISIBLE);
			layoutAlert.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			layoutAlert.setVisibility(View.VISIBLE);
		}
	}
	
	public void onClick_ListSearch(View view){
		// Clear the old rows first, or the new results would be appended after them; the list is
		// told at once.
		listProduct.clear();
		listAdapter.notifyDataSetChanged();
		
		progressDialog = ProgressDialog.show(ProductListActiv.this,"", "数据加载中... ", true);
		
		//获取产品列表
		new Thread(new Runnable(){
		    @Override
		    public void run(){
		    	getUserData();
		    	
		        //这两个是消息处理类方法
		    	Message message=new Message();
				message.what=1;
				getHandler().sendMessage(message);	
		    	
		        progressDialog.dismiss();
		    }
		}).start();
	}
	
	//点击事件实现
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener(){
    	// The product ID is read from the tapped row's TextView rather than from listProduct by
    	// index, then passed to the detail screen as "proid".
    	public void onItemClick(AdapterView<?> av, View v, int index, long arg3){
    		//查看产品的详细信息
    		TextView tvProductID = (TextView)v.findViewById(R.id.textview_ListProductID);
    		
    		Intent intent = new Intent(ProductListActiv.this, ProductDetailActiv.class);
    		intent.putExtra("proid", tvProductID.getText().toString());
    		startActivity(intent);
    	}
    };
}
