/*
 * Decodes a metadata map for a feature and reports through the given logger.
 */
package app.telemetry

import app.feature.Feature
import app.log.Logger

interface MapDecoder {
	fun decode(metadata: Map<*, *>, logger: Logger, feature: Feature<Any>)
}
