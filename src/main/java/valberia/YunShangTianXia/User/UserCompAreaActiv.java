/*
 * Lets a user pick a company area (province, city, district) and industry type (major, minor) from
 * cascading spinners, then submits the choice through Utils. onCreate starts a background fetch of
 * the company's current area. Its JSON holds comma-separated id paths. Handler message 1 parses
 * those paths and starts loading the top-level area and type lists, message 2 fills the province
 * and major-type spinners, and message 0 reports the submit result. Each spinner level puts a "-1"
 * placeholder at position 0, preselects the row whose id lies on the saved path, and runs an
 * AsyncTask that fetches the children of the chosen id for the next level. The static strAreaID
 * and strTypeID hold the deepest chosen id of each tree, and onClick_Submit sends them.
 */
package valberia.YunShangTianXia.User;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valberia.YunShangTianXia.MainActiv;
import valberia.YunShangTianXia.R;
import valberia.YunShangTianXia.Utils;
import valberia.YunShangTianXia.utils.OutPut;

public class UserCompAreaActiv extends Activity  {
    /**
     * Sent as UserID on submit. It comes from the "userid" intent extra, or stays "0" if that
     * extra is absent. The first fetch in getUserData uses MainActiv.UserID instead of this field.
     */
    private String UserID = "0";  //当前用户ID
    private String UserInfo = ""; //用户信息
    /**
     * Raw JSON from the top-level GetAreas and GetCompanyType calls. The worker in loadClassData
     * writes it, and initProvince and initFirst parse it on the main thread after message 2.
     */
    private String strResultArea = "";  //地区返回字符串
    private String strResultType = "";  //行业返回字符串
    /**
     * Comma-separated id paths read from AreaFullPath and TypeFullPath. At every spinner level,
     * the row whose id inPath finds in these paths is preselected.
     */
    private String fullAreaPath = "";   //地区全路径
    private String fullTypePath = "";   //行业全路径
    /**
     * Replaced in onCreate by the handler from createHandler, which is built on the main thread.
     * Worker threads post to it through getHandler, so the UI work they trigger runs on the main
     * thread.
     */
    private Handler mHandler = new Handler(); //消息函数
    /**
     * One field shared by getUserData, loadClassData and onClick_Submit. Each worker dismisses
     * whatever dialog the field holds when it reaches dismiss, so the order of show and dismiss
     * calls matters.
     */
    private ProgressDialog progressDialog=null; //进度
    /**
     * Result of the last submit. The worker in onClick_Submit replaces it and message 0 reads it.
     * It starts as a success with empty error text.
     */
    public OutPut output = new OutPut(true,"");

    /**
     * Static, so one value is shared by every instance of this activity. Each level overwrites it
     * with its chosen id (province, then city, then district), so it holds the deepest real
     * selection. loadClassData resets it to "0" so that the first fetch asks for the children of
     * "0".
     */
    public static String strAreaID = "0";  //地区节点
    /**
     * Type tree counterpart of strAreaID: the major type is written first, then the minor type.
     */
    public static String strTypeID = "0";  //行业节点
    /**
     * Parallel lists: the id at an index belongs to the name shown at the same spinner position,
     * and index 0 is always the "-1" placeholder once a level is built.
     */
    ArrayList<String> provID=new ArrayList<String>();
    ArrayList<String> provName=new ArrayList<String>();
    ArrayList<String> cityID=new ArrayList<String>();
    ArrayList<String> cityName=new ArrayList<String>();
    ArrayList<String> distID=new ArrayList<String>();
    ArrayList<String> distName=new ArrayList<String>();
    /**
     * Major ("first") and minor ("last") type levels, laid out like the area lists.
     */
    ArrayList<String> firstID=new ArrayList<String>();
    ArrayList<String> firstName=new ArrayList<String>();
    ArrayList<String> lastID=new ArrayList<String>();
    ArrayList<String> lastName=new ArrayList<String>();
    //省份下拉框
    Spinner provinceSpinner;
    //市下拉框
    Spinner citySpinner;
    //区县下拉框
    Spinner districtSpinner;
    //第一级下拉框
    Spinner firstSpinner;
    //第二级下拉框
    Spinner lastSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The handler must be created before getUserData runs, because that method's worker thread
        // posts message 1 to getHandler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_comp_area);
        //获取传递的UserID
        if(getIntent().hasExtra("userid"))
        {
            UserID=getIntent().getStringExtra("userid");
        }
        //绑定界面上的下拉控件
        provinceSpinner = (Spinner) findViewById(R.id.provinceSpinner);
        citySpinner = (Spinner) findViewById(R.id.citySpinner);
        districtSpinner = (Spinner) findViewById(R.id.districtSpinner);
        firstSpinner = (Spinner) findViewById(R.id.FirstSpinner);
        lastSpinner = (Spinner) findViewById(R.id.LastSpinner);
        //事件对象
        mHandler = createHandler();
        //获取用户数据
        getUserData();
    }

    /**
     * Worker threads and tasks call this to reach the handler bound to the main thread.
     */
    public Handler getHandler(){
        return mHandler;
    }

    private Handler createHandler() {
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1 follows the user-data fetch, 2 follows the list loads and 0 follows a
                // submit. Other codes are ignored.
                switch (msg.what) {
                    case 1:
                        //处理从网站获取的数据
                        showUserInfo();
                        // Runs after showUserInfo, so fullAreaPath and fullTypePath are set before
                        // any spinner is built and preselected.
                        loadClassData(); //加载地区行业下拉框数据
                        break;
                    case 2:
                        //初始化下拉框数据
                        initProvince();
                        initFirst();
                        break;
                    case 0:
                        //提交结果
                        if (output.getResult()){
                            Toast.makeText(UserCompAreaActiv.this, "修改成功", Toast.LENGTH_LONG).show();
                            // The screen closes only on success. On failure the user stays on it
                            // and can choose again.
                            finish();
                        }else {
                            Toast.makeText(UserCompAreaActiv.this, output.getError(), Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        };
        return handler;
    }
    //获取用户数据
    private void getUserData(){
        //等待动画
        progressDialog=ProgressDialog.show(this,"","数据获取中,请稍候... ",true);
        //使用网络提取，异步方式
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The GetCompanyArea result is kept as raw JSON in UserInfo and parsed later by
                // showUserInfo on the main thread.
                String methodName="GetCompanyArea";
                HashMap<String, String> listParam = new HashMap<String, String>();
                listParam.put("strUserID", MainActiv.UserID);
                UserInfo = Utils.GetRemoteData(methodName, listParam);
                // Dismissed before message 1 is sent: its handling shows the next loading dialog
                // in the same field.
                progressDialog.dismiss();

                //获取消息对象，告诉主线程执行任务
                Message message = new Message();
                message.what = 1;
                getHandler().sendMessage(message);
            }
        }).start();
    }
    //把获取的数据显示
    public void showUserInfo() {
        try {
            // Bad JSON or a missing key throws JSONException. Both paths then keep their earlier
            // values, and the spinners are built without the saved selection.
            JSONObject jsonObj = new JSONObject(UserInfo);
            fullAreaPath = jsonObj.getString("AreaFullPath");
            fullTypePath = jsonObj.getString("TypeFullPath");
        } catch (JSONException e) {
            System.out.println("Jsons parse error !");
            e.printStackTrace();
        }
    }

    //提交
    public void onClick_Submit(View v) {
        // "-1" is the placeholder id, "" an empty id and "0" the root id left when a list failed to
        // load. The type is checked before the area, so only one message shows at a time.
        if("".equals(strTypeID)||"-1".equals(strTypeID)||"0".equals(strTypeID))
        {
            Toast.makeText(this, "请选择所属类型", Toast.LENGTH_LONG).show();
        }
        else {
            if("".equals(strAreaID)||"-1".equals(strAreaID)||"0".equals(strAreaID))
            {
                Toast.makeText(this, "请选择所属地区", Toast.LENGTH_LONG).show();
            }
            else
            {
                //提交数据
                //等待动画
                progressDialog = ProgressDialog.show(UserCompAreaActiv.this, "", "提交中,请稍候... ", true);
                // output is assigned before message 0 is sent, so the handler reads this submit's
                // result. The dialog is dismissed only after the message is queued.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //添加web参数
                        String methodName = "UpdateCompanyArea";
                        HashMap<String, String> listParam = new HashMap<String, String>();
                        // This is the intent-supplied UserID, not the MainActiv.UserID used by
                        // getUserData.
                        listParam.put("UserID", UserID);
                        listParam.put("tid", strTypeID);
                        listParam.put("aid", strAreaID);
                        output = Utils.UpdateInfo(methodName, listParam);
                        //获取消息对象，告诉主线程执行任务
                        Message message = new Message();
                        message.what = 0;
                        getHandler().sendMessage(message);
                        progressDialog.dismiss();
                    }
                }).start();
            }
        }
    }

    //关闭
    public void onClick_Close(View v) {
        this.finish();
    }

    //加载地区行业下拉框数据
    public void loadClassData(){
        // Resetting both ids to "0" makes getAreaData and getTypeData fetch the children of "0".
        // Those lists then fill the province and major-type spinners.
        strAreaID="0";
        strTypeID="0";
        //等待动画
        progressDialog=ProgressDialog.show(this,"","数据加载中... ",true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                //读取地区信息
                getAreaData();
                //读取行业信息
                getTypeData();
                //获取消息对象，告诉主线程执行任务
                Message message = new Message();
                message.what = 2;
                // Both fetches run one after the other on this thread, so message 2 is sent only
                // after both result strings are set.
                getHandler().sendMessage(message);
                progressDialog.dismiss();
            }
        }).start();
    }
    //读取地区信息
    private void getAreaData(){
        // The parent id is read from static strAreaID rather than a parameter, so loadClassData
        // must set that field first.
        String methodName="GetAreas";
        HashMap<String, String> listParam = new HashMap<String, String>();
        listParam.put("strParentID", strAreaID);
        strResultArea = Utils.GetRemoteData(methodName, listParam);
    }
    //判断id是否为逗号分隔的路径中的一项
    private static boolean inPath(String path, String id){
        // Wrapping both strings in commas matches whole ids only. With path "3,45,678", id "45"
        // searches ",3,45,678," for ",45," and returns true. Id "4" searches for ",4," and returns
        // false, even though "4" is a substring of the path.
        return (","+path+",").indexOf(","+id+",")!=-1;
    }
    //读取地区信息并直接返回结果
    private String getAreaDataA(String strParentID){
        // The same GetAreas request as getAreaData, but the parent is passed in and the result is
        // returned rather than stored. That lets the city and district tasks use it without
        // touching shared fields.
        String methodName="GetAreas";
        HashMap<String, String> listParam = new HashMap<String, String>();
        listParam.put("strParentID", strParentID);
        return Utils.GetRemoteData(methodName, listParam);
    }
    //读取行业信息
    private void getTypeData(){
        // Like getAreaData, this reads its parent from static strTypeID, which loadClassData has
        // just set to "0".
        String methodName="GetCompanyType";
        HashMap<String, String> listParam = new HashMap<String, String>();
        listParam.put("strParentID", strTypeID);
        strResultType = Utils.GetRemoteData(methodName, listParam);
    }
    //读取行业信息并直接返回结果
    private String getTypeDataA(String strParentID){
        // Parameterised form used by lastAsync to fetch the minor types of a given major type.
        String methodName="GetCompanyType";
        HashMap<String, String> listParam = new HashMap<String, String>();
        listParam.put("strParentID", strParentID);
        return Utils.GetRemoteData(methodName, listParam);
    }

    //初始化省份下拉框
    private void initProvince() {
        try {
            provID.clear();
            provName.clear();
            // The placeholder at index 0 shifts every data row by one, so row i appears at spinner
            // position i + 1.
            provID.add("-1");
            provName.add("请选择省");
            JSONObject jsonObj = new JSONObject(strResultArea);
            JSONArray jsonObjs = jsonObj.getJSONArray("data");
            int intRowLen=jsonObjs.length();
            int intIndex = 0;
            String currAreaID="";
            // With no rows or a parse error, the province spinner gets no adapter or listener, and
            // no city fetch starts.
            if(intRowLen>=1){
                for (int i = 0; i< intRowLen; i++) {
                    jsonObj = (JSONObject) jsonObjs.opt(i);
                    String strID=jsonObj.getString("AreasID");
                    provID.add(strID);
                    provName.add(jsonObj.getString("AreaName"));
                    //判断是否被选中
                    if(inPath(fullAreaPath, strID)){
                        currAreaID = strID;
                        // If more than one row lies on the path, the last match wins. For example,
                        // matches at rows 0 and 2 give intIndex 3.
                        intIndex = i + 1;
                    }
                }
                // 将可选内容与ArrayAdapter连接起来
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, provName);
                // 设置下拉列表的风格
                adapter.setDropDownViewResource(R.drawable.spinner_list);
                // 将adapter 添加到spinner中
                provinceSpinner.setAdapter(adapter);
                // 添加事件Spinner事件监听
                provinceSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // 设置显示当前选择的项
                        String value = provID.get(arg2);
                        // On the placeholder, strAreaID becomes "-1", which submit rejects, and
                        // initCity reduces the city list to its placeholder.
                        if("-1".equals(value))
                        {
                            strAreaID=value;
                            initCity();
                        }
                        else
                        {
                            strAreaID=value;
                            // The task fetches the cities of the province id passed here in the
                            // background and hands the result on to onPostExecute.
                            new cityAsync().execute(strAreaID);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                        //Another interface callback
                    }
                });

                //判断是否有初始值
                if(intIndex> 0){
                    provinceSpinner.setSelection(intIndex);
                    // Set directly so the task on the next line fetches with the matched id
                    // without waiting for the listener callback.
                    strAreaID=currAreaID;
                    new cityAsync().execute(strAreaID);
                }
            }
        } catch (JSONException e) {
            System.out.println("Jsons parse error !");
            e.printStackTrace();
        }
    }
    //初始化市下拉框
    private void initCity(){
        // Rebuilds only the city level. The district spinner keeps whatever list it had.
        cityID.clear();
        cityName.clear();
        cityID.add("-1");
        cityName.add("请选择市");
        // 将可选内容与ArrayAdapter连接起来
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, cityName);
        // 设置下拉列表的风格
        adapter.setDropDownViewResource(R.drawable.spinner_list);
        // 将adapter 添加到spinner中
        citySpinner.setAdapter(adapter);

        // 添加事件Spinner事件监听
        citySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // 设置显示当前选择的项
                String value = cityID.get(arg2);
                // The city placeholder leaves strAreaID as the province level set it: a province
                // id, or "-1". A province alone can therefore pass submit. initDistrict only
                // empties the district list.
                if("-1".equals(value))
                {
                    initDistrict();
                }
                else
                {
                    strAreaID=value;
                    new districtAsync().execute(strAreaID);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                //Another interface callback
            }
        });
    }
    //初始化区县下拉框
    private void initDistrict(){
        // No listener is set here, so any listener attached by an earlier districtAsync stays on
        // the spinner.
        distID.clear();
        distName.clear();
        distID.add("-1");
        distName.add("请选择县");
        // 将可选内容与ArrayAdapter连接起来
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, distName);
        // 设置下拉列表的风格
        adapter.setDropDownViewResource(R.drawable.spinner_list);
        // 将adapter 添加到spinner中
        districtSpinner.setAdapter(adapter);
    }
    //初始化第一级行业下拉框
    private void initFirst(){
        // Mirrors initProvince for major types: placeholder at 0, a preselect taken from
        // fullTypePath, and lastAsync to load the minor types.
        try {
            firstID.clear();
            firstName.clear();
            firstID.add("-1");
            firstName.add("请选择大类");
            JSONObject jsonObj = new JSONObject(strResultType);
            JSONArray jsonObjs = jsonObj.getJSONArray("data");
            int intRowLen=jsonObjs.length();
            if(intRowLen>=1){
                //默认选择项
                int intIndex = 0;
                String currTypeID="";
                // Same rule as the province loop: the last row on fullTypePath decides the
                // preselected position, row i at position i + 1.
                for (int i = 0; i< intRowLen; i++) {
                    jsonObj = (JSONObject) jsonObjs.opt(i);
                    String strID=jsonObj.getString("TypeID");
                    firstID.add(strID);
                    firstName.add(jsonObj.getString("TypeName"));
                    //判断是否被选中
                    if(inPath(fullTypePath, strID)){
                        currTypeID = strID;
                        intIndex = i + 1;
                    }
                }

                // 将可选内容与ArrayAdapter连接起来
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, firstName);
                // 设置下拉列表的风格
                adapter.setDropDownViewResource(R.drawable.spinner_list);
                // 将adapter 添加到spinner中
                firstSpinner.setAdapter(adapter);

                // 添加事件Spinner事件监听
                firstSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // 设置显示当前选择的项
                        String value = firstID.get(arg2);
                        // On the placeholder, strTypeID becomes "-1", which submit rejects, and
                        // initLast reduces the minor list to its placeholder.
                        if("-1".equals(value))
                        {
                            strTypeID=value;
                            initLast();
                        }
                        else
                        {
                            strTypeID=value;
                            new lastAsync().execute(strTypeID);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                        //Another interface callback
                    }
                });

                //判断是否需要选择
                if(intIndex> 0){
                    firstSpinner.setSelection(intIndex);
                    // Set directly so the task below fetches the minor types of the matched major
                    // type.
                    strTypeID=currTypeID;
                    new lastAsync().execute(strTypeID);
                }

            }
        } catch (JSONException e) {
            System.out.println("Jsons parse error !");
            e.printStackTrace();
        }
    }
    //初始化第二级行业下拉框
    private void initLast(){
        // Like initDistrict, this empties the minor-type spinner to its placeholder and leaves its
        // listener as it was.
        lastID.clear();
        lastName.clear();
        lastID.add("-1");
        lastName.add("请选择小类");
        // 将可选内容与ArrayAdapter连接起来
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, lastName);
        // 设置下拉列表的风格
        adapter.setDropDownViewResource(R.drawable.spinner_list);
        // 将adapter 添加到spinner中
        lastSpinner.setAdapter(adapter);
    }
    //清理回收机制
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //后台处理线程2市数据
    class cityAsync extends AsyncTask<String, Integer, String> {
        /**
         * Runs on the main thread with the cities of the province id that was passed to execute.
         * The reset and initCity run before parsing, so a parse error also leaves a city spinner
         * holding only the placeholder.
         */
        protected void onPostExecute(String result) {
            try {
                // Cleared even when the result has no rows. initCity gives the spinner a new
                // placeholder-only adapter, so no old position points past the shortened list.
                cityID.clear();
                cityName.clear();
                cityID.add("-1");
                cityName.add("请选择市");
                initCity();
                // A JSONException from here on is caught below, with the reset already done.
                JSONObject jsonObj = new JSONObject(result);
                JSONArray jsonObjs = jsonObj.getJSONArray("data");
                int intRowLen=jsonObjs.length();
                if(intRowLen>=1){
                    int intIndex = 0;
                    String currAreaID="";
                    for (int i = 0; i< intRowLen; i++) {
                        jsonObj = (JSONObject) jsonObjs.opt(i);
                        String strID=jsonObj.getString("AreasID");
                        cityID.add(strID);
                        cityName.add(jsonObj.getString("AreaName"));
                        //判断是否被选中
                        if(inPath(fullAreaPath, strID)){
                            currAreaID = strID;
                            intIndex = i + 1;
                        }
                    }
                    // 将可选内容与ArrayAdapter连接起来
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            UserCompAreaActiv.this, android.R.layout.simple_spinner_item,
                            cityName);
                    // 设置下拉列表的风格
                    adapter.setDropDownViewResource(R.drawable.spinner_list);
                    // 将adapter 添加到spinner中
                    citySpinner.setAdapter(adapter);
                    // Same behaviour as the listener set in initCity. It is set again because
                    // initCity replaced the adapter and listener just above.
                    citySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1,
                                                   int arg2, long arg3) {
                            // 设置显示当前选择的项
                            String value = cityID.get(arg2);
                            // As in initCity, the placeholder leaves strAreaID at the level above
                            // and only empties the districts.
                            if("-1".equals(value))
                            {
                                initDistrict();
                            }
                            else
                            {
                                strAreaID=value;
                                new districtAsync().execute(strAreaID);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                            //Another interface callback
                        }
                    });

                    //判断是否有初始值
                    if(intIndex> 0){
                        citySpinner.setSelection(intIndex);
                        // strAreaID must hold the city id when the task is started, or the
                        // districts of the province would be requested.
                        strAreaID=currAreaID;
                        new districtAsync().execute(strAreaID);
                    }
                    super.onPostExecute(result);
                }
            }catch (JSONException e) {
                System.out.println("Jsons parse error !");
                e.printStackTrace();
            }
        }

        /**
         * Runs off the main thread. params[0] is the parent id given to execute, so every task
         * fetches the children of its own id, whatever the shared fields hold later.
         */
        @Override
        protected String doInBackground(String... params) {
            //获取参数
            return getAreaDataA(params[0]);
        }
    }
    //后台处理线程2区县数据
    class districtAsync extends AsyncTask<String, Integer, String> {
        /**
         * Same flow as cityAsync one level down. Districts end the area chain, so no further task
         * is started.
         */
        protected void onPostExecute(String result) {
            try {
                distID.clear();
                distName.clear();
                distID.add("-1");
                distName.add("请选择县");
                initDistrict();
                JSONObject jsonObj = new JSONObject(result);
                JSONArray jsonObjs = jsonObj.getJSONArray("data");
                int intRowLen=jsonObjs.length();
                if(intRowLen>=1){
                    int intIndex = 0;
                    for (int i = 0; i< intRowLen; i++) {
                        jsonObj = (JSONObject) jsonObjs.opt(i);
                        String strID=jsonObj.getString("AreasID");
                        distID.add(strID);
                        distName.add(jsonObj.getString("AreaName"));
                        //判断是否被选中
                        if(inPath(fullAreaPath, strID)){
                            // Unlike the upper levels, the matched id is not written to strAreaID
                            // here. Only the listener changes strAreaID, when it reports a real
                            // district.
                            intIndex = i + 1;
                        }
                    }
                    // 将可选内容与ArrayAdapter连接起来
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            UserCompAreaActiv.this, android.R.layout.simple_spinner_item,
                            distName);
                    // 设置下拉列表的风格
                    adapter.setDropDownViewResource(R.drawable.spinner_list);
                    // 将adapter 添加到spinner中
                    districtSpinner.setAdapter(adapter);
                    districtSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1,
                                                   int arg2, long arg3) {
                            // 设置显示当前选择的项
                            String value = distID.get(arg2);
                            // The placeholder keeps strAreaID at the city level's value, so submit
                            // then sends that id instead.
                            if(!"-1".equals(value)) {
                                strAreaID = value;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                            //Another interface callback
                        }
                    });
                    //判断是否有初始值
                    if(intIndex> 0){
                        // Only moves the spinner to the saved district; no fetch follows from this
                        // level.
                        districtSpinner.setSelection(intIndex);
                    }
                    super.onPostExecute(result);
                }
            }catch (JSONException e) {
                System.out.println("Jsons parse error !");
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            //获取参数
            return getAreaDataA(params[0]);
        }
    }
    //后台处理线程2小类数据
    class lastAsync extends AsyncTask<String, Integer, String> {
        /**
         * Handles the minor types of the major id passed to execute. Like districtAsync, it ends
         * its chain and starts no further task.
         */
        protected void onPostExecute(String result) {
            try {
                lastID.clear();
                lastName.clear();
                lastID.add("-1");
                lastName.add("请选择小类");
                initLast();
                JSONObject jsonObj = new JSONObject(result);
                JSONArray jsonObjs = jsonObj.getJSONArray("data");
                int intRowLen=jsonObjs.length();
                if(intRowLen>=1){
                    int intIndex = 0;
                    for (int i = 0; i< intRowLen; i++) {
                        jsonObj = (JSONObject) jsonObjs.opt(i);
                        String strID=jsonObj.getString("TypeID");
                        lastID.add(strID);
                        lastName.add(jsonObj.getString("TypeName"));
                        //判断是否被选中
                        if(inPath(fullTypePath, strID)){
                            // Only the position is kept; strTypeID changes only through the
                            // listener below.
                            intIndex = i + 1;
                        }
                    }
                    // 将可选内容与ArrayAdapter连接起来
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            UserCompAreaActiv.this, android.R.layout.simple_spinner_item,
                            lastName);
                    // 设置下拉列表的风格
                    adapter.setDropDownViewResource(R.drawable.spinner_list);
                    // 将adapter 添加到spinner中
                    lastSpinner.setAdapter(adapter);
                    lastSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1,
                                                   int arg2, long arg3) {
                            // 设置显示当前选择的项
                            String value = lastID.get(arg2);
                            // The placeholder leaves strTypeID at the major-type id, so a major
                            // type alone passes the submit check.
                            if(!"-1".equals(value)) {
                                strTypeID = value;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                            //Another interface callback
                        }
                    });

                    //判断是否需要选择
                    if(intIndex> 0){
                        lastSpinner.setSelection(intIndex);
                    }
                    super.onPostExecute(result);
                }
            }catch (JSONException e) {
                System.out.println("Jsons parse error !");
                e.printStackTrace();
            }
        }

        /**
         * Fetches the GetCompanyType children of the major-type id in params[0], off the main
         * thread.
         */
        @Override
        protected String doInBackground(String... params) {
            //获取参数
            return getTypeDataA(params[0]);
        }
    }
}
