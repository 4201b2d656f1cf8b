/*
 * Shows logistics entries in two parts: a grid inside the list header, filled by a request with no
 * filters and a fixed count of 6, and a paged list filtered by export ID, import ID and a search
 * key. initData starts two worker threads that only fetch raw JSON, then post message 1 or 2; the
 * handler parses on the UI thread into listModels1 or listModels2 and refreshes the matching
 * adapter. Scrolling the list to its end while idle starts updateListViewItemInfo, which fetches
 * the next page into listModelsTemp and posts message 3 to append it. intStart is the paging
 * offset and intTableRowCount, taken from totalCount, bounds how far paging goes.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valberia.YunShangTianXia.Model.LogisticsModel;
import valberia.YunShangTianXia.utils.LogisticsCommAdapter;
import valberia.YunShangTianXia.utils.LogisticsListAdapter;

public class LogisticsListActiv extends Activity implements AbsListView.OnScrollListener{

	private GridView      gridview_Logistics;//展示列表项
	private LinearLayout  LogisticsHeader;   //展示列表标题
	private ListView      listview_Logistics;

	private LinearLayout layoutLoading;//加载中...
	private LogisticsCommAdapter    listAdapter1;
	private LogisticsListAdapter    listAdapter2;
	/**
	 * listModels1 backs the header grid; listModels2 backs the list and grows page by page.
	 */
	private List<LogisticsModel>    listModels1 = null;//展示数据集合
	private List<LogisticsModel>    listModels2 = null;//展示数据集合
	/**
	 * Holds a page fetched on the worker thread until message 3 appends it on the UI thread; set
	 * to null when every row is already shown.
	 */
	private ArrayList<LogisticsModel>    listModelsTemp = new ArrayList<LogisticsModel>();//展示数据集合

	private String jsonResult1 = "";//接口反馈JSON数据
	private String jsonResult2 = "";//接口反馈JSON数据
	private String strExportID = "";//国家地区编号
	private String strImportID = "";//国家地区编号


	private Handler mHandler = new Handler();
	private ProgressDialog progressDialog = null;

	/**
	 * Sent as "start", reset to 0 by initData and raised by the row count of each parsed page:
	 * after a first page of 14 rows the next request asks for start=14.
	 */
	private int intStart = 0;//开始记录数
	private int intLimit = 14;//一次显示记录数

	/**
	 * Set in onScroll and compared with listModels2.size() to tell that the last data row is on
	 * screen.
	 */
	private int mLastItem = 0; //最后Item项
	/**
	 * True from the start of updateListViewItemInfo until message 3 is handled, so only one page
	 * load runs at a time.
	 */
	private boolean isLoading = false; //下一页加载中

	private String strKey        = "";    //参数名字/电话/邮编/地址模糊查询
	/**
	 * Starts at 1 and is replaced by the server's totalCount.
	 */
	private int    intTableRowCount = 1;//记录个数

	private TextView txtKey;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_logistics_list);

		// Each extra is optional; a missing one keeps its empty default.
		if(this.getIntent().hasExtra("key")){
			this.strKey = this.getIntent().getStringExtra("key");
		}

		if(this.getIntent().hasExtra("exportid")){
			this.strExportID = this.getIntent().getStringExtra("exportid");
		}

		if(this.getIntent().hasExtra("importid")){
			this.strImportID = this.getIntent().getStringExtra("importid");
		}

		// initView must run first because getOuterLink2 reads the search key from txtKey.
		initView();
		initData();
	}

	private void initView() {
		//查询关键字控件
		txtKey = (TextView) this.findViewById(R.id.textview_ListKey);
		if(!"".equals(strKey)){
			txtKey.setText(strKey);
		}

		listview_Logistics = (ListView)findViewById(R.id.listview_Logistics);

		//头部
		View view = getLayoutInflater().inflate(R.layout.ui_logistics_header, null);

		gridview_Logistics   = (GridView) view.findViewById(R.id.gridview_Logistics);
		LogisticsHeader      = (LinearLayout) view.findViewById(R.id.layout_LogisticsHeader);
		listview_Logistics.addHeaderView(LogisticsHeader);

		//尾部
		View viewLoading = getLayoutInflater().inflate(R.layout.ui_loading, null);
		layoutLoading = (LinearLayout) viewLoading.findViewById(R.id.layout_OrderLoading);
		// Header and footer are added before setAdapter, which older Android versions require for
		// ListView.
		listview_Logistics.addFooterView(layoutLoading);

		//关联适配器
		listModels1  = new ArrayList<LogisticsModel>();
		listAdapter1 = new LogisticsCommAdapter(this,listModels1,gridview_Logistics);
		gridview_Logistics.setAdapter(listAdapter1);
		// The tags "A001" and "A002" let the shared ItemClickListener tell the grid from the list.
		gridview_Logistics.setTag("A001");
		gridview_Logistics.setOnItemClickListener(new ItemClickListener());

		//关联适配器
		listModels2  = new ArrayList<LogisticsModel>();
		listAdapter2 = new LogisticsListAdapter(this,listModels2);
		listview_Logistics.setAdapter(listAdapter2);

		listview_Logistics.setTag("A002");

		//关联事件
		listview_Logistics.setOnScrollListener(this);
		listview_Logistics.setOnItemClickListener(new ItemClickListener());

	}

	private void initData()
	{
		//管理信息显示和隐藏
		intStart = 0;

		// A new handler is made on each load; the worker threads post through getHandler.
		mHandler = createHandler();

		// One dialog serves both requests; each thread dismisses it, so it closes once the first
		// request returns.
		progressDialog = ProgressDialog.show(this, "", "数据加载中... ", true);

		new Thread(new Runnable() {public void run() {
			getOuterLink1();
			Message message = new Message();
			message.what = 1;
			getHandler().sendMessage(message);
			progressDialog.dismiss();
		}}).start();

		new Thread(new Runnable() {public void run() {
			getOuterLink2();
			Message message = new Message();
			message.what = 2;
			getHandler().sendMessage(message);
			progressDialog.dismiss();
		}}).start();

	}

	public Handler getHandler() {
		return mHandler;
	}

	private Handler createHandler() {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message codes: 1 grid data fetched, 2 first list page fetched, 3 next page
				// fetched, 9 resize the grid.
				switch (msg.what)
				{
				case 1:
					//得到JSON数据
					initOuterLink1();
					listAdapter1.notifyDataSetChanged();
					break;
				case 2:
					//得到JSON数据
					initOuterLink2();
					listAdapter2.notifyDataSetChanged();
					break;
				case 3://更新ListView中数据，方法名称：updateListViewItemInfo使用线程跳转
					isLoading = false;
					// Null means nothing was left to load; isLoading is still cleared above so
					// later scrolls work.
					if (listModelsTemp != null) {
						listModels2.addAll(listModelsTemp);
						listAdapter2.notifyDataSetChanged();
					}
					break;
				case 9:
					// The grid gets an explicit height for all its rows, counting two items per
					// row: 5 items give 2 rows plus 1 for the odd item, so 3*90 + 2*5 = 280 dip.
					if (listModels1.size() > 0) {
						int intLength = listModels1.size();
						int intRows   = intLength/2;
						if(intLength%2 == 1){
							intRows = intRows + 1;
						}
						ViewGroup.LayoutParams params = gridview_Logistics.getLayoutParams();
						params.height = Utils.dip2px(LogisticsListActiv.this,intRows * 90 + (intRows - 1) * 5);
						gridview_Logistics.setLayoutParams(params);
						gridview_Logistics.invalidate();
					} else {
						// With no items the grid shrinks to 5 dip.
						ViewGroup.LayoutParams params = gridview_Logistics.getLayoutParams();
						params.height = Utils.dip2px(LogisticsListActiv.this, 5);
						gridview_Logistics.setLayoutParams(params);
						gridview_Logistics.invalidate();
					}
					break;
				}
			}
		};
		return handler;
	}	

	//请求外网数据
	public void getOuterLink1()
	{
		// Empty eid and iid with num 6 keep the grid's contents independent of the search filters.
		HashMap<String, String> listParam = new HashMap<String, String>(); 
		listParam.put("eid",   ""); 
		listParam.put("iid",   ""); 
		listParam.put("num",   "6"); 

		jsonResult1 = Utils.GetRemoteData("GetLogisticsListComm", listParam);
	}

	//请求外网数据
	public void getOuterLink2()
	{
		System.out.println("AAA:"+strExportID+","+strImportID);

		// The key is read from the text view at request time, so a search uses what is typed there
		// rather than the intent's key.
		strKey = txtKey.getText().toString();

		HashMap<String, String> listParam = new HashMap<String, String>(); 
		listParam.put("eid",   ""+strExportID); 
		listParam.put("iid",   ""+strImportID); 
		listParam.put("start", ""+intStart); 
		listParam.put("limit", ""+intLimit); 
		listParam.put("key",   ""+strKey); 

		jsonResult2 = Utils.GetRemoteData("GetLogisticsList", listParam);

	}

	//由JSON格式转成语言数据 
	private void initOuterLink1() {
		try {
			System.out.println("AAA:"+jsonResult1);
			// The list is cleared before parsing, and message 9 is posted on success and failure
			// alike, so a failed parse leaves an empty grid at 5 dip.
			if (listModels1 != null){
				listModels1.clear();
			}
			JSONArray jsonObjs = new JSONObject(jsonResult1).getJSONArray("data");
			int intLength = jsonObjs.length();
			for (int i =0; i< intLength; i++) {
				JSONObject jsonObj = ((JSONObject)jsonObjs.opt(i));
				LogisticsModel model = new LogisticsModel();

				model.initWithJSONObject(jsonObj);

				listModels1.add(model);
			}
			Message message = new Message();
			message.what = 9;
			getHandler().sendMessage(message);
			progressDialog.dismiss();

		} catch (JSONException e) {
			Message message = new Message();
			message.what = 9;
			getHandler().sendMessage(message);
			progressDialog.dismiss();

			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

	//初始化连接外网数据
	private void initOuterLink2() {
		try {
			System.out.println("AAB:"+jsonResult2);
			JSONObject obj = new JSONObject(jsonResult2);        //生成JSON对象

			// getString throws JSONException when totalCount is absent, which sends control to the
			// catch below.
			String strResultCount   = obj.getString("totalCount");
			intTableRowCount = Integer.parseInt(strResultCount);
			// When all records fit in the first page, there is nothing more to load and the
			// loading footer is dropped; otherwise it is put back if an earlier search dropped it.
			if(intTableRowCount <= intLimit){
				listview_Logistics.removeFooterView(layoutLoading);
			} else if (listview_Logistics.getFooterViewsCount() == 0) {
				listview_Logistics.addFooterView(layoutLoading);
			}

			JSONArray jsonObjs = obj.getJSONArray("data");
			int intLength = jsonObjs.length();

			if (listModels2 != null){
				listModels2.clear();;
			}
			if (listModelsTemp != null){
				listModelsTemp.clear();;
			}
			// Because initData reset intStart to 0, after this first page it equals the number of
			// rows received.
			intStart +=intLength;

			for (int i =0; i< intLength; i++) {
				JSONObject jsonObj = ((JSONObject)jsonObjs.opt(i));
				LogisticsModel model = new LogisticsModel();

				model.initWithJSONObject(jsonObj);

				listModels2.add(model);
			}

		} catch (JSONException e) {
			// A failed reload shows no rows of the earlier query.
			listModels2.clear();
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		} 
	}

	//更新
	public void onClick_Refresh(View v){
		initData();
	}

	//查询
	public void onClick_ListSearch(View v){
		initData();
	}

	/**
	 * Runs on the worker thread: fetches the page at the current intStart, parses it into a new
	 * list without touching listModels2, and returns an empty list on a parse failure.
	 */
	private ArrayList<LogisticsModel> getLogisticsListInfo()
	{
		getOuterLink2();
		ArrayList<LogisticsModel> list = new ArrayList<LogisticsModel>();

		try {
			System.out.println("AAC:"+jsonResult2);
			JSONObject obj = new JSONObject(jsonResult2);        //生成JSON对象
			JSONArray jsonObjs = obj.getJSONArray("data");
			int intLength = jsonObjs.length();

			intStart +=intLength;

			for (int i =0; i< intLength; i++) {
				JSONObject jsonObj = ((JSONObject)jsonObjs.opt(i));
				LogisticsModel model = new LogisticsModel();

				model.initWithJSONObject(jsonObj);

				list.add(model);
			}

		} catch (JSONException e) {
			// On a parse failure the UI thread removes the footer so the list stops offering more rows.
			runOnUiThread(new Runnable() { public void run() { listview_Logistics.removeFooterView(layoutLoading); } });
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}

		return list;
	}

	@SuppressLint("HandlerLeak") private void updateListViewItemInfo() {

		// Set before the thread starts so a second scroll event cannot start another load
		// meanwhile.
		isLoading = true;
		new Thread(new Runnable() {
			@SuppressLint("HandlerLeak")
			public void run() {
				System.out.println("AAAAAA");
				// 还有未加载的记录时才加载更多
				if (listModels2.size() < intTableRowCount) {
					// Example: 14 of 30 rows shown fetches the next page; 30 of 30 stores null
					// instead.
					listModelsTemp = getLogisticsListInfo();
				} else {
					listModelsTemp =null;
				}
				Message message = new Message();
				message.what = 3;
				getHandler().sendMessage(message);

			}
		}).start();
	}

	/**
	 * Grid taps open the row's URL in WebViewActiv; list taps open LogisticsDetailActiv with the
	 * row's ID.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		Intent   intent;
		Bundle   bundle;
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Both views are tagged in initView, so getTag is never null here.
			String strTag = parent.getTag().toString();
			if("A001".equals(strTag)){
				TextView tvID   = (TextView)view.findViewById(R.id.textview_LinkID);
				TextView tvUrl  = (TextView)view.findViewById(R.id.textview_LinkUrl);

				bundle = new Bundle(); 
				bundle.putString("url", tvUrl.getText().toString());

				intent = new Intent(LogisticsListActiv.this, WebViewActiv.class); 
				intent.putExtras(bundle);
				startActivity(intent); 

				System.out.println("AAAAAA:"+tvUrl.getText().toString()+","+tvID.getText().toString());
			} else {
				TextView tvID   = (TextView)view.findViewById(R.id.textview_ListID);
				TextView tvName = (TextView)view.findViewById(R.id.textview_ListName);
				// The header and the loading footer hold no row fields: a tap on them opens nothing.
				if (tvID == null) {
					return;
				}

				bundle = new Bundle(); 
				bundle.putString("logistid", tvID.getText().toString());

				intent = new Intent(LogisticsListActiv.this, LogisticsDetailActiv.class); 
				intent.putExtras(bundle);
				startActivity(intent); 

				System.out.println("AAABBB:"+tvName.getText().toString()+","+tvID.getText().toString());
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停在最后一个数据时加载更多
		if (mLastItem == listModels2.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& listModels2.size() <= intTableRowCount && !isLoading) {
			updateListViewItemInfo();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 记录可显示的最后一个数据的位置
		mLastItem    = (firstVisibleItem + visibleItemCount - 2);
		// Once every row is loaded the loading footer is dropped.
		if (listModels2.size() >= intTableRowCount) {
			listview_Logistics.removeFooterView(layoutLoading);
		}
	}

}
