/*
 * Checks three sets of rules. ConditionData keeps needs between 0 and a maximum that itself stops
 * at 300. getEnding picks an ending movie from the highest stat once a stat reaches 300. Gold
 * added while no security provider is installed can still be read once the providers are back.
 * Each test starts from Robolectric's fresh application, so stored values start over.
 */
package com.dalmera.pet.s1.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.security.Provider;
import java.security.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class ConditionRulesTest {
	/**
	 * Application context whose stored condition and gold data the ConditionData and GoldData
	 * calls read and write.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void needsStayWithinZeroAndTheirMaxWhichStopsAt300() {
		// A negative gain from 0 stays at 0, and 150 from 0 stops at the starting max of 100.
		ConditionData.appendHunger(ctx, -5);
		assertEquals(0, ConditionData.getHunger(ctx));
		ConditionData.appendHunger(ctx, 150);
		assertEquals(100, ConditionData.getHunger(ctx));
		// appendHungerMax returns the new max: 100 + 150 = 250, then 250 + 100 stops at 300.
		assertEquals(250, ConditionData.appendHungerMax(ctx, 150));
		assertEquals(300, ConditionData.appendHungerMax(ctx, 100));
		// With the max at 300, a gain of 500 stops at 300.
		ConditionData.appendHunger(ctx, 500);
		assertEquals(300, ConditionData.getHunger(ctx));
		ConditionData.appendSmart(ctx, -10);
		assertEquals(0, ConditionData.getSmart(ctx));

		// resetFourCondition brings hunger and dirty back to 0 but keeps the raised max of 300.
		ConditionData.appendDirty(ctx, 40);
		ConditionData.resetFourCondition(ctx);
		assertEquals(0, ConditionData.getHunger(ctx) + ConditionData.getDirty(ctx));
		assertEquals(300, ConditionData.getHungerMax(ctx));
	}

	/**
	 * Clears every stat, appends each value from zero, and returns getEnding's movie name, or null
	 * when none applies.
	 */
	private String ending(int smart, int sexy, int pure, int cute, int popularity) {
		ConditionData.clear(ctx);
		ConditionData.appendSmart(ctx, smart);
		ConditionData.appendSexy(ctx, sexy);
		ConditionData.appendPure(ctx, pure);
		ConditionData.appendCute(ctx, cute);
		ConditionData.appendPopularity(ctx, popularity);
		return ConditionData.getEnding(ctx);
	}

	@Test
	public void theHighestStatFrom300ChoosesTheEnding() {
		// No stat reaches 300, so there is no ending.
		assertNull(ending(299, 299, 299, 299, 299));
		// With smart highest, popularity 149 gives m_ending_0001 and 150 gives m_ending_0007.
		assertEquals("m_ending_0001", ending(300, 0, 0, 0, 149)); // nurse
		assertEquals("m_ending_0007", ending(300, 0, 0, 0, 150)); // announcer
		assertEquals("m_ending_0005", ending(0, 320, 0, 0, 0)); // bartender
		// Sexy alone at 320 gives m_ending_0005, but with pure at 300 and popularity at 160 the
		// same sexy gives m_ending_0004.
		assertEquals("m_ending_0004", ending(0, 320, 300, 0, 160)); // model
		assertEquals("m_ending_0003", ending(100, 200, 300, 0, 0)); // housewife
		assertEquals("m_ending_0006", ending(0, 0, 300, 310, 0)); // singer
		assertEquals("m_ending_0001", ending(300, 300, 300, 300, 0)); // ties keep smart first
	}

	@Test
	public void goldSavedWhileEncryptionFailsIsReadOnceItWorksAgain() {
		Provider[] providers = Security.getProviders();
		// Removing every provider makes encryption fail during appendGold. The finally block puts
		// them back so the read below and later tests have them again.
		for (Provider p : providers) Security.removeProvider(p.getName());
		try {
			GoldData.appendGold(ctx, 30);
		} finally {
			for (Provider p : providers) Security.addProvider(p);
		}
		assertEquals(30, GoldData.getGold(ctx));
	}
}
