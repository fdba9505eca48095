/*
 * Shows a menu of five buttons and opens one of five mini-game activities when a button is tapped.
 * onCreate inflates the layout and registers this activity as the one click listener for every
 * button. onClick then maps the tapped view's id to the matching activity class and starts it.
 */
package com.dalmera.pet.s1.minigame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalmera.pet.s1.minigame.balloon.BalloonActivity;
import com.dalmera.pet.s1.minigame.charm.CharmActivity;
import com.dalmera.pet.s1.minigame.glass.GlassActivity;
import com.dalmera.pet.s1.minigame.order.OrderActivity;
import com.dalmera.pet.s1.minigame.paparazzo.PaparazzoActivity;

public class MiniGameActivity extends Activity implements View.OnClickListener {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// All five buttons share this listener, so onClick has to tell them apart by view id.
		findViewById(R.id.btnPaparazzo).setOnClickListener(this);
		findViewById(R.id.btnBalloon).setOnClickListener(this);
		findViewById(R.id.btnGlass).setOnClickListener(this);
		findViewById(R.id.btnCharm).setOnClickListener(this);
		findViewById(R.id.btnOrder).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		if (view.getId() == R.id.btnPaparazzo) {
			intent = new Intent(this, PaparazzoActivity.class);
		} else if (view.getId() == R.id.btnBalloon) {
			intent = new Intent(this, BalloonActivity.class);
		} else if (view.getId() == R.id.btnGlass) {
			intent = new Intent(this, GlassActivity.class);
		} else if (view.getId() == R.id.btnCharm) {
			intent = new Intent(this, CharmActivity.class);
		} else if (view.getId() == R.id.btnOrder) {
			intent = new Intent(this, OrderActivity.class);
		}
		// Started with startActivity rather than startActivityForResult, so any result a game sets
		// with setResult is not delivered back here.
		startActivity(intent);
	}
}
