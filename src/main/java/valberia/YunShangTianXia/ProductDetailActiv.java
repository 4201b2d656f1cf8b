/*
 * Shows one product's company, name, description, date and small picture. onCreate takes the
 * product ID from the "proid" extra, shows a progress dialog and starts a worker. The worker
 * fetches the product as JSON into strResult and posts code 1 to a main-thread Handler, which
 * fills the views. onClick_Refresh repeats the same fetch and display through that Handler.
 */
package valberia.YunShangTianXia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActiv extends Activity {
    private TextView txtComName;
    private TextView txtProductName;
    private TextView txtProductInfo;
    private TextView txtAddDateTime;

    /**
     * Stays "" when the screen opens without a "proid" extra, and that empty ID is still sent as
     * strProductID.
     */
    private String productID = "";
    /**
     * Written by the worker, then read by the Handler when code 1 arrives.
     */
    private String strResult = "";
    private Handler mHandler = new Handler();
    private ProgressDialog progressDialog = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        this.setContentView(R.layout.productdetail);
        
        if(getIntent().hasExtra("proid")) {
        	productID=getIntent().getStringExtra("proid");
		}
        
        this.txtComName=(TextView)findViewById(R.id.textview_ComName); 
        this.txtProductName=(TextView)findViewById(R.id.textview_ProductName);
        this.txtProductInfo=(TextView)findViewById(R.id.textview_ProductInfo);
        this.txtAddDateTime=(TextView)findViewById(R.id.textview_AddTime);
        
    	// Created before the worker starts, because the worker posts to it; onClick_Refresh reuses
    	// it.
    	this.mHandler = this.createHandler();
    	progressDialog = ProgressDialog.show(this, "" , "数据加载中... ", true);

        new Thread(new Runnable(){
            public void run() {
            	getUserData();
                
            	Message msg = new Message();
    	        msg.what = 1;
    	        getHandler().sendMessage(msg);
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
 		        	case 1:
 		        		showUserDetail(strResult);
 		        		
 	                	break;
 		        }
 		    }
 		};
 		return handler;
    }
    
    /**
     * Blocks on the network and is called only from worker threads.
     */
    private void getUserData(){
    	final String methodName = "GetProductInfo";

    	final HashMap<String, String> mParam = new HashMap<String, String>();
        mParam.put("strProductID", productID);
    	this.strResult=Utils.GetRemoteData(methodName,mParam);
    }
    
    private void showUserDetail(String result){
    	final ImageView imageviewSmallPic=(ImageView)findViewById(R.id.imageview_SmallPic);
    	// Setting the placeholder before parsing means a bad reply still leaves a picture.
    	imageviewSmallPic.setImageResource(R.drawable.nopic);
    	String strImageUrl = "nopic";
    	
        try {
        	System.out.println("Jsons parse error !" +result);
        	// Fields are set one at a time. If a key is missing, the fields before it keep their
        	// new text and the picture stays the placeholder.
        	JSONObject jsonObj = new JSONObject(result);
        	
        	// 描述文字
        	this.txtComName.setText("发布公司："+jsonObj.getString("CompanyName"));
        	// Leading spaces indent the description and product name text.
        	this.txtProductInfo.setText("    "+jsonObj.getString("ProductInfo"));
        	this.txtProductName.setText("    "+jsonObj.getString("ProductName"));
        	this.txtAddDateTime.setText("发布时间："+jsonObj.getString("AddDateTime"));
        	
			strImageUrl = jsonObj.getString("ProductSmallPic");
			
        }catch(JSONException e){
        	System.out.println("Jsons parse error !");
        	e.printStackTrace();
        }
        // An empty path or the literal "nopic" keeps the placeholder and starts no load.
        if ("".equals(strImageUrl) || "nopic".equals(strImageUrl)) {
        	imageviewSmallPic.setImageResource(R.drawable.nopic);
        	return;
        }
        // A path with no "http" in it is taken as relative: "/p/1.jpg" becomes ImageDomain
        // followed by "/p/1.jpg".
        if (strImageUrl.indexOf("http") < 0) {
        	strImageUrl = MainActiv.ImageDomain + strImageUrl;
        }
        
        // Glide ties the load to this activity and shows the placeholder until the picture
        // arrives.
        Glide.with(this)
      		.load(strImageUrl)
    		.placeholder(R.drawable.nopic)
    		.into(imageviewSmallPic);
    }
    
    @SuppressLint("HandlerLeak")
	public void onClick_Refresh(View v) {
    	progressDialog = ProgressDialog.show(this, "" , "正在刷新... ", true);

        new Thread(new Runnable(){
            public void run() {
            	getUserData();
                
            	Message msg = new Message();
    	        msg.what = 1;
    	        getHandler().sendMessage(msg);
    	        progressDialog.dismiss();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();

    }
}
