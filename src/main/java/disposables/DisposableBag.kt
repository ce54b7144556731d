package disposables

/** Holds clean-up actions and runs them all once on [dispose]. */
class DisposableBag {
    private val disposables = mutableListOf<() -> Unit>()

    fun dispose() {
        val pending = synchronized(disposables) { disposables.toList().also { disposables.clear() } }
        pending.forEach { it() }
    }
}
