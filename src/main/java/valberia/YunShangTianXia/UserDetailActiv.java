/*
 * Loads and shows one company's detail page for the "compid" extra. A worker thread fetches the
 * company record and posts message 1 to a main-thread handler, which fills the views and,
 * depending on the parsed VIP level, starts more threads for the product list (message 2) and
 * recommended peer companies (message 3). Each thread stores its raw reply in a string field and
 * the handler parses that field once the message arrives. Taps on the two grids are told apart by
 * tag strings and open product or company pages, while the map and video actions use the company
 * ID and coordinates taken from the parsed record.
 */
package valberia.YunShangTianXia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class UserDetailActiv extends Activity implements View.OnClickListener {
	private TextView txtComName, txtAreas, txtAddress, txtComContName, txtComMobile,
			txtComPhone, txtComFax, txtComEmail, txtComUrl, txtComQQ, txtNotComProduct;
	/**
	 * compID stays "" when the intent has no extra; strVipLevel keeps "0" until showUserDetail
	 * parses a level.
	 */
	private String compID = "", strResult = "",strVipLevel = "0", strResultProduct = "" ;
	/**
	 * Replaced in onCreate by createHandler before any worker thread starts, so getHandler()
	 * always returns the dispatching handler.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialog progressDialog = null;
	/**
	 * "0" (or "") marks a company without map data; onClick_ToMap checks these before opening the
	 * map.
	 */
	private String strLatitude = "0",strLongitude = "0";
	private LinearLayout	layoutComProduct,layoutCommCompany,layout_ComMedia;
	private TextView textview_ComMedia;
	private String strVideoUrl = "";		//视频地址
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userdetail);

		if (getIntent().hasExtra("compid")) {
			compID = getIntent().getStringExtra("compid");
		}
		
		txtNotComProduct = (TextView)findViewById(R.id.textview_ComProductNot);
		layoutComProduct = (LinearLayout)findViewById(R.id.layout_ComProduct);	
		layoutCommCompany = (LinearLayout)findViewById(R.id.layout_CommCompany);	
		// The product section stays hidden unless the handler sees VIP level "8".
		layoutComProduct.setVisibility(View.GONE);
		
		txtComEmail = (TextView)findViewById(R.id.textview_ComEmail);
		txtComUrl = (TextView)findViewById(R.id.textview_ComUrl);
		txtComQQ = (TextView)findViewById(R.id.textview_ComQQ);		
		// Email and QQ text is still filled in by showUserDetail, but these views are not made
		// visible anywhere in this class.
		txtComEmail.setVisibility(View.GONE);
		txtComQQ.setVisibility(View.GONE);
		
		layout_ComMedia = (LinearLayout)findViewById(R.id.layout_ComMedia);
		layout_ComMedia.setOnClickListener(this);
		
		// Must run before the thread below starts, because the thread posts through getHandler().
		mHandler = createHandler();
		progressDialog = ProgressDialog.show(UserDetailActiv.this, "","数据加载中... ", true);
		// The network call runs off the main thread; the message is sent only after getUserData
		// has assigned strResult, so the handler reads the finished reply.
		new Thread(new Runnable() {
			public void run() {
				getUserData();
				Message m = new Message();
				m.what = 1;
				getHandler().sendMessage(m);
				progressDialog.dismiss();
			}
		}).start();
	}
	
	public Handler getHandler() {
		return mHandler;
	}

	private Handler createHandler() {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A reply that arrives after the user left or rotated the screen is dropped; Glide
				// refuses to load into a destroyed activity.
				if (isFinishing() || isChangingConfigurations()) return;
				// Codes: 1 = company record in strResult, 2 = products in strResultProduct, 3 =
				// peers in strResultCompany.
				switch (msg.what) {
				//显示服务器返回的用户数据
				case 1:
					TCAgent.onEvent(UserDetailActiv.this, "UserDetail"); 
					showUserDetail(strResult);
					// strVipLevel was just set by showUserDetail, so level "8" gets products plus
					// 4 peers and every other level gets 8 peers.
					if ("8".equals(strVipLevel)) {
						getUserProductData();
						// strNum must be assigned before getCommCompanyData, because its thread
						// reads the field when it runs.
						strNum = "4";
						getCommCompanyData();
						txtComUrl.setVisibility(View.VISIBLE);
						layoutComProduct.setVisibility(View.VISIBLE);
					} else {
						strNum = "8";
						getCommCompanyData();
					}
					break;
				case 2:
					showUserProduct();
					break;
				case 3:
					showCommCompany();
					break;	
				}
			}
		};
		return handler;
	}
	
	/**
	 * 获取用户信息
	 */
	private void getUserData() {
		String methodName = "GetCompanyInfo";
		HashMap<String, String> listParam = new HashMap<String, String>();
		listParam.put("strCompID", compID);
		// Only the raw reply is stored here; parsing happens later on the main thread in
		// showUserDetail.
		strResult = Utils.GetRemoteData(methodName, listParam);
	}

	/**
	 * 读取用户产品数据
	 */
	private void getUserProductData() {
		new Thread(new Runnable() {
			public void run() {
				String methodName = "GetProductList";
				HashMap<String, String> listParam = new HashMap<String, String>();
				listParam.put("cid", compID);
				// Asks for at most 3 products for the preview grid.
				listParam.put("num", "3");
				strResultProduct = Utils.GetRemoteData(methodName, listParam);
				Message m = new Message();
				m.what = 2;
				getHandler().sendMessage(m);
			}
		}).start();
	}
	
	public String strResultCompany = "";  	//服务器返回数据
	/**
	 * Peer count sent to the server, "4" or "8" as chosen by the handler.
	 */
	private String strNum;
	/**
	 * 读取 同业推荐 数据
	 */
	public void getCommCompanyData() {
		new Thread(new Runnable() {
			public void run() {
				String methodName = "GetRandomCompany";
				HashMap<String, String> listParam = new HashMap<String, String>();
				listParam.put("strNum", strNum);
				listParam.put("strCid", compID);
				strResultCompany = Utils.GetRemoteData(methodName, listParam);
				System.out.println(strResultCompany+","+compID);
				Message m = new Message();
				m.what = 3;
				getHandler().sendMessage(m);
			}
		}).start();
	}
	
	/**
	 * 显示用户信息
	 */
	private void showUserDetail(String result) {
		ImageView imageIcon = (ImageView) findViewById(R.id.imageview_DetailLogo); 
		// Resets the logo to the placeholder so a refresh does not show the previous image while
		// Glide loads.
		imageIcon.setImageResource(R.drawable.nopic);
		
		txtComName = (TextView)findViewById(R.id.textview_ComName);					//主页 用户名称
		txtComContName = (TextView)findViewById(R.id.textview_ComContName);			//主页 联系人
		txtComMobile = (TextView)findViewById(R.id.textview_ComMobile);				//主页 移动电话
		txtComPhone = (TextView)findViewById(R.id.textview_ComPhone);				//主页 电话
		txtComFax = (TextView)findViewById(R.id.textview_ComFax);					//主页 传真
		txtAreas = (TextView)findViewById(R.id.textview_ComAreas);					//主页 属地
		txtAddress = (TextView)findViewById(R.id.textview_ComAddress);				//主页 联系地址

		
		String strImageUrl = "";
		// getString throws on a missing key, so fields read before that key take new values and
		// later ones keep their old text; VipLevel is read first and survives a missing logo or
		// name.
		try {
			JSONObject jsonObj = new JSONObject(result);
			strVipLevel = jsonObj.getString("VipLevel");
			strImageUrl = jsonObj.getString("CompanyLogo");
			strVideoUrl = jsonObj.getString("CompanyVideoUrl");
			
			txtComName.setText(jsonObj.getString("CompanyName"));
			txtComContName.setText("联系人：" +jsonObj.getString("ContactName"));	
			txtComMobile.setText("手    机：" +jsonObj.getString("ContactMobile"));
			txtComPhone.setText("电    话：" +jsonObj.getString("ContactPhone"));		
			txtComFax.setText("传    真：" +jsonObj.getString("ContactFax"));
			txtAreas.setText("属地：" +jsonObj.getString("AreaPath"));
			txtAddress.setText("地址：" +jsonObj.getString("ContactAddress"));
			txtComQQ.setText("  QQ：" +jsonObj.getString("CompanyQQ"));
			txtComUrl.setText("网址：" +jsonObj.getString("CompanyUrl"));
			txtComEmail.setText("邮箱：" +jsonObj.getString("CompanyMail"));
			
			strLatitude = jsonObj.getString("MapLatitude");
			strLongitude = jsonObj.getString("MapLongitude");
			
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		
		// A logo path without "http" is treated as relative, e.g. "/logo/a.jpg" becomes
		// MainActiv.ImageDomain + "/logo/a.jpg"; an empty path becomes ImageDomain alone.
		if(strImageUrl.indexOf("http")<0){
			strImageUrl = MainActiv.ImageDomain+strImageUrl;
		}
		Glide.with(this).load(strImageUrl).placeholder(R.drawable.nopic).into(imageIcon);
	}
	
	
	/**
	 * 显示用户产品信息
	 */
	private void showUserProduct() {
		List<ImageAndText> list = new ArrayList<ImageAndText>(); 
		int intLength=0;
		try {
			JSONObject jsonM = new JSONObject(strResultProduct);  
			JSONArray jsonArr = jsonM.getJSONArray("data"); 
			intLength = jsonArr.length();
			// An empty "data" array leaves the grid untouched and shows the no-products text
			// instead.
			if (intLength >= 1) {	
				txtNotComProduct.setVisibility(View.GONE);
				for (int i = 0; i < intLength; i++) {
					JSONObject jsonObj = (JSONObject) jsonArr.opt(i);
					String strImageUrl = jsonObj.getString("ProductSmallPic");
					// An empty picture stays "" instead of becoming a bare SystemUrl.
					if(!strImageUrl.equals(""))
						strImageUrl = MainActiv.SystemUrl + strImageUrl;
						
					// Products carry no level, so "0" fills the fourth field.
					ImageAndText imageAndText = new ImageAndText(jsonObj.getString("ProductID"), strImageUrl,jsonObj.getString("ProductName"),"0");
					list.add(imageAndText);
				}
				GridView gridview = (GridView) findViewById(R.id.gridview_ComProduct);   
				gridview.setAdapter(new ImageAndTextListAdapter(UserDetailActiv.this, list,gridview,R.layout.gridview_product_item));
				// "A001" tells ItemClickListener that taps here are products.
				gridview.setTag("A001");
				gridview.setOnItemClickListener(new ItemClickListener());	
			} else {
				txtNotComProduct.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
			// A malformed reply is shown the same way as an empty product list.
			txtNotComProduct.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示同行信息
	 */
	private void showCommCompany() {
		List<ImageAndText> list = new ArrayList<ImageAndText>(); 
		
		int intLength=0,intRowCount = 0;
		try {
			JSONObject jsonM = new JSONObject(strResultCompany);  
			JSONArray jsonArr = jsonM.getJSONArray("data");  
			intLength = jsonArr.length();
			// Four peers per row; e.g. 8 peers give 2.0 and 5 give 1.25, which ceil rounds up to 2
			// rows; 0 peers give 0 rows.
			double rows =  ((double)intLength/4);  
			
			intRowCount = (int) Math.ceil(rows);			//上取整
			for (int i = 0; i < intLength; i++) {
				JSONObject jsonObj = (JSONObject) jsonArr.opt(i);
				String strImageUrl = jsonObj.getString("CompanyLogo");
				if(!"".equals(strImageUrl))
					strImageUrl =  MainActiv.SystemUrl + strImageUrl;
				ImageAndText imageAndText = new ImageAndText(jsonObj.getString("CompanyID"), strImageUrl,jsonObj.getString("CompanyNick"),jsonObj.getString("VipLevel"));
				list.add(imageAndText);
			}
			
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		
		// The grid is filled even after a parse error, holding whatever entries were built before
		// the failing item.
		GridView gridview = (GridView) findViewById(R.id.gridview_CommCommany);   	
		gridview.setAdapter(new ImageAndTextListAdapter(UserDetailActiv.this, list,gridview));
		gridview.setTag("A002");
		gridview.setOnItemClickListener(new ItemClickListener());	
		
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) gridview.getLayoutParams(); //取gridview当前的布局参数 
		// 100 dp per row, e.g. 2 rows become dip2px(200); 0 rows collapse the grid to height 0.
		linearParams.height = Utils.dip2px(UserDetailActiv.this, 100*intRowCount);// 按行数设置控件高度 
		gridview.setLayoutParams(linearParams); //使设置好的布局参数应用到gridview
		Log.e("Exception", "A:" + Utils.dip2px(UserDetailActiv.this, 80*intRowCount+30));
	}

	/**
	 * Repeats the onCreate load; message 1 then also reloads products and peers through the
	 * handler.
	 */
	public void onClick_Refresh(View v) {
		progressDialog = ProgressDialog.show(UserDetailActiv.this, "","正在刷新... ", true);
		new Thread(new Runnable() {
			public void run() {
				getUserData();
				Message m = new Message();
				m.what = 1;
				getHandler().sendMessage(m);
				progressDialog.dismiss();
			}
		}).start();
	}
	
	public void onClick_ToMap(View v) {
		// Either coordinate being "0" or "" counts as missing, so the map only opens with both
		// set.
		if ("0".equals(strLatitude) || "0".equals(strLongitude) || "".equals(strLatitude) || "".equals(strLongitude)) {
			Toast.makeText(this, "该企业未设置地图信息", Toast.LENGTH_LONG).show();
		} else {
			Intent intent =new Intent(this, UserLocationActiv.class); 
			intent.putExtra("compid", compID);
			intent.putExtra("latitude", strLatitude);
			intent.putExtra("longitude", strLongitude);
			startActivity(intent);
		}
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_ComMedia:
		{
			// The video page address comes from SystemUrl and compID, e.g. compID "12" gives
			// SystemUrl + "v.aspx?k=12".
			Uri uri = Uri.parse(MainActiv.SystemUrl + "v.aspx?k=" + compID); 
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		}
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
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// ID and level are read from text views inside the tapped item's layout rather than
			// from the adapter's list.
			TextView tvID = (TextView) view.findViewById(R.id.textview_GridViewID);
			TextView tvLevel = (TextView) view.findViewById(R.id.textview_GridViewLevel);
			String strTag = parent.getTag().toString();
			
			// Only the product grid carries "A001"; any other tag is treated as the peer-company
			// grid.
			if ("A001".equals(strTag) ) {
				Intent intent =new Intent(UserDetailActiv.this, ProductDetailActiv.class); 
				intent.putExtra("proid", tvID.getText().toString());
				startActivity(intent);
			} else {
				// Peers at level "9" open UserDetailActivVip; every other level opens a new
				// instance of this activity for the tapped company.
				if ("9".equals(tvLevel.getText().toString())) {
					Intent intent =new Intent(UserDetailActiv.this, UserDetailActivVip.class); 
					intent.putExtra("compid", tvID.getText());
					startActivity(intent);
				} else {
					Intent intent =new Intent(UserDetailActiv.this, UserDetailActiv.class); 
					intent.putExtra("compid", tvID.getText());
					startActivity(intent);
				}
			}
		}
	}
}
