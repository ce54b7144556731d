/*
 * Abstracts a closeable SQL database with transaction control, cursor queries built from bindable
 * queries (optionally cancellable), raw SQL execution that may throw SQLException, and statement
 * compilation.
 */
package app.sqlite

import android.database.Cursor
import android.database.SQLException
import android.os.CancellationSignal
import java.io.Closeable

interface SqlDatabase : Closeable {
	fun inTransaction(): Boolean

	fun query(query: BindableQuery, cancellationSignal: CancellationSignal?): Cursor

	fun isWriteAheadLoggingEnabled(): Boolean

	fun beginTransaction()

	fun endTransaction()

	fun setTransactionSuccessful()

	fun release()

	fun isOpen(): Boolean

	@Throws(SQLException::class)
	fun execSQL(sql: String)

	fun query(query: BindableQuery): Cursor

	fun compileStatement(sql: String): SqlStatement
}
