/*
 * Changes a shared bitrate by ten percent on each call. Raising it clears the stream's reduced
 * flag and caps the value at maxBitrate; lowering it sets the flag and floors the value at
 * minBitrate.
 */
package app.bitrate

import androidx.activity.e_2
import stream.StreamControl
import util.MathUtils

internal class BitrateAdjuster(
    private val direction: Int,
    private val state: BitrateState,
) : Function1<StreamControl, Unit> {

    override fun invoke(streamControl: StreamControl) {
        if (e_2.n(direction)) {
            streamControl.setReduced(false)
            // Example: 1000 becomes 1100, or 1050 if maxBitrate is 1050.
            state.bitrate = MathUtils.roundToLong(state.bitrate * 1.1)
                .coerceAtMost(state.maxBitrate)
        } else {
            streamControl.setReduced(true)
            state.bitrate = MathUtils.roundToLong(state.bitrate * 0.9)
                .coerceAtLeast(state.minBitrate)
        }
    }
}
