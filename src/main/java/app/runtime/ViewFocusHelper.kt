/*
 * Wraps one untyped value whose meaning depends on which constructor built it, and each method
 * casts that value to the type it needs: a pattern cache for matching, a reveal holder for showing
 * a view, Resources for wrapping cached resources. The Int constructor builds a fresh map, deque,
 * async main-thread Handler or pattern cache from a code, and fromRootView stores a LinearLayout.
 * Calling a method on a helper built around another type fails with ClassCastException.
 */
package app.runtime

import android.content.res.Resources
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.work.impl.WorkDatabase
import app.anim.RevealHolder
import app.drawable.ResourceDrawableWrapper
import app.format.PatternDescriptor
import app.options.ConversionOptions
import app.regex.PatternCache
import app.resources.CachedResource
import app.transcode.ResourceConverter
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.util.ArrayDeque
import java.util.HashMap

class ViewFocusHelper:ResourceConverter {
    val value: Any?
    constructor(value: Any?){
        this.value=value
    }
    constructor(field: Field){
        value = field
    }
    constructor(resources: Resources){
        value = resources
    }
    constructor(viewGroup: ViewGroup){
        // Holds the group's overlay, not the group itself.
        value = viewGroup.overlay
    }
    constructor(workDatabase: WorkDatabase){
        value=workDatabase
    }

    fun matchesPattern(text: CharSequence, pattern: PatternDescriptor): Boolean {
        val startPattern: String = pattern.regex
        // An empty regex never matches, and the cache is not consulted.
        if (startPattern.length == 0) {
            return false
        }
        val patternPrefixStarting = (value as PatternCache).patternFor(startPattern)
        val matcher = patternPrefixStarting.matcher(text)
        // The result is true only when the whole text matches; e.g. regex ab on text abc passes
        // lookingAt but fails matches, giving false.
        return if (matcher.lookingAt()) {
            matcher.matches()
        } else {
            false
        }
    }

    fun revealView(){
        val holder = value as RevealHolder
        // The hide animation is cancelled in every case; only an INVISIBLE view is made visible,
        // prepared and animated in, so a GONE or already visible view is left as it is.
        holder.hideAnimator.cancel()
        if(holder.view.getVisibility() == View.INVISIBLE) {
            holder.view.setVisibility(View.VISIBLE)
            holder.prepare()
            holder.showAnimator.start()
        }
    }

    override fun convert(iconCompat: CachedResource?, options: ConversionOptions): CachedResource? {
        val resources: Resources = value as Resources
        // A null cached resource gives null; otherwise it is wrapped together with the held
        // Resources.
        return if (iconCompat == null) null else ResourceDrawableWrapper(resources, iconCompat)
    }

    constructor(i: Int) {
        // The code picks the held object: 1 a HashMap, 3 an async main-looper Handler, 11 a
        // PatternCache of 100, any other an ArrayDeque.
        value = when (i) {
            1 -> HashMap<Any, Any>()
            3 -> {
                val mainLooper = Looper.getMainLooper()
                Build.VERSION.SDK_INT.let {
                    val lambda: ()->Handler =
                        {if (it >= Build.VERSION_CODES.P) {
                            Handler.createAsync(mainLooper)
                        } else try {
                            Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
                                .newInstance(mainLooper, null, true)
                        } catch (e: InvocationTargetException) {
                            // A RuntimeException or Error thrown inside the constructor is
                            // rethrown unwrapped; any other cause is wrapped in RuntimeException.
                            val cause = e.cause
                            when (cause) {
                                is RuntimeException -> throw cause
                                is Error -> throw cause
                                else -> throw RuntimeException(cause)
                            }
                        } catch (e: IllegalAccessException) {
                            // If the constructor cannot be reached, a plain synchronous
                            // main-looper Handler is used after a warning.
                            Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                            Handler(mainLooper)
                        } catch (e: InstantiationException) {
                            Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                            Handler(mainLooper)
                        } catch (e: NoSuchMethodException) {
                            Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                            Handler(mainLooper)
                        }
                    }
                    lambda()
                }
            }
            11 -> PatternCache(100)
            else -> ArrayDeque<Any>()
        }
    }

    companion object {
        @JvmStatic
        public fun fromRootView(view: View?): ViewFocusHelper{
            // A null view fails with NullPointerException naming rootView; a view that is not a
            // LinearLayout fails at the cast below.
            if (view == null) {
                throw NullPointerException("rootView")
            }
            val linearLayout = view as LinearLayout
            // Stores the layout itself rather than its overlay.
            return ViewFocusHelper(linearLayout as Any)
        }
    }


}
