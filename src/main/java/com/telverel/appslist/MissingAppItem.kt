/*
 * A row item that carries only the callback run when the user picks it.
 */
package com.telverel.appslist

import adapters.AdapterItem

class MissingAppItem(val onTryOther: () -> Unit) : AdapterItem {
    override fun isSameItem(other: AdapterItem) {}
    override fun isSameContent(other: AdapterItem) {}
}
