/*
 * Shows the signed-in user's capital records as a paged list that loads the next page when the
 * user stops scrolling at the end. A worker fetches each page into strResult with intStart as the
 * offset. Message 1 parses the first page and the total row count on the UI thread. Later pages
 * are parsed on the worker and handed over in listModelsTemp with message 2, which appends them. A
 * loading footer stays until every row is loaded or a parse fails, and an alert replaces the list
 * when there are no rows.
 */
package valberia.YunShangTianXia.User;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import valberia.YunShangTianXia.MainActiv;
import valberia.YunShangTianXia.R;
import valberia.YunShangTianXia.Utils;
import valberia.YunShangTianXia.utils.CapitalListAdapter;

public class UserCapitalListActiv extends Activity implements OnScrollListener {
	
	private String strResult = "";
	/**
	 * Filter values from the intent extras "tid", "mid" and "key", each left empty when its extra
	 * is absent; tid and mid are sent with every page request.
	 */
	private String strTypeID = "", strModeID = "", strKey = "";
	/**
	 * intStart is the next page's offset and grows by each parsed page's row count; intLimit is
	 * the page size; mLastItem is the last visible position; intTableRowCount holds totalCount and
	 * starts at 1 so onScroll cannot drop the footer on 0 >= 0 before the first page arrives.
	 */
	private int intStart = 0, intLimit = 10, mLastItem = 0, intTableRowCount = 1;
	/**
	 * True from the start of a next-page worker until its message 2 is handled, so another idle
	 * scroll cannot start an overlapping fetch.
	 */
	private boolean isLoading = false;

	private TextView txtKey;
	private ListView listView = null;
	private Handler mHandler = new Handler();
	private ProgressDialog progressDialog = null;
	private LinearLayout layoutAlert, layoutLoading;
	private CapitalListAdapter listAdapter;
	
	private ArrayList<Map<String, Object>> listModels = null;
	/**
	 * Rows of the latest next-page fetch, passed from the worker to the handler; null means no
	 * fetch was needed.
	 */
	private ArrayList<Map<String, Object>> listModelsTemp = new ArrayList<Map<String, Object>>();
	
	private ImageLoader mImageLoader = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_capitallist);
     
		if (getIntent().hasExtra("key")) {
			strKey = getIntent().getStringExtra("key");
		}
		if (getIntent().hasExtra("mid")) {
			strModeID = getIntent().getStringExtra("mid");
		}
		if (getIntent().hasExtra("tid")) {
			strTypeID = getIntent().getStringExtra("tid");
		}
		txtKey = (TextView) findViewById(R.id.textview_ListKey);
		if (!"".equals(strKey)) {
			txtKey.setText(strKey);
		}
		layoutAlert = (LinearLayout) findViewById(R.id.layout_Alert);
		layoutAlert.setVisibility(View.GONE);
		
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.ui_loading, null);
		layoutLoading = (LinearLayout) view.findViewById(R.id.layout_OrderLoading);

		listView = (ListView) findViewById(R.id.listview_UserList);
		// The footer takes a list position, which the end check in onScrollStateChanged relies on.
		listView.addFooterView(layoutLoading);

		mImageLoader = ImageLoader.getInstance(UserCapitalListActiv.this);
		listModels = new ArrayList<Map<String, Object>>();
		listAdapter = new CapitalListAdapter(UserCapitalListActiv.this, listModels);
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(itemListener);
		mHandler = createHandler();
		progressDialog = ProgressDialog.show(
				UserCapitalListActiv.this, "", "数据加载中... ", true);
		// The first page uses the same getUserData as later pages but is parsed by showUserList on
		// the UI thread.
		new Thread(new Runnable() {
			public void run() {
				getUserData();

				Message message = new Message();
				message.what = 1;
				getHandler().sendMessage(message);
				progressDialog.dismiss();

			}
		}).start();
	}

	public Handler getHandler() {
		return mHandler;
	}

	private Handler createHandler() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Code 1 shows a fresh first page and code 2 appends a further page.
				switch (msg.what) {
				case 1:
					showUserList();
					listAdapter.notifyDataSetChanged();
					break;
				case 2:
					// Cleared before appending, so the next idle scroll at the end may fetch
					// again.
					isLoading = false;
					if (listModelsTemp != null) {
						listModels.addAll(listModelsTemp);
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
		isLoading = true;
		new Thread(new Runnable() {
			@SuppressLint("HandlerLeak")
			public void run() {
				// Fetches only while fewer rows are shown than the total; otherwise it posts null
				// so message 2 still clears isLoading.
				if (listModels.size() < intTableRowCount) {
					listModelsTemp = getUserListInfo();
				} else {
					listModelsTemp = null;
				}
				Message message = new Message();
				message.what = 2;
				getHandler().sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Runs on the worker: fetches the page at intStart, advances intStart by its row count and
	 * returns the rows without touching listModels. On a parse error it returns the rows read so
	 * far and removes the footer through runOnUiThread, since views may only change on the UI
	 * thread.
	 */
	private ArrayList<Map<String, Object>> getUserListInfo() {
		getUserData();
		ArrayList<Map<String, Object>> listRow = new ArrayList<Map<String, Object>>();

		try {
			System.out.println("AAAAAA:" + strResult);
			JSONObject jsonObject = new JSONObject(strResult);
			JSONArray jsonObjs = jsonObject.getJSONArray("data");

			int intRowLen = jsonObjs.length();
			intStart = intStart + intRowLen;
			for (int i = 0; i < intRowLen; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				map.put("amount", jsonObj.getString("RecordAmount"));
				map.put("mode", jsonObj.getString("RecordMode"));
				map.put("title", jsonObj.getString("RecordTitle"));
				map.put("time", jsonObj.getString("RecordTime"));
				map.put("curramount", jsonObj.getString("UserCurrAmount"));
				map.put("type", jsonObj.getString("RecordType"));
				listRow.add(map);
			}
		} catch (JSONException e) {
			runOnUiThread(new Runnable() {
				public void run() {
					listView.removeFooterView(layoutLoading);
				}
			});
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		return listRow;
	}
	
	/**
	 * Blocking network call that leaves the reply in strResult; start is intStart at the moment of
	 * the call and limit is intLimit.
	 */
	private void getUserData() {
		String methodName = "GetCapitalRecordList";
		HashMap<String, String> listParam = new HashMap<String, String>();
		listParam.put("tid", strTypeID);
		listParam.put("mid", strModeID);
		listParam.put("uid", MainActiv.UserID);
		listParam.put("start", intStart + "");
		listParam.put("limit", intLimit + "");
		strResult = Utils.GetRemoteData(methodName, listParam);
	}
	
	/**
	 * Sets intTableRowCount from totalCount, then shows the alert for an empty page, or shows the
	 * list and appends the rows to listModels.
	 */
	private void showUserList() {
		try {
			System.out.println("AAAAAA:" + strResult);
			JSONObject obj = new JSONObject(strResult);
			String strResultCount = obj.getString("totalCount");
			intTableRowCount = Integer.parseInt(strResultCount);
			// A total that fits in the first page needs no loading footer.
			if (intTableRowCount <= intLimit) {
				listView.removeFooterView(layoutLoading);
			}
			JSONArray jsonObjs = obj.getJSONArray("data");
			int intRowLen = jsonObjs.length();
			if (intRowLen < 1) {
				setListVisible(false);
			} else {
				setListVisible(true);
				intStart = intStart + intRowLen;
				for (int i = 0; i < intRowLen; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
					map.put("amount", jsonObj.getString("RecordAmount"));
					map.put("mode", jsonObj.getString("RecordMode"));
					map.put("title", jsonObj.getString("RecordTitle"));
					map.put("time", jsonObj.getString("RecordTime"));
					map.put("curramount", jsonObj.getString("UserCurrAmount"));
					map.put("type", jsonObj.getString("RecordType"));
					listModels.add(map);
				}
			}

		} catch (JSONException e) {
			// A failed parse removes the footer and shows the alert in place of the list.
			listView.removeFooterView(layoutLoading);
			setListVisible(false);
			e.printStackTrace();
		}
	}
	
	private void setListVisible(boolean bool) {
		if (bool) {
			listView.setVisibility(View.VISIBLE);
			layoutAlert.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			layoutAlert.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Restarts paging at offset 0 with an emptied list, reads the search box into strKey and
	 * refetches the first page through message 1.
	 */
	public void onClick_ListSearch(View v) {
		this.intStart = 0;
		listModels.clear();
		listAdapter.notifyDataSetChanged();
		// listModelsTemp is set to null once every row has been loaded
		if (listModelsTemp != null) {
			listModelsTemp.clear();
		}

		strKey = txtKey.getText().toString();
		progressDialog = ProgressDialog.show(UserCapitalListActiv.this, "", "数据加载中... ", true);
		new Thread(new Runnable() {
			public void run() {
				getUserData();

				Message message = new Message();
				message.what = 1;
				getHandler().sendMessage(message);
				progressDialog.dismiss();
			}
		}).start();
	}
	
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};

	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With ten rows the footer sits at position 10, so mLastItem equals listModels.size() only
		// when the footer is on screen and the list is idle.
		if (mLastItem == listModels.size() && scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
			if (listModels.size() <= intTableRowCount) {
				updateListViewItemInfo();
			}
		}
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// Image loading is paused while the list moves and resumed once it stops.
			mImageLoader.unlock();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mImageLoader.lock();
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			mImageLoader.lock();
			break;
		}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// For example, first visible 3 with 8 visible gives 10, the footer's position when ten
		// rows are loaded.
		mLastItem = firstVisibleItem + visibleItemCount - 1;
		// Once all rows are in, such as 25 of 25 after pages of 10, 10 and 5, the footer is
		// removed.
		if (listModels.size() >= intTableRowCount) {
			listView.removeFooterView(layoutLoading);
		}
	}
}
