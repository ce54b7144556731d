/*
 * Supplies a java.util.Random by returning whatever its RandomStorage field currently holds.
 */
package app.rand

import java.util.Random

class DefaultSuppressionStrategy : PlatformSuppressionStrategy() {

    val storage = RandomStorage()

    override fun getRandom(): Random {
        return storage.`get`()
    }
}
