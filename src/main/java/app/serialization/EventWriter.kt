/*
 * Encodes an event and writes the result to a stream writer, returning whether the write
 * succeeded. Encoding runs outside the lock, and only the write is synchronized on this instance.
 * When encoding yields null, nothing is written and false is returned.
 */
package app.serialization

import codec.EventEncoder
import core.LogSink
import core.StreamWriter
import encoding.ElementEncoder
import feature.Feature
import logging.InternalLogger
import model.Event
import utils.ComponentUtils

class EventWriter(
    encoder: EventEncoder,
    internalLogger: InternalLogger
): Feature {

    private val encoder: ElementEncoder<Event> = encoder

    private val logger: LogSink = internalLogger

    override fun write(
        writer: StreamWriter,
        element: Any
    ): Boolean {
        ComponentUtils.encode(encoder, element as Event, logger)?.let {
            synchronized(this@EventWriter) {
                return writer.write(it)
            }
        }
        return false
    }
}
