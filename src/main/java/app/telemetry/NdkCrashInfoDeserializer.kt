/*
 * Turns serialized NDK crash info text into an NdkCrashInfo by delegating to its parser. When
 * parsing fails, it returns null instead of throwing. Only JsonParseException and
 * IllegalStateException are caught, so any other exception propagates to the caller.
 */
package app.telemetry

import app.log.LogSink
import app.log.LogSink.Category
import app.log.LogSink.Level
import app.log.internal.InternalLogger
import app.serialization.Deserializer
import com.google.gson.JsonParseException
import java.util.Locale

class NdkCrashInfoDeserializer(internalLogger: InternalLogger) : Deserializer<String, NdkCrashInfo> {

    private val logger: LogSink = internalLogger

    override fun deserialize(model: String?): NdkCrashInfo? {
        // Stays null unless the parser returns, so a failed parse yields null.
        var deserialized: NdkCrashInfo? = null

        try {
            deserialized = NdkCrashInfo.Parser.parse(text = model)
        } catch (e: JsonParseException) {
            // Malformed JSON is logged at error level to both maintainer and telemetry targets,
            // with the raw input text and the exception.
            logger.log(
                level = Level.ERROR,
                targets = listOf(Category.MAINTAINER, Category.TELEMETRY),
                message = String.format(
                    Locale.US,
                    "Error while trying to deserialize the serialized NDK Crash info: %s",
                    model
                ),
                throwable = e
            )
        } catch (e: IllegalStateException) {
            // Parser state errors get the same log entry as malformed JSON.
            logger.log(
                level = Level.ERROR,
                targets = listOf(Category.MAINTAINER, Category.TELEMETRY),
                message = String.format(
                    Locale.US,
                    "Error while trying to deserialize the serialized NDK Crash info: %s",
                    model
                ),
                throwable = e
            )
        }
        return deserialized
    }
}
