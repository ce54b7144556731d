/*
 * Abstract broadcast receiver base that carries an atomic registration flag, initially false.
 */
package app.receiver

import android.content.BroadcastReceiver
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseBroadcastReceiver: BroadcastReceiver() {
    val registered: AtomicBoolean = AtomicBoolean(false)
}
