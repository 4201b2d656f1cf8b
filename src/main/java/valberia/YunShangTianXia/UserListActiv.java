/*
 * Shows a paged list of companies fetched from the remote GetCompanyList method, filtered by the
 * key, area, type, level and vip values passed in the starting Intent. Each fetch runs on a
 * background thread that stores the raw JSON in strResult and posts a message to a Handler.
 * Message 1 parses a first page through showUserList, and message 2 appends a page built by
 * getUserListInfo. intStart advances by the rows each page returns and intTableRowCount holds the
 * server's totalCount; together they decide when the scroll listener asks for more and when the
 * loading footer is removed. A search click resets the offset and the list and reloads from the
 * first page.
 */
package valberia.YunShangTianXia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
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
import valberia.YunShangTianXia.utils.UserListAdapter;

public class UserListActiv extends Activity implements AbsListView.OnScrollListener {
	/**
	 * Raw JSON of the last GetCompanyList reply, written on a worker thread by getUserData and
	 * parsed afterwards by showUserList or getUserListInfo.
	 */
	private String strResult = "";
	private String strTypeID = ""; 
	private String strAreaID = "";
	private String strLevelID = "";
	private String strVipID = "";
	private String strKey = ""; 
	
	/**
	 * Offset sent as start. It grows by the rows each page returns, e.g. 0, then 10, then 20 with
	 * intLimit 10, and a search resets it to 0.
	 */
	private int intStart = 0;
	private int	intLimit = 10;
	/**
	 * List position of the last visible item, set by onScroll. It equals listUser.size() when the
	 * footer is the last item on screen.
	 */
	private int mLastItem = 0;   
	/**
	 * Server totalCount. It starts at 1 so that onScroll, which drops the footer once
	 * listUser.size() reaches it, keeps the footer while the empty list waits for the first reply.
	 */
	private int	intTableRowCount = 1; 
	
	private ListView listView = null;
	private Handler mHandler = new Handler();
	private ProgressDialog progressDialog = null;
	private UserListAdapter listAdapter;
	private ArrayList<Map<String,Object>> listUser = null; 
	/**
	 * Page handed from the load worker to the what 2 branch. The worker sets it to null when every
	 * counted row is already held, and the handler then appends nothing.
	 */
	private ArrayList<Map<String,Object>> listUserTemp = new ArrayList<Map<String,Object>>();
	private LinearLayout layoutLoading;  
	private LinearLayout layoutAlert;
	/** True while a page worker runs, so a second stop on the footer starts no other. */
	private boolean isLoading = false;
	private TextView txtKey;
	
	private ImageLoader mImageLoader=null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlist);	 
		  
		// Each filter is optional; a missing extra leaves the empty string, which getUserData
		// still sends.
		if (this.getIntent().hasExtra("key"))
			this.strKey = this.getIntent().getStringExtra("key");		
		if (this.getIntent().hasExtra("aid"))
			this.strAreaID = this.getIntent().getStringExtra("aid");
		if (this.getIntent().hasExtra("tid"))
			this.strTypeID = this.getIntent().getStringExtra("tid");
		if (this.getIntent().hasExtra("lid"))
			this.strLevelID = this.getIntent().getStringExtra("lid");
		if (this.getIntent().hasExtra("vid"))
			this.strVipID = this.getIntent().getStringExtra("vid");
		txtKey = (TextView) findViewById(R.id.textview_ListKey);
		if (!"".equals(this.strKey))
			txtKey.setText(this.strKey);		 
		
		/* 显示“未找供应信息”提示 */
		layoutAlert = (LinearLayout) findViewById(R.id.layout_Alert);
		layoutAlert.setVisibility(View.GONE);
		
		/* 添加LoadingLayout */
		layoutLoading = (LinearLayout) getLayoutInflater().inflate(R.layout.ui_loading, null)
				.findViewById(R.id.layout_OrderLoading);

		// The footer is added before setAdapter, which ListView requires on older platform levels.
		// It stays visible while more pages may follow.
		listView = (ListView) findViewById(R.id.listview_UserList);
		/* 添加Footer到ListView */
		listView.addFooterView(layoutLoading); 
		 
		/* 初始化图片加载器*/ 
		mImageLoader=ImageLoader.getInstance(this);

		listUser = new ArrayList<Map<String,Object>>();
		listAdapter = new UserListAdapter(this, listUser, mImageLoader);
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this.itemListener);
	  
		// Built here, on the UI thread, so handleMessage runs there and may touch views; it
		// replaces the Handler from the field initializer.
		mHandler = createHandler();
		progressDialog = ProgressDialog.show(UserListActiv.this, "", "数据加载中... ", true);
		// The first page is fetched off the UI thread; message 1 then parses it into listUser on
		// the UI thread.
		new Thread(new Runnable() {
			public void run() { 
			    getUserData();
			    Message message = new Message(); 
			    message.what = 1;
			    getHandler().sendMessage(message); // 通知Handler变量更新 
			    progressDialog.dismiss();
			}
		}).start(); 
	}
    
    public Handler getHandler() { return mHandler; }

	/* 当需要更新变量时此方法会被调用 */
	private Handler createHandler() {  
		Handler handler = new Handler() { 
			public void handleMessage(Message msg) {  
				super.handleMessage(msg);  
				
				// what 1 is a first page from onCreate or a search; what 2 is an appended page
				// from updateListViewItemInfo.
				switch (msg.what) { 
				/* 页面数据初始化 */
				case 1: 
					showUserList();
					listAdapter.notifyDataSetChanged();
					break; 
					
				/* ListView数据追加载入 */  
				case 2: 
					// Cleared before appending, so the scroll listener may start the next page.
					isLoading = false;
					if (listUserTemp!=null) {
						listUser.addAll(listUserTemp);
						
						listAdapter.notifyDataSetChanged();
					}
					break;
				} 
			}
		};  
		return handler;
	}
	
	@SuppressLint("HandlerLeak")
	private void updateListViewItemInfo() { 
		// Set on the UI thread before the worker starts, so a second idle stop on the footer
		// before message 2 arrives starts no second fetch.
		isLoading = true;
		new Thread(new Runnable() {
			@SuppressLint("HandlerLeak")
			public void run() { 
				// Fetches only while fewer rows are held than totalCount; e.g. 30 of 30 gives
				// null, and message 2 then appends nothing.
				if (listUser.size() < intTableRowCount)
					listUserTemp = getUserListInfo(); 
				else
					listUserTemp = null;
				
			    Message message = new Message();
			    message.what = 2;
			    getHandler().sendMessage(message); // 通知Handler变量更新 
			}
		}).start(); 
	}
    
	/**
	 * Fetches the next page and turns its rows into adapter maps. On a parse error it returns the
	 * rows read so far and has the UI thread remove the loading footer.
	 */
	private ArrayList<Map<String, Object>> getUserListInfo() { 
		// Runs on the load worker, so strResult and intStart are both updated here, away from the
		// UI thread.
		getUserData();
		
		ArrayList<Map<String, Object>> listRow = new ArrayList<Map<String, Object>>();
		// 解析JSON
		try {
			JSONArray jsonObjs = new JSONObject(strResult).getJSONArray("data");

			int intRowLen = jsonObjs.length(); 
			// Advanced before the rows are parsed, so a parse error in one row still moves the
			// offset past the whole page.
			this.intStart += intRowLen;
			
			for (int i = 0; i < intRowLen; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject jsonObj = ((JSONObject) jsonObjs.opt(i));				
				String strLogoUrl = jsonObj.getString("CompanyLogo");
				// An empty logo stays empty; any other value is a path joined onto
				// MainActiv.SystemUrl.
				if (!"".equals(strLogoUrl))
					strLogoUrl = MainActiv.SystemUrl + strLogoUrl;
				map.put("logo", strLogoUrl);
				map.put("vip", jsonObj.getString("VipLevel"));

				map.put("auther", jsonObj.getString("IsAuther"));
				map.put("compid", jsonObj.getString("CompanyID"));
				map.put("name", jsonObj.getString("CompanyName"));
				map.put("address", jsonObj.getString("ContactAddress"));
				map.put("areapath", jsonObj.getString("ContactAreaPath"));
				map.put("business", jsonObj.getString("CompanyBusiness"));
			 
				listRow.add(map);
			}

		} catch (JSONException e) {
			// Views must be changed on the UI thread, so the footer removal is posted there.
			runOnUiThread(new Runnable() { public void run() { listView.removeFooterView(layoutLoading); } });
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}

		return listRow;
	}
    
    /**
     * Requests the page at intStart of at most intLimit rows, e.g. start 10 and limit 10 for the
     * second page, and stores the reply text in strResult for the caller to parse.
     */
    private void getUserData(){
		String methodName = "GetCompanyList";
		HashMap<String, String> listParam = new HashMap<String, String>();
		listParam.put("lid", this.strLevelID);
		listParam.put("tid", this.strTypeID);
		listParam.put("aid", this.strAreaID);  
		listParam.put("vid", this.strVipID); 
		listParam.put("key", this.strKey);
		listParam.put("start", "" + this.intStart);
		listParam.put("limit", "" + this.intLimit);
		this.strResult = Utils.GetRemoteData(methodName, listParam);
    }
    
	private void showUserList() {  
		try { 
			// 更新页面内容
			JSONObject obj = new JSONObject(this.strResult);
			// 取得数据条数
			String strResultCount = obj.getString("totalCount"); //使用Jason将后台传过来的数据进行解析
			// A totalCount of 8 with intLimit 10 fits in one page, so the footer is dropped at
			// once; a larger one puts it back if an earlier search dropped it.
			this.intTableRowCount = Integer.parseInt(strResultCount);
			if (this.intTableRowCount <= this.intLimit) 
				listView.removeFooterView(this.layoutLoading);
			else if (listView.getFooterViewsCount() == 0)
				listView.addFooterView(this.layoutLoading);
			  
			// 取得公司数据
			JSONArray jsonObjs = obj.getJSONArray("data");
			// 取得数据条数
			int intRowLen = jsonObjs.length(); 
			// An empty first page hides the list and shows the alert layout instead.
			if (intRowLen < 1) { 
				this.setListVisible(false);
			}
			else { 
				this.setListVisible(true);
				// Advanced so the next scroll fetch asks for the rows after this page.
				this.intStart += intRowLen;
				
				// 取得公司信息
				for (int i = 0; i < intRowLen; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject jsonObj = ((JSONObject) jsonObjs.opt(i));				
					String strLogoUrl = jsonObj.getString("CompanyLogo");
					if (!"".equals(strLogoUrl))
						strLogoUrl = MainActiv.SystemUrl + strLogoUrl;
					map.put("logo", strLogoUrl);
					map.put("vip", jsonObj.getString("VipLevel"));

					map.put("auther", jsonObj.getString("IsAuther"));
					map.put("compid", jsonObj.getString("CompanyID"));
					map.put("name", jsonObj.getString("CompanyName"));
					map.put("address", jsonObj.getString("ContactAddress"));
					map.put("areapath", jsonObj.getString("ContactAreaPath"));
					map.put("business", jsonObj.getString("CompanyBusiness"));
					
					this.listUser.add(map); 
				}
			}  
		} catch (JSONException e) {
			// A bad or incomplete reply hides the list, shows the alert layout and leaves no
			// footer.
			listView.removeFooterView(this.layoutLoading);
			this.setListVisible(false);
			e.printStackTrace();
		} 
	}
	
	/**
	 * Switches between the list and the alert layout, so exactly one of them is visible
	 * afterwards.
	 */
	private void setListVisible(boolean visible) {
		if (visible) {
			listView.setVisibility(View.VISIBLE);
			layoutAlert.setVisibility(View.GONE); 
		}
		else {
			listView.setVisibility(View.GONE);
			layoutAlert.setVisibility(View.VISIBLE); 
		}
	}
	
	/*＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	* 跳转到详细
	 *＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊*/
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) { 
			TextView tvUserID = (TextView)view.findViewById(R.id.textview_ListUserID); 
			TextView tvViewLevel = (TextView)view.findViewById(R.id.textview_ListUserLevel);
			// The loading footer holds no row fields: a tap on it opens nothing.
			if (tvUserID == null)
				return;
			String vip = tvViewLevel.getText().toString();
			// A VipLevel of 9 opens UserDetailActivVip, and any other value opens UserDetailActiv;
			// both receive the company id as compid.
			if ("9".equals(vip)) {
				Intent intent = new Intent(UserListActiv.this, UserDetailActivVip.class);
				intent.putExtra("compid", tvUserID.getText().toString());
				UserListActiv.this.startActivity(intent);
			} else {
				Intent intent = new Intent(UserListActiv.this, UserDetailActiv.class);
				intent.putExtra("compid", tvUserID.getText().toString());
				UserListActiv.this.startActivity(intent);
			}
		}
	};
	
	@SuppressWarnings("unchecked")
	public void onClick_ListSearch(View v) { 
		// 检索参数修改后返回第一页数据进行显示（更新列表初始化）
		this.intStart = 0;
		// The adapter shares this list, but it is told of the change only when message 1 arrives
		// after the reload.
		this.listUser.clear();
		if (this.listUserTemp != null)
			this.listUserTemp.clear();
		// The typed text replaces the key filter; the other filters from the Intent stay as they
		// were.
		this.strKey = this.txtKey.getText().toString(); 

		progressDialog = ProgressDialog.show(UserListActiv.this, "", 
					"数据加载中... ", true);
		new Thread(new Runnable() {
			public void run() { 
			    getUserData();
			    Message message = new Message(); 
			    message.what = 1;
			    getHandler().sendMessage(message); // 通知Handler变量更新 
			    progressDialog.dismiss();
			}
		}).start(); 
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { 
		// Loads the next page when scrolling stops with the footer as the last visible item. With
		// 10 rows the footer sits at position 10, so a first visible position of 3 plus 8 visible
		// items gives mLastItem 10.
		if (mLastItem == listUser.size() && scrollState == SCROLL_STATE_IDLE && 
				listUser.size() <= this.intTableRowCount && !isLoading) {
			updateListViewItemInfo(); 
		}
		// Image loading is locked while the list moves and unlocked when it stops.
		switch(scrollState){
		case SCROLL_STATE_FLING:
			mImageLoader.lock();
			break;
		case SCROLL_STATE_IDLE:
			mImageLoader.unlock();
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			mImageLoader.lock();
			break;
		}
	}
        
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible position, footer included.
		mLastItem = firstVisibleItem + visibleItemCount - 1;
		// Once every row the server counted is held, the footer is dropped.
		if (this.listUser.size() >= this.intTableRowCount)
			listView.removeFooterView(this.layoutLoading);			 
	} 
}
