/*
 * Reads one element by peeking the lexer's token: 1 and 0 call f with true and false, 6 reads with
 * scope, 8 calls e.
 */
package app.json

import n6.b_2
import z7.l_2

class ElementReader(private val reader: t1.g0_2) {

	suspend fun read(scope: b_2) : Any?{
		val lexer = reader.c as a8.g0_2
		val token = lexer.q()
		return when {
				token == 1 -> reader.f(true)
				token == 0 -> reader.f(false)
				token == 6 -> reader.a(scope) as l_2
				// Any other token is reported through the lexer's m, then throws.
				token != 8 -> kotlin.run { lexer.m("Can't begin reading element, unexpected token"); throw NullPointerException() }
				else -> reader.e()
		}
	}
}
