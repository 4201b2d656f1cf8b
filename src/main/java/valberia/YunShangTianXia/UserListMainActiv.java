/*
 * Shows a paged company list from the remote GetCompanyList method, filtered by the key, area and
 * type values of the starting Intent, and asks for confirmation before the back key leaves.
 * Fetches run on worker threads that leave the raw JSON in strResult and post to a Handler. On the
 * UI thread, that Handler either parses a first page (what 1, showUserList) or appends a page
 * built by getUserListInfo (what 2). intStart moves by the rows each page returns,
 * intTableRowCount holds totalCount, and these two with isLoading decide when scrolling requests
 * more and when the loading footer goes. Destroying the activity ends the whole process.
 */
package valberia.YunShangTianXia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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

public class UserListMainActiv extends Activity implements AbsListView.OnScrollListener { 
	/**设置空间变量与主面板参数*/
	private String strResult = "";
	/**
	 * Filters sent with every request. Each stays empty unless the Intent sets it, and a search
	 * replaces strKey with the search box text.
	 */
	private String strTypeID = ""; 
	private String strAreaID = "";
	private String strKey = ""; 
	
	/**
	 * Server totalCount. Starting at 1 keeps onScroll from dropping the footer while the list is
	 * still empty before the first reply.
	 */
	private	int intTableRowCount = 1;
	/**
	 * Offset sent as start. With intLimit 10 it reads 0, then 10, then 20 as pages arrive, and a
	 * search resets it to 0.
	 */
	private int intStart = 0;
	private int	intLimit = 10;
	/**
	 * Last visible position from onScroll. When it equals listUser.size(), the footer is the last
	 * item on screen.
	 */
	private int mLastItem = 0; 
	
	private ListView listView = null;
	private Handler mHandler = new Handler();
	private ProgressDialog progressDialog = null;
	private UserListAdapter listAdapter;
	private ArrayList<Map<String,Object>> listUser = null; 
	/**
	 * Page passed from the load worker to the what 2 branch; null means all counted rows are held
	 * and nothing is appended.
	 */
	private ArrayList<Map<String,Object>> listUserTemp = new ArrayList<Map<String,Object>>();
	private LinearLayout layoutLoading;  
	private LinearLayout layoutAlert;
	/** True while a page worker runs, so a second stop on the footer starts no other. */
	private boolean isLoading = false;
	private TextView txtKey;
	
	private ImageLoader mImageLoader=null;
    
	/*主函数
	 * @see android.app.Activity#onCreate(android.os.Bundle)*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlist);	 
		  
		// Missing extras leave the filters empty, and getUserData sends them as empty strings.
		if (this.getIntent().hasExtra("key"))
			this.strKey = this.getIntent().getStringExtra("key");		
		if (this.getIntent().hasExtra("aid"))
			this.strAreaID = this.getIntent().getStringExtra("aid");
		if (this.getIntent().hasExtra("tid"))
			this.strTypeID = this.getIntent().getStringExtra("tid"); 
		txtKey = (TextView) findViewById(R.id.textview_ListKey);
		if (!"".equals(this.strKey))
			txtKey.setText(this.strKey);		 
		
		// 显示“未找供应信息”提示
		layoutAlert = (LinearLayout) findViewById(R.id.layout_Alert);
		layoutAlert.setVisibility(View.GONE);
		
		// 添加LoadingLayout
		layoutLoading = (LinearLayout) getLayoutInflater().inflate(R.layout.ui_loading, null)
				.findViewById(R.id.layout_OrderLoading);

		// The footer goes in before setAdapter, as ListView requires on older platform levels.
		listView = (ListView) findViewById(R.id.listview_UserList);
		// 添加Footer到ListView
		listView.addFooterView(layoutLoading); 
		 
		// 初始化图片加载器
		mImageLoader=ImageLoader.getInstance(this); 

		listUser = new ArrayList<Map<String,Object>>();
		listAdapter = new UserListAdapter(this, listUser, mImageLoader);
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this.itemListener);
		  
		// Created on the UI thread, so messages are handled there, where views may be changed.
		mHandler = createHandler();
		progressDialog = ProgressDialog.show(UserListMainActiv.this, "", "数据加载中... ", true);
		// The worker only fetches; parsing and list updates wait for message 1 on the UI thread.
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

	/**当需要更新变量时数据加载
	 * @return*/
	private Handler createHandler() {  
		Handler handler = new Handler() { 
			public void handleMessage(Message msg) {  
				super.handleMessage(msg);  
				
				// Code 1 replaces a first page after onCreate or a search; code 2 appends a page
				// from updateListViewItemInfo.
				switch (msg.what) { 
				/**页面数据初始化*/
				case 1: 
					showUserList();
					listAdapter.notifyDataSetChanged();
					break; 
					
				/** ListView数据追加载入*/
				case 2: 
					// Cleared before the append so the next idle stop on the footer may load
					// again.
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
	
	/**接口追加数据
	 * */
	@SuppressLint("HandlerLeak")
	private void updateListViewItemInfo() { 
		// Set before the worker starts, so repeated idle stops on the footer launch at most one
		// fetch until message 2 clears it.
		isLoading = true;
		new Thread(new Runnable() {
			@SuppressLint("HandlerLeak")
			public void run() { 
				// When listUser already holds totalCount rows, e.g. 25 of 25, no request is made
				// and null tells the handler to skip the append.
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
    
	/**接口取回数据
	 * @return*/
	private ArrayList<Map<String, Object>> getUserListInfo() { 
		// Called on the load worker, so it fetches synchronously into strResult and advances
		// intStart off the UI thread.
		getUserData();
		
		ArrayList<Map<String, Object>> listRow = new ArrayList<Map<String, Object>>();
		// 解析JSON
		try {
			JSONArray jsonObjs = new JSONObject(strResult).getJSONArray("data");

			int intRowLen = jsonObjs.length(); 
			// Moved before the rows are read, so a JSON error partway still skips past this page
			// on the next request.
			this.intStart += intRowLen;
			
			for (int i = 0; i < intRowLen; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject jsonObj = ((JSONObject) jsonObjs.opt(i));				
				String strLogoUrl = jsonObj.getString("CompanyLogo");
				// A non-empty logo path is made absolute with MainActiv.SystemUrl; an empty one
				// stays empty.
				if (!"".equals(strLogoUrl))
					strLogoUrl = MainActiv.SystemUrl + strLogoUrl;
				map.put("logo", strLogoUrl);
				map.put("vip", jsonObj.getString("VipLevel")); 

				map.put("compid", jsonObj.getString("CompanyID"));
				map.put("auther", jsonObj.getString("IsAuther")); 
				map.put("name", jsonObj.getString("CompanyName"));
				map.put("address", jsonObj.getString("ContactAddress"));
				map.put("areapath", jsonObj.getString("ContactAreaPath"));
				map.put("business", jsonObj.getString("CompanyBusiness"));
			 
				listRow.add(map);
			}

		} catch (JSONException e) {
			// The footer can only be removed on the UI thread, so the change is posted there from
			// the worker.
			runOnUiThread(new Runnable() { public void run() { listView.removeFooterView(layoutLoading); } });
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}

		return listRow;
	}
    
	/**接口取回主面板参数数据*/
    private void getUserData(){
		// Sends tid, aid, key, start and limit; e.g. the third page asks for start 20 and limit
		// 10. The reply text lands in strResult.
		String methodName = "GetCompanyList";
		HashMap<String, String> listParam = new HashMap<String, String>();
		listParam.put("tid", this.strTypeID);
		listParam.put("aid", this.strAreaID);  
		listParam.put("key", this.strKey);
		listParam.put("start", "" + this.intStart);
		listParam.put("limit", "" + this.intLimit);
		this.strResult = Utils.GetRemoteData(methodName, listParam);
    }
    
	/*数据表格获取数据
	 * 
	 */
	private void showUserList() {  
		try { 
			// 更新页面内容
			JSONObject obj = new JSONObject(this.strResult);
			// 取得数据条数
			String strResultCount = obj.getString("totalCount"); //使用Jason将后台传过来的数据进行解析
			// If the whole result fits in one page (totalCount at most intLimit), the footer is
			// dropped immediately; otherwise it is put back if an earlier search dropped it.
			this.intTableRowCount = Integer.parseInt(strResultCount);
			if (this.intTableRowCount <= this.intLimit) 
				listView.removeFooterView(this.layoutLoading);
			else if (listView.getFooterViewsCount() == 0)
				listView.addFooterView(this.layoutLoading);
			  
			// 取得公司数据
			JSONArray jsonObjs = obj.getJSONArray("data");
			// 取得数据条数
			int intRowLen = jsonObjs.length(); 
			// No rows on a first page swaps the list for the alert layout.
			if (intRowLen < 1) { 
				this.setListVisible(false);
			}
			else { 
				this.setListVisible(true);
				// Moved so the next appended page starts after these rows.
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
			// An unparsable reply or a missing field hides the list, shows the alert and removes
			// the footer.
			listView.removeFooterView(this.layoutLoading);
			this.setListVisible(false);
			e.printStackTrace();
		} 
	}
	
	/*若数据为空，提醒报错使页面不可见
	 * */
	private void setListVisible(boolean visible) {
		// Exactly one of the list and the alert layout is visible after each call.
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
	* 跳转到详细内容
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
			// VipLevel 9 opens UserDetailActivVip and anything else opens UserDetailActiv, each
			// with compid taken from the row.
			if ("9".equals(vip)) {
				Intent intent = new Intent(UserListMainActiv.this, UserDetailActivVip.class);
				intent.putExtra("compid", tvUserID.getText().toString());
				UserListMainActiv.this.startActivity(intent);
			} else {
				Intent intent = new Intent(UserListMainActiv.this, UserDetailActiv.class);
				intent.putExtra("compid", tvUserID.getText().toString());
				UserListMainActiv.this.startActivity(intent);
			}
		}
	};
	
	/*按钮点击
	 * @param v*/
	@SuppressWarnings("unchecked")
	public void onClick_ListSearch(View v) { 
		// 检索参数修改后返回第一页数据进行显示（更新列表初始化）
		this.intStart = 0;
		// Emptied before the reload; the adapter sees the change once message 1 arrives.
		this.listUser.clear();
		if (this.listUserTemp != null)
			this.listUserTemp.clear();
		// Only the key filter comes from the search box; area and type keep their Intent values.
		this.strKey = this.txtKey.getText().toString(); 

		progressDialog = ProgressDialog.show(UserListMainActiv.this, "", 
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
	
	/*Scrollview滑动事件
	 * (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)*/
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { 
		// Fetches more when scrolling stops with the footer last on screen. With 20 rows the
		// footer is at position 20, so a first visible position of 14 plus 7 visible items gives
		// mLastItem 20.
		if (mLastItem == listUser.size() && scrollState == SCROLL_STATE_IDLE && 
				listUser.size() <= this.intTableRowCount && !isLoading) {
			updateListViewItemInfo(); 
		}
		/*滑动时锁定图片加载，停止滑动时解锁*/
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
		// Last visible position, footer included.
		mLastItem = firstVisibleItem + visibleItemCount - 1;
		// The footer goes once the held rows reach totalCount.
		if (this.listUser.size() >= this.intTableRowCount)
			listView.removeFooterView(this.layoutLoading);			 
	} 

	/**返回键退出
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// For the back key b stays true, so the default back handling does not run and the dialog
		// decides; other keys use the platform result.
		boolean b = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Cancel only closes the dialog, and confirm finishes the activity.
			new AlertDialog.Builder(this)
					.setTitle(R.string.systemalert)
					.setMessage("确定要退出系统！ ")
					.setNegativeButton(
							R.string.cancel,
							new DialogInterface.OnClickListener() { @Override
									public void onClick(DialogInterface dialog,
											int which) { 
								}
							})
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) { 
									finish();
								}
							}).show();
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}
	
	/**重写关闭程序*/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Terminates the whole process after the activity is destroyed, not only this screen.
		System.exit(0);
	}
}
