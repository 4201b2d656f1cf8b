/*
 * Shows one location on a map. Coordinates arrive as string extras in millionths of a degree and
 * are scaled to degrees. A background thread sends them to a remote coordinate-conversion service,
 * and the UI thread parses the reply into a MapView centred on the converted point with a
 * draggable marker. Without both extras, or when the reply is empty or unparseable, a map centred
 * on a fixed point is shown instead. The lifecycle callbacks forward to whichever MapView was
 * installed last.
 */
package valberia.YunShangTianXia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class UserLocationActiv extends Activity {
	private MapView mMapView;
	/**
	 * Raw extra strings; they are overwritten only when both extras are present.
	 */
	private String strLat = "0";
	private String strLng = "0";
	/**
	 * Degrees after scaling; the worker thread reads these fields once onCreate has set them.
	 */
	private Double douLat = 0.0;
	private Double douLng = 0.0;
	private Marker mMarkerA;
	private BaiduMap mBaiduMap;
	public View popView;	
	/**
	 * Built when the activity instance is constructed, shared by every marker it adds, and
	 * recycled in onDestroy.
	 */
	BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.markeruser);  
	/**
	 * Milliseconds, and applied only to connecting; reading the reply has no timeout set here.
	 */
	private final int TIMEOUT = 3000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Intent intent = this.getIntent();
		
		// Every path ends in setContentView with a new MapView; with coordinates that happens once
		// the conversion returns, so mMapView may still be null in onPause, onResume and onDestroy.
		if (intent.hasExtra("latitude") && intent.hasExtra("longitude")) {
			strLat = intent.getStringExtra("latitude");
			strLng = intent.getStringExtra("longitude");
			
			// For example, "27990900" / 1E6 gives 27.9909 degrees. A non-numeric extra makes
			// parseDouble throw out of onCreate.
			douLat = Double.parseDouble(strLat) / 1E6;
			douLng = Double.parseDouble(strLng) / 1E6;
			
			// The conversion is fetched off the main thread, where Android refuses network access.
			new Thread(new Runnable() {
				public void run() {
					// Blocks this worker thread until the reply is read or the connection fails;
					// "" comes back on failure.
					final String strResult = getBaiduPoint(douLat, douLng);
					runOnUiThread(new Runnable() {
						public void run() {
							// A reply after the screen was closed or rotated shows nothing.
							if (isFinishing() || isChangingConfigurations()) return;
							showMarkerDetail(strResult);
						}
					});
				}
			}).start();
		}	
		else {
			showDefaultMapView();
		}
	}
	
	/**
	 * Returns the whole response body with a "\n" after every line. Returns "" when the connection
	 * is refused, and whatever was read before any other I/O error.
	 */
	public String getBaiduPoint(Double douLat, Double douLng) {
		String strResult = "";

	    URL url = null;
	    HttpURLConnection conn = null;
	    InputStreamReader reader = null;
	    BufferedReader bufReader = null;
	      
	    try {            
	      // Longitude goes in x and latitude in y; the reply is read the same way in
	      // showMarkerDetail.
	      url = new URL("http://api.map.baidu.com/ag/coord/convert?from=2&to=4&x=" + douLng + "&y=" + douLat);
	      if (url != null) {
	    	  conn = (HttpURLConnection) url.openConnection();
		      conn.setConnectTimeout(TIMEOUT);            
		      
	    	  try {
		             reader = new InputStreamReader(conn.getInputStream());
	    	  } catch (ConnectException e) {
		             System.out.println("服务器宕机了...");
		             return strResult;
		      }
		      
		      bufReader = new BufferedReader(reader);
	
		      String inputLine = null;
		      
		      // The trailing newlines do not affect JSONObject, which skips trailing whitespace.
		      while ((inputLine = bufReader.readLine()) != null) {
		        // handle the inputLine string
		        strResult += inputLine + "\n";	
		      }
		      
		      conn.disconnect();	
		      conn = null;          
	      } 
	      else {
	    	  return strResult;
	      }      
	    } catch (MalformedURLException e) {
	      System.out.println("域名无法解析");
	      e.printStackTrace();
	    } catch (IOException e) {
	      e.printStackTrace();
	    } finally {
	      try {
	        // Closing the BufferedReader also closes the reader it wraps, so the order here does
	        // not matter.
	        if (reader != null) {
	          reader.close();
	        }
	        
	        if (bufReader != null) {
	        	bufReader.close();
	        }
	      } catch (IOException e) {
	        e.printStackTrace();
	      }
	    }

	    return strResult;
	}
	
	/**
	 * Expects a JSON object whose "x" (longitude) and "y" (latitude) are Base64 text of decimal
	 * numbers. Any failure, such as a missing key, bad Base64 or a non-number, falls back to the
	 * default map.
	 */
	private void showMarkerDetail(String result) {
		try	{
	    	if (result != null && !result.equals("")) {
	    		JSONObject jsonObj = new JSONObject(result);
	    		
	    		// The decoded bytes become a String in the platform default charset before
	    		// parsing.
	    		String strLat = new String(Base64.decode(jsonObj.getString("y")));
	    		String strLng = new String(Base64.decode(jsonObj.getString("x")));
	    		
	    		Double douLat = Double.parseDouble(strLat);
	    		Double douLng = Double.parseDouble(strLng);
	    		
	    		LatLng point = new LatLng(douLat, douLng);
	            // Creates a new MapView centred on the point. The zoom level is applied afterwards
	            // through the map status.
	            mMapView = new MapView(this, new BaiduMapOptions().mapStatus(
	                    new MapStatus.Builder().target(point).build()));
	
	            setContentView(mMapView);
	            
	            mBaiduMap = mMapView.getMap();
	            
	            // 设置Level
	            MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
	            mBaiduMap.setMapStatus(msu);
	            
	        	//定义MarkerOptions,用于在地图上添加Marker         
	            MarkerOptions option = new MarkerOptions().position(point).icon(bitmapDescriptor).zIndex(9).draggable(true);  

	            //通过添加 MarkerOption 到地图 .  
	            //在地图上添加Marker，并显示  
	            option.animateType(MarkerOptions.MarkerAnimateType.drop);
	            
	            // The drop animation is set on the options before they are added, so the marker is
	            // added with it.
	            mBaiduMap.addOverlay(option); 
	    	}
	    	else {
	    		showDefaultMapView();
	    	}
		}
	    catch (JSONException je) {
	    	System.out.println( "Jsons parse error !" );
	    	je.printStackTrace();	
	    	showDefaultMapView();
		}
	    catch (Exception ex) {
	    	System.out.println( "Jsons parse error !" );
	    	ex.printStackTrace();	   
	    	showDefaultMapView();
	    }
	}
	
	/**
	 * Replaces the content view and both map fields with a map at a fixed centre and zoom 14, and
	 * adds no marker.
	 */
	private void showDefaultMapView()
	{
		LatLng point = new LatLng(27.990900, 120.699302);
    	mMapView = new MapView(
                this, new BaiduMapOptions().mapStatus(
                        new MapStatus.Builder().target(point).build()));
    	 setContentView(mMapView);
         
         mBaiduMap = mMapView.getMap();
         
         // 设置Level
         MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
         mBaiduMap.setMapStatus(msu);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null) mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapView != null) mMapView.onDestroy();
		// Recycled after the map is destroyed, since no marker drawn from it remains on screen.
		bitmapDescriptor.recycle();
	}	
}
