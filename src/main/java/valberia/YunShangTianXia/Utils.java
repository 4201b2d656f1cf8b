/*
 * Static helpers used by the activities. Two helpers make SOAP 1.2 calls, with the action prefix
 * and endpoint taken from MainActiv. Both build a request named after the method, add every
 * non-empty parameter and send it. GetRemoteData returns the reply's first property as text, while
 * UpdateInfo turns it into an OutPut success flag and error message. The rest read and write one
 * string per SharedPreferences file and convert between dp and px.
 */
package valberia.YunShangTianXia;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import valberia.YunShangTianXia.utils.OutPut;

public class Utils {
	/**
	 * Blocking network call, run off the main thread by its callers here. It returns "" on any
	 * failure: when the call throws, bodyIn is not a SoapObject, and the outer catch swallows the
	 * resulting exception.
	 */
	public static String GetRemoteData(String methodName, HashMap<String, String> listParam)
	{
		String strResult = "";
	
		try
		{
    		String soapAction = MainActiv.SystemUrl + methodName;
    		
    		SoapObject rpc = new SoapObject("http://service.example/", methodName);
    		
    		if (listParam!= null) {
    			Iterator<String> iterObj=listParam.keySet().iterator();
    			
    			while(iterObj.hasNext()){
    				String paramName=iterObj.next();
    				String paramValue=listParam.get(paramName);
    				
    				// Only empty strings are skipped. A null value is not equal to "" and is
    				// added.
    				if(!"".equals(paramValue)) {
    					rpc.addProperty(paramName, paramValue);
    				}
    			}
    		}
    			        	
        	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER12);
        	envelope.bodyOut = rpc;
        	// Sets ksoap2's flag for .NET-style services, which changes how the request is
        	// serialized.
        	envelope.dotNet = true;
        	envelope.setOutputSoapObject(rpc);

    		HttpTransportSE ht = new HttpTransportSE(MainActiv.SystemEndPoint);
    		
        	try
        	{
           		ht.call(soapAction, envelope);
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        	
        	// A SOAP fault or a missing body makes this cast or the next line throw, which the
        	// outer catch turns into "".
        	SoapObject result = (SoapObject)envelope.bodyIn;
        	
        	strResult = result.getProperty(0).toString();
		}
		catch (Exception e) 
		{
        	e.printStackTrace(); 
        }
		
    	return strResult;
	}
	
	public static OutPut UpdateInfo(String methodName, HashMap<String, String> listParam)
	{
		String strResult = "";
		// Starts as a failure with a generic message. It is returned unchanged when the call
		// throws or the body is null.
		OutPut outPut = new OutPut(false, "系统错误");
		
    	String soapAction = MainActiv.SystemUrl + methodName;
    	
		SoapObject rpc = new SoapObject("http://service.example/", methodName);
		
		if (listParam!= null) {
			Iterator<String> iterObj=listParam.keySet().iterator();
			
			while(iterObj.hasNext()){
				String paramName=iterObj.next();
				String paramValue=listParam.get(paramName);
				
				if(!"".equals(paramValue)) {
					rpc.addProperty(paramName, paramValue);
				}
			}
		}
    			        	
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER12);
    	envelope.bodyOut = rpc;
    	envelope.dotNet = true;
    	envelope.setOutputSoapObject(rpc);

		HttpTransportSE ht = new HttpTransportSE(MainActiv.SystemEndPoint);
		
    	try
    	{
       		ht.call(soapAction, envelope);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		
    		return outPut;
    	}
    	
    	if (envelope.bodyIn != null) {
	    	try {
		    	SoapObject result = (SoapObject)envelope.bodyIn;
		    	
		    	strResult = result.getProperty(0).toString();
		    	
		    	// Boolean.valueOf gives true only for "true", ignoring case. For example, "False"
		    	// or "0" takes the else branch.
		    	boolean booOutput = Boolean.valueOf(strResult);
	    	    
				if (booOutput) {
					outPut.setResult(booOutput);
					outPut.setError("");
				}
				else {
					outPut.setResult(false);
					// The error text is the reply's second property. If it is missing, the
					// exception below sets "系统错误A".
					outPut.setError(result.getProperty(1).toString());
				}
	    	}
	    	catch(Exception ex)
	    	{
	    		outPut.setResult(false);
	    		outPut.setError("系统错误A");
	    	}
    	}
    	
    	return outPut;
	}
	
	public static String getSettingInfos(Context ctx, String settingName) {
		// Each setting lives in its own preferences file named after the key. A missing key
		// yields "".
		SharedPreferences settings = ctx.getSharedPreferences(settingName, Context.MODE_PRIVATE);
	 
		return settings.getString(settingName, "");
	}
	 
	public static void saveSettingInfos(Context ctx, String settingName, String settingValue) {
		SharedPreferences settings = ctx.getSharedPreferences(settingName, Context.MODE_PRIVATE);        
	 
		// commit writes synchronously, and its boolean result is ignored.
		settings.edit().putString(settingName, settingValue).commit();        
	}
	
	// 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
		// 10dp at density 2.0 gives 20.5, which becomes 20.
		return (int) (dpValue * scale + 0.5f);
	}

	// 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// For example, 25px at density 1.5 gives 16.67 + 0.5 = 17.17, which becomes 17dp.
		return (int) (pxValue / scale + 0.5f);
	}
}
