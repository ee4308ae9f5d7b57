/*
 * Shows a searchable, letter-indexed city picker. onCreate binds the views and starts an
 * asynchronous POST for the city list. It then wires a side letter bar, a search box and row
 * clicks to a CityAdapter, which exists only after the response has been parsed. The response
 * handler fills citys with hot cities first and then the B, C, J, S, T and Z groups, in that
 * order, and builds the adapter. The tapped row index is kept in position, and the back button
 * writes the name at that index to Url.CityName before closing the screen.
 */
package com.eltetor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.eltetor.R;
import com.eltetor.adapter.CityAdapter;
import com.eltetor.bean.City;
import com.eltetor.config.Url;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.ToastUtil;
import com.eltetor.view.EditTextWithDel;
import com.eltetor.view.MyLetterSortView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市
 */
public class CityActivity extends Activity{
	private ListView city_list;//城市列表
	private MyLetterSortView right_letter;//右边A---Z
	private EditTextWithDel search_edit;//搜索输入框
	private CityAdapter adapter;
	private ArrayList<City> citys;//城市列表
	private ImageButton citylist_back;//返回
	AsyncHttpClient client= new AsyncHttpClient(); // 实例化对象
	private Dialog mProgressDialog;
	/**
	 * Index of the last tapped row; -1 means nothing was tapped, and then the back button leaves
	 * Url.CityName untouched.
	 */
	private int position=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citylist);
		city_list = (ListView)findViewById(R.id.city_list);
		right_letter = (MyLetterSortView)findViewById(R.id.right_letter);
		search_edit = (EditTextWithDel)findViewById(R.id.search_edit);
		citylist_back = (ImageButton)findViewById(R.id.citylist_back);
        // The request is asynchronous, so the listeners below can fire before the adapter exists;
        // the letter bar and search box check for null for that reason.
        getCitylist();
       
        //右边A---Z选择   
        right_letter.setOnTouchingLetterChangedListener(new MyLetterSortView.OnTouchingLetterChangedListener() {  
            @Override  
            public void onTouchingLetterChanged(String s) {  
                // 列表尚未加载时不处理
                if(adapter == null){
                	return;
                }
                // The first character of the touched letter is mapped to the first row of that
                // section; a result of -1 is ignored and the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));  
                if(position != -1){  
                	city_list.setSelection(position);        	
                }  
            }  
        });
        search_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 列表尚未加载时不处理
				if(adapter == null){
					return;
				}
				// Every text change passes the whole current text to the adapter's filter, not
				// just the typed characters.
				adapter.getFilter().filter(s.toString());  			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Qualified with CityActivity.this because the click parameter of the same name
				// shadows the field.
				CityActivity.this.position=position;
				adapter.selectItem(position);
			}
		});
        citylist_back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(position!=-1){
					// Reads the city name from the adapter row at the stored index and puts it in
					// the static field Url.CityName.
					String cityname = ((City) adapter.getItem(position)).getCityname();
					Url.CityName = cityname;							
				}
				finish();
				System.gc();
			}
		});
       
	}
	/**
	 * 获取城市列表
	 */
	private void getCitylist(){
		// A fresh list is made on each call, so the adapter built on success holds only the cities
		// from this response.
		citys = new ArrayList<City>();
		RequestParams params = new RequestParams();
		params.put("mod","public");
		params.put("code","district");
		// Cookies are kept in the library's PersistentCookieStore, and the client waits up to
		// 30000 ms (30 s) before reporting failure.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30000);
		client.post("https://api.example/iapi.php",params,new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
				// The dialog is created here so that both onSuccess and onFailure can cancel it.
				mProgressDialog = DialogHelper.showProgressDialog(CityActivity.this);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mProgressDialog.cancel();
				String result = new String(responseBody); 
				try {
					ArrayList<Map<String, String>> lists=new ArrayList<Map<String, String>>(); 
					JSONObject json = new JSONObject(result);
					String ret = json.getString("ret");
					 ArrayList<String> typs=new ArrayList<String>(); 
					// Only a ret value of "0" builds the list; any other value leaves adapter
					// null, so the letter bar and search box do nothing.
					if(ret.equals("0")){
						String type = "";
						String name = "";
						
						JSONObject data=json.getJSONObject("data");
						// Hot cities come first, under the section label 热门城市; a missing key
						// throws JSONException, which drops the whole list.
						JSONArray hot=data.getJSONArray("hot");
						for(int i=0;i<hot.length();i++){
							JSONObject oj=hot.getJSONObject(i);
							name=oj.getString("name");
							type="热门城市";
							citys.add(new City(type, name));
							Map<String, String> map1 = new HashMap<String, String>();
							map1.put("hot", name);
							lists.add(map1);
							typs.add(type);
						}
						// Only the groups B, C, J, S, T and Z are read, each the same way: every
						// entry's name becomes a City tagged with that letter.
						JSONObject first=data.getJSONObject("first");
						JSONArray B=first.getJSONArray("B");
						for(int i=0;i<B.length();i++){
							JSONObject oj=B.getJSONObject(i);
							name=oj.getString("name");
							type="B";
							citys.add(new City(type, name));
							Map<String, String> map1 = new HashMap<String, String>();
							map1.put("B", name);
							lists.add(map1);
							typs.add(type);
						}
						JSONArray C=first.getJSONArray("C");
						for(int i=0;i<C.length();i++){
							JSONObject oj=C.getJSONObject(i);
							name=oj.getString("name");
							type="C";
							citys.add(new City(type, name));
							Map<String, String> map1 = new HashMap<String, String>();
							map1.put("C", name);
							lists.add(map1);
							typs.add(type);
						}
						JSONArray J=first.getJSONArray("J");
						for(int i=0;i<J.length();i++){
							JSONObject oj=J.getJSONObject(i);
							name=oj.getString("name");
							type="J";
							citys.add(new City(type, name));
							Map<String, String> map1 = new HashMap<String, String>();
							map1.put("J", name);
							lists.add(map1);
							typs.add(type);
						}
						JSONArray S=first.getJSONArray("S");
						for(int i=0;i<S.length();i++){
							JSONObject oj=S.getJSONObject(i);
							name=oj.getString("name");
							type="S";
							citys.add(new City(type, name));
							Map<String, String> map1 = new HashMap<String, String>();
							map1.put("S", name);
							lists.add(map1);
							typs.add(type);
						}
						JSONArray T=first.getJSONArray("T");
						for(int i=0;i<T.length();i++){
							JSONObject oj=T.getJSONObject(i);
							name=oj.getString("name");
							type="T";
							citys.add(new City(type, name));
							Map<String, String> map1 = new HashMap<String, String>();
							map1.put("T", name);
							lists.add(map1);
							typs.add(type);
						}
						JSONArray Z=first.getJSONArray("Z");
						for(int i=0;i<Z.length();i++){
							JSONObject oj=Z.getJSONObject(i);
							name=oj.getString("name");
							type="Z";
							citys.add(new City(type, name));
							Map<String, String> map1 = new HashMap<String, String>();
							map1.put("Z", name);
							lists.add(map1);
							typs.add(type);
						}
							// The adapter is built only after every group has been added, so citys
							// is already in display order: hot cities, then B through Z.
							adapter =  new CityAdapter(CityActivity.this,citys); 
							city_list.setAdapter(adapter);	
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing field lands here and shows the same network
					// error toast as a transport failure.
					e.printStackTrace();
					ToastUtil.show(CityActivity.this,R.string.network_error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Transport failure: close the spinner and tell the user, leaving adapter null.
				mProgressDialog.cancel();
				ToastUtil.show(CityActivity.this,R.string.network_error);	
			}
		});
	}
}
