/*
 * Adapts a java.util.Random to Kotlin's Random, so subclasses only supply the delegate, which is
 * fetched again on every call.
 */
package util.random

import kotlin.random.Random

/**
 * [Random] implementation delegating to the [java.util.Random] returned by [getDelegate].
 */
internal abstract class BaseRandom : Random() {
    abstract fun getDelegate(): java.util.Random

    /**
     * Keeps the top bitCount bits of a full 32-bit int, so 8 yields a value from 0 to 255 and 0
     * yields 0.
     */
    override fun nextBits(bitCount: Int): Int =
        getDelegate().nextInt().takeUpperBits(bitCount)

    override fun nextBoolean(): Boolean = getDelegate().nextBoolean()
    override fun nextBytes(array: ByteArray): ByteArray = array.also { getDelegate().nextBytes(it) }
    override fun nextDouble(): Double = getDelegate().nextDouble()
    override fun nextFloat(): Float = getDelegate().nextFloat()
    override fun nextInt(): Int = getDelegate().nextInt()
    override fun nextInt(until: Int): Int = getDelegate().nextInt(until)
    override fun nextLong(): Long = getDelegate().nextLong()
}
