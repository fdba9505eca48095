/*
 * Shows the player's own rank and a growing ranking list, both fetched from a server with
 * HttpTask. onCreate starts the account request and the first ranking request; their replies
 * arrive, in either order, at two Handlers that parse JSON and update the views. The list grows by
 * pages: each further request sends the current entry count, and the isWork flag lets only one
 * ranking request run at a time.
 */
package com.dalmera.pet.s1.view.popup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmera.pet.s1.data.UserData;
import com.dalmera.pet.s1.net.AccountTaskObject;
import com.dalmera.pet.s1.net.RankingTaskObject;
import com.dalmera.pet.s1.view.element.RankingListAdapter;
import com.priterix.net.HttpTask;
import com.priterix.util.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingActivity extends Activity implements View.OnClickListener {
	/**
	 * An item clicked with this id requests the next page; clicks on any other id are ignored.
	 */
	private final int MORE_CODE = -1;
	/**
	 * Set when a ranking request starts and cleared only in rankingTaskHandler, so extra clicks
	 * during a request do nothing.
	 */
	private boolean isWork = false;
	private RankingListAdapter rankingAdapter = null;
	private ArrayList<String> rankingList = new ArrayList<String>();
	
	AdapterView.OnItemClickListener clickHandler = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View v, int position, long id){
			if(id == MORE_CODE){
				getRnak();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ranking);
		
		// 기본 버튼 설정
		((ImageButton) findViewById(R.id.btnExit)).setOnClickListener(this);
		
		initUI();
		getMyRnak();
		getRnak();
	}
	
	private void initUI(){
		this.rankingAdapter = new RankingListAdapter(this, this.rankingList);
		
		ListView list = (ListView) findViewById(R.id.list);
				
		list.setAdapter(this.rankingAdapter);
		list.setOnItemClickListener(this.clickHandler);
	}
	
	private void getMyRnak(){
		HttpTask task = new HttpTask();
		
		task.setCompleteHandler(this.accountTaskHandler);
		task.execute(new AccountTaskObject("http://app.game.example", UserData.getUserIdent(this.getContentResolver())));				
	}

	private void getRnak(){
		if(this.isWork == false){
			this.isWork = true;
			
			HttpTask task = new HttpTask();
			
			task.setCompleteHandler(this.rankingTaskHandler);
			// The current list size is sent as the offset, so a list already holding 20 entries
			// sends 20.
			task.execute(new RankingTaskObject("http://app.game.example", this.rankingList.size()));				
		}
	}
	
	/**
	 * Handlers created along with the activity are tied to the main thread, so handleMessage can
	 * update views directly.
	 */
	private Handler accountTaskHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("PRITERIX", msg.obj.toString());
			// A reply missing rank or idx throws JSONException, which is only logged; any label
			// not yet set keeps its old text.
			try {		
				JSONObject obj = new JSONObject(msg.obj.toString());
				
				((TextView) findViewById(R.id.txtMyRank)).setText(RankingActivity.this.getString(R.string.msg_53) + obj.get("rank").toString());						
				((TextView) findViewById(R.id.txtUserNo)).setText("(User ID : " + obj.get("idx").toString() + ")");					 
			} 
			catch (JSONException e) {
				Log.e("PRITERIX", "JSONException : " + e.getMessage());
			}
		}
	};
	
	private Handler rankingTaskHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			try {		
				JSONObject obj = new JSONObject(msg.obj.toString());	
				JSONArray arr = new JSONArray(obj.get("users").toString());
				int length = arr.length();
				
				// Each user is appended as one line; ranking 3, idx 57 and lv 40 give "[ 3 ]  user
				// no : 57 (40LV)". If parsing fails partway, lines already added stay.
				for (int i = 0; i < length; ++i) {
					JSONObject info = arr.getJSONObject(i);			
					RankingActivity.this.rankingList.add("[ " + info.get("ranking").toString() + " ]  user no : " + info.get("idx").toString() + " (" + info.get("lv").toString() + "LV)");
				}
			} catch (JSONException e) {
				Log.e("PRITERIX", "JSONException : " + e.getMessage());
			}
			
			// Runs even after a parse error, so the list still refreshes and isWork is cleared,
			// letting the next request run.
			RankingActivity.this.rankingAdapter.notifyDataSetChanged();
			RankingActivity.this.isWork = false;
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnExit:
				finish();
				break;
		}
		
	}
}
