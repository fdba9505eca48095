/*
 * Shows the pet's condition values as text and as bars scaled against the width of the imgTriedBg
 * image. setUI runs on every focus gain instead of in onCreate, so getWidth is read after layout
 * and the values are re-read from ConditionData each time. Leaving the screen by onStop or by the
 * store button finishes the pop-up.
 */
package com.dalmera.pet.s1.view.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.view.StoreActivity;
import com.priterix.util.FormatHelper;
import com.priterix.util.GoogleTracker;
import com.priterix.util.R;
import com.priterix.util.RootingHelper;
import com.priterix.util.SoundHelper;

public class ConditionActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition);

		// Sent once per creation, not on each refresh.
		GoogleTracker.run(this, "UA-XXXXXXXX-X", "MAIN/STAGE/CONDITION");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Every focus gain rebuilds the labels and bar widths before the rooting check is made.
		if (hasFocus) {
			this.setUI();

			if (RootingHelper.isRooting()) {
				Toast.makeText(this, this.getString(R.string.msg_45), Toast.LENGTH_SHORT).show();
				this.finish();
			}

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Any stop, such as switching apps, closes the pop-up, so it never resumes hidden.
		this.finish();
	}

	/*
	 * 그래픽 설정 및 텍스트 설정
	 */
	private void setUI() {
		((TextView) this.findViewById(R.id.txtTitle)).setText(this.getString(R.string.condition_title));
		((ImageButton) this.findViewById(R.id.btnExit)).setOnClickListener(this);
		((ImageButton) this.findViewById(R.id.btnStore)).setOnClickListener(this);

		// This background width is the full-bar length for both the condition bars and the trait
		// bars.
		int imgWidth = ((ImageView) this.findViewById(R.id.imgTriedBg)).getWidth();
		int tried = ConditionData.getTried(this);
		int hunger = ConditionData.getHunger(this);
		int boring = ConditionData.getBoring(this);
		int dirty = ConditionData.getDirty(this);

		int triedMax = ConditionData.getTriedMax(this);
		int hungerMax = ConditionData.getHungerMax(this);
		int boringMax = ConditionData.getBoringMax(this);
		int dirtyMax = ConditionData.getDirtyMax(this);

		int smart = ConditionData.getSmart(this);
		int sexy = ConditionData.getSexy(this);
		int pure = ConditionData.getPure(this);
		int cute = ConditionData.getCute(this);
		int popularity = ConditionData.getPopularity(this);

		((TextView) this.findViewById(R.id.txtTried)).setText(tried + "/" + triedMax);
		((TextView) this.findViewById(R.id.txtHunger)).setText(hunger + "/" + hungerMax);
		((TextView) this.findViewById(R.id.txtBoring)).setText(boring + "/" + boringMax);
		((TextView) this.findViewById(R.id.txtDirty)).setText(dirty + "/" + dirtyMax);

		((TextView) this.findViewById(R.id.txtSmart)).setText(FormatHelper.intToUnitOfCurrency(smart));
		((TextView) this.findViewById(R.id.txtSexy)).setText(FormatHelper.intToUnitOfCurrency(sexy));
		((TextView) this.findViewById(R.id.txtPure)).setText(FormatHelper.intToUnitOfCurrency(pure));
		((TextView) this.findViewById(R.id.txtCute)).setText(FormatHelper.intToUnitOfCurrency(cute));

		// Labels were set above with raw values, so these floors only affect the bars. Each bar
		// keeps at least a tenth of its max, by integer division; for example, max 100 with tried
		// 3 draws 10, which is 10% width.
		if (tried <= (triedMax / 10))
			tried = (triedMax / 10);
		if (hunger <= (hungerMax / 10))
			hunger = (hungerMax / 10);
		if (boring <= (boringMax / 10))
			boring = (boringMax / 10);
		if (dirty <= (dirtyMax / 10))
			dirty = (dirtyMax / 10);

		// Trait bars get the same treatment with a fixed range of 50 to 500; for example, smart 20
		// draws as 50/500, which is 10%.
		if (smart <= 50)
			smart = 50;
		if (sexy <= 50)
			sexy = 50;
		if (pure <= 50)
			pure = 50;
		if (cute <= 50)
			cute = 50;
		if (popularity <= 50)
			popularity = 50;

		// The 500 cap equals the divisor used for the trait bars below, so none exceeds the
		// background; for example, imgWidth 300 and cute 250 give 150px.
		if (smart >= 500)
			smart = 500;
		if (sexy >= 500)
			sexy = 500;
		if (pure >= 500)
			pure = 500;
		if (cute >= 500)
			cute = 500;

		((ImageView) this.findViewById(R.id.imgTried)).getLayoutParams().width = (int) (imgWidth * ((float) tried / ConditionData
				.getTriedMax(this)));
		((ImageView) this.findViewById(R.id.imgHunger)).getLayoutParams().width = (int) (imgWidth * ((float) hunger / ConditionData
				.getHungerMax(this)));
		((ImageView) this.findViewById(R.id.imgBoring)).getLayoutParams().width = (int) (imgWidth * ((float) boring / ConditionData
				.getBoringMax(this)));
		((ImageView) this.findViewById(R.id.imgDirty)).getLayoutParams().width = (int) (imgWidth * ((float) dirty / ConditionData
				.getDirtyMax(this)));

		((ImageView) this.findViewById(R.id.imgSmart)).getLayoutParams().width = (int) (imgWidth * ((float) smart / 500));
		((ImageView) this.findViewById(R.id.imgSexy)).getLayoutParams().width = (int) (imgWidth * ((float) sexy / 500));
		((ImageView) this.findViewById(R.id.imgPure)).getLayoutParams().width = (int) (imgWidth * ((float) pure / 500));
		((ImageView) this.findViewById(R.id.imgCute)).getLayoutParams().width = (int) (imgWidth * ((float) cute / 500));
	}

	@Override
	public void onClick(View v) {
		SoundHelper.getInstance().playEft(this, R.raw.click);

		// The store opens on the condition tab, and this pop-up then finishes.
		switch (v.getId()) {
			case R.id.btnExit:
				this.finish();
				break;
			case R.id.btnStore:
				Intent intent = new Intent(this, StoreActivity.class);
				// R.id.txtCondition is passed as the "tab" extra, the same key showStoreDialog in
				// ActionActivity uses for its gold tab.
				intent.putExtra("tab", R.id.txtCondition);
				this.startActivity(intent);
				this.finish();
				break;
			default:
				break;
		}
	}

}
