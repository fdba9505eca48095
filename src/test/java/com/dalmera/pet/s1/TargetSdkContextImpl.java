package com.dalmera.pet.s1;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import android.content.Intent;
import android.os.Build;

/**
 * Host side: Robolectric refuses implicit service intents whatever the app targets; Android refuses them only
 * from target 21 on. The game targets 10 and starts its services by action, so this keeps Android's rule.
 * Registered for every run in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class TargetSdkContextImpl extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		// From target 21 (LOLLIPOP) on, Robolectric's own check still runs and still throws. Below
		// it, an implicit service intent goes through unchecked.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
