/*
 * Bit and range helpers for the random classes. The range checks throw IllegalArgumentException
 * with a shared message when until is not above from.
 */
package util.random

/**
 * For bitCount 0 the shift by 32 wraps to 0 and would keep the whole value, but the mask from
 * (-bitCount).shr(31) is then 0; for bitCount 8, 0xFF000000 gives 0xFF.
 */
fun Int.takeUpperBits(bitCount: Int): Int =
    this.ushr(Int.SIZE_BITS - bitCount) and (-bitCount).shr(31)

fun formatRangeError(from: Any, until: Any): String = "Random range is empty: [$from, $until)."

fun checkRangeBounds(from: Int, until: Int) {
    require(until > from) { formatRangeError(from, until) }
}

fun checkRangeBounds(from: Long, until: Long) {
    require(until > from) { formatRangeError(from, until) }
}

fun checkRangeDouble(from: Double, until: Double) {
    require(until > from) { formatRangeError(from, until) }
}

/**
 * Index of the highest set bit: 8 gives 3, 1 gives 0, 0 gives -1, and any negative value gives 31.
 */
fun floorLog2(value: Int): Int = Int.SIZE_BITS - 1 - value.countLeadingZeroBits()
