// Stands in for rxlife-coroutine's RxLifeScope (the rxLifeScope of a ViewModel or LifecycleOwner).
package androidx.lifecycle

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Launches on the main thread within [scope], so the work ends with the view model or the lifecycle. */
class RxLifeScope(private val scope: CoroutineScope) {

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = launch(block, null, null, null)

    /** [onError] gets any failure but cancellation (without it the failure is thrown on); [onFinally] always runs. */
    fun launch(
        block: suspend CoroutineScope.() -> Unit,
        onError: ((Throwable) -> Unit)?,
        onStart: (() -> Unit)?,
        onFinally: (() -> Unit)?
    ): Job = scope.launch {
        try {
            onStart?.invoke()
            block()
        } catch (e: Throwable) {
            if (e is CancellationException || onError == null) throw e
            onError(e)
        } finally {
            onFinally?.invoke()
        }
    }
}

val ViewModel.rxLifeScope get() = RxLifeScope(viewModelScope)
val LifecycleOwner.rxLifeScope get() = RxLifeScope(lifecycleScope)
