/*
 * Gives each thread its own java.util.Random, created on its first use in that thread, so threads
 * do not share one generator.
 */
package util.random

internal class PerThreadRandom : BaseRandom() {
    private val randomHolder = ThreadLocalRandomStore()

    override fun getDelegate(): java.util.Random = randomHolder.get()

    private class ThreadLocalRandomStore() : ThreadLocal<java.util.Random>() {
        override fun initialValue(): java.util.Random = java.util.Random()
    }
}
