/*
 * Yields the view, then, for a view group, what ViewLazyIterable gives over a ChildIterator of its
 * children.
 */
package app.translate.holder

import android.view.View
import android.view.ViewGroup
import kotlin.sequences.SequenceScope

class ChildrenVisitor(private val view:View){

	suspend fun SequenceScope<Any?>.visit(){
		yield(view)
		if(view is ViewGroup) yieldAll(ViewLazyIterable(ChildIterator(0, view)))
	}

}
