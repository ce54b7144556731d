/*
 * Pairs SQL text with a step that binds its arguments onto a program.
 */
package app.sqlite

import app.database.SqlProgram

interface BindableQuery {
	val sql: String

	fun bind(program: SqlProgram)
}
