/*
 * Copies a collection's elements into an array by walking its iterator rather than trusting size,
 * so the result fits the number of elements actually returned. a allocates a fresh array or
 * returns the shared empty one. b fills the caller's array when it is large enough, otherwise a
 * new one of the same component type. Both grow by about 1.5 times when the iterator yields more
 * than size and trim when it yields fewer.
 */
package j.q.c

import java.util.Arrays

object e_2 {
    @JvmField
    val a = arrayOfNulls<Any?>(0)

    @JvmStatic
    fun a(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        if (size!=0) {
            val iterator = collection.iterator()
            if (iterator.hasNext()) {
                var result = arrayOfNulls<Any?>(size)
                var i = 0
                while (true) {
                    result[i++] = iterator.next()
                    if (i >= result.size) {
                        if (!iterator.hasNext()) return result

                        // Growth by half: at i = 10 the new capacity is (30 + 1) >>> 1 = 15.
                        var newCapacity = ((i * 3) + 1) ushr 1

                        // Only true once i * 3 overflows. Capacity then jumps to Int.MAX_VALUE -
                        // 2, and if that is already reached an OutOfMemoryError is thrown.
                        if (newCapacity <= i) {
                            if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                            newCapacity = Int.MAX_VALUE - 2
                        }

                        result = Arrays.copyOf(result, newCapacity)

                    } else if (!iterator.hasNext()) {
                        // When there are fewer elements than size, the copy is cut to the i
                        // elements read.
                        return Arrays.copyOf(result, i)
                    }
                }
            }
        }
        return a
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun b(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
        val size = collection.size

        // An empty collection leaves the caller's array in place with null in slot 0 as an end
        // marker.
        if (size==0){
            if (array.isNotEmpty()) {
                array[0] = null
            }
            return array
        }

        val iterator = collection.iterator()

        if (!iterator.hasNext()){
            if (array.isNotEmpty()) {
                array[0] = null
            }
            return array
        }

        var absent = array

        // A new array is made by reflection so its runtime component type matches the caller's
        // array.
        if (size <= absent.size) { // we can reuse array for storage
            absent  = absent
        } else
            absent = java.lang.reflect.Array.
                    newInstance(array.javaClass.componentType, size)
                        as Array<Any?>

        var i = 0
        while (true) {
            absent[i++] = iterator.next()

            if (i >= absent.size) {
                if (!iterator.hasNext()) {
                    return absent
                }

                // Grow size slowly by factor 1.5
                var newCapacity = ((i * 3) + 1) ushr 1

                if (newCapacity <= i)
                    if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                    else newCapacity = Int.MAX_VALUE - 2

                absent = Arrays.copyOf(absent, newCapacity)
            } else if (!iterator.hasNext()) {
                if (absent === array) {
                        // The caller's array was reused and has room left, so the slot after the
                        // last element is set to null to show where the data ends.
                        array[i] = null
                    return array
                } else {
                    return Arrays.copyOf(absent, i)
                }
            }

        }
    }
}
