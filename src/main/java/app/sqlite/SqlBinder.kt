/*
 * Closeable target that binds null, long, blob or string values by index.
 */
package app.sqlite

import java.io.Closeable

interface SqlBinder : Closeable {
	fun bindNull(index: Int)

	fun bindLong(index: Int, value: Long)

	fun bindBlob(index: Int, value: ByteArray)

	fun bindString(index: Int, value: String)
}
