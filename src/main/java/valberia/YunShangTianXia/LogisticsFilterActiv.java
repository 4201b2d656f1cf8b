/*
 * Search form for logistics companies, shown together with two grids of outbound links. On start
 * and on refresh, two worker threads each fetch a GetOuterLinkList reply into their own string
 * field and post message 1 or 2. The main-thread handler parses that string into the matching
 * model list and notifies that grid's adapter. Tapping the export or import field opens AreaSelect
 * for a result, which sets the shown name and stored id. The search button passes the key and both
 * ids to LogisticsListActiv. Tapping a grid cell opens WebViewActiv with the cell's URL text, and
 * Back asks for confirmation before finishing.
 */
package valberia.YunShangTianXia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valberia.YunShangTianXia.Model.OuterLinkModel;
import valberia.YunShangTianXia.Sort.AreaSelect;
import valberia.YunShangTianXia.utils.OuterLink1Adapter;

public class LogisticsFilterActiv extends Activity implements View.OnClickListener {

	private TextView textview_key;
	private TextView textview_export;
	private TextView textview_import;
	private Button button_search;
	private GridView gridview_Logistics;
	private GridView gridview_Express;
	private OuterLink1Adapter listAdapter1;
	private OuterLink1Adapter listAdapter2;

	/**
	 * Each list is handed to its adapter in initView and afterwards only cleared and refilled, so
	 * the adapter keeps seeing the same object.
	 */
	private List<OuterLinkModel> listModels1 = null;
	private List<OuterLinkModel> listModels2 = null;
	/**
	 * Raw replies are written by the worker threads and parsed on the main thread when message 1
	 * or 2 arrives.
	 */
	private String jsonResultOuterLink1 = "";
	private String jsonResultOuterLink2 = "";

	/**
	 * These stay empty until AreaSelect returns a result; the search button sends them even when
	 * empty.
	 */
	private String strExportID = "";
	private String strImportID = "";

	private int width;
	/**
	 * Replaced by createHandler in initData before any worker starts.
	 */
	private Handler mHandler = new Handler(); // 定义接收消息对象
	private ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_logistics_filter);

		initView();
		initData();
	}

	private void initView() {
		textview_key = (TextView) findViewById(R.id.textview_key);
		textview_export = (TextView) findViewById(R.id.textview_export);
		textview_import = (TextView) findViewById(R.id.textview_import);
		textview_export.setOnClickListener(this);
		textview_import.setOnClickListener(this);
		button_search = (Button) findViewById(R.id.button_search);
		button_search.setOnClickListener(this);

		gridview_Express = (GridView) findViewById(R.id.gridview_Express);
		gridview_Logistics = (GridView) findViewById(R.id.gridview_Logistics);

		listModels1 = new ArrayList<OuterLinkModel>();
		listAdapter1 = new OuterLink1Adapter(this, listModels1, gridview_Logistics);
		gridview_Logistics.setAdapter(listAdapter1);
		// ItemClickListener reads this tag back with getTag().toString() to tell which grid a
		// click came from.
		gridview_Logistics.setTag("A001");
		gridview_Logistics.setOnItemClickListener(new ItemClickListener());

		listModels2 = new ArrayList<OuterLinkModel>();
		// Only the express grid passes its own item layout to the adapter.
		listAdapter2 = new OuterLink1Adapter(this, listModels2, gridview_Express,
				R.layout.new_express_item);
		gridview_Express.setAdapter(listAdapter2);
		gridview_Express.setTag("A002");
		gridview_Express.setOnItemClickListener(new ItemClickListener());
		
		// 获取屏幕尺寸
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		
	}

	private void initData() {
		// Each refresh calls initData again, so a new handler is made each time; messages already
		// queued still go to the old handler, which runs the same logic.
		mHandler = createHandler();

		// One dialog serves both fetches, and whichever worker finishes first dismisses it.
		progressDialog = ProgressDialog.show(LogisticsFilterActiv.this, "", "数据加载中... ", true);

		// 下面采用了匿名内部类的方法创建Runnable()并实例化。
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 读取数据
				getOuterLink1();

				// put something(What) to message queue
				Message message = new Message();
				message.what = 1; // what是用户定义的消息代码
				getHandler().sendMessage(message);

				progressDialog.dismiss();
			}
		}).start();

		// The two fetches run in parallel and can finish in either order; each message touches
		// only its own list and adapter.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 读取数据
				getOuterLink2();

				// put something(What) to message queue
				Message message = new Message();
				message.what = 2; // what是用户定义的消息代码
				getHandler().sendMessage(message);

				progressDialog.dismiss();
			}
		}).start();
	}

	public Handler getHandler() {
		return this.mHandler;
	}

	/**
	 * handle message
	 */
	private Handler createHandler() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// The reply is parsed here, clearing and refilling the list on the UI thread
					// right before the adapter is notified.
					initOuterLink1();
					listAdapter1.notifyDataSetChanged();
					TCAgent.onEvent(LogisticsFilterActiv.this, "LogisticsFilter");
					break;
				// Same steps as case 1, applied to the express grid and without the TCAgent event.
				case 2:
					initOuterLink2();
					listAdapter2.notifyDataSetChanged();
					break;
				}
			}
		};

		return handler;
	}
	
	public void getOuterLink1(){
		HashMap<String, String> listParam = new HashMap<String, String>();
		// The logistics grid requests type "2" with strNum "4"; getOuterLink2 requests type "3"
		// with strNum "16" for the express grid.
		listParam.put("strTypeID", "2");
		listParam.put("strNum", "4");
		jsonResultOuterLink1 = Utils.GetRemoteData("GetOuterLinkList", listParam);
	}
	public void getOuterLink2(){
		HashMap<String, String> listParam = new HashMap<String, String>();
		listParam.put("strTypeID", "3");
		listParam.put("strNum", "16");
		jsonResultOuterLink2 = Utils.GetRemoteData("GetOuterLinkList", listParam);
	}
	
	private void initOuterLink1(){
		try{
			JSONObject jsonObject = new JSONObject(jsonResultOuterLink1);
			// A reply without a "data" array throws before the list is cleared, so the grid keeps
			// its previous items.
			JSONArray jsonObjs = jsonObject.getJSONArray("data");
			
			int intLength = jsonObjs.length();
			
			if (listModels1 != null) {
				listModels1.clear();
			}
			
			for(int i=0; i< intLength; i++) {
				JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
				
				OuterLinkModel model = new OuterLinkModel();
				model.initWithJSONObject(jsonObj);
				
				listModels1.add(model);
			}
		}catch(JSONException e) {
			// Jsons parse error
			System.out.println("Jsons parse error !");  
			e.printStackTrace();
		}
	}
	
	private void initOuterLink2(){
		try{
			JSONObject jsonObject = new JSONObject(jsonResultOuterLink2);
			JSONArray jsonObjs = jsonObject.getJSONArray("data");
			
			int intLength = jsonObjs.length();
			
			// Same order as initOuterLink1: a missing "data" array leaves the old items in place.
			if (listModels2 != null) {
				listModels2.clear();
			}
			
			for(int i=0; i< intLength; i++) {
				JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
				
				OuterLinkModel model = new OuterLinkModel();
				model.initWithJSONObject(jsonObj);
				
				listModels2.add(model);
			}
		}catch(JSONException e) {
			// Jsons parse error
			System.out.println("Jsons parse error !");  
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 1 marks the export pick and 2 the import pick; onActivityResult uses the
		// code to decide which field to fill.
		case R.id.textview_export:
			Intent intent = new Intent(this, AreaSelect.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.textview_import:
			Intent whatIntent = new Intent(this, AreaSelect.class);
			startActivityForResult(whatIntent, 2);
			break;
		case R.id.button_search:
			Bundle mapBundle = new Bundle();
			// The key is read when the button is tapped; if nothing was typed or picked, empty
			// strings are passed as they are.
			String strKey = textview_key.getText().toString();
			mapBundle.putString("key", strKey);
			mapBundle.putString("exportid", strExportID);
			mapBundle.putString("importid", strImportID);

			Intent nowIntent = new Intent(this, LogisticsListActiv.class);
			nowIntent.putExtras(mapBundle);
			startActivity(nowIntent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode:" + requestCode + "resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 2 fills a field; any other code, such as 0 from a cancelled pick, leaves
		// the name and id unchanged.
		if (resultCode == 2) {
			if (requestCode == 1) {
				textview_export.setText(data.getStringExtra("name"));
				strExportID = data.getStringExtra("id");
			} else if (requestCode == 2) {
				textview_import.setText(data.getStringExtra("name"));
				strImportID = data.getStringExtra("id");
			}
		}
	}
	
	/**
	 * 刷新按钮
	 * 
	 * @param v
	 */
	public void onClick_Refresh(View v) {
		// Reruns the full load, including a new dialog and a new handler.
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = false;

		// Back is always consumed here: the activity finishes only on the positive button, and the
		// negative button just closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 弹出窗口,提示是否退出系统
			new AlertDialog.Builder(this)
					.setTitle(R.string.systemalert)
					.setMessage("确定要退出系统！ ")
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).show();

			r = true;
		} else {
			r = super.onKeyDown(keyCode, event);
		}

		return r;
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
	
	/**
	 * Both grids use this listener type. The branch is chosen by the grid's tag, and each branch
	 * opens WebViewActiv with the cell's URL text. The bundle and intent fields are rebuilt on
	 * every click.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener{

		Bundle bundle; 
		Intent intent;
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			// IDs are looked up in the clicked cell, so the item layouts of both grids must
			// contain textview_LinkID and textview_LinkUrl.
			TextView tvID = (TextView) view.findViewById(R.id.textview_LinkID);
			TextView tvUrl = (TextView) view.findViewById(R.id.textview_LinkUrl);
			String strTag = arg0.getTag().toString();
			if ("A001".equals(strTag)) {
				bundle = new Bundle();
				bundle.putString("url", tvUrl.getText().toString());
				intent = new Intent(LogisticsFilterActiv.this, WebViewActiv.class);
				intent.putExtras(bundle);
				startActivity(intent);
				System.out.println("AAAAAA:"+tvUrl.getText().toString()+","+tvID.getText().toString());
			}else{
				bundle = new Bundle();
				bundle.putString("url", tvUrl.getText().toString());
				intent = new Intent(LogisticsFilterActiv.this, WebViewActiv.class);
				intent.putExtras(bundle);
				startActivity(intent);
				System.out.println("AAABBB:"+tvUrl.getText().toString()+","+tvID.getText().toString());
			}
			
		}
		
	}
	
}
