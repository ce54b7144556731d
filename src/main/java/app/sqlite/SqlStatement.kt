/*
 * Compiled statement that binds values, then runs as an insert or an update/delete.
 */
package app.sqlite

interface SqlStatement : SqlBinder {
	fun executeInsert(): Long

	fun executeUpdateDelete(): Int
}
