// Stands in for RxHttp 2.x's coroutine API in package rxhttp: IAwait, await(parser), awaitDownload.
package rxhttp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rxhttp.wrapper.entity.Progress
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.AbstractParser
import java.io.File

interface IAwait<T> {
    suspend fun await(): T
}

/** Sends the request on the IO dispatcher and parses the response; a non-2xx status throws HttpStatusCodeException. */
suspend fun <T> RxHttp.await(parser: AbstractParser<T>): T = withContext(Dispatchers.IO) { execute().use { parser.onParse(it) } }

/** Writes the response body to [destPath] and returns it; [progress] gets each new percentage, run in [coroutine]. */
suspend fun RxHttp.awaitDownload(destPath: String, coroutine: CoroutineScope, progress: suspend (Progress) -> Unit): String =
    withContext(Dispatchers.IO) {
        execute().use { response ->
            val body = response.body!!
            val total = body.contentLength()
            var current = 0L
            var last = 0
            File(destPath).apply { parentFile?.mkdirs() }.outputStream().use { out ->
                val input = body.byteStream()
                val buffer = ByteArray(8192)
                while (true) {
                    val n = input.read(buffer)
                    if (n == -1) break
                    out.write(buffer, 0, n)
                    current += n
                    val percent = if (total > 0) (current * 100 / total).toInt() else 0
                    if (percent != last) {
                        last = percent
                        val p = Progress(percent, current, total)
                        coroutine.launch { progress(p) }
                    }
                }
            }
            if (last != 100) {
                val p = Progress(100, current, total)
                coroutine.launch { progress(p) }
            }
            destPath
        }
    }
