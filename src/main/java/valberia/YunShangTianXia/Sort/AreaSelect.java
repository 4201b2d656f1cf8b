/*
 * Shows a searchable, letter-indexed list of cities and returns the chosen city's id and name to
 * the activity that started it. onCreate builds the views, then getAreaCity fetches the full city
 * list and the hot city list on a worker thread and passes them to initAreaCity on the main
 * thread. initAreaCity turns both JSON replies into SortModel rows with hot cities on top, binds
 * the adapter, and only then installs the search box listener, which rebuilds the shown list
 * through filterData. Tapping a row ends the activity with result code 2 and the extras name and
 * id.
 */
package valberia.YunShangTianXia.Sort;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valberia.YunShangTianXia.R;
import valberia.YunShangTianXia.Utils;

/**
 * 城市选择
 *
 */
public class AreaSelect extends Activity {

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	
	private String jsonResultCity = "";
	private String jsonResultHotCity = "";

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser charParser;
	/**
	 * Replaced wholesale in initAreaCity and empty until then; filterData uses it as the
	 * unfiltered source.
	 */
	private List<SortModel> listCity = new ArrayList<SortModel>();//所有城市数据

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_area_select);

		initView();
	}

	//初始化控件
	private void initView() {
		//实例化汉字转拼音类
		charParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no row carries that letter, and so does a list
				// still loading, so the list is not scrolled for an unused letter.
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent();
				
				// The position refers to the adapter's current list, which may be a filtered one,
				// so the row is looked up through adapter rather than listCity.
				String strId = ((SortModel)adapter.getItem(position)).getId();//点击的城市ID
				String strName = ((SortModel)adapter.getItem(position)).getName();//点击的城市名称
								
				intent.putExtra("name", strName);
				intent.putExtra("id", strId);

				// Result code 2 together with the extras name and id is what the caller's
				// onActivityResult checks for.
				setResult(2, intent);
				finish();//结束之后会 返回之前调这个activity的页面
			}
		});
		
		//加载城市
		getAreaCity();

	}
	//加载城市
	public void getAreaCity(){
		
		final HashMap<String,String> listParam = new HashMap<String,String>();
		listParam.put("strNum", "4");
		// Both lists are fetched with the same parameter map, one after the other, on a worker
		// thread; the list is rendered on the main thread once both have arrived.
		new Thread(new Runnable() {
			public void run() {
				jsonResultCity = Utils.GetRemoteData("GetAreaCity",listParam);
				jsonResultHotCity = Utils.GetRemoteData("GetAreaHotCity",listParam);
				runOnUiThread(new Runnable() {
					public void run() {
						initAreaCity();//初始化城市渲染
					}
				});
			}
		}).start();
	}
	
	//绑定城市下拉
	private void initAreaCity() {
		
		//城市ID和名称
		try {
			// If this parse fails, listCity is not replaced and keeps its earlier contents; a
			// failure inside the loop keeps the rows added so far.
			JSONArray jsonObjs = new JSONObject(jsonResultCity).getJSONArray("data");
			
			//行数
			int intLength = jsonObjs.length();

			//初始化数据
			listCity = new ArrayList<SortModel>();
			
			//循环取数据
			for (int i = 0; i < intLength; i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				
				String strId = jsonObj.getString("AreasID");
				String strName = jsonObj.getString("AreaName");	
				
				SortModel sortModel = new SortModel();
				sortModel.setName(strName);
				sortModel.setId(strId);
				
				//汉字转换成拼音
				String pinyin = charParser.getSpelling(strName);
				// The first letter of the spelling, upper-cased, becomes the index letter. A
				// spelling starting with b gives B, while one starting with a digit or symbol
				// falls under #.
				String sortString = pinyin.substring(0, 1).toUpperCase();

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				} else {
					sortModel.setSortLetters("#");
				}
				listCity.add(sortModel);//添加数据
			}
			
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}

		// 根据a-z进行排序源数据
		Collections.sort(listCity, pinyinComparator);
		
		//热门城市
		try {
			// Hot rows are added only after the sort above, so the sort does not move them.
			JSONArray jsonObjs = new JSONObject(jsonResultHotCity).getJSONArray("data");
			
			//行数
			int intLength = jsonObjs.length();
						
			//循环取数据
			for (int i = intLength-1; i >= 0; i--) {
				// Walking the hot list backwards while inserting each row at index 0 keeps the
				// server order at the top. For hot cities A, B, C, inserting C, then B, then A
				// yields A, B, C ahead of the sorted list.
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				
				String strId = jsonObj.getString("AreasID");
				String strName = jsonObj.getString("AreaName");	
				
				SortModel sortModel = new SortModel();
				sortModel.setName(strName);
				sortModel.setId(strId);
				// The 热门 tag lets filterData tell hot rows from ordinary ones. A hot city that is
				// also in the full list appears twice.
				sortModel.setSortLetters("热门");
				listCity.add(0,sortModel);//添加数据
			}
			
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		

		adapter = new SortAdapter(this, listCity);
		sortListView.setAdapter(adapter);

		// The listener is attached only after the adapter exists, so filterData never runs with a
		// null adapter.
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		//根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	/**
	 * 当输入框的值改变时根据值来过滤数据
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> listFilter = new ArrayList<SortModel>();
		List<SortModel> listHotModel =  new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// With an empty query, listFilter is the same object as listCity, so the sort below
			// reorders listCity itself.
			listFilter = listCity;
		} else {
			listFilter.clear();
			for (SortModel sortModel : listCity) {
				String name = sortModel.getName();
				// A row matches when its name contains the query or its spelling starts with it.
				if (name.indexOf(filterStr) != -1|| charParser.getSpelling(name).startsWith(filterStr)) {
					if (sortModel.getSortLetters().equals("热门")) {
						listHotModel.add(sortModel);	
					}else{
						listFilter.add(sortModel);	
					}
				}
			}
		}

		Collections.sort(listFilter, pinyinComparator);
		// Matching hot rows skip the sort and are put back on top in their listCity order.
		listFilter.addAll(0, listHotModel);
		adapter.updateListView(listFilter);
	}

	public void onClick_Close(View v) {
		finish();
	}




}
