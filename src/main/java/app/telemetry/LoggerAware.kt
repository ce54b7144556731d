/*
 * Lets a component receive the logger it should write to.
 */
package app.telemetry

import app.log.Logger

interface LoggerAware {
	fun setLogger(logger: Logger)
}
