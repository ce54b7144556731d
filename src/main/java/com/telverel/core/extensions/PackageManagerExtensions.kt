/*
 * Wraps PackageManager lookups so callers make one call on every API level: from API 33 the
 * flag-object overloads are used, and below it the deprecated int-flag overloads.
 */
package com.telverel.core.extensions

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

@Suppress("DEPRECATION")
fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): PackageInfo? = try {
    if (Build.VERSION.SDK_INT >= 33) {
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        getPackageInfo(packageName, flags)
    }
} catch (e: Throwable) {
    // Any exception, such as a package that is not installed, yields null instead of propagating.
    null
}

fun PackageManager.canResolveIntent(intent: Intent) =
    if (Build.VERSION.SDK_INT >= 33) {
        queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong()))
    } else {
        @Suppress("DEPRECATION")
        queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
    }
        .isNotEmpty()
