package app.translate.holder

import android.view.View
import android.view.ViewGroup
import g7.i_2

class ChildrenVisitor(private val view:View){

	/**
	 * Yields the view itself first, then its children lazily.
	 */
	suspend fun i_2.visit(){
		yield(view)
		if(view is ViewGroup) yieldAll(ViewLazyIterable(ChildIterator(0, view)))
	}

}
