/*
 * Stand-in for androidx.paging:paging-rxjava2's RxPagedListBuilder (no version is served): builds
 * each PagedList off the main thread and emits it on the main thread, and a new one whenever the
 * data source is invalidated.
 */
package androidx.paging

import androidx.arch.core.executor.ArchTaskExecutor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RxPagedListBuilder<Key : Any, Value : Any>(
    private val dataSourceFactory: DataSource.Factory<Key, Value>,
    private val config: PagedList.Config
) {
    private var initialLoadKey: Key? = null

    fun setInitialLoadKey(key: Key?) = apply { initialLoadKey = key }

    fun buildObservable(): Observable<PagedList<Value>> = Observable.create<PagedList<Value>> { emitter ->
        var dataSource: DataSource<Key, Value>? = null
        val pagedLists = object : DataSource.InvalidatedCallback {
            override fun onInvalidated() {
                if (!emitter.isDisposed) Schedulers.io().scheduleDirect { emitter.onNext(build()) }
            }

            fun build(): PagedList<Value> {
                dataSource?.removeInvalidatedCallback(this)
                val source = dataSourceFactory.create().also { dataSource = it }
                source.addInvalidatedCallback(this)
                // Every rebuilt list starts from initialLoadKey in this stub, while the library's
                // builder restarts an invalidated list from the previous list's last loaded key.
                return PagedList.Builder(source, config)
                    .setInitialKey(initialLoadKey)
                    .setNotifyExecutor(ArchTaskExecutor.getMainThreadExecutor())
                    .setFetchExecutor(ArchTaskExecutor.getIOThreadExecutor())
                    .build()
            }
        }
        emitter.setCancellable { dataSource?.removeInvalidatedCallback(pagedLists) }
        emitter.onNext(pagedLists.build())
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
