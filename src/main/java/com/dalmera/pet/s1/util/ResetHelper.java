/*
 * Resets state by calling clear on ConditionData, LevelData, SleepData and EventData in turn, each
 * with the given context.
 */
package com.dalmera.pet.s1.util;

import android.content.Context;

import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.data.EventData;
import com.dalmera.pet.s1.data.LevelData;
import com.dalmera.pet.s1.data.SleepData;

public class ResetHelper {

	public static void factoryReset(Context ctx) {
		ConditionData.clear(ctx);
		LevelData.clear(ctx);
		SleepData.clear(ctx);
		EventData.clear(ctx);
	}
}
