/*
 * Pairs one TelverelApp with the callback the apps list runs when its row is chosen.
 */
package com.telverel.appslist

import adapters.AdapterItem
import com.telverel.core.data.model.TelverelApp

class AppItem(val onSelected: (TelverelApp) -> Unit, val item: TelverelApp) : AdapterItem {
    override fun isSameItem(other: AdapterItem) {}
    override fun isSameContent(other: AdapterItem) {}
}
