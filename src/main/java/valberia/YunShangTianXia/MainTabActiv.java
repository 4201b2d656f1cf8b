/*
 * Runs the app's main tabbed screen: a home tab drawn from this layout, plus four tabs that host
 * other activities through the activity group's LocalActivityManager. The home tab fills two grids
 * and a row of link buttons from remote data. Worker threads call Utils.GetRemoteData, store the
 * reply in a field, then post a code to the handler from createHandler: 7 for outer links, 8 for
 * the qualification check, 9 for company categories. The handler parses that field on the UI
 * thread, so each field must be written before its message is sent. Clicks on grid cells, link
 * buttons and menu text open dialogs or other activities, and leaving the screen asks for
 * confirmation before it finishes.
 */
package valberia.YunShangTianXia;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valberia.YunShangTianXia.Model.OuterLinkModel;
import valberia.YunShangTianXia.User.UserCenterActiv;
import valberia.YunShangTianXia.User.UserRegisterActiv;
import valberia.YunShangTianXia.utils.ImageAndText;
import valberia.YunShangTianXia.utils.ImageAndTextMenuAdapter;
import valberia.YunShangTianXia.utils.UpdateManager;

/**
 * Extends ActivityGroup so that the child activities of the tabs run inside this screen's window,
 * and implements OnClickListener for both the fixed menu text views and the link buttons built at
 * run time.
 */
public class MainTabActiv extends ActivityGroup implements View.OnClickListener {
	//当前分组项
	private String currTabName = "TabHome";
	/**
	 * Set up with this group's LocalActivityManager, which the intent-based tabs need in order to
	 * start their activities.
	 */
	private TabHost tabHost;
	//公司列表
	private GridView gridview;
	//系统菜单
	private GridView gridview1;
	//九格子列表
	private String jsonResult = "";
	//消息处理
	private Handler mHandler = new Handler();
	//进度条
	private ProgressDialog progressDialog = null;
	//公司列表适配器
	private ImageAndTextMenuAdapter listAdapter;
	//公司列表
	private List<ImageAndText> listUser = null;
	//升级包
	private UpdateManager mUpdateManager;
	//搜索词
	private TextView txtKey;
	/**
	 * Name and mobile number taken from the qualification dialog in UserCheck, and read later by
	 * the worker thread in getUserLevel.
	 */
	private String strContName = "";
	private String strContMobile = "";
	/**
	 * Raw reply of GetCheckLevel; the worker thread writes it before it sends message 8, and
	 * showUserCheck reads it on the UI thread.
	 */
	private String strCheckResult = "";
	private TextView textview_Menu01;
	private TextView textview_Menu02;
	private LinearLayout layout_Menu02;
	/**
	 * Raw reply of GetOuterLinkList; written by the thread in getOuterLink before it sends message
	 * 7, then parsed by initOuterLink.
	 */
	private String jsonResultOuterLink = "";
	/**
	 * Position i matches the link button whose view id is i + 1001, which is how onClick finds the
	 * model for a tapped button.
	 */
	private List<OuterLinkModel> listModels = null;
	/**
	 * Screen width in pixels, refreshed each time initOuterLink runs and used to size four link
	 * buttons per row.
	 */
	private int width;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//调用父窗体OnCreat方法, 获得以前的Activity, 为子窗体 LocalActivityManager 准备
		super.onCreate(savedInstanceState);
		//加载布局
		setContentView(R.layout.maintab);
		//设置窗体名称
		this.setTitle("首页__" + this.getString(R.string.app_name));
		//找到搜索文本框
		txtKey = (TextView) findViewById(R.id.textview_HomeKey);
		// Replaces the plain Handler from the field initializer with one that dispatches codes 7
		// to 9; this must happen before any worker thread calls getHandler.
		mHandler = createHandler();
		// Company category grid; it starts with an empty list that InitNineGridCompany fills in
		// place, so the adapter keeps the same list object.
		gridview = (GridView) findViewById(R.id.gridview_HomeCommany);
		listUser = new ArrayList<ImageAndText>();
		//自定义适配器
		listAdapter = new ImageAndTextMenuAdapter(this, listUser, gridview);
		gridview.setAdapter(listAdapter);

		// The same ItemClickListener class also serves the menu grid; it tells the two apart by
		// the id text in the tapped cell.
		gridview.setOnItemClickListener(new ItemClickListener());

		gridview1 = (GridView) findViewById(R.id.gridview_HomeMenu);
		textview_Menu01 = (TextView) findViewById(R.id.textview_Menu01);
		textview_Menu02 = (TextView) findViewById(R.id.textview_Menu02);
		textview_Menu01.setOnClickListener(this);
		textview_Menu02.setOnClickListener(this);
		
		listModels = new ArrayList<OuterLinkModel>();
		layout_Menu02 = (LinearLayout) findViewById(R.id.layout_Menu02);
		//页面九宫图效果
		InitNineGridMenu();
		//定义选项卡控制器
		tabHost = (TabHost) findViewById(R.id.tabhost);
		//获取父activity中的LocalActivityManager对象
		tabHost.setup(getLocalActivityManager());

		//定义选项卡
		//首页
		View tabView0 = LayoutInflater.from(this).inflate(R.layout.ui_maintab,
				null);
		// Each tab indicator is inflated from the same ui_maintab layout and differs only in its
		// icon and label.
		ImageView image0 = (ImageView) tabView0
				.findViewById(R.id.imageview_MainTab);
		image0.setImageResource(R.drawable.menu_menu_home);
		TextView text0 = (TextView) tabView0
				.findViewById(R.id.textview_MainTab);
		text0.setText("首   页");
		tabView0.setBackgroundResource(R.drawable.menu_style);
		// Only the home tab shows a view from this layout; the other four tabs start an activity
		// from an intent.
		tabHost.addTab(tabHost
				.newTabSpec("TabHome")
				.setIndicator(tabView0)
				.setContent(R.id.layout_TabHome));

		//查询
		Intent intent1 = new Intent(this, UserFilterActiv.class);
		View tabView1 = LayoutInflater.from(this).inflate(R.layout.ui_maintab,
				null);
		ImageView image1 = (ImageView) tabView1
				.findViewById(R.id.imageview_MainTab);
		image1.setImageResource(R.drawable.menu_menu_zoom);
		TextView text1 = (TextView) tabView1
				.findViewById(R.id.textview_MainTab);
		text1.setText("高级查询");
		tabView1.setBackgroundResource(R.drawable.menu_style);
		// Tags given here (TabHome, TabMenu, TabUser, TabLogi, TabMine) are the names that
		// setCurrentTabByTag and the change listener work with.
		tabHost.addTab(tabHost.newTabSpec("TabMenu").setIndicator(tabView1)
				.setContent(intent1));
		//公司列表
		Intent intent2 = new Intent(this, UserListMainActiv.class);
		View tabView2 = LayoutInflater.from(this).inflate(R.layout.ui_maintab,null);
		ImageView image2 = (ImageView) tabView2.findViewById(R.id.imageview_MainTab);
		image2.setImageResource(R.drawable.menu_menu_sale);
		TextView text2 = (TextView) tabView2.findViewById(R.id.textview_MainTab);
		text2.setText("企业列表");
		tabView2.setBackgroundResource(R.drawable.menu_style);
		TabHost.TabSpec tabSpecOUser = tabHost.newTabSpec("TabUser");
		tabSpecOUser.setIndicator(tabView2);
		tabSpecOUser.setContent(intent2);
		tabHost.addTab(tabSpecOUser);
		//物流
		Intent intent3 = new Intent(this, LogisticsFilterActiv.class);
		View tabView3 = LayoutInflater.from(this).inflate(R.layout.ui_maintab,null);
		ImageView image3 = (ImageView) tabView3.findViewById(R.id.imageview_MainTab);
		image3.setImageResource(R.drawable.menu_menu_logi);
		TextView text3 = (TextView) tabView3.findViewById(R.id.textview_MainTab);
		text3.setText("物流查询");
		tabView3.setBackgroundResource(R.drawable.menu_style);
		tabHost.addTab(tabHost.newTabSpec("TabLogi").setIndicator(tabView3)
				.setContent(intent3));
		//我的企业
		Intent intent4 = new Intent(this, UserCenterActiv.class);
		// Passes window=self to UserCenterActiv; how that screen uses the extra is decided there.
		intent4.putExtra("window", "self");
		View tabView4 = LayoutInflater.from(this).inflate(R.layout.ui_maintab,
				null);
		ImageView image4 = (ImageView) tabView4
				.findViewById(R.id.imageview_MainTab);
		image4.setImageResource(R.drawable.menu_menu_mine);
		TextView text4 = (TextView) tabView4
				.findViewById(R.id.textview_MainTab);
		text4.setText("我的企业");
		tabView4.setBackgroundResource(R.drawable.menu_style);
		tabHost.addTab(tabHost.newTabSpec("TabMine").setIndicator(tabView4)
				.setContent(intent4));
		//显示第一个TAB
		tabHost.setCurrentTabByTag("TabHome");
		// Keeps currTabName set to the last selected tab other than TabOut, so that cancelling the
		// exit dialog can switch back to it.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// For TabOut, the confirm button finishes the screen, and cancel reselects the tab
				// that was showing before.
				if ("TabOut".equals(tabId)) {
					new AlertDialog.Builder(MainTabActiv.this)
							.setTitle(R.string.systemalert)
							.setMessage("确定要退出系统！ ")
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											tabHost.setCurrentTabByTag(currTabName);
										}
									})
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											MainTabActiv.this.finish();
										}
									}).show();
				} else {
					// Recorded only for tabs that are not the exit tab, so currTabName never
					// points at TabOut.
					currTabName = tabId;
				}
			}
		});

		//查询数据
		progressDialog = ProgressDialog.show(MainTabActiv.this,"", "数据加载中... ", true);
		// getCompanyType blocks on the network, so it runs off the UI thread; jsonResult is set
		// before message 9 is sent, which is the order InitNineGridCompany relies on.
		new Thread(new Runnable() {
			@Override
			public void run() {
				//九格子菜单
				getCompanyType("12");
				// Code 9 tells the handler to build the category grid from jsonResult.
				Message message = new Message();
				message.what = 9;
				getHandler().sendMessage(message);
				progressDialog.dismiss();
			}
		}).start();

		//检查更新
		mUpdateManager = new UpdateManager(this);
		// UpdateManager is created with this activity and asked at once to check for a newer
		// version.
		mUpdateManager.checkUpdateInfo();
		
		// Starts its own worker thread, so the outer link request runs alongside the category
		// request started above.
		getOuterLink();
	}

	//定义获取函数
	public Handler getHandler() {
		return mHandler;
	}

	//创建消息处理器
	private Handler createHandler() {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A rotated screen can show no dialog any more; the screen that replaced it loads
				// again.
				if (isChangingConfigurations()) return;
				// Dispatches on the code set by the worker thread; any other code is ignored.
				switch (msg.what) {
				case 7:
					//外链按钮
					initOuterLink();
					break;
				case 8:
					//资质验证
					showUserCheck();
					break;
				case 9:
					//公司分类九格子
					InitNineGridCompany();
					break;
				default:
					break;
				}
			}
		};
		return handler;
	}

	/**
	 * Fixed menu whose ids M1 to M4 are the values that ItemClickListener compares against.
	 */
	private void InitNineGridMenu() {
		List<ImageAndText> list = new ArrayList<ImageAndText>();
		list.add(new ImageAndText("M1", "menu01.png", "会员查询", "0"));
		list.add(new ImageAndText("M2", "menu02.png", "资质验证", "0"));
		list.add(new ImageAndText("M3", "menu03.png", "地区分类", "0"));
		list.add(new ImageAndText("M4", "menu04.png", "VIP企业", "0"));
		gridview1.setAdapter(new ImageAndTextMenuAdapter(this, list, gridview1));
		gridview1.setOnItemClickListener(new ItemClickListener());
	}

	//初始化九格子效果
	private void InitNineGridCompany() {
		// Removes the old entries from the end, so a second load replaces the grid's contents
		// instead of adding to them.
		if (listUser.size() > 0) {
			for (int i = listUser.size() - 1; i >= 0; i--) {
				listUser.remove(i);
			}
		}
		// Stays 0 if the reply fails to parse, and the height step below then collapses the grid.
		int intRowCount = 0;
		try {
			JSONObject jsonObjs = new JSONObject(jsonResult);
			JSONArray jsonArray = jsonObjs.getJSONArray("data");
			int intLength = jsonArray.length();
			// Four cells per row, so the row count is rounded up. For example, 9 categories give 9
			// / 4 = 2.25, which becomes 3 rows and a height of 3 * 110 - 20 = 310 dp.
			double d = intLength / 4d;
			intRowCount = (int) Math.ceil(d);
			for (int i = 0; i < intLength; i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				String strImageUrl = jsonObj.getString("CoverPic");
				// An empty CoverPic stays empty; any other value is a path that gets
				// MainActiv.SystemUrl put in front of it.
				if (!"".equals(strImageUrl)) {
					strImageUrl = MainActiv.SystemUrl + strImageUrl;
				}
				ImageAndText imageAndText = new ImageAndText(
						jsonObj.getString("TypeID"), strImageUrl,
						jsonObj.getString("TypeName"), "0");
				listUser.add(imageAndText);
			}
			listAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		// The grid's height is set from the row count here rather than left to wrap its content,
		// at 110 dp per row less 20 dp.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridview
				.getLayoutParams();
		// No rows (a failed or empty reply) gives a height of 0 rather than -20 dp.
		linearParams.height = Utils.dip2px(this, Math.max(intRowCount * 110 - 20, 0));
		gridview.setLayoutParams(linearParams);
	}

	/**
	 * 填充外链接菜单
	 */
	private void initOuterLink() {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			width = dm.widthPixels;

			JSONObject jsonObjs = new JSONObject(jsonResultOuterLink);
			JSONArray jsonArray = jsonObjs.getJSONArray("data");
			int intLength = jsonArray.length();
			// Four buttons share the width left after 26 dp is taken off. If 26 dp comes to 78 px
			// on a 1080 px wide screen, each button is (1080 - 78) / 4 = 250 px wide.
			int intViewWidth = (width - Utils.dip2px(this, 26)) / 4;
			// Cleared so that index i in listModels stays aligned with the view id i + 1001 given
			// below.
			listModels.clear();
			for (int i = 0; i < intLength; i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				//实体类赋值
				OuterLinkModel model = new OuterLinkModel();
				model.initWithJSONObject(jsonObj);
				listModels.add(model);
				//填充布局
				LinearLayout.LayoutParams paramsView = new LinearLayout.LayoutParams(
						intViewWidth, Utils.dip2px(this, 30));
				paramsView.setMargins(Utils.dip2px(this, 2), 0,
						Utils.dip2px(this, 2), 0);

				TextView textView = new TextView(this);
				textView.setText(jsonObj.getString("LinkNick"));
				textView.setBackgroundColor(Color.parseColor("#BBCCDD"));
				textView.setTextColor(Color.parseColor("#333333"));
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(15);
				// Ids start at 1001 so that onClick can turn an id back into a listModels index.
				textView.setId(i + 1001);
				textView.setOnClickListener(this); 
				textView.setLayoutParams(paramsView);
				layout_Menu02.addView(textView);
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Any view whose id is below 2000 is treated as a link button built by initOuterLink;
		// larger ids go to the switch on the fixed menu views.
		if (v.getId() < 2000) {
			//外链
			int intIndex = v.getId() - 1001;
			OuterLinkModel model = listModels.get(intIndex);
			// Only link modes ending in "web" open WebViewActiv, which receives both the url and
			// the mode; other modes are only logged.
			if (model.getLinkMode().endsWith("web")) {
				//外链
				Bundle bundle = new Bundle();
				bundle.putString("url", model.getLinkUrl());
				bundle.putString("type", model.getLinkMode());
				Intent intent = new Intent(MainTabActiv.this,
						WebViewActiv.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			System.out.println("AAA:" + listModels.get(intIndex).getLinkMode());
		} else {
			// Fixed text views from the layout, wired up in onCreate.
			switch (v.getId()) {
			case R.id.textview_Menu01:
				//服务网站
				System.out.println("AAA:textview_Menu01");
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://service.example/");
				bundle.putString("type", "");
				Intent intent = new Intent(MainTabActiv.this, WebViewActiv.class);
				intent.putExtras(bundle);
				startActivity(intent);
				
				break;
			case R.id.textview_Menu02:
				//广告
				System.out.println("AAA:textview_Menu02");
				// Records an analytics event named AdvertiseList before the advert list opens.
				TCAgent.onEvent(this, "AdvertiseList");
				Intent intent1 = new Intent(MainTabActiv.this, AdvertListActiv.class);
				intent1.putExtra("advertid", "1");
				startActivity(intent1);
				break;
			default:
				break;
			}
		}
	}

	/*
	 * 获取分类 strNum
	 */
	public void getCompanyType(String userNum) {
		// Runs on the calling thread and blocks until the reply arrives, so onCreate calls it only
		// from a worker thread.
		HashMap<String, String> listParam = new HashMap<String, String>();
		listParam.put("strNum", userNum);
		jsonResult = Utils.GetRemoteData("GetCompanyTypeList", listParam);
	}
	
	/*
	 * 获取图标外链
	 */
	public void getOuterLink() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> listParam = new HashMap<String, String>();
				listParam.put("strTypeID", "1");
				listParam.put("strNum", "4");
				// The field is set before message 7 is sent, because initOuterLink reads it as
				// soon as the handler runs.
				jsonResultOuterLink = Utils.GetRemoteData("GetOuterLinkList", listParam);
				Message message = new Message();
				message.what = 7;
				getHandler().sendMessage(message);
				progressDialog.dismiss();
			}
		}).start();
	}
	
	//提交验证
	public void getUserLevel() {
		// Replaces the progressDialog field, so this dialog is the one the worker thread dismisses
		// when the check returns.
		progressDialog = ProgressDialog.show(MainTabActiv.this, "", "验证中... ",
				true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> listParam = new HashMap<String, String>();
				listParam.put("strContName", strContName);
				listParam.put("strContMobile", strContMobile);
				// Sends the name and mobile that UserCheck stored in the fields just before it
				// called this method.
				strCheckResult = Utils.GetRemoteData("GetCheckLevel",
						listParam);
				Message message = new Message();
				message.what = 8;
				getHandler().sendMessage(message);
				progressDialog.dismiss();
			}
		}).start();
	}

	//显示验证结果
	public void showUserCheck() {
		try {
			System.out.println("Jsons parse error !" + strCheckResult);
			String msg = "验证出错, 请重试！";
			String title = "系统提示";
			// An empty reply keeps the default error title and message, and the dialog still
			// offers another try.
			if (!"".equals(strCheckResult)) {
				JSONObject jsonObj = new JSONObject(strCheckResult);
				// The success flag is read as text, so a JSON boolean true and the string "true"
				// both count as passing.
				if ("true".equals(jsonObj.getString("success"))) {
					title = "通过本站验证";
					msg = "恭喜您为：" + jsonObj.getString("msg");
				} else {
					title = "未通过本站验证";
					msg = jsonObj.getString("msg");
				}
			}
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.dialogalertview, null);
			TextView textViewMessage = (TextView) layout
					.findViewById(R.id.textView_Message);
			textViewMessage.setText(msg);
			dialog.setView(layout).setTitle(title)
					.setNegativeButton("关闭窗口", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			// Another try reopens the input dialog rather than sending the same name and mobile
			// again.
			dialog.setPositiveButton("再次验证", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					UserCheck();
				}
			}).show();
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}
	
	//显示错误信息
	public void showAlertInfo(String strError){
		String title = "系统提示";
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.dialogalertview, null);
		TextView textViewMessage = (TextView) layout
				.findViewById(R.id.textView_Message);
		textViewMessage.setText(strError);
		dialog.setView(layout).setTitle(title)
				.setNegativeButton("关闭窗口", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.setPositiveButton("再次验证", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				UserCheck();
			}
		}).show();
	}

	//公司快速查询
	public void UserSearch() {
		// Whatever is typed, empty text included, is passed as the key extra to UserListActiv.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		//填充UI
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout textLayout = (LinearLayout) inflater.inflate(
				R.layout.dialogview, null);
		// 根据id在布局中找到控件对象
		final EditText et_search = (EditText) textLayout
				.findViewById(R.id.searchC);
		builder.setView(textLayout);
		builder.setTitle("会员查询");
		// 设置按钮
		builder.setPositiveButton("查找", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strkey = et_search.getText().toString();
				Intent intent = new Intent(MainTabActiv.this, UserListActiv.class);
				intent.putExtra("key", strkey);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	//资质验证
	public void UserCheck() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		//填充UI
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout textLayout = (LinearLayout) inflater.inflate(
				R.layout.dialogcheckview, null);
		// 根据id在布局中找到控件对象
		final EditText et_realname = (EditText) textLayout
				.findViewById(R.id.editText_RealName);
		final EditText et_mobile = (EditText) textLayout
				.findViewById(R.id.editText_UserMobile);
		builder.setView(textLayout);
		builder.setTitle("资质验证");
		// 设置按钮
		builder.setPositiveButton("开始验证",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						strContName = et_realname.getText().toString();
						strContMobile = et_mobile.getText().toString();
						// Name is checked before mobile, so when both are empty only the missing
						// name is reported.
						if ("".equals(strContName)) {
							showAlertInfo("您输入联系人姓名！");
						} else if ("".equals(strContMobile)) {
							showAlertInfo("您输入联系人手机号！");
						} else {
							getUserLevel();
						}
					}
				});
		builder.setNegativeButton("取消验证",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	//用户注册
	public void onClick_UserRegister(View v) {
		Intent intent = new Intent(MainTabActiv.this,UserRegisterActiv.class);
		startActivity(intent);
	}
	
	//切换到我的企业
	public void onClick_LoginTab(View v){
		// Switches to the user centre tab in place instead of starting a new activity.
		tabHost.setCurrentTabByTag("TabMine");
	}

	//首页查询按钮
	public void onClick_HomeSearch(View v) {
		// Same search path as the member search dialog, but the key comes from the home search
		// box.
		String strkey = txtKey.getText().toString();
		Intent intent = new Intent(MainTabActiv.this, UserListActiv.class);
		intent.putExtra("key", strkey);
		startActivity(intent);
	}

	/**
	 * The three TopInfo handlers differ only in the lid extra (1, 2 or 3), each with an empty tid.
	 */
	public void onClick_TopInfoA(View v) {
		Intent intent = new Intent(MainTabActiv.this, UserListActiv.class);
		intent.putExtra("lid", "1");
		intent.putExtra("tid", "");
		startActivity(intent);
	}

	public void onClick_TopInfoB(View v) {
		Intent intent = new Intent(MainTabActiv.this, UserListActiv.class);
		intent.putExtra("lid", "2");
		intent.putExtra("tid", "");
		startActivity(intent);
	}

	public void onClick_TopInfoC(View v) {
		Intent intent = new Intent(MainTabActiv.this, UserListActiv.class);
		intent.putExtra("lid", "3");
		intent.putExtra("tid", "");
		startActivity(intent);
	}

	/**
	 * Asks the system to view the file as an Android package archive, in a new task, through a
	 * file Uri.
	 */
	private void openFile(File file) {
		Log.e("OpenFile", file.getName());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key itself and returns true, so the default back action never finishes
		// the screen without confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.systemalert)
					.setMessage("确定要退出系统！ ")
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									MainTabActiv.this.finish();
								}
							}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	//重新启动
	protected void onRestart() {
		super.onRestart();

	}

	//退出时结束进程
	protected void onDestroy() {
		super.onDestroy();
		// A load still running would otherwise leave its dialog on a window that is gone.
		if (progressDialog != null) progressDialog.dismiss();
		// Ends the whole process when the user closes the screen, taking the tab child activities
		// and any running worker threads with it; a rotation recreates the screen instead.
		if (isFinishing()) System.exit(0);
	}

	//恢复页面
	protected void onResume() {
		super.onResume();
		// Paired with TCAgent.onPause below, so the analytics library sees when this screen is in
		// front.
		TCAgent.onResume(this);
	}

	//进入其他页面
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	//主菜单项单击
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,long arg3) {
			// The decision rests on the text of the cell's textview_GridViewID view, not on the
			// tapped position.
			TextView tvID = (TextView) view.findViewById(R.id.textview_GridViewID);
			String s = tvID.getText().toString();
			if ("M1".equals(s)) {
				//会员查询
				UserSearch();
			} else if ("M2".equals(s)) {
				//资质验证
				UserCheck();
			} else if ("M3".equals(s)) {
				//地区分类
				Intent intent = new Intent(MainTabActiv.this, UserAreaActiv.class);
				intent.putExtra("pid", "0");
				startActivity(intent);
			} else if ("M4".equals(s)) {
				//VIP企业
				Intent intent = new Intent(MainTabActiv.this, UserListActiv.class);
				intent.putExtra("pid", "0");
				startActivity(intent);
			} else {
				// Any id that is not one of the four menu ids is passed as pid to UserTypeActiv,
				// which opens that category.
				Intent intent = new Intent(MainTabActiv.this, UserTypeActiv.class);
				intent.putExtra("pid", tvID.getText().toString());
				startActivity(intent);
			}

		}
	}
}
