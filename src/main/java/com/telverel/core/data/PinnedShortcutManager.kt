/*
 * Asks the launcher to pin a home screen shortcut for one app index and re-enables it if it is
 * disabled. It then passes the ids of all other pinned shortcuts to
 * ShortcutEditorHelper.disableAppShortcuts. Instances come from create, which returns null below
 * Android O. handlePinnedIcons is the only entry point, and it assigns the lateinit
 * shortcutManager before any helper reads it.
 */
package com.telverel.core.data

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import com.telverel.MainActivity
import config.BuildConfig

class PinnedShortcutManager(private val context: Context) {

    private lateinit var shortcutManager: ShortcutManager

    companion object {

        /**
         * Holds the application context, so the manager does not keep an Activity alive.
         */
        fun create(context: Context): PinnedShortcutManager? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                PinnedShortcutManager(context.applicationContext)
            else null
    }

    /**
     * getIdentifier returns 0 when no mipmap has the given name in that package.
     */
    @SuppressLint("DiscouragedApi")
    private fun getMipMap(name: String): Int =
        context.resources.getIdentifier(name, "mipmap", "com.telverel.app")

    private fun getPublishedShortcuts(): List<ShortcutInfo> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            shortcutManager.pinnedShortcuts
        } else emptyList()

    // Shortcut id: fixed prefix followed by the index
    private fun manufactureId(index: Int) =
        "2131755082$index"

    private fun publishIcon(index: Int, label: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        if (!shortcutManager.isRequestPinShortcutSupported) return
        val id = manufactureId(index)
        val iconId = getMipMap(id)
        // With no matching mipmap there is no icon, so nothing is requested.
        if (iconId == 0) return
        val pi = ShortcutInfo.Builder(context, id)
            .setIntent(Intent(Intent.ACTION_VIEW, null, context, MainActivity::class.java))
            .setShortLabel(label)
            .setIcon(Icon.createWithResource(context, iconId))
            .build()
        // The launcher may show a confirmation, so the pin is not necessarily in place when this
        // returns.
        shortcutManager.requestPinShortcut(pi, null)
    }

    fun handlePinnedIcons(index: Int, appName: String) {
        if (!BuildConfig.ENABLE_APP_SHORTCUTS) return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // Must run before getPublishedShortcuts or publishIcon, because both read the lateinit
        // field and would throw if it were unset.
        shortcutManager = (context.getSystemService(ShortcutManager::class.java)
            ?: return)
        val myId = manufactureId(index)
        // This snapshot is taken before any new request, so a shortcut requested below does not
        // appear in the loop.
        val published = getPublishedShortcuts()
        val pinnedIds = mutableListOf<String>()
        if (published.none { it.id == myId }) {
            publishIcon(index, appName)
        }
        for (it in published) {
            // Collects every foreign id, so with two other pins and this one pinned, the helper
            // receives two ids.
            if (it.id != myId) pinnedIds += it.id
            else if (!it.isEnabled) shortcutManager.enableShortcuts(listOf(it.id))
        }
        ShortcutEditorHelper.disableAppShortcuts(shortcutManager, ArrayList(pinnedIds))
    }
}
