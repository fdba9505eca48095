/*
 * Runs a four-tab store screen. Each tab parses an XML item list from XMLStorage into StoreObject
 * entries shown in a ListView. On the gold and cash tabs, tapping an item asks to confirm a
 * real-money purchase through a billing observer or a separate payment activity. On the condition
 * and etc tabs, tapping an item spends in-game cash to raise a condition maximum, reset conditions
 * or unlock an item. currentPage (the selected tab's view id) and inAppObject (the pending
 * purchase) are shared between the click handlers and the two purchase-completion paths, which use
 * them to decide what to credit.
 */
package com.dalmera.pet.s1.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmera.pet.s1.config.DomainConfig;
import com.dalmera.pet.s1.custom.CustomDialog;
import com.dalmera.pet.s1.data.CashData;
import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.data.GoldData;
import com.dalmera.pet.s1.data.ItemLockData;
import com.dalmera.pet.s1.data.UserData;
import com.dalmera.pet.s1.data.XMLStorage;
import com.dalmera.pet.s1.iap.IAPKTActivity;
import com.dalmera.pet.s1.iap.IAPLGActivity;
import com.dalmera.pet.s1.iap.ttp.ActMain;
import com.dalmera.pet.s1.net.InvoiceTaskObject;
import com.dalmera.pet.s1.object.StoreObject;
import com.dalmera.pet.s1.view.element.StoreListAdapter;
import com.priterix.net.HttpTask;
import com.priterix.util.FormatHelper;
import com.priterix.util.GoogleTracker;
import com.priterix.util.R;
import com.priterix.util.RootingHelper;
import com.priterix.util.SoundHelper;

import java.io.StringReader;
import java.util.ArrayList;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class StoreActivity extends Activity implements View.OnClickListener
{
	private ListView list = null;

	private TextView txtGold = null;

	private TextView txtCash = null;

	private TextView txtCondition = null;

	private TextView txtEtc = null;

	/**
	 * Holds the view id of the selected tab (R.id.txtGold, txtCash, txtCondition or txtEtc), not
	 * an index. setGrid sets it, and the item click handler and both purchase-completion paths
	 * switch on it.
	 */
	private int currentPage = 0;

	private StoreListAdapter adapter = null;

	/**
	 * Created on the first setGrid call and reused afterwards. Tab switches clear and refill this
	 * same list, so the adapter bound to it never has to be replaced.
	 */
	private ArrayList<StoreObject> currentList = null;

	/**
	 * The item whose real-money purchase is pending. inApp sets it, and the completion handlers
	 * read it to credit gold or cash, then set it back to null.
	 */
	private StoreObject inAppObject = null;

	/**
	 * Created on the first billing-observer purchase and unregistered in finish.
	 */
	private AbstractBillingObserver billingObserver;

	AdapterView.OnItemClickListener itemHandler = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{

			SoundHelper.getInstance().playEft(StoreActivity.this, R.raw.click);

			// Gold and cash items cost real money, so they go straight to the purchase prompt.
			// Condition and etc items cost in-game cash, so checkCash must pass first. The boolean
			// passed to askCash then selects editCondition (true) or editEtc (false).
			switch (currentPage)
			{
			case R.id.txtGold:
			case R.id.txtCash:
				askInApp(currentList.get(position));
				break;
			case R.id.txtCondition:
				if (checkCash(currentList.get(position)))
				{
					askCash(currentList.get(position), true);
				}
				break;
			case R.id.txtEtc:
				if (checkCash(currentList.get(position)))
				{
					askCash(currentList.get(position), false);
				}
				break;
			}
		}
	};

	/**
	 * Receives completion messages from the invoice HttpTask started in invoiceSend and only logs
	 * the message object.
	 */
	private Handler apiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Log.d("PRITERIX", "launchHandler msg : " + msg.obj);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store);
		setUI();
		// Opens the tab named by the "tab" intent extra, or the gold tab when the extra is absent.
		setGrid(getIntent().getIntExtra("tab", R.id.txtGold));
	}

	@Override
	public void finish()
	{
		// The observer stays null unless a purchase went through inAppBillingObserver, so
		// unregistering is skipped otherwise.
		if (billingObserver != null)
		{
			BillingController.unregisterObserver(billingObserver);
		}
		super.finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Rechecks on every focus gain. A positive RootingHelper result shows a message and closes
		// the store.
		if (hasFocus && RootingHelper.isRooting())
		{
			Toast.makeText(this, getString(R.string.msg_45), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	// 결제 지원 여부 확인
	public void onBillingChecked(boolean supported)
	{
		Log.i("PRITERIX", "onBillingChecked : " + supported);

		// Reached through the observer's forwarded callback after checkBillingSupported. When
		// billing is supported, earlier transactions are restored; otherwise only a toast is
		// shown.
		if (supported)
		{
			restoreTransactions();
		}
		else
		{
			Toast.makeText(StoreActivity.this, getString(R.string.inapp_no_service), Toast.LENGTH_SHORT).show();
		}
	}

	// 결제 상태 바뀜
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state)
	{
		Log.i("PRITERIX", "onPurchaseStateChanged() itemId: " + itemId);
	}

	// 결제 요청 응답
	public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response)
	{
		Log.i("PRITERIX", "onRequestPurchaseResponse() itemId: " + itemId);
		Log.i("PRITERIX", "onRequestPurchaseResponse() response: " + response);

		CustomDialog.Builder alert;

		// A null inAppObject means no purchase is pending, so the response changes nothing. Only
		// RESULT_OK credits anything; any other code leaves inAppObject set.
		if (inAppObject != null)
		{
			if (response == BillingRequest.ResponseCode.RESULT_OK)
			{

				String resultMsg = "";

				// Credits by the tab open when the response arrives. For example, an item with
				// value 100 adds 100 gold on the gold tab, or 100 cash on the cash tab.
				switch (currentPage)
				{
				case R.id.txtGold:
					resultMsg = getString(R.string.msg_16) + inAppObject.value;
					GoldData.appendGold(this, inAppObject.value);
					break;
				case R.id.txtCash:
					resultMsg = getString(R.string.msg_17) + inAppObject.value;
					CashData.appendCash(this, inAppObject.value);
					break;
				}

				// The invoice needs the item title, so it is sent before inAppObject is cleared.
				// Clearing it afterwards keeps a repeated response from crediting twice.
				invoiceSend(inAppObject.title);
				inAppObject = null;

				alert = new CustomDialog.Builder(this);
				alert.setTitle(this.getApplication().getString(R.string.msg_50));
				alert.setMessage(Html.fromHtml(resultMsg).toString());
				alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				alert.create().show();
			}
		}
	}

	private void invoiceSend(String content)
	{
		HttpTask task = new HttpTask();
		task.setCompleteHandler(apiHandler);
		task.execute(new InvoiceTaskObject("http://app.example", UserData.getUserIdx(this), content));
	}

	// 캐쉬 잔액 확인
	private boolean checkCash(StoreObject object)
	{
		// A balance equal to the price passes. For example, a balance of 50 against a price of 80
		// shows the shortfall dialog and returns false, so the caller never opens the
		// confirmation.
		int cash = CashData.getCash(this);
		boolean isResult = true;

		if (cash >= object.cash)
		{
		}
		else
		{
			CustomDialog.Builder alert = new CustomDialog.Builder(this);
			alert.setTitle(this.getApplication().getString(R.string.msg_50));
			alert.setMessage(getString(R.string.cash) + getString(R.string.buy_msg_fin_f));
			alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			alert.create().show();
			isResult = false;
		}

		return isResult;
	}

	/**
	 * Looks up the list and the four tab labels, and routes the back button and the tabs to
	 * onClick.
	 */
	private void setUI()
	{
		((TextView) findViewById(R.id.txtTitle)).setText(getString(R.string.store_title));

		list = (ListView) findViewById(R.id.list);

		txtGold = (TextView) findViewById(R.id.txtGold);
		txtCash = (TextView) findViewById(R.id.txtCash);
		txtCondition = (TextView) findViewById(R.id.txtCondition);
		txtEtc = (TextView) findViewById(R.id.txtEtc);

		((ImageButton) findViewById(R.id.btnBack)).setOnClickListener(this);
		txtGold.setOnClickListener(this);
		txtCash.setOnClickListener(this);
		txtCondition.setOnClickListener(this);
		txtEtc.setOnClickListener(this);
	}

	private void setGrid(int page)
	{
		// Records the tab before parsing so the click and purchase handlers see the new page.
		currentPage = page;
		if (currentList == null)
		{
			currentList = new ArrayList<StoreObject>();
			adapter = new StoreListAdapter(this, currentList);
			list.setAdapter(adapter);
			list.setOnItemClickListener(itemHandler);
		}
		else
		{
			currentList.clear();
		}

		XmlPullParser xml = null;
		StoreObject obj = null;

		// Resets all four tab colours first, so only the tab matched in the switch below ends up
		// white.
		txtGold.setTextColor(getResources().getColor(R.color.pink_light));
		txtCash.setTextColor(getResources().getColor(R.color.pink_light));
		txtCondition.setTextColor(getResources().getColor(R.color.pink_light));
		txtEtc.setTextColor(getResources().getColor(R.color.pink_light));

		try
		{
			// The parser is namespace-aware and reads an XML string from XMLStorage chosen per
			// tab.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xml = factory.newPullParser();

			Log.i("PRITERIX", currentPage + ":" + R.id.txtGold + "/" + R.id.txtCash + "/" + R.id.txtCondition + "/" + R.id.txtEtc);

			switch (currentPage)
			{
			case R.id.txtGold:
				GoogleTracker.run(this, "UA-XXXXXXXX-X", "MAIN/STAGE/STORE/GOLD");
				txtGold.setTextColor(getResources().getColor(android.R.color.white));
				xml.setInput(new StringReader(XMLStorage.StoreGold(1)));
				break;
			case R.id.txtCash:
				GoogleTracker.run(this, "UA-XXXXXXXX-X", "MAIN/STAGE/STORE/CASH");
				txtCash.setTextColor(getResources().getColor(android.R.color.white));
				xml.setInput(new StringReader(XMLStorage.StoreCash(1)));
				break;
			case R.id.txtCondition:
				GoogleTracker.run(this, "UA-XXXXXXXX-X", "MAIN/STAGE/STORE/CONDITION");
				txtCondition.setTextColor(getResources().getColor(android.R.color.white));
				xml.setInput(new StringReader(XMLStorage.StoreCondition(1)));
				break;
			case R.id.txtEtc:
				GoogleTracker.run(this, "UA-XXXXXXXX-X", "MAIN/STAGE/STORE/ETC");
				txtEtc.setTextColor(getResources().getColor(android.R.color.white));
				xml.setInput(new StringReader(XMLStorage.StoreEtc(1)));
				break;
			}
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}

		try
		{
			// Walks parser events. An item start tag creates a fresh StoreObject, each child tag
			// fills one field, and the item end tag appends it. nextText reads the element's text
			// and stops on its end tag.
			while (xml.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (xml.getEventType() == XmlPullParser.START_TAG)
				{
					if (xml.getName().equals("item"))
					{
						obj = new StoreObject();
					}
					if (xml.getName().equals("title"))
					{
						obj.title = xml.nextText();
					}
					if (xml.getName().equals("inAppId"))
					{
						obj.inAppId = xml.nextText();
					}
					if (xml.getName().equals("inAppIdSKT"))
					{
						obj.inAppIdSKT = xml.nextText();
					}
					if (xml.getName().equals("inAppIdKT"))
					{
						obj.inAppIdKT = xml.nextText();
					}
					if (xml.getName().equals("inAppIdLG"))
					{
						obj.inAppIdLG = xml.nextText();
					}
					if (xml.getName().equals("inAppIdTTP"))
					{
						obj.inAppIdTTP = xml.nextText();
					}
					if (xml.getName().equals("msg"))
					{
						obj.msg = xml.nextText();
					}
					if (xml.getName().equals("value"))
					{
						// value, cash and category are parsed as integers. A non-numeric text
						// throws, and the catch below then stops parsing.
						obj.value = Integer.parseInt(xml.nextText());
					}
					if (xml.getName().equals("thumb"))
					{
						obj.thumb = xml.nextText();
					}
					if (xml.getName().equals("cash"))
					{
						obj.cash = Integer.parseInt(xml.nextText());
					}
					if (xml.getName().equals("real"))
					{
						obj.real = xml.nextText();
					}
					if (xml.getName().equals("category"))
					{
						obj.category = Integer.parseInt(xml.nextText());
					}
				}
				else if (xml.getEventType() == XmlPullParser.END_TAG)
				{
					if (xml.getName().equals("item"))
					{
						currentList.add(obj);
					}
				}
				xml.next();
			}
		}
		catch (Throwable t)
		{
			Log.e("PRITERIX", "ERROR");
		}

		// Refreshes the list for whatever was parsed, including an empty or partial result.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Confirms an in-game cash purchase, showing the price formatted by FormatHelper. No cash is
	 * deducted unless Yes is pressed, and the edit methods then do the deduction themselves.
	 */
	private void askCash(final StoreObject object, final boolean isCondition)
	{
		CustomDialog.Builder alert = new CustomDialog.Builder(this);
		alert.setTitle(getString(R.string.buy_msg_title));
		alert.setMessage(Html.fromHtml(object.title + getString(R.string.buy_msg_front) + FormatHelper.intToUnitOfCurrency(object.cash) + getString(R.string.cash)
				+ getString(R.string.buy_msg_back)).toString());
		alert.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				if (isCondition)
				{
					editCondition(object);
				}
				else
				{
					editEtc(object);
				}
				dialog.dismiss();
			}
		});
		alert.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		});
		alert.create().show();
	}

	/**
	 * Categories 1 to 4 select the tired, hunger, boring and dirty maximums, and any other
	 * category resets all four conditions. The cap of 300 is checked against the current maximum
	 * before buying. A maximum of 290 therefore still accepts the purchase, and the message shows
	 * the value returned by the append call.
	 */
	private void editCondition(final StoreObject object)
	{
		// 최대 개수 : 300

		CustomDialog.Builder alert = new CustomDialog.Builder(this);
		alert.setTitle(this.getApplication().getString(R.string.msg_50));
		alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		switch (object.category)
		{
		case 1:
			if (ConditionData.getTriedMax(this) >= 300)
			{
				alert.setMessage(getString(R.string.msg_24));
			}
			else
			{
				// Cash is deducted only on the branch that applies the change; a capped maximum
				// costs nothing.
				CashData.appendCash(this, object.cash * -1);
				int value = ConditionData.appendTriedMax(this, object.value);
				alert.setMessage(getString(R.string.msg_25) + value);
			}
			break;
		case 2:
			if (ConditionData.getHungerMax(this) >= 300)
			{
				alert.setMessage(getString(R.string.msg_22));
			}
			else
			{
				CashData.appendCash(this, object.cash * -1);
				int value = ConditionData.appendHungerMax(this, object.value);
				alert.setMessage(getString(R.string.msg_23) + value);
			}
			break;
		case 3:
			if (ConditionData.getBoringMax(this) >= 300)
			{
				alert.setMessage(getString(R.string.msg_18));
			}
			else
			{
				CashData.appendCash(this, object.cash * -1);
				int value = ConditionData.appendBoringMax(this, object.value);
				alert.setMessage(getString(R.string.msg_19) + value);
			}
			break;
		case 4:
			if (ConditionData.getDirtyMax(this) >= 300)
			{
				alert.setMessage(getString(R.string.msg_20));
			}
			else
			{
				CashData.appendCash(this, object.cash * -1);
				int value = ConditionData.appendDirtyMax(this, object.value);
				alert.setMessage(getString(R.string.msg_21) + value);
			}
			break;
		default:
			// Any category other than 1 to 4 always charges and resets the four conditions, with
			// no cap check.
			CashData.appendCash(this, object.cash * -1);
			ConditionData.resetFourCondition(this);
			alert.setMessage(getString(R.string.msg_26));
			break;
		}
		alert.create().show();
	}

	/**
	 * Category 1 is a one-time glass unlock, and owning it already costs nothing. Categories 2 and
	 * 3 are sold only while GoldData's sec or value setting equals 10, which the purchase then
	 * replaces with the item's value. Any other category charges nothing and shows a dialog
	 * without a message.
	 */
	private void editEtc(final StoreObject object)
	{
		CustomDialog.Builder alert = new CustomDialog.Builder(this);
		alert.setTitle(this.getApplication().getString(R.string.msg_50));
		alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		switch (object.category)
		{
		case 1:
			if (ItemLockData.getGlass(this))
			{
				alert.setMessage(getString(R.string.msg_27));
			}
			else
			{
				CashData.appendCash(this, object.cash * -1);
				ItemLockData.setGlass(this, true);
				alert.setMessage(getString(R.string.msg_49));
			}
			break;
		case 2:
			if (GoldData.getSec(this) == 10)
			{
				CashData.appendCash(this, object.cash * -1);
				GoldData.setSec(this, object.value);
				alert.setMessage(getString(R.string.msg_29));
			}
			else
			{
				alert.setMessage(getString(R.string.msg_27));
			}
			break;
		case 3:
			if (GoldData.getValue(this) == 10)
			{
				CashData.appendCash(this, object.cash * -1);
				GoldData.setValue(this, object.value);
				alert.setMessage(getString(R.string.msg_30));
			}
			else
			{
				alert.setMessage(getString(R.string.msg_27));
			}
			break;
		}
		alert.create().show();
	}

	/**
	 * Shows the item's real-money price (object.real) and starts the purchase only on Yes.
	 */
	private void askInApp(final StoreObject object)
	{
		CustomDialog.Builder alert = new CustomDialog.Builder(this);
		alert.setTitle(getString(R.string.buy_msg_title));
		alert.setMessage(Html
				.fromHtml(object.title + getString(R.string.buy_msg_front) + object.real + getString(R.string.real_cash) + getString(R.string.buy_msg_back)).toString());
		alert.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				inApp(object);
				dialog.dismiss();
			}
		});
		alert.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		});
		alert.create().show();
	}

	private void inApp(StoreObject object)
	{
		Log.i("PRITERIX", "inApp 0");

		// Stored before any payment flow starts, because every completion path reads it to know
		// what to credit.
		inAppObject = object;

		switch (1)
		{
		case 5:
			inAppKT();
			break;
		case 6:
			inAppLG();
			break;
		case 7:
			inAppTTP();
			break;
		default:
			inAppBillingObserver();
			break;
		}
	}

	// 결제 내역 복원
	private void restoreTransactions()
	{
		BillingController.restoreTransactions(this);
	}

	private void inAppKT()
	{
		// Each activity-based payment flow passes its own item id under "PARAM_VALUE". The result
		// comes back through onActivityResult with the same IAP_REQUEST_CODE.
		Intent intent = new Intent(this, IAPKTActivity.class);
		intent.putExtra("PARAM_VALUE", inAppObject.inAppIdKT);
		startActivityForResult(intent, DomainConfig.IAP_REQUEST_CODE());
	}

	private void inAppLG()
	{
		Intent intent = new Intent(this, IAPLGActivity.class);
		intent.putExtra("PARAM_VALUE", inAppObject.inAppIdLG);
		startActivityForResult(intent, DomainConfig.IAP_REQUEST_CODE());
	}

	private void inAppTTP()
	{
		Intent intent = new Intent(this, ActMain.class);
		intent.putExtra("PARAM_VALUE", inAppObject.inAppIdTTP);
		startActivityForResult(intent, DomainConfig.IAP_REQUEST_CODE());
	}

	private void inAppBillingObserver()
	{
		// The first call builds and registers an observer that forwards the three billing
		// callbacks to this activity's public methods, then checks billing support. Later calls
		// reuse that observer.
		if (billingObserver == null)
		{
			Log.i("PRITERIX", "inApp 1");

			billingObserver = new AbstractBillingObserver(this)
			{
				@Override
				public void onBillingChecked(boolean supported)
				{
					Log.i("PRITERIX", "inApp 1-1");
					StoreActivity.this.onBillingChecked(supported);
				}

				@Override
				public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state)
				{
					Log.i("PRITERIX", "inApp 1-2");
					StoreActivity.this.onPurchaseStateChanged(itemId, state);
				}

				@Override
				public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response)
				{
					Log.i("PRITERIX", "inApp 1-3");
					StoreActivity.this.onRequestPurchaseResponse(itemId, response);
				}
			};

			BillingController.registerObserver(billingObserver);
			BillingController.checkBillingSupported(this);
		}

		// Every call, the first included, requests the purchase of inAppObject.inAppId. The result
		// arrives later through onRequestPurchaseResponse.
		BillingController.requestPurchase(this, inAppObject.inAppId, true);
		Log.i("PRITERIX", "inApp 2" + inAppObject.inAppId);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Handles the activity-based payment flows in the same way as onRequestPurchaseResponse:
		// other request codes and non-OK results are ignored. A success credits by currentPage,
		// sends the invoice, then clears inAppObject.
		if (requestCode == DomainConfig.IAP_REQUEST_CODE())
		{
			if (resultCode == RESULT_OK)
			{
				String resultMsg = "";

				switch (currentPage)
				{
				case R.id.txtGold:
					resultMsg = getString(R.string.msg_16) + inAppObject.value;
					GoldData.appendGold(this, inAppObject.value);
					break;
				case R.id.txtCash:
					resultMsg = getString(R.string.msg_17) + inAppObject.value;
					CashData.appendCash(this, inAppObject.value);
					break;
				}

				invoiceSend(inAppObject.title);
				inAppObject = null;

				CustomDialog.Builder alert = new CustomDialog.Builder(this);
				alert.setTitle(this.getApplication().getString(R.string.msg_50));
				alert.setMessage(Html.fromHtml(resultMsg).toString());
				alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				alert.create().show();
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		SoundHelper.getInstance().playEft(this, R.raw.click);

		// Back closes the store. Any tab reloads the list for that tab's view id, which becomes
		// the new currentPage.
		switch (view.getId())
		{
		case R.id.btnBack:
			finish();
			break;
		case R.id.txtGold:
		case R.id.txtCash:
		case R.id.txtCondition:
		case R.id.txtEtc:
			setGrid(view.getId());
			break;
		}
	}
}
