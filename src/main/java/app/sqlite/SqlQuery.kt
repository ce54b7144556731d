/*
 * Wraps plain SQL text as a query with no arguments of its own. Its ArgBinder helper binds an
 * array of arguments onto a program, choosing the bind call by each value's runtime type.
 */
package app.sqlite

import android.annotation.SuppressLint
import app.database.SqlProgram

class SqlQuery(override val sql: String) : BindableQuery {
	/**
	 * Binds nothing, since this query carries no arguments.
	 */
	override fun bind(program: SqlProgram) = Unit

	object ArgBinder {

		@SuppressLint("SyntheticAccessor")
		@JvmStatic
		fun bind(program: SqlProgram, args: Array<Any?>?) {
			// A null array binds nothing and leaves the program untouched.
			if (args == null) return
			for (i in args.indices) {
				val arg: Any? = args[i]
				// SQL parameters are one-based, so args[0] binds to index 1.
				val index = i + 1

				when {
					arg == null -> program.bindNull(index = index)
					arg is ByteArray -> program.bindBlob(index = index, value = arg)
					arg is Float -> program.bindFloat(value = arg, index = index)
					arg is Double -> program.bindDouble(value = arg, index = index)
					arg is Long -> program.bindLong(index = index, value = arg)
					arg is Int -> program.bindLong(index = index, value = arg.toLong())
					arg is Short -> program.bindLong(index = index, value = arg.toLong())
					arg is Byte -> program.bindLong(index = index, value = arg.toLong())
					arg is String -> program.bindString(index = index, value = arg)
					// Booleans are stored as 1 or 0; any type not listed throws.
					arg is Boolean -> program.bindLong(index = index, value = if (arg) 1L else 0L)
					else -> throw IllegalArgumentException(
						"Cannot bind $arg at index $index " +
							"Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String"
					)
				}
			}
		}
	}
}
