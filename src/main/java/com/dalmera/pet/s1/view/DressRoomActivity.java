/*
 * Shows the dress catalogue in a horizontal gallery and lets the player buy or wear outfits.
 * onCreate wires the buttons, then setGallery parses the dress XML into GalleryObject entries that
 * back the adapter. Tapping an entry goes through dressup. A locked dress is checked against level
 * and cash, confirmed, paid for and unlocked, and its two condition effects are applied; either
 * way the chosen key is stored in DressData before DressUpActivity is started for a result. The
 * all-buy button totals every still-locked dress at a discount and charges it in one step, and
 * shortfalls open a dialog leading to StoreActivity.
 */
package com.dalmera.pet.s1.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmera.pet.s1.config.DomainConfig;
import com.dalmera.pet.s1.custom.CustomDialog;
import com.dalmera.pet.s1.data.CashData;
import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.data.DressData;
import com.dalmera.pet.s1.data.EffectData;
import com.dalmera.pet.s1.data.GoldData;
import com.dalmera.pet.s1.data.ItemLockData;
import com.dalmera.pet.s1.data.LevelData;
import com.dalmera.pet.s1.data.XMLStorage;
import com.dalmera.pet.s1.object.EffectObject;
import com.dalmera.pet.s1.object.GalleryObject;
import com.dalmera.pet.s1.view.element.GalleryAdapter;
import com.priterix.util.FormatHelper;
import com.priterix.util.GoogleTracker;
import com.priterix.util.R;
import com.priterix.util.RootingHelper;
import com.priterix.util.SoundHelper;
import com.tnkfactory.ad.TnkSession;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DressRoomActivity extends Activity implements View.OnClickListener{

	private Gallery gallery = null;
	/**
	 * The gallery child most recently reported as selected; touchHandler highlights it, and
	 * selectHandler clears its background before replacing it.
	 */
	private View currentView = null;
	
	/**
	 * Filled by setGallery in XML order; positions match the adapter's, so onItemClick indexes it
	 * directly, and buyAll walks it.
	 */
	private ArrayList<GalleryObject>itemList = null;
	
	private GalleryAdapter adapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dress_room);
		setUI();
		setGallery();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The only activity launched for a result here is DressUpActivity, so returning from it
		// closes the dress room as well, whatever the result code.
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Each time the window regains focus, RootingHelper is asked again; when it reports true,
		// a message is shown and the activity closes.
		if(hasFocus) {
			if(RootingHelper.isRooting()) {
				Toast.makeText(this, getString(R.string.msg_45), Toast.LENGTH_SHORT ).show();
				finish();
			}
		}
	}

	private void setUI() {
		gallery = (Gallery)findViewById(R.id.gallery);
		
		((ImageButton)findViewById(R.id.btnBack)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.btnAllBuy)).setOnClickListener(this);
		
		GoogleTracker.run(this, "UA-00000000-0", "MAIN/STGAGE/DRESS_ROOM");
		((TextView)findViewById(R.id.txtTitle)).setText(getString(R.string.dressup_title));
	}
	
	//드레스 구매 안내창 OnEventHandler
	AdapterView.OnItemClickListener itemHandler = 
		new AdapterView.OnItemClickListener() { 
		
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			SoundHelper.getInstance().playEft(DressRoomActivity.this, R.raw.click);
			// position is the gallery index, which equals the itemList index because the adapter
			// was built from that same list.
			dressup(itemList.get(position));
		}
	};
	 
	//선택한 드레스 뷰의 포커스 관리
	AdapterView.OnItemSelectedListener selectHandler = 
		new AdapterView.OnItemSelectedListener() {
		
		public void onItemSelected(AdapterView<?> adapterView, View v, int position, long id) {
			// Only the previous view's highlight is cleared here; the new view is highlighted
			// later by touchHandler on the next touch-down.
			if(currentView != null)
				currentView.setBackgroundResource(android.R.color.transparent);
			
			currentView = v;
		}

		public void onNothingSelected(AdapterView<?> adapterView) {
			return;
		}
	};
	
	//선택한 드레스 뷰를 눈에 띄게 배경 변경
	View.OnTouchListener touchHandler =
		new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN && currentView != null)
					currentView.setBackgroundResource(R.color.selector);
				// Returning false leaves the event unconsumed, so the Gallery still scrolls and
				// dispatches its own item clicks.
				return false;
			}
	};
	
	//parses the dress list from XMLStorage into the gallery
	private void setGallery() {
		itemList = new ArrayList<GalleryObject>();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xml = factory.newPullParser();
			GalleryObject obj = null;
			
			xml.setInput(new StringReader(XMLStorage.Dress(1)));
			// Walks the pull-parser events. An item start tag begins a new GalleryObject, each
			// known child tag fills one field from its text, and the item end tag appends the
			// object; other tags are ignored.
			while(xml.getEventType()!=XmlPullParser.END_DOCUMENT) {
				if(xml.getEventType()==XmlPullParser.START_TAG) {
					if(xml.getName().equals("item"))
						obj = new GalleryObject();
					
					if(xml.getName().equals("title"))
						obj.title = xml.nextText();
					
					if(xml.getName().equals("msg"))
						obj.msg = xml.nextText();
					
					if(xml.getName().equals("key"))
						obj.key = xml.nextText();
	
					if(xml.getName().equals("thumb"))
						obj.thumb = xml.nextText();
	
					// Numeric fields go through Integer.parseInt, so non-numeric text throws and
					// ends parsing at the catch below.
					if(xml.getName().equals("level"))
						obj.level =  Integer.parseInt(xml.nextText());
					
					if(xml.getName().equals("categoryOne"))
						obj.categoryOne = Integer.parseInt(xml.nextText());
					
					if(xml.getName().equals("categoryTwo"))
						obj.categoryTwo = Integer.parseInt(xml.nextText());
					
					if(xml.getName().equals("valueOne"))
						obj.valueOne = Integer.parseInt(xml.nextText());
	
					if(xml.getName().equals("valueTwo"))
						obj.valueTwo = Integer.parseInt(xml.nextText());
					
					if(xml.getName().equals("cash"))
						obj.cash = Integer.parseInt(xml.nextText());
					
					if(xml.getName().equals("gold"))
						obj.gold = Integer.parseInt(xml.nextText());
	
				}else if(xml.getEventType()==XmlPullParser.END_TAG) {
					if(xml.getName().equals("item"))
						itemList.add(obj);
				}
				xml.next();
			}
		}catch(Throwable e) {
			// A failure is only logged; items completed before it stay in itemList and are still
			// shown.
			Log.e("PRITERIX", e.getMessage());
		}
		
		// The adapter and listeners are attached even when parsing failed, so the gallery may be
		// empty but is still set up.
		adapter = new GalleryAdapter(this, R.layout.adapter_dress, itemList);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(itemHandler);
		gallery.setOnItemSelectedListener(selectHandler);
		gallery.setOnTouchListener(touchHandler);
	}
	
	//레벨 확인
	private boolean checkGoldAndLevel(GalleryObject obj, boolean type) {
		// Returns true only when the player's level is at least obj.level and the chosen currency
		// covers the price; type true compares gold, and false compares cash. On a failed check it
		// shows a dialog itself, either a level notice or the store prompt for the short currency,
		// and returns false, so callers just proceed on true. For example, level 3 against
		// obj.level 5 shows the level dialog without looking at money.
		if(LevelData.getLevel(this) < obj.level) {
			//show alert msg (레벨이 낮다)
			CustomDialog.Builder alert = new CustomDialog.Builder(this);
			alert.setTitle(getApplication().getString(R.string.msg_50));
			alert.setMessage(getString(R.string.level) + getString(R.string.buy_msg_fin_f));
			alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alert.create().show();
		
		}else { 
			if(type) {
				Log.e("PRITERIX", GoldData.getGold(this) + "/" + obj.gold);
				if(GoldData.getGold(this) < obj.gold) {
					
					showStoreDialog(R.id.txtGold);
					
				}else
					return true;
			
			} else { 
				if(CashData.getCash(this) < obj.cash) {

					showStoreDialog(R.id.txtCash);
				
				}else
					return true;
			}
		}
		return false;
	}


	// GOLD, CASH Check
	private void showStoreDialog(final int tab) {
		
		// tab is the id of the currency text for the shortfall; it picks the message and is passed
		// to StoreActivity as the "tab" extra. A third button opening the TnkSession ad list
		// appears only when DomainConfig.USE_TnkSDK() is true.
		CustomDialog.Builder dialog = new CustomDialog.Builder(this);
		dialog.setTitle(getString(R.string.msg_50));
		
		if(tab==R.id.txtGold)
			dialog.setMessage(Html.fromHtml(getString(R.string.msg_47)).toString());
		else
			dialog.setMessage(Html.fromHtml(getString(R.string.msg_48)).toString());
		
		dialog.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(DressRoomActivity.this, StoreActivity.class);
				intent.putExtra("tab", tab);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		
		dialog.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		if(DomainConfig.USE_TnkSDK()) {
	        dialog.setNeutralButton(R.drawable.style_freecharge_btn, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                TnkSession.showAdList(DressRoomActivity.this);
	                dialog.dismiss();
	            }
	        });
		}
        
		dialog.create().show();
	}
	
	private void dressup(final GalleryObject obj) {
		
		// A key with no index in ItemLockData counts as not owned, and only then is the player
		// asked to pay, always in cash, since checkGoldAndLevel is called with false. Owned
		// dresses skip straight to storing the key and starting DressUpActivity.
		if(ItemLockData.getDressIndex(this, obj.key) == -1) {
			if(checkGoldAndLevel(obj, false)) {
				//show alert msg
				CustomDialog.Builder alert = new CustomDialog.Builder(this);
				alert.setTitle(getString(R.string.buy_msg_title));
				alert.setMessage(Html.fromHtml(obj.title + getString(R.string.buy_msg_front) + FormatHelper.intToUnitOfCurrency(obj.cash) + getString(R.string.cash) + getString(R.string.buy_msg_back)).toString());
				alert.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						//Action buy
						CashData.appendCash(DressRoomActivity.this, obj.cash * -1);
						ItemLockData.appendDress(DressRoomActivity.this, obj.key);
						
						// Each item carries two category/value pairs; both are applied to
						// ConditionData and queued in EffectData, first then second.
						EffectData.getInstance().push(editCondition(obj.categoryOne, obj.valueOne));
						EffectData.getInstance().push(editCondition(obj.categoryTwo, obj.valueTwo));

						DressData.setDressName(DressRoomActivity.this, obj.key);
						startActivityForResult(new Intent(DressRoomActivity.this, DressUpActivity.class), 1);
						dialog.dismiss();
					}
				});
				
				alert.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alert.create().show();
			}
		}else {
			
			DressData.setDressName(this, obj.key);
			startActivityForResult(new Intent(this, DressUpActivity.class), 1);
			
		}
	}
	
	/**
	 * Adds value to the condition that id selects, 1 through 9, and returns an EffectObject
	 * recording the same pair. An id outside that range changes no condition but still yields an
	 * object.
	 */
	private EffectObject editCondition(int id, int value) {

		switch(id) {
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
		}
		
		EffectObject object = new EffectObject();
		object.caterory = id;
		object.value = value;
		
		return object;
	}
	
	private void buyAll() {
		
		int cash = 0;
		int gold = 0;
		String item = "";
		
		// The loop totals every listed item not yet unlocked.
		for (int i = 0, size = itemList.size() ; i < size; i++) {
			if(ItemLockData.getDressIndex(this, itemList.get(i).key) != -1) continue;
			cash += itemList.get(i).cash;
			gold += itemList.get(i).gold;
			// Keys of all locked items are joined with no separator into one string, which is
			// passed whole to ItemLockData.appendDress on purchase.
			item += itemList.get(i).key;
		}
		
		// Takes 20 percent off each total, truncating the discount toward zero: a cash total of
		// 999 loses (int)199.8 = 199 and becomes 800, while a total of 4 loses 0 and stays 4.
		cash = cash - (int)(cash*0.2);
		gold = gold - (int)(gold*0.2);
		final int cashSum = cash;
		// Gold is charged only when it is the price the message quotes.
		final int goldSum = cash > 0 ? 0 : gold;
		final String itemCode = item;
		String msg = null;
		
		// The message quotes cash whenever the cash total is above zero, and quotes gold only when
		// it is zero. The confirm handler below checks and deducts what it quotes.
		if(cash > 0)
			msg = getString(R.string.buy_all_msg_front) + cash + getString(R.string.cash) + getString(R.string.buy_msg_back);
		else
			msg = getString(R.string.buy_all_msg_front) + gold + getString(R.string.gold) + getString(R.string.buy_msg_back);
		
		CustomDialog.Builder alert = new CustomDialog.Builder(this);
		alert.setTitle(getString(R.string.buy_all_title));
		alert.setMessage(Html.fromHtml(msg).toString());
		alert.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Balances are read when yes is pressed, not when the totals were computed; a
				// shortfall opens the store prompt for that currency and buys nothing.
				if(CashData.getCash(DressRoomActivity.this) < cashSum)
					showStoreDialog(R.id.txtCash);
				else if(GoldData.getGold(DressRoomActivity.this) < goldSum)
					showStoreDialog(R.id.txtGold);
				else {
					CashData.appendCash(DressRoomActivity.this, cashSum * -1);
					GoldData.appendGold(DressRoomActivity.this, goldSum * -1);
					ItemLockData.appendDress(DressRoomActivity.this, itemCode);
					showMsg(getString(R.string.msg_34) + getString(R.string.buy_msg_fin_s));
				}
				dialog.dismiss();
				// The gallery is asked to redraw after every confirm, whether or not anything was
				// bought.
				adapter.notifyDataSetChanged();
			}
		});
		
		alert.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.create().show();
	}
	
	private void showMsg(String msg) {

		CustomDialog.Builder alert = new CustomDialog.Builder(this);
		alert.setTitle(getString(R.string.msg_50));
		alert.setMessage(msg);
		alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.create().show();
	}
	
	/**
	 * Shared by the back and all-buy buttons registered in setUI; each click plays the click sound
	 * first.
	 */
	public void onClick(View v) {
		SoundHelper.getInstance().playEft(this, R.raw.click);
		switch(v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnAllBuy:
			buyAll();
			break;
		}
	}
	
}
