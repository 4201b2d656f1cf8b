/*
 * Shows one company's details and a short list of its products. onCreate starts a worker thread
 * that fetches the company record through Utils.GetRemoteData and posts message 1; the handler
 * then fills the views from that JSON and starts a second thread for the product list, which posts
 * message 2 to fill the product grid. The fields strResult and strResultProduct carry each reply
 * from its worker thread to the handler, so each show method runs only after its message arrives.
 * The map, website, media and grid clicks read values stored by showUserDetail and use the field
 * defaults until it has run.
 */
package valberia.YunShangTianXia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valberia.YunShangTianXia.utils.ImageAndText;
import valberia.YunShangTianXia.utils.ImageAndTextListAdapter;

/// <summary>
/// Vip企业会员详细信息
/// </summary>
public class UserDetailActivVip extends Activity implements View.OnClickListener {

	/**
	 * Set only from the "compid" extra; it keys both server requests, the media link and the map
	 * screen.
	 */
	private String compID = "";
	private String strResult = "";
	private String strVipLevel = "0"; 
	private String strResultProduct = "";
	private Handler mHandler = new Handler();
	private ProgressDialog progressDialog = null;
	/**
	 * The "0" defaults make onClick_ToMap show its toast until a reply with real coordinates has
	 * been parsed.
	 */
	private String strLatitude = "0";
	private String strLongitude = "0";
	/**
	 * Stays empty until showUserDetail parses "CompanyUrl", so onClick_Webstie does nothing before
	 * the first load.
	 */
	private String strVideoUrl = "";
	private String strWebSiteUrl = "";
	private LinearLayout layoutComPhotoInfo;

	private TextView txtComName;
	private TextView txtComInfo;
	private TextView txtComContName;
	private TextView txtComMobile;
	private TextView txtComPhone;
	private TextView txtComFax;
	private TextView txtAreas;
	private TextView txtAddress;
	private TextView txtBusiness;
	private TextView txtComEmail;
	private TextView txtComUrl;
	private TextView txtComQQ;    
	private TextView txtNotComProduct;
   
	private LinearLayout layout_ComMedia;                   //多媒体介绍
	private TextView textview_ComMedia;
	@Override  
	public void onCreate(Bundle savedInstanceState) {    
		super.onCreate(savedInstanceState);   
		setContentView(R.layout.userdetailvip); 
		
		if (getIntent().hasExtra("compid")) 
			compID = getIntent().getStringExtra("compid");
		
		txtNotComProduct = (TextView)findViewById(R.id.textview_ComProductNot); 
 
		layout_ComMedia = (LinearLayout)findViewById(R.id.layout_ComMedia);
		layout_ComMedia.setOnClickListener(this);
		
		// Replaces the Handler from the field initializer; both are built on the main thread, so
		// handleMessage runs there and may touch views.
		mHandler=createHandler();		
		
		progressDialog = ProgressDialog.show(this, "", "数据加载中... ", true);  
		new Thread(new Runnable() {  
			@Override
			public void run() { 
				// Blocks on the network until the reply is in strResult, which is why it runs off
				// the main thread.
				getUserData();
				
				Message message = new Message();
				message.what = 1;
				// The message carries only the code 1; the handler reads the data from strResult.
				getHandler().sendMessage(message);
				progressDialog.dismiss();
			}
		}).start(); 
	}  
   
	public Handler getHandler() {   
		return mHandler;  
	} 
  
	private Handler createHandler() {
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) { 
				super.handleMessage(msg); 
				// A reply that arrives after the user left or rotated the screen is dropped; Glide
				// refuses to load into a destroyed activity.
				if (isFinishing() || isChangingConfigurations()) return;
					
				// Code 1 shows the details and then starts the product fetch, so products always
				// load after the details are drawn; code 2 draws the product grid; any other code
				// is ignored.
				switch (msg.what) { 
					case 1: 
						TCAgent.onEvent(UserDetailActivVip.this, "UserDetailVip");
						showUserDetail(strResult); 
						getUserProductData();
						break;  
					case 2: 
						showUserProduct();
						break; 
				}  
	    	}
		}; 
		
		return handler;
	} 
	
	/**
	 * Calls GetCompanyInfo with compID as "strCompID" and keeps the raw reply for handler case 1.
	 */
	private void getUserData()
	{ 
		String methodName="GetCompanyInfo";
		HashMap<String, String> listParam= new HashMap<String,String>();
		listParam.put("strCompID", compID);
		
		strResult = Utils.GetRemoteData(methodName, listParam);
	}
	
	private void getUserProductData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String methodName="GetProductList";
				HashMap<String, String> listParam= new HashMap<String,String>();
				listParam.put("cid", compID);
				// The count goes to the server as text.
				listParam.put("num", "3");
				
				strResultProduct =Utils.GetRemoteData(methodName, listParam);
		 
				Message message = new Message();
				message.what = 2;
				getHandler().sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Looks the views up on each call and resets all four photo slots to nopic first, so a refresh
	 * with fewer photos does not keep the old pictures. Each getString throws on a missing key, so
	 * parsing jumps to the catch at the first absent field and later views keep their earlier
	 * text.
	 */
	private void showUserDetail(String result){
		ImageView imageViewLogo = (ImageView)findViewById(R.id.imageview_DetailLogo);
	  	
		txtComName = (TextView)findViewById(R.id.textview_ComName);
		txtComInfo = (TextView)findViewById(R.id.textview_ComInfo);
		txtComContName = (TextView)findViewById(R.id.textview_ComContName);
		txtComMobile = (TextView)findViewById(R.id.textview_ComMobile);
		txtComPhone = (TextView)findViewById(R.id.textview_ComPhone);
		txtComFax = (TextView)findViewById(R.id.textview_ComFax);
		txtAreas = (TextView)findViewById(R.id.textview_ComAreas);
		txtAddress = (TextView)findViewById(R.id.textview_ComAddress);
		txtBusiness = (TextView)findViewById(R.id.textview_ComBusiness);
		txtComEmail = (TextView)findViewById(R.id.textview_ComEmail);
		txtComUrl = (TextView)findViewById(R.id.textview_ComUrl);
		txtComQQ = (TextView)findViewById(R.id.textview_ComQQ);
		
		String strImageUrl = "";
		ImageView imageView1 = (ImageView)findViewById(R.id.imageview_AboutPhoto1);
		ImageView imageView2 = (ImageView)findViewById(R.id.imageview_AboutPhoto2);
		ImageView imageView3 = (ImageView)findViewById(R.id.imageview_AboutPhoto3);
		ImageView imageView4 = (ImageView)findViewById(R.id.imageview_AboutPhoto4);
		imageView1.setImageResource(R.drawable.nopic);
		imageView2.setImageResource(R.drawable.nopic);
		imageView3.setImageResource(R.drawable.nopic);
		imageView4.setImageResource(R.drawable.nopic);
		
		try {   
			JSONObject jsonObj = new JSONObject(result);
			
			strVipLevel =  jsonObj.getString("VipLevel");
			strImageUrl =  jsonObj.getString("CompanyLogo");  
			strVideoUrl = jsonObj.getString("CompanyVideoUrl");
			
			txtComName.setText(jsonObj.getString("CompanyName"));
			txtComInfo.setText(jsonObj.getString("CompanyInfo")); 
			txtComContName.setText("联系人："+ jsonObj.getString("ContactName")); 
			txtComMobile.setText("手    机："+jsonObj.getString("ContactMobile"));
			txtComPhone.setText("电    话："+jsonObj.getString("ContactPhone"));
			txtComFax.setText("传    真："+jsonObj.getString("ContactFax"));
			txtAreas.setText("属地："+jsonObj.getString("AreaPath"));
			txtAddress.setText("地址："+jsonObj.getString("ContactAddress"));
			txtBusiness.setText("    "+jsonObj.getString("CompanyBusiness"));
			txtComQQ.setText("ＱＱ："+jsonObj.getString("CompanyQQ"));
			txtComUrl.setText("网址："+jsonObj.getString("CompanyUrl"));
			txtComEmail.setText("邮箱："+jsonObj.getString("CompanyMail")); 
			strWebSiteUrl = jsonObj.getString("CompanyUrl");
			
			strLatitude = jsonObj.getString("MapLatitude");
			strLongitude = jsonObj.getString("MapLongitude");
			
			// Photo paths come as one ';'-separated string. Index 0 to 3 map to the four views;
			// later photos have no slot and are not loaded.
			String[] listPhoto = jsonObj.getString("CompanyAboutPhoto").split(";");
			// Example: "a.jpg;b.jpg" gives length 2, so slots 1 and 2 load and slots 3 and 4 keep
			// nopic.
			for (int i=0; i < listPhoto.length && i < 4; i++) {  
			 	// The initial value is only a default; each i from 0 to 3 selects its own view
			 	// below.
			 	ImageView iv = imageView1;
			 	if (i==0) { iv = imageView1; }
			 	if (i==1) { iv = imageView2; }
			 	if (i==2) { iv = imageView3; }
			 	if (i==3) { iv = imageView4; }
			 	
			 	String imageUrl = listPhoto[i];
				// A path without "http" anywhere, such as "upload/a.jpg", becomes
				// MainActiv.ImageDomain + "upload/a.jpg"; a full URL is used as is.
				if (imageUrl.indexOf("http") < 0) imageUrl = MainActiv.ImageDomain + imageUrl;
			 	
			 	Glide.with(this).load(imageUrl).placeholder(R.drawable.nopic).into(iv);
			}  	   
		} catch (JSONException e) {   
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}  
		
		// Runs even after a parse failure, using strImageUrl as it stood when the exception was
		// thrown.
		if (strImageUrl.indexOf("http") < 0) strImageUrl = MainActiv.ImageDomain + strImageUrl;
		
	 	Glide.with(this).load(strImageUrl).placeholder(R.drawable.nopic).into(imageViewLogo);
	}
	 
	/**
	 * Expects an object whose "data" array lists products; each item becomes an ImageAndText of
	 * id, picture, name and "0" for the grid adapter. An empty array or a parse error shows the
	 * no-product text instead.
	 */
	private void showUserProduct(){ 
		List<ImageAndText> list = new ArrayList<ImageAndText>();
		
		try { 	
			JSONObject jsonObjAll = new JSONObject(strResultProduct); 
			JSONArray jsonObjs = jsonObjAll.getJSONArray("data");
			
			int intLength = jsonObjs.length();
			if (intLength >= 1) { 
				txtNotComProduct.setVisibility(View.GONE);
				
				for (int i = 0; i < intLength; i++) { 
					JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
					String strImageUrl = jsonObj.getString("ProductSmallPic");
					// Product pictures are prefixed with MainActiv.SystemUrl, not ImageDomain, and
					// without the "http" check; an empty picture stays empty.
					if (!strImageUrl.equals("")) strImageUrl =MainActiv.SystemUrl + strImageUrl;
					
					ImageAndText imageAndText = new ImageAndText(jsonObj.getString("ProductID"),
								strImageUrl, jsonObj.getString("ProductName"), "0"); 
					list.add(imageAndText); 
				}
			
				GridView gridview = (GridView) findViewById(R.id.gridview_ComProduct);  
				gridview.setAdapter(
						new ImageAndTextListAdapter(UserDetailActivVip.this, list,gridview,R.layout.gridview_product_item));   
				// ItemClickListener checks this tag to know that the grid holds products.
				gridview.setTag("A001");
				gridview.setOnItemClickListener(new ItemClickListener());
			}
			else {
				txtNotComProduct.setVisibility(View.VISIBLE);
			}

		} catch (JSONException e) {  
			System.out.println("Jsons parse error !");
			e.printStackTrace();
			txtNotComProduct.setVisibility(View.VISIBLE);
		}	 
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_ComMedia:
				// The media page is MainActiv.SystemUrl + "v.aspx?k=" + compID, opened by whatever
				// app handles ACTION_VIEW for that URI.
				System.out.println(MainActiv.SystemUrl +"v.aspx?k="+compID);
				Uri uri = Uri.parse(MainActiv.SystemUrl +"v.aspx?k="+compID);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
			default:
				break;
		} 
	} 
	
	/**
	 * Repeats the onCreate load; its message 1 redraws the details and fetches the products again.
	 */
	public void onClick_Refresh(View v) {
		progressDialog = ProgressDialog.show(this, "", "正在刷新... ", true);  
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
	
	public void onClick_ToMap(View v){ 
		// Both coordinates must be neither "0" nor empty; otherwise the map screen is not opened.
		if ( "0".equals(strLatitude) || "0".equals(strLongitude) ||  
			 "".equals(strLatitude) || "".equals(strLongitude) ) { 
			Toast.makeText(this, "该企业未设置地图信息", Toast.LENGTH_LONG).show();
		}
		else {
			Intent intent = new Intent(this, UserLocationActiv.class);
			intent.putExtra("compid", compID);
			intent.putExtra("latitude", strLatitude);
			intent.putExtra("longitude", strLongitude);
			startActivity(intent);
		}
	}
	 
	public void onClick_Webstie(View v)
	{  
		// A server value without a scheme, such as "www.example.com", gets "http://" so a browser
		// can open it. An empty value does nothing.
		if (!"".equals(strWebSiteUrl)) {
			Uri uri = Uri.parse(strWebSiteUrl);
			if (uri.getScheme() == null) uri = Uri.parse("http://" + strWebSiteUrl);
			Intent intent= new Intent(Intent.ACTION_VIEW  ,uri);  
			startActivity(intent); 
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running would otherwise leave its dialog on a window that is gone.
		if (progressDialog != null) progressDialog.dismiss();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // TCAgent.onResume and onPause are paired with the activity lifecycle, one call each.
        TCAgent.onResume(this);
    }
	
    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }
   
	/**
	 * Reads the item id from the textview_GridViewID view inside the clicked item, not from
	 * position. A grid tagged "A001" opens ProductDetailActiv with "proid"; any other tag opens
	 * UserDetailActiv with "userid".
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
			TextView tvID = (TextView)view.findViewById(R.id.textview_GridViewID); 
			String strTag = parent.getTag().toString();
			if ("A001".equals(strTag)) {
				Intent intent = new Intent(UserDetailActivVip.this, ProductDetailActiv.class);
				intent.putExtra("proid", tvID.getText().toString()); 
				startActivity(intent); 
			}
			
			else {
				Intent intent = new Intent(UserDetailActivVip.this, UserDetailActiv.class);
				intent.putExtra("userid", tvID.getText());
				startActivity(intent); 
			}
	    }
	}
	
	
	
	
}
