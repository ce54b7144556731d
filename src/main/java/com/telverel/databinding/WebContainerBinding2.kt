/*
 * Binds a web container screen to a WebContainerViewModel: the colors and visibility of its close
 * button and title, the bottom padding, a progress spinner, and the page in its WebView. Model
 * property changes set bits in mDirtyFlags through onFieldChange, and executeBindings consumes
 * them under a lock. Bit 1024 marks the full rebind that attaches the click listeners. When the
 * URL-related bits are dirty, it sets cookies for the app domain and loads a small page that
 * writes device details into localStorage and then redirects to the target link.
 */
package com.telverel.databinding

import android.graphics.Color
import android.os.Build
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.core.graphics.drawable.DrawableCompat
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.ViewBindingAdapter

import com.telverel.app.R
import com.telverel.generated.callback.ClickCallback
import com.telverel.webcontainer.SignOutAction
import com.telverel.webcontainer.WebContainerViewModel
import com.telverel.webcontainer.setHexBackground

import java.net.URL
import timber.log.Timber
import java.util.Locale

/**
 * Slots 2, 3 and 4 of the 6-slot array go to the base class as a TextView, an image view and a
 * WebView.
 */
class WebContainerBinding2 private constructor(
    bindingComponent: DataBindingComponent?, root: View, bindings: Array<Any?>) : WebContainerBinding(bindingComponent, root,
    bindings[3] as AppCompatImageView?, bindings[2] as TextView?, bindings[4] as WebView?)
    , ClickCallback.Callback {

    /**
     * mapBindings fills 6 slots using the spinner include. No views are located by id.
     */
    constructor(bindingComponent: DataBindingComponent?, root: View) : this(
        bindingComponent, root,
        ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, null))

    /**
     * Bits 0x1 to 0x200 track the model and its fields, and 1024 is a full rebind. The starting
     * value -1 sets all bits until invalidateAll replaces it.
     */
    private var mDirtyFlags: Long = -1L
    /**
     * Spinner binding from slot 5, shown while progress is below 100.
     */
    private val mIncludeLayout: VisibleFrameBinding
    /**
     * Inner layout from slot 1, which receives the keyboard bottom padding.
     */
    private var mRoot: ConstraintLayout
    /**
     * Identifier 1 is for titleText. mCallback4 carries identifier 2 for buttonClose.
     */
    private val mCallback3: ClickCallback
    private val mCallback4: ClickCallback
    /**
     * Identifier 1 is the title click, which asks for sign-out confirmation. Identifier 2 is the
     * close button, which loads the app's home page and so needs an app. Nothing happens without a view
     * model.
     */
    override fun onClick(viewIdentifier: Int) {
        var v: WebContainerViewModel?
        if (1 == viewIdentifier) {
            v = this.viewModel
            if (v != null) {
                Timber.i("Requesting sign out")
                val l = v.view

                l?.confirmSignOut(SignOutAction(v))
            }
        } else if (2 == viewIdentifier) {
            v = this.viewModel
            if (v != null) {
                val a = v.telverelApp
                if (a != null) {
                    val l = v.view
                    l?.showLoading(a.domainWithLink())
                }
            }

        }
    }

    override fun executeBindings() {

        var dirtyFlags: Long
        // Reading and clearing in one locked step keeps changes reported later for the next pass.
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags
            this.mDirtyFlags = 0L
        }

        val vm = this.viewModel
        var domain: String? = null
        var cookie: Pair<String?, String?>? = null
        var contactLinkForJS: String? = null
        var mUrl: String? = null
        var mTelverelBGColor: String? = null
        var mTelverelFGColor: String? = null
        var viewMask = 0
        var mVisible = false
        var mBottomInset: Int = 0

        // 2047 covers bits 0x1 to 0x400. Each mask adds 0x1 and 1024 to field bits. 1505 joins
        // four field bits (0x20, 0x40, 0x80, 0x100) because the cookie, domain and both URLs are
        // read together.
        if (dirtyFlags and 2047L != 0L) {
            if (dirtyFlags and 1505L != 0L && vm != null) {
                cookie = Pair(vm.telverelApp?.contactAuthCookieKey, vm.telverelApp?.contactAuthCookieValue)
                domain = vm.telverelApp?.domain
                contactLinkForJS = vm.notificationUrl
                mUrl = vm.url
            }
            if (dirtyFlags and 1537L != 0L && vm != null) {
                // Example: progress 99 shows the spinner, while 100 or more hides it.
                mVisible = vm.progress < 100
            }
            if (dirtyFlags and 1029L != 0L) {
                var loadingVisible = false
                if (vm != null) {
                    loadingVisible = vm.isBottomOverlayVisible
                }
                // The close button and title are GONE, not just hidden, while the overlay flag is
                // false.
                viewMask = if (!loadingVisible) View.GONE else View.VISIBLE
            }
            if (dirtyFlags and 1041L != 0L && vm != null) {
                mTelverelFGColor = vm.telverelFGColor
            }
            if (dirtyFlags and 1027L != 0L && vm != null) {
                mBottomInset = vm.keyboardBottomPadding
            }
            if (dirtyFlags and 1033L != 0L && vm != null) {
                mTelverelBGColor = vm.telverelBGColor
            }
        }
        // Listeners are attached only on a full rebind, not on each model change.
        if (dirtyFlags and 1024L != 0L) {
            this.buttonClose.setOnClickListener(this.mCallback4)
            this.titleText.setOnClickListener(this.mCallback3)
        }
        if (dirtyFlags and 1029L != 0L) {
            this.buttonClose.visibility = viewMask
            this.titleText.visibility = viewMask
        }
        if (dirtyFlags and 1033L != 0L) {
            // A null background color is passed as an empty string.
            setHexBackground(this.buttonClose, mTelverelBGColor.orEmpty())
            setHexBackground(this.titleText, mTelverelBGColor.orEmpty())
        }
        if (dirtyFlags and 1041L != 0L) {
            val colorAsHexString: String = mTelverelFGColor.orEmpty()
            // An empty foreground color leaves the tint and text color as they are. Any other
            // value is prefixed with # and must parse with Color.parseColor, which throws
            // IllegalArgumentException otherwise.
            if (colorAsHexString.isNotEmpty()) {
                DrawableCompat.setTint(DrawableCompat.wrap(this.buttonClose.drawable), Color.parseColor("#" + colorAsHexString))
            }
            if (colorAsHexString.isNotEmpty()) {
                this.titleText.setTextColor(Color.parseColor("#" + colorAsHexString))
            }
        }
        // Example: a progress change sets only 0x200. Since 0x200 and 1505 share no bit, just the
        // spinner updates and the page below is not reloaded.
        if (dirtyFlags and 1537L != 0L) {
            mIncludeLayout.setVisible(mVisible)
        }
        if (dirtyFlags and 1027L != 0L) {
            ViewBindingAdapter.setPaddingBottom(mRoot, mBottomInset.toFloat())
        }
        if (dirtyFlags and 1505L != 0L) {
            // With no model, cookie stays null and is replaced by a pair of nulls.
            val webCookie: Pair<String?, String?> = cookie ?: Pair(null, null)
            // Nothing is loaded unless the url, the domain and the cookie key are all non-null. A
            // null telverelApp gives both a null key and a null domain.
            if (mUrl != null && domain != null) {
                val cookieKey = webCookie.first
                if (cookieKey != null) {
                    val manager = CookieManager.getInstance()
                    manager.setCookie(
                        domain,
                        cookieKey + "=" + webCookie.second + ";"
                    )
                    // Both cookies are set for the same domain before the page loads.
                    manager.setCookie(domain, "isNativeApp=true;")
                    // The notification URL wins over the plain URL. URL(link) throws
                    // MalformedURLException for an unparseable link. The base URL is https plus
                    // that link's host, so the localStorage writes below land in that origin.
                    val link = if (contactLinkForJS != null) contactLinkForJS else mUrl
                    val rootUrl = "https://" + URL(link).host
                    // Each pair becomes one localStorage.setItem statement with its value passed
                    // through escapeJs, for example O'Neil becomes O\'Neil. A null manufacturer or
                    // model becomes (unknown).
                    val asHTMLForWeb =
                        mapOf("X-Mobile-OS" to "Android ${Build.VERSION.RELEASE}, SDK ${Build.VERSION.SDK_INT}",
                            "X-Mobile-Version" to "3.7 (68129)",
                            "X-Device-Manufacturer" to (Build.MANUFACTURER ?: "(unknown)"),
                            "X-Device-Type" to (Build.MODEL ?: "(unknown)"))
                        .map { (key, value) -> "localStorage.setItem('$key', '${escapeJs(value)}');" }.joinToString(
                            separator = "\n"
                        )
                    // The page script stores the values and then calls window.location.replace,
                    // which moves to the link without keeping the bootstrap page in history.
                    // trimIndent strips the shared leading whitespace first.
                    webView.loadDataWithBaseURL(
                        rootUrl,
                        ("\n\t\t<html>\n\t\t\t<head>\n\t\t\t\t<script>\n\t\t\t\t\t" + asHTMLForWeb
                            + "\n\t\t\t\t \twindow.location.replace('" + escapeJs(link)
                            + "');\n\t\t\t\t</script>\n\t\t\t</head>\n\t\t\t<body></body>\n\t\t</html>").trimIndent(),
                        "text/html",
                        "UTF-8", null
                    )
                }
            }
        }
        // Runs the spinner include's pending bindings after this binding's own views are set.
        executeBindingsOn(mIncludeLayout)

    }

    /**
     * Bindings are pending when either this binding or the spinner include has dirty state.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        return mIncludeLayout.hasPendingBindings()
    }

    override fun invalidateAll() {
        synchronized(this) {
            // Replaces the flags, since every branch mask in executeBindings contains 1024.
            this.mDirtyFlags = 1024L
        }
        mIncludeLayout.invalidateAll()
        requestRebind()
    }

    /**
     * Only slot 0, the view model, is handled. Example: field 22 gives 0x2, which matches only
     * mask 1027, so the next pass just updates the bottom padding. Unknown field ids return false
     * without touching the flags.
     */
    override fun onFieldChange(localFieldId: Int, sender: Any?, fieldId: Int): Boolean{
        return when(localFieldId) {
            0 -> {
                var mask = 0L
                when(fieldId) {
                    0 -> mask = 1L
                    22 -> mask = 2L
                    6 -> mask = 4L
                    2 -> mask = 8L
                    3 -> mask = 16L
                    34 -> mask = 32L
                    24 -> mask = 64L
                    12 -> mask = 128L
                    13 -> mask = 256L
                    17 -> mask = 512L
                }
                if (mask == 0L) false else {
                    synchronized(this) {
                        this.mDirtyFlags = this.mDirtyFlags or mask
                    }
                    true
                }
            }else -> false
        }
    }

    override fun setVariable(variableId: Int, viewModel: Any?): Boolean {
        var variableSet = false
        // Only variable id 37 is accepted. Setting it ORs in 0x1, which is part of every field
        // mask, so all properties are re-read but the listeners are not re-attached.
        if (37 == variableId) {
            val model = viewModel as WebContainerViewModel?
            updateRegistration(0, model)
            this.viewModel = model
            synchronized(this) {
                this.mDirtyFlags = this.mDirtyFlags or 1L
            }
            notifyPropertyChanged(37)
            requestRebind()
            variableSet = true
        }
        return variableSet
    }

    companion object {
        /**
         * Six slots, matching the count given to mapBindings.
         */
        private var includes: ViewDataBinding.IncludedLayouts = ViewDataBinding.IncludedLayouts(6)

        init {
            // Slot 5 holds the included solid spinner.
            // Its parent is slot 1, the inner layout.
            includes.setIncludes(1, arrayOf("telverel_solid_spinner"), intArrayOf(5), intArrayOf(R.layout.telverel_solid_spinner))
        }

        /** Escapes a value for use inside a single-quoted JavaScript string literal. */
        private fun escapeJs(value: String): String = value
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("<", "\\x3C")
    }

    /**
     * Runs after the property initializers. It clears the tags on the bound views, tags the root
     * with this binding under R.id.dataBinding, and schedules the first full rebind.
     */
    init {
        this.mDirtyFlags = -1L
        this.buttonClose.setTag(null as Any?)
        this.titleText.setTag(null as Any?)
        (bindings[0] as ConstraintLayout).setTag(null as Any?)
        mIncludeLayout = bindings[5] as VisibleFrameBinding
        setContainedBinding(mIncludeLayout)
        mRoot = bindings[1] as ConstraintLayout
        (mRoot as View).setTag(null as Any?)
        this.webView.setTag(null as Any?)
        root.setTag(R.id.dataBinding, this)
        // The callbacks are created before invalidateAll, so the first full rebind can attach
        // them.
        mCallback3 = ClickCallback(this, 1)
        mCallback4 = ClickCallback(this, 2)
        this.invalidateAll()
    }
}
