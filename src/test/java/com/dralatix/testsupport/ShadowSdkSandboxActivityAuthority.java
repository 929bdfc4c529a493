/*
 * Robolectric shadow that makes isSdkSandboxActivityIntent answer false for every context and
 * intent. Activities started in tests are therefore never handled as SDK sandbox activities.
 */
package com.dralatix.testsupport;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host configuration: tab activities are never SDK sandbox activities here. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
