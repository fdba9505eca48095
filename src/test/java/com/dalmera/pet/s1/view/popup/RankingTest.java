/*
 * Runs the ranking popup against a local GameServer that is started before each test and stopped
 * after it, and waits on the popup's asynchronous loads with HostRun.until. The server is seeded
 * so that the list's rows, its paging and the player's own rank can each be checked exactly.
 */
package com.dalmera.pet.s1.view.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmera.pet.s1.HostRun;
import com.dalmera.pet.s1.config.DomainConfig;
import com.dalmera.pet.s1.data.UserData;
import com.dalmera.pet.s1.server.GameServer;
import com.priterix.util.R;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		server = HostRun.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void showsTheOwnRankThenFiftyRowsAndTheMoreRowLoadsTheNext() throws Exception {
		int top = 0;
		// Registers 60 players at levels 1 to 60. top keeps the id of the last one registered, the
		// level-60 player, who ranks first.
		for (int lv = 1; lv <= 60; lv++) server.status(top = server.register("player" + lv, DomainConfig.IME_CODE()), lv, 0);
		int me = server.register(UserData.getUserIdent(app.getContentResolver()), DomainConfig.IME_CODE());
		// At level 30 the device's own user has 30 players above it (levels 31 to 60), which gives
		// rank 31.
		server.status(me, 30, 5);

		final RankingActivity activity = Robolectric.buildActivity(RankingActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list);
		final TextView myRank = (TextView) activity.findViewById(R.id.txtMyRank);
		// The first page holds 51 rows: 50 ranks plus the row that loads more.
		HostRun.until("the first page", () -> list.getAdapter().getCount() == 51 && myRank.length() > 0);
		assertEquals(app.getString(R.string.msg_53) + "31", myRank.getText().toString());
		assertEquals("(User ID : " + me + ")", ((TextView) activity.findViewById(R.id.txtUserNo)).getText().toString());
		assertEquals("[ 1 ]  user no : " + top + " (60LV)", list.getAdapter().getItem(0));

		ListAdapter rows = list.getAdapter();
		// Clicking row 50, the load-more row, fetches the rest: 61 ranks plus that row make 62.
		// The adapter read before the click is the same one that grows afterwards.
		list.performItemClick(rows.getView(50, null, list), 50, rows.getItemId(50));
		HostRun.until("the next page", () -> list.getAdapter().getCount() == 62);
		// Rank 61 is the level-1 player; it was registered first and has user number 1.
		assertEquals("[ 61 ]  user no : 1 (1LV)", rows.getItem(60));

		activity.findViewById(R.id.btnExit).performClick();
		assertTrue(activity.isFinishing());
	}
}
