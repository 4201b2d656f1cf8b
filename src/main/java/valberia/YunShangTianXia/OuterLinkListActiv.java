/*
 * Lists outer links grouped by type, fetched from the remote service. init binds the list view to
 * an adapter over mArrayList and calls initData. initData's worker thread stores the raw reply in
 * strResult and posts code 1 to a main-thread Handler. The Handler parses the reply into one list
 * of link maps per group, appends them to mArrayList and refreshes the adapter. The back button
 * closes the screen, and the advert area opens the advert list with the user ID.
 */
package valberia.YunShangTianXia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valberia.YunShangTianXia.Cache.ImageLoader;
import valberia.controller.ListViewAdapter;

public class OuterLinkListActiv extends Activity implements View.OnClickListener  {
    private Button button_Back;
    private LinearLayout layout_LookAdvert;
    
    private ListView mListView;

    /**
     * Holds one inner list per link group from the reply, each with one map per link. The adapter
     * reads this same list object, so groups are added to it in place rather than by replacing it.
     */
    private ArrayList<ArrayList<HashMap<String, Object>>> mArrayList;
    private ListViewAdapter mListViewAdapter;

    /**
     * Written by the worker thread, then read and possibly rewritten by showOuterLinkList on the
     * main thread.
     */
    private String strResult = "";
    private Handler mHandler = new Handler();
    private ProgressDialog progressDialog = null;
	private ImageLoader mImageLoader = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        this.setContentView(R.layout.new_outerlinklist);
        this.init();
	}
	
	private void init() {
    	this.mListView=(ListView)findViewById(R.id.listView);
        mImageLoader = ImageLoader.getInstance(OuterLinkListActiv.this);
    	this.mArrayList = new ArrayList<ArrayList<HashMap<String, Object>>>();
        this.mListViewAdapter = new ListViewAdapter(mArrayList, this);    
        this.mListView.setAdapter(mListViewAdapter);
        
    	button_Back=(Button)findViewById(R.id.button_Back);
		button_Back.setOnClickListener(this);
        layout_LookAdvert=(LinearLayout)findViewById(R.id.layout_LookAdvert);
		layout_LookAdvert.setOnClickListener(this);
		
    	this.initData();
    }
    
    private void initData() {
    	// The Handler must exist before the worker starts, because the worker posts to it through
    	// getHandler.
    	this.mHandler = this.createHandler();
    	progressDialog = ProgressDialog.show(this, "" , "数据加载中... ", true);

        new Thread(new Runnable(){
            public void run() {
                // Blocks on the network, so it runs off the main thread.
                getOuterLinkData();
                
            	Message msg = new Message();
    	        msg.what = 1;
    	        getHandler().sendMessage(msg);
    	        // Dismissed after the message is queued; the list fills when the Handler runs.
    	        progressDialog.dismiss();
            }
        }).start();
    }
    
    public Handler getHandler(){
    	return mHandler;
    }
    private Handler createHandler(){
    	Handler handler = new Handler(){
 			@Override
 		    public void handleMessage(Message msg) {
 		        super.handleMessage(msg);
 		        switch(msg.what){
 		        	// Parses whatever strResult holds. An empty reply fails both parse attempts,
 		        	// the error is only printed, and the list stays empty.
 		        	case 1:
 		        		showOuterLinkList();
    	            	// The event is logged each time this code arrives, even when parsing
    	            	// failed.
    	            	TCAgent.onEvent(OuterLinkListActiv.this, "OuterLinkList");

 	                	break;
 		        }
 		    }
 		};
 		return handler;
    }
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_Back:
	        	this.finish();

				break;
			case R.id.layout_LookAdvert:
	        	// Passes the current value of the static MainActiv.UserID as "userid".
	        	final Intent intent = new Intent(OuterLinkListActiv.this, AdvertListActiv.class);
	        	intent.putExtra("userid", MainActiv.UserID);
	        	
				OuterLinkListActiv.this.startActivity(intent);

				break;
			default:
			 	break;
		}
	}

    private void getOuterLinkData(){
    	final String methodName = "GetOuterLinkHomeList";

    	final HashMap<String, String> mParam = new HashMap<String, String>();
        // The service takes a "key" parameter, which is sent empty.
        mParam.put("key", "");
        
    	strResult=Utils.GetRemoteData(methodName,mParam);
    }
    
    private void showOuterLinkList(){
        try {
        	JSONObject jsonObject;
        	try {
        		// A reply that is JSON with a "data" array already is parsed as it stands, so quotes
        		// and brackets inside link names and URLs stay intact.
        		jsonObject = new JSONObject(this.strResult);
        		// Checked here so that a reply whose "data" is not an array falls through to the
        		// rewrite below.
        		jsonObject.getJSONArray("data");
        	} catch (JSONException e) {
        		// Otherwise turns quoted arrays and single quotes into valid JSON. `{'data':"[1]"}`
        		// becomes `{"data":[1]}`. Any single quote inside a text value also becomes a double
        		// quote.
        		this.strResult=this.strResult.replace("\"[", "[").replace("]\"", "]").replace("'", "\"") ;
        		jsonObject = new JSONObject(this.strResult);
        	}
        	// Each group is an object with a LinkItem array and a LinkTypeName.
        	final JSONArray jsonObjs = jsonObject.getJSONArray("data");

        	for (int i = 0; i < jsonObjs.length(); i++) {
        		final JSONObject objs = (JSONObject)jsonObjs.opt(i);
                JSONArray jsonItems = objs.getJSONArray("LinkItem");
                ArrayList<HashMap<String, Object>> arrayListForEveryGridView = new ArrayList<HashMap<String, Object>>();
                
                for (int j = 0; j < jsonItems.length(); j++) {
            		JSONObject objItem = (JSONObject)jsonItems.opt(j);
                    
            		HashMap<String, Object> hashMap = new HashMap<String, Object>();
            		hashMap.put("LinkID", objItem.getString("LinkID"));
            		hashMap.put("LinkUrl", objItem.getString("LinkUrl"));
            		hashMap.put("LinkLogo", objItem.getString("LinkLogo"));
            		hashMap.put("LinkNick", objItem.getString("LinkNick"));
            		hashMap.put("LinkMode", objItem.getString("LinkMode"));
            		// Every link map also carries its group's LinkTypeName as LinkType. For two
            		// groups with 3 and 2 links, mArrayList gains two lists of sizes 3 and 2.
            		hashMap.put("LinkType", objs.getString("LinkTypeName"));
            		
            		arrayListForEveryGridView.add(hashMap);
                }
                
                // A group is added only after all of its links parse. An error partway through
                // drops that group, while groups added before it stay.
                this.mArrayList.add(arrayListForEveryGridView);
            }
        	
            // The adapter is refreshed once, after all groups are added, and not at all if parsing
            // throws.
            mListViewAdapter.notifyDataSetChanged();
        }catch(JSONException e){
        	System.out.println("Jsons parse error !");
        	e.printStackTrace();
        }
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running would otherwise leave its dialog on a window that is gone.
		if (progressDialog != null) progressDialog.dismiss();
	}
}
