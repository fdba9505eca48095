/*
 * Shows a pop-up grid of actions for one category, which the caller chooses by passing a button id
 * as the "type" extra. onCreate reads that id. setUI sets the title and sends a tracker path, and
 * setGrid parses that category's XML into ActionObjects for the grid. A tap charges gold, applies
 * condition changes through editCondition and then opens a minigame, a video or the sleep screen.
 * editCondition writes ConditionData and returns an EffectObject that is pushed to EffectData.
 * When a minigame returns, its exp and gold are credited, and any returned result closes this
 * pop-up.
 */
package com.dalmera.pet.s1.view.popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmera.pet.s1.config.DomainConfig;
import com.dalmera.pet.s1.custom.CustomDialog;
import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.data.EffectData;
import com.dalmera.pet.s1.data.GoldData;
import com.dalmera.pet.s1.data.LevelData;
import com.dalmera.pet.s1.data.SleepData;
import com.dalmera.pet.s1.data.XMLStorage;
import com.dalmera.pet.s1.minigame.balloon.BalloonActivity;
import com.dalmera.pet.s1.minigame.charm.CharmActivity;
import com.dalmera.pet.s1.minigame.glass.GlassActivity;
import com.dalmera.pet.s1.minigame.order.OrderActivity;
import com.dalmera.pet.s1.minigame.paparazzo.PaparazzoActivity;
import com.dalmera.pet.s1.object.ActionObject;
import com.dalmera.pet.s1.object.EffectObject;
import com.dalmera.pet.s1.view.SleepActivity;
import com.dalmera.pet.s1.view.StoreActivity;
import com.dalmera.pet.s1.view.VideoViewActivity;
import com.dalmera.pet.s1.view.element.ActionListAdapter;
import com.priterix.util.DisplayHelper;
import com.priterix.util.GoogleTracker;
import com.priterix.util.R;
import com.priterix.util.RootingHelper;
import com.priterix.util.SoundHelper;
import com.tnkfactory.ad.TnkSession;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ActionActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code for minigames; only results carrying this code have their "exp" and "gold"
	 * extras credited.
	 */
	private final int INTENT_RESULT_PLAY = 1;
	/**
	 * Request code for videos; their results are not read, but returning still reaches
	 * onActivityResult and so finishes the pop-up.
	 */
	private final int INTENT_RESULT_NONE = 2;

	/**
	 * Button id taken from the "type" extra; it selects the title, the XML source and the click
	 * behaviour in three separate switches.
	 */
	private int pageType = 0;
	/**
	 * Filled by setGrid in XML order; grid positions index straight into it, so position 0 is the
	 * first item element.
	 */
	private ArrayList<ActionObject> itemList = null;
	private GridView grid = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action);

		// Falls back to -1 when the extra is absent, which matches no case in any of the switches.
		this.pageType = this.getIntent().getIntExtra("type", -1);

		this.setUI();
		this.setGrid();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A returned value of exactly -1 counts as absent, since -1 is the default passed to
		// getIntExtra.
		if (data != null && requestCode == INTENT_RESULT_PLAY) {

			int exp = data.getIntExtra("exp", -1);
			if (exp != -1) {
				LevelData.addExp(this, exp);
			}
			int gold = data.getIntExtra("gold", -1);
			if (gold != -1) {
				GoldData.appendGold(this, gold);
			}
		}

		// Runs for every result, including video results and cancelled games, so the pop-up closes
		// once any screen it launched returns.
		this.finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs on every focus gain, including each return from a launched screen; when
		// RootingHelper.isRooting() is true, a toast is shown and the pop-up closes.
		if (hasFocus && RootingHelper.isRooting()) {
			Toast.makeText(this, this.getString(R.string.msg_45), Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void setUI() {

		// 버튼
		((ImageButton) this.findViewById(R.id.btnExit)).setOnClickListener(this);

		// 액션 아이템 그리드
		this.grid = (GridView) this.findViewById(R.id.grid);

		// Each case sends its own tracker path and sets its own title; an unmatched type keeps the
		// layout's default title.
		switch (this.pageType) {
			case R.id.btnPlay:

				GoogleTracker.run(this, "UA-XXXXXXXX-X", "MAIN/STAGE/ACTION/PLAY");

				((TextView) this.findViewById(R.id.txtTitle)).setText(this.getString(R.string.play_title));
				break;
			case R.id.btnStudy:

				GoogleTracker.run(this, "UA-XXXXXXXX-X", "MAIN/STAGE/ACTION/STUDY");

				((TextView) this.findViewById(R.id.txtTitle)).setText(this.getString(R.string.study_title));
				break;
			case R.id.btnWash:

				GoogleTracker.run(this, "UA-XXXXXXXX-X", "MAIN/STAGE/ACTION/WASH");

				((TextView) this.findViewById(R.id.txtTitle)).setText(this.getString(R.string.wash_title));
				break;
			case R.id.btnEat:

				GoogleTracker.run(this, "UA-XXXXXXXX-X", "MAIN/STAGE/ACTION/EAT");

				((TextView) this.findViewById(R.id.txtTitle)).setText(this.getString(R.string.eat_title));
				break;
			case R.id.btnWork:

				GoogleTracker.run(this, "UA-XXXXXXXX-X", "MAIN/STAGE/ACTION/WORK");

				((TextView) this.findViewById(R.id.txtTitle)).setText(this.getString(R.string.work_title));
				break;
			case R.id.btnRest:

				GoogleTracker.run(this, "UA-XXXXXXXX-X", "MAIN/STAGE/ACTION/REST");

				((TextView) this.findViewById(R.id.txtTitle)).setText(this.getString(R.string.rest_title));
				break;
			default:
				break;
		}
	}

	private void setGrid() {

		this.itemList = new ArrayList<ActionObject>();

		XmlPullParserFactory factory;
		XmlPullParser xml = null;

		try {

			try {
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				xml = factory.newPullParser();
				// Each category reads its own XMLStorage method, and all of them are passed 1.
				switch (this.pageType) {
					case R.id.btnPlay:

						xml.setInput(new StringReader(XMLStorage.ActionPlay(1)));
						break;
					case R.id.btnStudy:
						xml.setInput(new StringReader(XMLStorage.ActionStudy(1)));
						break;
					case R.id.btnWash:
						xml.setInput(new StringReader(XMLStorage.ActionWash(1)));
						break;
					case R.id.btnEat:
						xml.setInput(new StringReader(XMLStorage.ActionEat(1)));
						break;
					case R.id.btnWork:
						xml.setInput(new StringReader(XMLStorage.ActionWork(1)));
						break;
					case R.id.btnRest:
						xml.setInput(new StringReader(XMLStorage.ActionRest(1)));
						break;
					default:
						break;
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			// Reused across items: a new object is made at each item start tag, its child tags
			// fill fields, and it is appended at the item end tag.
			ActionObject obj = null;

			while (xml.getEventType() != XmlPullParser.END_DOCUMENT) {

				if (xml.getEventType() == XmlPullParser.START_TAG) {
					// nextText leaves the parser on the child's END_TAG, so the xml.next() at the
					// loop's end moves past that child cleanly.
					if (xml.getName().equals("item"))
						obj = new ActionObject();

					if (xml.getName().equals("title"))
						obj.title = xml.nextText();
					if (xml.getName().equals("key"))
						obj.key = xml.nextText();
					if (xml.getName().equals("msg"))
						obj.msg = xml.nextText();
					if (xml.getName().equals("thumb"))
						obj.thumb = xml.nextText();
					// Non-numeric text makes parseInt throw; the outer catch then stops parsing
					// and keeps every item completed so far.
					if (xml.getName().equals("gold"))
						obj.gold = Integer.parseInt(xml.nextText());
					if (xml.getName().equals("plusValue"))
						obj.plusValue = Integer.parseInt(xml.nextText());
					if (xml.getName().equals("minusValue"))
						obj.minusValue = Integer.parseInt(xml.nextText());
					if (xml.getName().equals("plusCategory"))
						obj.plusCategory = Integer.parseInt(xml.nextText());
					if (xml.getName().equals("minusCategory"))
						obj.minusCategory = Integer.parseInt(xml.nextText());
					if (xml.getName().equals("time"))
						obj.time = Integer.parseInt(xml.nextText());

				} else if (xml.getEventType() == XmlPullParser.END_TAG) {
					if (xml.getName().equals("item"))
						this.itemList.add(obj);
				}

				xml.next();

			}
		} catch (Throwable e) {
			Log.e("PRITERIX", e.getMessage());
		}

		// Fewer than 3 items gives a 340dp grid, otherwise 500dp; for example, 2 items give 340dp
		// and 4 items give 500dp.
		if (this.itemList.size() < 3)
			this.grid.getLayoutParams().height = DisplayHelper.dpToPixel(340, this);

		else
			this.grid.getLayoutParams().height = DisplayHelper.dpToPixel(500, this);

		this.grid.setAdapter(new ActionListAdapter(this, this.itemList));
		this.grid.setOnItemClickListener(this.itemHandler);
		this.grid.setSelector(R.drawable.selector);
	}

	/**
	 * Routes a tapped item by pageType; position is the item's index in itemList.
	 */
	AdapterView.OnItemClickListener itemHandler = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			SoundHelper.getInstance().playEft(ActionActivity.this, R.raw.click);

			switch (pageType) {
				case R.id.btnPlay:
					// When gold is short, checkGold has already shown the store dialog, and
					// nothing is charged or changed.
					if (checkGold(ActionActivity.this.itemList.get(position))) {
						// Negating the cost deducts it; for example, gold 30 becomes
						// appendGold(-30).
						GoldData.appendGold(ActionActivity.this, ActionActivity.this.itemList.get(position).gold * -1);
						EffectData.getInstance().push(
								editCondition(ActionActivity.this.itemList.get(position).plusCategory,
										ActionActivity.this.itemList.get(position).plusValue));
						EffectData.getInstance().push(
								editCondition(ActionActivity.this.itemList.get(position).minusCategory,
										ActionActivity.this.itemList.get(position).minusValue));
						// Position 0 opens CharmActivity and every other position opens
						// BalloonActivity, both with INTENT_RESULT_PLAY so their rewards are
						// credited.
						if (position == 0)
							ActionActivity.this.startActivityForResult(new Intent(ActionActivity.this,
									CharmActivity.class), INTENT_RESULT_PLAY);
						else
							ActionActivity.this.startActivityForResult(new Intent(ActionActivity.this,
									BalloonActivity.class), INTENT_RESULT_PLAY);
					}
					break;
				case R.id.btnStudy:
					if (checkGold(ActionActivity.this.itemList.get(position))) {
						GoldData.appendGold(ActionActivity.this, ActionActivity.this.itemList.get(position).gold * -1);
						// Only the charge happens here; study applies the effects and picks the
						// video.
						study(ActionActivity.this.itemList.get(position));
					}
					break;
				// Wash and eat share one path: charge, apply both effects, then play the video
				// named by the item key.
				case R.id.btnWash:
				case R.id.btnEat:
					if (checkGold(ActionActivity.this.itemList.get(position))) {
						GoldData.appendGold(ActionActivity.this, ActionActivity.this.itemList.get(position).gold * -1);
						EffectData.getInstance().push(
								editCondition(ActionActivity.this.itemList.get(position).plusCategory,
										ActionActivity.this.itemList.get(position).plusValue));
						EffectData.getInstance().push(
								editCondition(ActionActivity.this.itemList.get(position).minusCategory,
										ActionActivity.this.itemList.get(position).minusValue));
						showMovie(ActionActivity.this.itemList.get(position).key);
					}
					break;
				case R.id.btnWork:
					// Work charges with no checkGold call; positions 0, 1 and 2 each open a
					// different minigame, and any other position starts nothing.
					GoldData.appendGold(ActionActivity.this, ActionActivity.this.itemList.get(position).gold * -1);
					EffectData.getInstance().push(
							editCondition(ActionActivity.this.itemList.get(position).plusCategory,
									ActionActivity.this.itemList.get(position).plusValue));
					EffectData.getInstance().push(
							editCondition(ActionActivity.this.itemList.get(position).minusCategory,
									ActionActivity.this.itemList.get(position).minusValue));
					switch (position) {
						case 0:
							ActionActivity.this.startActivityForResult(new Intent(ActionActivity.this,
									OrderActivity.class), INTENT_RESULT_PLAY);
							break;
						case 1:
							ActionActivity.this.startActivityForResult(new Intent(ActionActivity.this,
									PaparazzoActivity.class), INTENT_RESULT_PLAY);
							break;
						case 2:
							ActionActivity.this.startActivityForResult(new Intent(ActionActivity.this,
									GlassActivity.class), INTENT_RESULT_PLAY);
							break;
					}
					break;
				case R.id.btnRest:
					// Rest stores plusValue and minusValue directly in SleepData rather than going
					// through editCondition or EffectData.
					SleepData.setHunger(ActionActivity.this, ActionActivity.this.itemList.get(position).plusValue);
					SleepData.setTried(ActionActivity.this, ActionActivity.this.itemList.get(position).minusValue);

					long start = new Date().getTime();
					// The item time is in minutes; for example, 30 gives 30*60*1000 = 1,800,000 ms
					// after start.
					long end = start + (ActionActivity.this.itemList.get(position).time * 60 * 1000);

					// The tapped position is stored as the sleep type.
					SleepData.setType(ActionActivity.this, position);
					SleepData.setStart(ActionActivity.this, start);
					SleepData.setEnd(ActionActivity.this, end);

					Intent intent = new Intent(ActionActivity.this, SleepActivity.class);
					ActionActivity.this.startActivity(intent);
					// Finishing right after the start means no result comes back here for a rest.
					ActionActivity.this.finish();

					break;
				default:
					break;
			}
		}
	};

	/**
	 * tab chooses the message: R.id.txtGold shows msg_47, and any other value shows msg_48; the
	 * same tab is forwarded to StoreActivity.
	 */
	private void showStoreDialog(final int tab) {
		CustomDialog.Builder dialog = new CustomDialog.Builder(this);
		dialog.setTitle(this.getString(R.string.msg_50));
		// Html.fromHtml followed by toString() turns the string resource's markup into plain text.
		if (tab == R.id.txtGold)
			dialog.setMessage(Html.fromHtml(this.getString(R.string.msg_47)).toString());
		else
			dialog.setMessage(Html.fromHtml(this.getString(R.string.msg_48)).toString());
		dialog.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(ActionActivity.this, StoreActivity.class);
				intent.putExtra("tab", tab);
				ActionActivity.this.startActivity(intent);
			}
		});
		dialog.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The third button, which opens the TnkSession ad list, is added only when
		// DomainConfig.USE_TnkSDK() is true.
		if (DomainConfig.USE_TnkSDK()) {
			dialog.setNeutralButton(R.drawable.style_freecharge_btn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {

					TnkSession.showAdList(ActionActivity.this);
					dialog.dismiss();
				}
			});
		}
		dialog.create().show();
	}

	/**
	 * Equal gold is enough and only strictly less fails; for example, gold 100 against a cost of
	 * 100 returns true. A shortfall also opens the store dialog.
	 */
	private boolean checkGold(ActionObject object) {
		boolean enough = true;

		if (GoldData.getGold(this) < object.gold) {
			enough = false;
			this.showStoreDialog(R.id.txtGold);
		}

		return enough;
	}

	/**
	 * Codes 1 to 9 each add value to one ConditionData field at once. Any other code changes
	 * nothing but still returns an EffectObject holding the given category and value.
	 */
	private EffectObject editCondition(int category, int value) {

		switch (category) {
			case 1:
				ConditionData.appendTried(this, value);
				break;
			case 2:
				ConditionData.appendHunger(this, value);
				break;
			case 3:
				ConditionData.appendBoring(this, value);
				break;
			case 4:
				ConditionData.appendDirty(this, value);
				break;
			case 5:
				ConditionData.appendSmart(this, value);
				break;
			case 6:
				ConditionData.appendSexy(this, value);
				break;
			case 7:
				ConditionData.appendPure(this, value);
				break;
			case 8:
				ConditionData.appendCute(this, value);
				break;
			case 9:
				ConditionData.appendPopularity(this, value);
				break;
			default:
				break;
		}
		EffectObject object = new EffectObject();
		object.caterory = category;
		object.value = value;

		return object;
	}

	private void study(ActionObject object) {

		Intent intent;
		String movie = object.key;
		int category = object.plusCategory;

		// The stored study level is read before being overwritten with the current level, so the
		// next study at the same level takes the first branch.
		int level = LevelData.getLevel(this);
		int studyLevel = LevelData.getStudyLevel(this);

		// 동영상 결정하기
		LevelData.setStudyLevel(this, level);
		// (int)(Math.random()*10) yields 0 to 9, so at an unchanged level 9 in 10 studies get
		// suffix "1" and the plain value. The remaining 1 in 10 gets suffix "0" and +15. For
		// example, key "k" with plusValue 10 gives "k1" and 10, or "k0" and 25.
		if (level == studyLevel) {
			if ((int) (Math.random() * 10) != 9)
			{
				movie = movie + "1";
				EffectData.getInstance().push(editCondition(object.plusCategory, object.plusValue));
			} else {
				movie = movie + "0";
				EffectData.getInstance().push(editCondition(object.plusCategory, object.plusValue + 15));
			}
		} else {
			// A level change since the last study always gives suffix "0" and the +15 bonus.
			movie = movie + "0";
			EffectData.getInstance().push(editCondition(object.plusCategory, object.plusValue + 15));
		}
		EffectData.getInstance().push(editCondition(object.minusCategory, object.minusValue));

		// 무비 보여주기

		Log.d("PRITERIX", "movie : " + movie);
		Log.d("PRITERIX", "category : " + category);

		intent = new Intent(this, VideoViewActivity.class);
		intent.putExtra("movie", movie);
		intent.putExtra("category", category);
		// INTENT_RESULT_NONE means nothing is credited when the video returns; the pop-up just
		// closes.
		this.startActivityForResult(intent, INTENT_RESULT_NONE);
	}

	private void showMovie(String movie) {

		Intent intent = new Intent(this, VideoViewActivity.class);
		intent.putExtra("movie", movie);
		this.startActivityForResult(intent, INTENT_RESULT_NONE);
	}

	/**
	 * The click sound plays for any view routed here; only btnExit has an action.
	 */
	@Override
	public void onClick(View v) {
		SoundHelper.getInstance().playEft(this, R.raw.click);

		switch (v.getId()) {
			case R.id.btnExit:
				this.finish();
				break;
			default:
				break;
		}
	}
}
