/*
 * Walks one of several container kinds chosen by type with a single index cursor. Byte, int, long
 * and short arrays come out as their unsigned counterparts. Only view groups support remove.
 */
package app.translate.holder

import android.view.ViewGroup
import b7.a_2
import y7.u_2
import java.util.NoSuchElementException

// type tells what target holds: 0 a view group, 1 an object array, 2-5 primitive arrays, 6 a list, 7 a buffer
class ChildIterator private constructor(val type: Int, val target: Any, var index: Int) : MutableIterator<Any?>, a_2 {

	/**
	 * Any type outside 0 to 6 takes the buffer case, which ends when index reaches 0.
	 */
	override fun hasNext() = when (type) {
		0 -> index < (target as ViewGroup).childCount
		1 -> index < (target as Array<*>).size
		2 -> index < (target as ByteArray).size
		3 -> index < (target as IntArray).size
		4 -> index < (target as LongArray).size
		5 -> index < (target as ShortArray).size
		6 -> index < (target as o6.c<*>).c()
		else -> index > 0
	}


	override fun next(): Any? = when (type) {
		// getChildAt returns null past the last child, which becomes IndexOutOfBoundsException
		// here.
		0 -> (target as ViewGroup).getChildAt(index++) ?: throw IndexOutOfBoundsException()
		1 -> try {
			(target as Array<*>).get(index ++)
		} catch (e : ArrayIndexOutOfBoundsException) {
			// Undoes the increment so a failed call leaves the cursor unchanged.
			index--
			throw NoSuchElementException(e.message)
		}
		2 -> {
			if(index >= (target as ByteArray).size) throw NoSuchElementException(index.toString())
			target[index++].toUByte()
		}
		3 -> {
			if(index >= (target as IntArray).size) throw NoSuchElementException(index.toString())
			target[index++].toUInt()
		}
		4 -> {
			if(index >= (target as LongArray).size) throw NoSuchElementException(index.toString())
			target[index++].toULong()
		}
		5 -> {
			if(index >= (target as ShortArray).size) throw NoSuchElementException(index.toString())
			target[index++].toUShort()
		}
		6 ->{
			if (!hasNext()) throw NoSuchElementException()
			(target as o6.c<*>).get(index++)
		}
		// index counts down from the buffer size, so elements come out from the front
		else -> (target as u_2).e[target.c - index--]
	}

	override fun remove() {
		when( type ) {
			// Pre-decrement removes the child last returned by next and leaves index on the child
			// that shifted into its place.
			0 -> (target as ViewGroup).removeViewAt(--index)
			else -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
		}
	}


	constructor(type:Int, target: Any) : this(type, target, 0)
	constructor(array: Array<*>) : this(1, array, 0)
	/**
	 * Counts down from c, e.g. c of 3 reads e[0], e[1], e[2], then hasNext is false at 0.
	 */
	constructor(target: u_2) : this(7, target, target.c)

}
