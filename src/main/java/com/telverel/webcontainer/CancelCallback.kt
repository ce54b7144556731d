package com.telverel.webcontainer

/**
 * Tells the page's pending file chooser callback that nothing was chosen and releases it.
 */
class CancelCallback(private val fragment: WebContainerFragment) : () -> Unit {
    override fun invoke() {
        fragment.filePathCallback?.onReceiveValue(null)
        fragment.filePathCallback = null
    }
}
