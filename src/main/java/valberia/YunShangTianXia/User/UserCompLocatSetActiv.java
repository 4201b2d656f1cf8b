/*
 * Lets the user set a company's map position. getUserData fetches the stored location on a worker
 * thread and posts message 1; the handler then runs showUserInfo, which turns stored millionths of
 * a degree into degrees, and setMapViewMarker, which centres the map and drops a marker there.
 * Tapping the map writes the tapped point into the latitude and longitude boxes and moves a second
 * marker. onClick_Submit converts the box texts back with toMicroDegree, sends them and posts
 * message 0 for the handler to report. initLayout must run before the fetch, because showUserInfo
 * writes into the boxes it creates.
 */
package valberia.YunShangTianXia.User;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import valberia.YunShangTianXia.MainActiv;
import valberia.YunShangTianXia.R;
import valberia.YunShangTianXia.Utils;
import valberia.YunShangTianXia.utils.OutPut;

public class UserCompLocatSetActiv  extends Activity {	
	public MapView mMapView;	
	private BaiduMap mBaiduMap;
	private Marker mMarker;	
	private Marker mMarkerNew;
	private Handler mHandler;
	public View popView;
	private String UserID = "0";
	private String UserInfo="";
	public EditText txtLatitude;  //纬度
	public EditText txtLongitude; //经度
	/**
	 * Six fixed decimals with at least one integer digit: 0 shows as "0.000000" and 27.990974 as
	 * "27.990974".
	 */
	DecimalFormat df = new DecimalFormat("##0.000000");
	//Marker图标
	BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.markeruser);
	/**
	 * Icon of the marker placed by map taps, kept apart from the stored-position marker; both
	 * descriptors are recycled in onDestroy.
	 */
	BitmapDescriptor bitmapDescriptorNew = BitmapDescriptorFactory.fromResource(R.drawable.markerloca);	
	//地图显示参数
	private float fltZoom=12.0f;
	private ProgressDialog progressDialog = null;
	public OutPut output = new OutPut(true,"");
	private String strLat ="0";
	private String strLng ="0";
	/**
	 * Position in degrees that setMapViewMarker centres on; stays 0.0 if parsing fails before it
	 * is set.
	 */
	private Double douLat = 0.0;
	private Double douLng = 0.0;
	/**
	 * Get Handler
	 * @return mHandler
	 */
	public Handler getHandler()
	{
		return mHandler;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		setContentView(R.layout.user_location);
		if (getIntent().hasExtra("userid")){
			UserID= getIntent().getStringExtra("userid");
		}
		mMapView = (MapView) findViewById(R.id.mapView);
		mBaiduMap = mMapView.getMap();	
		//普通地图 ,mBaiduMap是地图控制器对象		
		mBaiduMap.setTrafficEnabled(false);
		mBaiduMap.setBaiduHeatMapEnabled(false);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// A tap changes only the boxes and the tap marker; the stored-position marker stays where
		// it was. The listener uses txtLatitude, which initLayout sets later in onCreate, and taps
		// can only arrive after onCreate returns.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener(){
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			public void onMapClick(LatLng latLng) {
				double latitude = latLng.latitude ;
				double longitude = latLng.longitude;		
				DecimalFormat df = new DecimalFormat("##0.000000");  
				txtLatitude.setText(""+df.format(latitude));
				txtLongitude.setText(""+df.format(longitude));		
	 		    // 定义Maker坐标点
				LatLng point = new LatLng(latitude,longitude);
				// 构建Marker图标
				MarkerOptions option = new MarkerOptions().position(point).icon(bitmapDescriptorNew);				
				// 在地图上添加Marker，并显示
				if(mMarkerNew ==null){					
					mMarkerNew = (Marker)mBaiduMap.addOverlay(option);
				}else{
					mMarkerNew.setPosition(point);	
				}
			}
		});
		initLayout();
		// Created after initLayout and before getUserData, because the fetch worker posts through
		// getHandler() and the showUserInfo that follows needs the boxes.
		mHandler = createHandler();
		getUserData();
	}

	private Handler createHandler(){
	    Handler handler=new Handler(){
	        	@Override
	        	public void handleMessage(Message msg){
	        		super.handleMessage(msg);
	        		switch(msg.what){
	        		case 0:
	        			if(output.getResult()){
	        				Toast.makeText(UserCompLocatSetActiv.this, "修改成功", Toast.LENGTH_LONG).show();
	        				UserCompLocatSetActiv.this.finish();
	        			}else{
	        				Toast.makeText(UserCompLocatSetActiv.this, output.getError(), Toast.LENGTH_LONG).show();
	        			}
	        			break;		
	        		case 1:
	        			// showUserInfo runs first because it sets douLat, douLng and fltZoom,
	        			// which setMapViewMarker reads.
	        			showUserInfo();
	        				setMapViewMarker();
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
		progressDialog = ProgressDialog.show(UserCompLocatSetActiv.this, "", "数据获取中,请稍候... ", true);
		new Thread(new Runnable() {
			public void run()
			{ 
		 		String METHOD_NAME = "GetCompanyLocation";
		        HashMap<String, String> listParam = new HashMap<String, String>();
		        listParam.put("strUserID", MainActiv.UserID);	
		 		UserInfo = Utils.GetRemoteData(METHOD_NAME, listParam);
				Message m = new Message();
				m.what=1;
				getHandler().sendMessage(m);				
				progressDialog.dismiss();				
			}
		}).start();	
	}
	/**
	 * 显示用户信息
	 */
	public void showUserInfo(){
		try {
			JSONObject jsonObj=new JSONObject(UserInfo);
    		strLat = jsonObj.getString("MapLatitude");
    		strLng = jsonObj.getString("MapLongitude");
    		//无位置的企业可能返回空值,按0处理
    		if("".equals(strLat)) strLat="0";
    		if("".equals(strLng)) strLng="0";
    		// Stored values are whole millionths of a degree: "27990974" becomes 27.990974.
    		douLat =Double.parseDouble(strLat)/1000000;
    		douLng =Double.parseDouble(strLng)/1000000;
    		txtLatitude.setText(""+df.format(douLat));
    		txtLongitude.setText(""+df.format(douLng));  
    		// Both values being zero means no stored position, so the map opens zoomed out to 8.
    		if("0".equals(strLat) & "0".equals(strLng)){
    			fltZoom = 8.0f;
    		}
    		// After the empty-string fallback above, only "0" can match here; the map then uses
    		// the default centre, while the boxes already show 0.000000.
    		if("".equals(strLat)|"0".equals(strLat)){
    			douLat=27.990974;
    		}
    		if("".equals(strLng)|"0".equals(strLng)){
    			douLng=120.699334;
    		}   		
    	} catch (JSONException e) {
    		System.out.println("Jsons parse error !");
    		e.printStackTrace();
    	}		
	}
	/**
	 * 显示地图mark
	 */
	public void setMapViewMarker(){     
		//定义地图状态
		// 定义Maker坐标点
		LatLng point = new LatLng(douLat, douLng);
		// Centre and zoom are applied in one status update before the marker is added at the same
		// point.
		MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(fltZoom).build();
		//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化		
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions option = new MarkerOptions().position(point).icon(bitmapDescriptor).zIndex(9).draggable(true);//可拖拽
		// 在地图上添加Marker，并显示
		mMarker = (Marker)mBaiduMap.addOverlay(option);
		
		mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
	        public void onMarkerDrag(Marker marker) {
	        }	
	        public void onMarkerDragEnd(Marker marker) {
	             Toast.makeText(UserCompLocatSetActiv.this,"拖拽结束，新位置：" + marker.getPosition().latitude + ", " + marker.getPosition().longitude, Toast.LENGTH_LONG).show();
	        }	
	        public void onMarkerDragStart(Marker marker) {
	        }
		});
	}
	/**
	 * 提交修改
	 * @param v
	 */
	public void onClick_Submit(View v){
		// Nested branches replace early returns here; an empty latitude stops submission before
		// longitude is checked.
		final String strLatit = txtLatitude.getText().toString().trim();
		if("".equals(strLatit)){
			txtLatitude.setError("您输入纬度");
			txtLatitude.requestFocus();
		}else{
			final String strLonit = txtLongitude.getText().toString().trim();
			if("".equals(strLonit)){
				txtLongitude.setError("您输入经度");
				txtLongitude.requestFocus();
			}else{
				
				progressDialog = ProgressDialog.show(UserCompLocatSetActiv.this, "", "提交中,请稍候... ", true);
				new Thread(new Runnable() {
					public void run()
					{ 
						// Logs the same converted values that are sent below.
						System.out.println("latitude="+toMicroDegree(strLatit)+",longitude="+toMicroDegree(strLonit));
						String METHOD_NAME = "UpdateLocationInfo";
		 		        HashMap<String, String> listParam = new HashMap<String, String>();
		 		        // UserID comes from the "userid" extra, default "0", while the fetch used
		 		        // MainActiv.UserID.
		 		        listParam.put("UserID", UserID);	
		 		        listParam.put("Latitude", toMicroDegree(strLatit));	
		 		        listParam.put("Longitude", toMicroDegree(strLonit));
		 				output=Utils.UpdateInfo(METHOD_NAME, listParam);				
						Message m = new Message();
						m.what=0;
						getHandler().sendMessage(m);				
						progressDialog.dismiss();				
					}
				}).start();	
			}
		}
	}
	/**
	 * 度转为百万分之一度:小数补足或截到六位后去掉小数点
	 */
	private static String toMicroDegree(String strDegree){
		// Pads to at least six decimals, then cuts right after the sixth decimal and drops the
		// point, truncating rather than rounding: "27.99" becomes "27.99000000", then "27.990000",
		// then "27990000"; "120" gives "120000000"; "27.9909741" gives "27990974".
		String str = (strDegree.contains(".") ? strDegree : strDegree + ".") + "000000";
		return str.substring(0, str.indexOf(".") + 7).replace(".", "");
	}
	/**
	 * 取消，返回
	 */
	public void onClick_Close(View v) {
		finish();
	}
	
	/**
	 * 初始化
	 */
	private void initLayout() {
		//布局
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout layoutFirst = new LinearLayout(this);
		layoutFirst.setLayoutParams(layoutParams);
		layoutFirst.setOrientation(LinearLayout.VERTICAL);
		// An extra vertical layout is laid over the content from setContentView, and the inflated
		// location panel holding the two boxes goes into it, so the boxes sit on top of the map
		// screen.
		addContentView(layoutFirst, layoutParams);
		//外置容器
		View viewLocation = super.getLayoutInflater().inflate( R.layout.user_comp_locationset,null );
		LinearLayout layoutLocation= (LinearLayout)viewLocation.findViewById(R.id.layout_Location);		
		txtLatitude = (EditText) viewLocation.findViewById(R.id.txtLatitude);
		txtLongitude = (EditText) viewLocation.findViewById(R.id.txtLongitude);	
		layoutFirst.addView(layoutLocation, layoutParams);
	}
	/****************************************************************************************************************
	*Activity
	****************************************************************************************************************/   
	@Override
	protected void onPause() {
		super.onPause();
		// The MapView is given the activity's pause, resume and destroy calls so it follows the
		// activity's lifecycle.
		mMapView.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// The marker icons are released only after the map view has been destroyed.
		bitmapDescriptor.recycle();
		bitmapDescriptorNew.recycle();
	}	
}
