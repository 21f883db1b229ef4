// Stands in for RxHttp 2.x's rxhttp.wrapper.entity.Progress (download progress in percent).
package rxhttp.wrapper.entity

class Progress(val progress: Int, val currentSize: Long, val totalSize: Long) {
    val isFinish: Boolean get() = progress == 100
}
