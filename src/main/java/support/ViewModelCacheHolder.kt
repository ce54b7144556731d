package support

import androidx.collection.ArrayMap
import app.mvvm.ViewModelCache
import app.mvvm.ViewModelLifecycle

/** A [ViewModelCache] over a map that an activity hands on to its next instance. */
class ViewModelCacheHolder : ViewModelCache {
    var cache: MutableMap<Long, ViewModelLifecycle> = ArrayMap()

    override fun get(key: Long): ViewModelLifecycle? = cache[key]

    override fun put(key: Long, viewModel: ViewModelLifecycle) {
        cache[key] = viewModel
    }

    override fun remove(key: Long) {
        cache.remove(key)
    }
}
