/*
 * Shows the signed-in user's order list page by page, loading more rows as the user scrolls to the
 * bottom. A worker thread calls getUserData, which stores the raw JSON reply in strResult; it then
 * posts a message to the handler from createHandler, which updates the list on the main thread.
 * Message 1 makes showUserList parse the first page and read totalCount. Message 2 appends a page
 * that updateListViewItemInfo fetched through getUserListInfo. intStart, intTableRowCount and
 * isLoading are shared across these threads and decide which offset is requested next, whether
 * more pages exist, and whether a load is already running.
 */
package valberia.YunShangTianXia.User;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import valberia.YunShangTianXia.MainActiv;
import valberia.YunShangTianXia.R;
import valberia.YunShangTianXia.Utils;
import valberia.YunShangTianXia.utils.OrderListAdapter;

//用户的订单列表
public class UserOrderListActiv extends Activity implements AbsListView.OnScrollListener {
    /**
     * Raw reply of the latest request, written on a worker thread by getUserData and parsed
     * afterwards by showUserList or getUserListInfo.
     */
    private String strResult = "";   //返回数据字符串
    private String strTypeID = "";   //用户类别
    private String strModeID = "";   //模型ID
    private String strKey = "";
    private TextView txtKey;
    /**
     * Offset sent as "start"; it grows by the number of rows parsed (for example 0, then 10 after
     * a first page of 10) and goes back to 0 on a new search.
     */
    private int intStart = 0;   //起始页
    private int intLimit = 10;  //查询几个模型
    /**
     * Adapter index of the last visible row, set in onScroll and compared with the row count to
     * detect the bottom.
     */
    private int mLastItem = 0;

    private LinearLayout layoutAlert;
    private LinearLayout layoutLoading;//滚动条

    /**
     * Starts at 1 so that, before any reply, 0 rows is still below the total: loading stays
     * allowed and onScroll keeps the footer until totalCount is known.
     */
    private int intTableRowCount = 1;//查询的总记录数
    /**
     * True while a load-more thread runs; set in updateListViewItemInfo and cleared by message 2,
     * so a second idle scroll cannot start a parallel request.
     */
    private boolean isLoading = false;

    private ListView listView = null;
    private Handler mHandler = new Handler();
    private ProgressDialog progressDialog = null;

    private OrderListAdapter listAdapter = null;

    private ArrayList<Map<String, Object>> listModels = null;            //模型名字ID列表
    /**
     * Page fetched by the load-more thread and handed to the main thread through message 2; null
     * means there was nothing more to fetch.
     */
    private ArrayList<Map<String, Object>> listModelsTemp = new ArrayList<Map<String, Object>>();


    private ImageLoader mImageLoader = null;  //图片加载器


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_orderlist);

        if (this.getIntent().hasExtra("key")) {
            this.strKey = this.getIntent().getStringExtra("key");
        }
        if (this.getIntent().hasExtra("mid")) {
            this.strModeID = this.getIntent().getStringExtra("mid");
        }
        if (this.getIntent().hasExtra("tid")) {
            this.strTypeID = this.getIntent().getStringExtra("tid");
        }

        //查询关键字
        this.txtKey = (TextView) this.findViewById(R.id.textview_ListKey);
        if (!"".equals(this.strKey)) {
            this.txtKey.setText(this.strKey);
        }
        //查询结果
        this.layoutAlert = (LinearLayout) this.findViewById(R.id.layout_Alert);
        this.layoutAlert.setVisibility(View.GONE);

        // The footer is inflated separately and added below the rows, so it shows as the last item
        // while more pages may follow.
        this.layoutLoading = (LinearLayout)  this.getLayoutInflater().inflate(R.layout.ui_loading, null).findViewById(R.id.layout_OrderLoading);
        this.listView = (ListView) this.findViewById(R.id.listview_UserList);
        this.listView.addFooterView(layoutLoading);    //添加到结尾处,这样才能使新添加的项在加载更多对应的项的最后,不影响加载更多的实现

        this.mImageLoader = ImageLoader.getInstance(this);
        this.listModels = new ArrayList<Map<String, Object>>();
        listAdapter = new OrderListAdapter(this, listModels);
        this.listView.setAdapter(listAdapter);
        // 设置它的滚动监听响应
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(itemListener);

        // Built here on the main thread so that messages posted by worker threads run the list
        // updates on the UI thread.
        this.mHandler = createHandler();
        // The first page is fetched off the main thread; message 1 then parses and shows it, and
        // the dialog is dismissed once the message is posted.
        this.progressDialog = ProgressDialog.show(UserOrderListActiv.this, "", "数据加载中... ", true);
        new Thread(new Runnable() {
         @Override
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
        return this.mHandler;
    }


    /**
     * 获取所有模型ID名字数据Handler
     */
    private Handler createHandler() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // 1 = first page in strResult is ready to parse; 2 = a further page in
                // listModelsTemp is ready to append.
                switch (msg.what) {
                    case 1:
                        showUserList();
                        listAdapter.notifyDataSetChanged();
                        break;
                    case 2:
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
        //获取所需要更新的json数据,并填充到listModelsTemp中
        isLoading = true;
        // The next page is requested only while fewer rows are held than the total; otherwise
        // listModelsTemp is set to null. In both cases message 2 is sent so that isLoading is
        // cleared.
        Thread threadFirst = new Thread(new Runnable() {
            @SuppressLint("HandlerLeak")
            @Override
            public void run() {

                if (listModels.size() < intTableRowCount) {
                    listModelsTemp = getUserListInfo();
                } else {
                    listModelsTemp = null;
                }

                Message message = new Message();
                message.what = 2;
                getHandler().sendMessage(message);
            }
        });
        threadFirst.start();
    }



    //发送查询参数给服务端
    private void getUserData() {

        String methodName = "GetCapitalOrderList";

        // Sends the type id, model id, signed-in user id, page offset and page size; the reply
        // ends up in strResult.
        HashMap<String, String> listParam = new HashMap<String, String>();
        listParam.put("tid", strTypeID);
        listParam.put("mid", strModeID);
        listParam.put("uid", MainActiv.UserID);
        listParam.put("start", "" + intStart);
        listParam.put("limit", "" + intLimit);

        // Blocking network call, so both callers run it on a worker thread.
        strResult = Utils.GetRemoteData(methodName, listParam);
    }

    private ArrayList<Map<String, Object>> getUserListInfo() {
        getUserData();

        ArrayList<Map<String, Object>> listRow = new ArrayList<Map<String, Object>>();

        try {
            System.out.println("AAAAAA:" + strResult);
            JSONArray jsonObjs = new JSONObject(strResult).getJSONArray("data");

            int intRowLen = jsonObjs.length();
            // The offset moves forward before the rows are mapped, so the next call asks for the
            // following page: start 10 with 10 rows returned becomes 20.
            intStart += intRowLen;

            for (int i = 0; i < intRowLen; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                // Each order becomes a map under fixed keys; a missing field throws and stops the
                // loop at that row.
                JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
                map.put("amount", jsonObj.getString("OrderAmount"));
                map.put("ordersn", jsonObj.getString("OrderNo"));
                map.put("title", jsonObj.getString("OrderTitle"));
                map.put("time", jsonObj.getString("CreateTime"));
                map.put("paytime", jsonObj.getString("PayTime"));
                map.put("type", jsonObj.getString("OrderType"));
                map.put("state", jsonObj.getString("OrderState"));
                listRow.add(map);
            }

        } catch (JSONException e) {
            // A malformed reply drops the loading footer (on the UI thread) and returns only the
            // rows parsed before the error.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.removeFooterView(layoutLoading);
                }
            });
            System.out.println("Jsons parse error !");
            e.printStackTrace();
        }

        return listRow;
    }

    private void showUserList() {
        try {
            System.out.println("AAAAAA:" + strResult);
            JSONObject obj = new JSONObject(strResult);
            String strResultCount =  obj.getString("totalCount");
            // The total decides both whether the footer stays and when paging stops in onScroll
            // and updateListViewItemInfo.
            this.intTableRowCount = Integer.parseInt(strResultCount);
            // When the total fits in the first page (for example totalCount 7), there is nothing
            // more to load, so the footer goes.
            if (this.intTableRowCount <= this.intLimit) {
                //不显示加载中
                this.listView.removeFooterView(layoutLoading);
            }
            JSONArray jsonObjs = obj.getJSONArray("data");

            int intRowLen = jsonObjs.length();
            // An empty first page hides the list and shows the alert layout instead.
            if (intRowLen < 1) {
                setListVisible(false);
            } else {
                setListVisible(true);

                // Only the first page's row count is added here; later pages advance the offset in
                // getUserListInfo.
                intStart += intRowLen;

                for (int i = 0; i < intRowLen; i++) {

                    Map<String, Object> map = new HashMap<String, Object>();
                    JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
                    map.put("amount", jsonObj.getString("OrderAmount"));
                    map.put("ordersn", jsonObj.getString("OrderNo"));
                    map.put("title", jsonObj.getString("OrderTitle"));
                    map.put("time", jsonObj.getString("CreateTime"));
                    map.put("paytime", jsonObj.getString("PayTime"));
                    map.put("type", jsonObj.getString("OrderType"));
                    map.put("state", jsonObj.getString("OrderState"));
                    listModels.add(map);
                }
            }
        } catch (JSONException e) {
            // A malformed first reply removes the footer and shows the alert instead of the list.
            this.listView.removeFooterView(layoutLoading);
            setListVisible(false);
            e.printStackTrace();
        }
    }


    /**
     * 设置是否显示
     * @param bool
     */
    private void setListVisible(boolean bool) {
        if (bool) {
            listView.setVisibility(View.VISIBLE);
            layoutAlert.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            layoutAlert.setVisibility(View.VISIBLE);
        }
    }


    //查询列表
    public void onClick_ListSearch(View v) {
      // A new search restarts at offset 0 and empties both the shown rows and any pending page
      // before refetching.
      this.intStart = 0;
        listModels.clear();
        listAdapter.notifyDataSetChanged();
        if (listModelsTemp != null) {
            listModelsTemp.clear();
        }
        this.strKey = this.txtKey.getText().toString();
      this.progressDialog = ProgressDialog.show(UserOrderListActiv.this, "", "数据加载中... ", true);
        new Thread(new Runnable() {
          @Override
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
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动到底且未超过总记录数时加载更多
        if (this.mLastItem == this.listModels.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listModels.size() <= intTableRowCount && !isLoading) {
            updateListViewItemInfo();
        }
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Image loading is paused while the list is dragged or flung and resumed once it
                // stops.
                this.mImageLoader.unlock();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                this.mImageLoader.lock();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                this.mImageLoader.lock();
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible item: first 3 with 8 visible gives 10.
        this.mLastItem = firstVisibleItem + visibleItemCount - 1;
        //本接口回调的方法同样会执行多次
        if (this.listModels.size() >= this.intTableRowCount) {
            //滚动到底,超过总记录时把滚动条删除
            this.listView.removeFooterView(layoutLoading);
        }
    }
}
