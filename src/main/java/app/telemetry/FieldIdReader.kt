/*
 * Returns the value of the "id" field in a property's nested Event; an absent or mistyped entry
 * makes the casts throw.
 */
package app.telemetry

import app.data.Event
import app.data.FieldValue

class FieldIdReader(private val registry: Event) : (String) -> Any? {

	override fun invoke(propertyName: String): Any? {
		val propertyRegistry: Event = registry.fields[propertyName] as Event
		return (propertyRegistry.fields["id"] as FieldValue).value()
	}
}
