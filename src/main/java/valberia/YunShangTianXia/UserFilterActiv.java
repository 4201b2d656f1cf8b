/*
 * Drives a company filter screen with cascading area spinners (province, city, district) and
 * company-type spinners (first, last), filled from the remote GetAreas and GetCompanyType calls,
 * plus level and membership spinners built from fixed lists. At startup a worker thread fetches
 * both root lists, then posts a message so the main-thread handler builds the province and
 * first-type spinners. Each real choice starts an AsyncTask that fetches the children of that code
 * and fills the next spinner. Selections land in the static strAreaID, strTypeID, strLevelID and
 * strVipID fields, which the query button sends with the keyword to UserListActiv.
 */
package valberia.YunShangTianXia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFilterActiv extends Activity {
	
	Spinner provinceSpinner,citySpinner,districtSpinner;
	Spinner firstSpinner,lastSpinner,levelSpinner,vipSpinner;
	Button query;
	
	//选择编码
	public static String strAreaID = "0",strTypeID = "0",strLevelID="0",strVipID="0";
    /**
     * Static like the codes above, so these values are shared by every instance of the class. The
     * keyword is read from the text view only when the query button is pressed.
     */
    public static String strKeyword ="";
	/**
	 * Raw JSON replies from the startup fetch. They are written on the worker thread and read by
	 * initProvince and initFirst only after the handler message that follows both writes.
	 */
	private String strResultArea="",strResultType="";
	private Handler mHandler = new Handler();
	/**
	 * Shown by loadClassData while the root lists load, and dismissed by its worker thread once
	 * the result message has been sent.
	 */
	private ProgressDialog progressDialog = null;
	
	TextView  textKeyword = null;
	
	/**
	 * Each ID list runs parallel to its name list, and index 0 of both is the "-1" placeholder.
	 * The adapter wraps the name list, so spinner position n maps to index n of the ID list.
	 */
	ArrayList<String> provID = new ArrayList<String>();
	ArrayList<String> provName = new ArrayList<String>();
	
	ArrayList<String> cityID = new ArrayList<String>();
	ArrayList<String> cityName = new ArrayList<String>();
	
	ArrayList<String> distID = new ArrayList<String>();
	ArrayList<String> distName = new ArrayList<String>();
	
	ArrayList<String> firstID = new ArrayList<String>();
	ArrayList<String> firstName = new ArrayList<String>();
	
	ArrayList<String> lastID = new ArrayList<String>();
	ArrayList<String> lastName = new ArrayList<String>();
	
	ArrayList<String> levelID = new ArrayList<String>();
	ArrayList<String> levelName = new ArrayList<String>();
	
	ArrayList<String> vipID = new ArrayList<String>();
	ArrayList<String> vipName = new ArrayList<String>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.userfilter);
		
		TextView textFilter = (TextView)findViewById(R.id.textview_FilterTitle);
		textFilter.setText("企业筛选 -> 高级查询");
        
		//获取选择框
        provinceSpinner =(Spinner)findViewById(R.id.provinceSpinner); 
        citySpinner =(Spinner)findViewById(R.id.citySpinner);
        districtSpinner =(Spinner)findViewById(R.id.districtSpinner);
        
        firstSpinner =(Spinner)findViewById(R.id.FirstSpinner); 
        lastSpinner =(Spinner)findViewById(R.id.LastSpinner);
        levelSpinner =(Spinner)findViewById(R.id.LevelSpinner);
        vipSpinner =(Spinner)findViewById(R.id.VipSpinner);
        
        textKeyword=(TextView)findViewById(R.id.textview_Keyword);
        
        query=(Button)findViewById(R.id.queryButton);
	    query.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v) {
				// By this point the four codes hold whatever the spinner listeners last stored:
				// "0" if no listener has written the code since the reset or start, "-1" if a
				// placeholder was picked, or a code taken from the lists.
				strKeyword = textKeyword.getText().toString();

				// The extras carry vid, lid, tid, aid and key; the next screen reads these keys.
				Intent intent = new Intent(UserFilterActiv.this,UserListActiv.class);
				intent.putExtra("vid", strVipID);
				intent.putExtra("lid", strLevelID);
				intent.putExtra("tid",strTypeID);
				intent.putExtra("aid", strAreaID);
				intent.putExtra("key", strKeyword);
				startActivity(intent);
			}
	    });
	    
        // The handler has to exist before loadClassData runs, because its worker thread posts to
        // getHandler() as soon as both fetches return.
        mHandler = createHandler();  
        loadClassData();
        // The level and membership lists need no network data, so they are built at once while the
        // remote lists are still loading.
        initLevel();
        initVip(); 
    }
	
    public Handler getHandler() {
        return mHandler;
    }

    private Handler createHandler() {
        // A Handler built with no looper binds to the calling thread, here the main thread from
        // onCreate, so handleMessage may touch the spinners.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what)
                {
                  // Message 1 is sent only by loadClassData after both fetches have returned, so
                  // strResultArea and strResultType are both set when these two run.
                  case 1:
                      initProvince();
                      initFirst();
                	  break;
                }
            }
        };            
        return handler;
    }
    
    /**
     * Resets the area and type parents to "0" so the root lists are fetched.
     */
    public void loadClassData() {
    	strAreaID = "0";
    	strTypeID = "0";
        progressDialog = ProgressDialog.show(UserFilterActiv.this, "", "数据加载中... ", true);
        // The remote calls run off the main thread. The spinners are built later through the
        // handler rather than here, because views belong to the main thread.
        new Thread(new Runnable() {

            public void run() {
            	getAreaData();
            	getTypeData();
               
                // The message is sent after both calls, so receiving it means both replies are
                // stored.
                Message message = new Message();
                message.what = 1;                               
                getHandler().sendMessage(message);

                progressDialog.dismiss();
            }
        }).start();
    }
    
    /**
     * Asks GetAreas for the children of strAreaID, which loadClassData has just set to "0", and
     * keeps the raw reply in strResultArea for initProvince.
     */
    private void getAreaData() {
    	 String methodName = "GetAreas";
	     HashMap<String, String> listParam = new HashMap<String, String>();
	     listParam.put("strParentID", strAreaID);
	     strResultArea = Utils.GetRemoteData(methodName,listParam);
    }
    
    /**
     * Same request as getAreaData, but it returns the result instead of storing it. The tasks'
     * doInBackground calls it.
     */
    private String getAreaDataA() {
   	 String methodName = "GetAreas";
	     HashMap<String, String> listParam = new HashMap<String, String>();
	     listParam.put("strParentID", strAreaID);
	     return Utils.GetRemoteData(methodName,listParam);
   }

    /**
     * Keeps the raw GetCompanyType reply in strResultType for initFirst.
     */
    private void getTypeData() {
	 String methodName = "GetCompanyType";
     HashMap<String, String> listParam = new HashMap<String, String>();
     // strTypeID is the parent: "0", as loadClassData sets it.
     listParam.put("strParentID", strTypeID);
     strResultType = Utils.GetRemoteData(methodName,listParam);
    }
    
    /**
     * Returns the reply instead of storing it. lastAsync calls it after the first-type listener
     * has put the chosen code into strTypeID, so it yields that code's subtypes.
     */
    private String getTypeDataA() {
    	 String methodName = "GetCompanyType";
    	     HashMap<String, String> listParam = new HashMap<String, String>();
    	     listParam.put("strParentID", strTypeID);
    	 return  Utils.GetRemoteData(methodName,listParam);
       }
     
      /**
       * Rebuilds the province lists from strResultArea, read as
       * {"data":[{"AreasID":..,"AreaName":..}]}. For example, two rows with IDs "11" and "12" give
       * provID ["-1","11","12"], so picking row 2 stores "12" in strAreaID.
       */
      private void initProvince() 
      {     	
    	       try 
               {
                   provID.clear();
                   provName.clear();
                 
                   provID.add("-1");
                   provName.add("请选择省");
        	       
                   // A reply with no data key, or a row missing AreasID or AreaName, throws
                   // JSONException. Control then jumps to the catch below, leaving the lists
                   // partly filled and no new adapter set.
                   JSONObject jsonsResult = new JSONObject(strResultArea);
     		       JSONArray jsonObjs = jsonsResult.getJSONArray("data");
     		    
                   int intRowLen = jsonObjs.length();
                   // With an empty data array, no new adapter or listener is attached, although
                   // the lists have already been cut back to the placeholder alone.
                   if (intRowLen >= 1)
                   {           
	                      for(int i=0;i<intRowLen ;i++)
	                      {
	                               JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);	                         
	                           
	                               provID.add(jsonObj.getString("AreasID"));
	                               provName.add(jsonObj.getString("AreaName"));
	                      }
                   
                   ArrayAdapter<String> adapter = new ArrayAdapter<String>(UserFilterActiv.this, android.R.layout.simple_spinner_item, provName);       
                   adapter.setDropDownViewResource(R.drawable.spinner_list);
                   provinceSpinner.setAdapter(adapter); 
                   
                   provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                   {
      	                @Override  
      	                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
      	                {   
      	            	    String value = provID.get(arg2);
      	                	// Must be assigned before the task starts, because its request
      	                	// reads strAreaID as the parent. Picking the placeholder stores "-1"
      	                	// here.
      	                	strAreaID = value;
      	                	
      	                	// The placeholder clears the cities back to "-1" only. Any other
      	                	// choice fetches that province's cities in the task's background.
      	                	if("-1".equals(value))  
      	                		initCity();
      	                	else
      	                        new cityAsync().execute();
      	                } 
      	 
      	                @Override  
      	                public void onNothingSelected(AdapterView<?> arg0) { }    
                   }); 
                   }
                   
             } 
             catch (JSONException e) 
             {
                   System.out.println("Jsons parse error !");
                   e.printStackTrace();
             }      
      }
      
      /**
       * Leaves the city spinner with only the placeholder. Its listener can only ever see "-1", so
       * a selection stores "-1" in strAreaID and resets the districts.
       */
      private void initCity() 
      {           
	       cityID.clear();
	       cityName.clear();
	       cityID.add("-1");
	       cityName.add("请选择市");
	             
          ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cityName);       
          adapter.setDropDownViewResource(R.drawable.spinner_list);
          citySpinner.setAdapter(adapter);
          
          citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
          {
 	                   @Override  
 	                   public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
 	                   {  
 	                	    String value = cityID.get(arg2);
 	                	    // Unlike the listener that cityAsync installs, this one writes
 	                	    // strAreaID even for the placeholder.
 	                	    strAreaID = value;
 	                		if("-1".equals(value))  
               	                initDistrict();
               	            else
               	                 new districtAsync().execute();
 	           
 	                   } 
 	 
 	                   @Override  
 	                   public void onNothingSelected(AdapterView<?> arg0) { }    
          }); 
       
     }
      
      
     /**
      * No listener is set here. Any listener left by districtAsync now sees only "-1", which it
      * ignores.
      */
     private void initDistrict() 
     {           
	        distID.clear();
	        distName.clear();
	        distID.add("-1");
	        distName.add("请选择县");
	       
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, distName);       
            adapter.setDropDownViewResource(R.drawable.spinner_list);
            districtSpinner.setAdapter(adapter); 
     }
     
     /**
      * Same shape as initProvince, but it reads strResultType and the TypeID and TypeName fields
      * into the first-type lists.
      */
     private void initFirst()
     {
    	     try 
             {
                 firstID.clear();
                 firstName.clear();
               
                 firstID.add("-1");
                 firstName.add("请选择大类");
      	       
                 JSONObject jsonsResult = new JSONObject(strResultType);
   		         JSONArray jsonObjs = jsonsResult.getJSONArray("data");
   		    
                 int intRowLen = jsonObjs.length();
                 // With an empty data array, firstSpinner gets no new adapter or listener.
                 if (intRowLen >= 1)
                 {           
	                      for(int i=0;i<intRowLen ;i++)
	                      {
	                              JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);	                         
	                               
	                              firstID.add(jsonObj.getString("TypeID"));
	                              firstName.add(jsonObj.getString("TypeName"));
	                      }
                 
                 ArrayAdapter<String> adapter = new ArrayAdapter<String>(UserFilterActiv.this, android.R.layout.simple_spinner_item, firstName);       
                 adapter.setDropDownViewResource(R.drawable.spinner_list);
                 firstSpinner.setAdapter(adapter); 
                 
                 firstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()  
            	 {
            	                @Override  
            	                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
            	                {  
           	                		String value = firstID.get(arg2);
           	                		strTypeID = value;
           	                		
           	                		// strTypeID is already set to the chosen code, and
           	                		// getTypeDataA, run in the task's background, reads it as
           	                		// the parent for the second-level list.
           	                		if("-1".equals(value))  
           	                	        initLast();
           	                		else
                                        new lastAsync().execute();
            	                }   
            	                @Override  
            	                public void onNothingSelected(AdapterView<?> arg0) { }    
                 });
                 }
           } 
           catch (JSONException e) 
           {
                 System.out.println("Jsons parse error !");
                 e.printStackTrace();
           }        
     }
     
     /**
      * Resets the subtypes to the placeholder only. Any listener left by lastAsync ignores "-1",
      * so strTypeID keeps the first-type code.
      */
     private void initLast()
     {
        lastID.clear();
     	lastName.clear();
     	lastID.add("-1");
     	lastName.add("请选择小类");
	             
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lastName);       
        adapter.setDropDownViewResource(R.drawable.spinner_list);
        lastSpinner.setAdapter(adapter);         
   }
     
     /**
      * A fixed list whose codes "1" to "3" are sent as lid. Picking the placeholder stores "-1" in
      * strLevelID rather than leaving its earlier value.
      */
     private void initLevel() {
    	 levelID.clear();
     	levelName.clear();
     	levelID.add("-1");
     	levelName.add("请选择品牌类型");
     	levelID.add("1");
     	levelName.add("领军品牌");
     	levelID.add("2");
     	levelName.add("优秀品牌");
     	levelID.add("3");
     	levelName.add("创新企业");
	             
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, levelName);       
        adapter.setDropDownViewResource(R.drawable.spinner_list);
        levelSpinner.setAdapter(adapter);         
        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
                @Override  
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
                {  
                	String value = levelID.get(arg2);
                	strLevelID = value; 
                }   
                @Override  
                public void onNothingSelected(AdapterView<?> arg0) { }    
        });
   }
     
     /**
      * A fixed list whose codes fall in display order, so position 1 maps to "9" and position 3 to
      * "7". The placeholder stores "-1" in strVipID.
      */
     private void initVip() {
     	vipID.clear();
     	vipName.clear();
    	vipID.add("-1");
    	vipName.add("请选择会员级别");
    	vipID.add("9");
    	vipName.add("金牌会员");
    	vipID.add("8");
    	vipName.add("银牌会员");
    	vipID.add("7");
    	vipName.add("铜牌会员");
	             
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, vipName);       
        adapter.setDropDownViewResource(R.drawable.spinner_list);
        vipSpinner.setAdapter(adapter);         
        vipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
            @Override  
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
            {  
            	String value = vipID.get(arg2);
            	strVipID = value; 
            }   
            @Override  
            public void onNothingSelected(AdapterView<?> arg0) { }    
        });
   }
    
    /**
     * Reloads the root areas and types. strAreaID and strTypeID go back to "0".
     */
    public void onClick_ClassSearch(View v)
    {
    	// Only the area and type codes are reset here. strLevelID, strVipID and the keyword keep
    	// their values.
    	loadClassData();
    }
     
   	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
            // Returning true consumes the back press. The activity then closes only through the
            // confirm button's finish(); cancel does nothing.
            if(keyCode == KeyEvent.KEYCODE_BACK)
            {
            	 new AlertDialog.Builder(this).setTitle(R.string.systemalert).setMessage("确定要退出系统！ ")
            	                           .setNegativeButton(R.string.cancel,   
                                          new DialogInterface.OnClickListener() {   
                                           public void onClick(DialogInterface dialog, int which) {  }})   
                                           .setPositiveButton(R.string.confirm,   
                                          new DialogInterface.OnClickListener() {   
                                           public void onClick(DialogInterface dialog, int whichButton) 
                                           {   
                                        	   finish();
                                           }}).show();     	                               	
            	
                return true;   
            }  
   	     
            return super.onKeyDown(keyCode, event);
    } 
   	
    @Override
    protected void onDestroy(){
       super.onDestroy();
       // Ends the whole process once this activity is destroyed, including after the exit dialog's
       // finish().
       System.exit(0);
    }
    
    /**
     * Fetches the children of strAreaID in doInBackground and fills the city spinner from them in
     * onPostExecute on the UI thread.
     */
    class cityAsync extends AsyncTask<String, Integer, String> 
    {
        protected void onPostExecute(String result) 
        {
        	try 
            {
                // The lists are reset before parsing. If the reply fails to parse, the catch is
                // reached with the city lists holding only what was added so far.
                cityID.clear();
                cityName.clear();
                cityID.add("-1");
                cityName.add("请选择市");
         
                // Prints the raw reply to standard output before parsing.
                System.out.println("result:"+result);
                JSONObject jsonsResult = new JSONObject(result);
  		        JSONArray jsonObjs = jsonsResult.getJSONArray("data");
  		    
                int intRowLen = jsonObjs.length();
                if (intRowLen >= 1)
                {           
	                for(int i=0;i<intRowLen ;i++)
	                {
	                       JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);	                         
	                    
	                       cityID.add(jsonObj.getString("AreasID"));
	                       cityName.add(jsonObj.getString("AreaName"));
	                }
	                
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(UserFilterActiv.this, android.R.layout.simple_spinner_item, cityName);       
                    adapter.setDropDownViewResource(R.drawable.spinner_list);
                    citySpinner.setAdapter(adapter); 
                    
                    citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                    {
	                	      @Override  
		                      public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
		                      {  
		                	      String value = cityID.get(arg2);
		                		  // The placeholder city resets the districts but leaves strAreaID
		                		  // at the province code, so the query carries the province until
		                		  // a city is picked.
		                		  if("-1".equals(value))  
	                	               initDistrict();
	                	          else
	                	          {
	                	        	     // Must be assigned before the task starts so that the
	                	        	     // districts of this city are requested.
	                	        	     strAreaID = value;
	                	                 new districtAsync().execute();
	                	          }
		           
		                      } 
		 
		                      @Override  
		                      public void onNothingSelected(AdapterView<?> arg0) { }    
                     }); 
              
                    super.onPostExecute(result);
                }
           } 
           catch (JSONException e) 
           {
                 System.out.println("Jsons parse error !");
                 e.printStackTrace();
           }   
        }

        /**
         * Runs on a worker thread and reads strAreaID as it stands then, which the province
         * listener sets just before execute().
         */
        protected String doInBackground(String... params) 
        {
            return getAreaDataA();
        }
    }
    
    /**
     * Same pattern as cityAsync one level down: it fetches the children of the city code in
     * strAreaID and fills the district spinner from the same AreasID and AreaName fields.
     */
    class districtAsync extends AsyncTask<String, Integer, String> 
    {
        protected void onPostExecute(String result) 
        {
           try 
           {
                // Reset before parsing, as in cityAsync. A parse failure leaves only what was
                // added so far, and the old adapter stays in place.
                distID.clear();
    	        distName.clear();
    	        distID.add("-1");
    	        distName.add("请选择县");
    	        
          	    JSONObject jsonsResult = new JSONObject(result);
  		        JSONArray jsonObjs = jsonsResult.getJSONArray("data");
  		    
                int intRowLen = jsonObjs.length();
                if (intRowLen >= 1)
                {           
	                     for(int i=0;i<intRowLen ;i++)
	                     {
	                             JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);	                         
	                           
	                             distID.add(jsonObj.getString("AreasID"));
	                             distName.add(jsonObj.getString("AreaName"));
	                     }
	                                  
			 
           
			               ArrayAdapter<String> adapter = new ArrayAdapter<String>(UserFilterActiv.this, android.R.layout.simple_spinner_item, distName);       
		                   adapter.setDropDownViewResource(R.drawable.spinner_list);
		                   districtSpinner.setAdapter(adapter); 
		    
		                   districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		                   {
                	                 @Override  
                	                 public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
                	                 { 	                	
                	            	     String value = distID.get(arg2);
                	            	     // The placeholder keeps the city code in strAreaID, and a
                	            	     // real district replaces it. So aid carries the deepest
                	            	     // area picked below the province.
                	            	     if(!"-1".equals(value))  
                	                         strAreaID = value;
                	                 } 
                	 
                	                 @Override  
                	                 public void onNothingSelected(AdapterView<?> arg0) { }    
		                   }); 
                
                           super.onPostExecute(result);
                }
           } 
           catch (JSONException e) 
           {
                 System.out.println("Jsons parse error !");
                 e.printStackTrace();
           }         
        }

        protected String doInBackground(String... params) 
        {
            // strAreaID holds the city code here, because cityAsync's listener sets it just before
            // calling execute().
            return getAreaDataA();
        }

         
    }
    
    /**
     * Fetches the subtypes of the first-type code in strTypeID and fills lastSpinner, using the
     * same TypeID and TypeName fields as initFirst.
     */
    class lastAsync extends AsyncTask<String, Integer, String> 
    {
        protected void onPostExecute(String result) 
        {
           try 
           {
                // Reset before parsing, so a bad reply leaves at least the placeholder in the
                // subtype lists.
                lastID.clear();
    	        lastName.clear();
    	        lastID.add("-1");
    	        lastName.add("请选择小类");
    	        
          	    JSONObject jsonsResult = new JSONObject(result);
   		        JSONArray jsonObjs = jsonsResult.getJSONArray("data");
   		    
                 int intRowLen = jsonObjs.length();
                 if (intRowLen >= 1)
                 {           
	                      for(int i=0;i<intRowLen ;i++)
	                      {
	                               JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);	                         
	                               
	                               lastID.add(jsonObj.getString("TypeID"));
	                               lastName.add(jsonObj.getString("TypeName"));
	                      }
	                                  
			      
           
			                ArrayAdapter<String> adapter = new ArrayAdapter<String>(UserFilterActiv.this, android.R.layout.simple_spinner_item, lastName);       
		                    adapter.setDropDownViewResource(R.drawable.spinner_list);
		                    lastSpinner.setAdapter(adapter); 
		    
		                    lastSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		                    {
                	                 @Override  
                	                 public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
                	                 { 	                	
                	            	     String value = lastID.get(arg2);
                	            	     // The placeholder keeps the first-type code in strTypeID,
                	            	     // so tid carries the first type until a subtype is
                	            	     // chosen.
                	            	     if(!"-1".equals(value))  
                	                         strTypeID = value;
                	                 } 
                	 
                	                 @Override  
                	                 public void onNothingSelected(AdapterView<?> arg0) { }    
		                    }); 
                
                            super.onPostExecute(result);
                 }
           } 
           catch (JSONException e) 
           {
                 System.out.println("Jsons parse error !");
                 e.printStackTrace();
           }         
        }

        protected String doInBackground(String... params) 
        {
            // strTypeID holds the chosen first-type code, set by the firstSpinner listener before
            // execute().
            return getTypeDataA();
        }

         
    }
}
