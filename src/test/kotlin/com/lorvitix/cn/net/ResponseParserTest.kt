/*
 * Runs the two envelope parsers on OkHttp responses built in memory. A body whose data is null and
 * whose errCode is 200 yields the status message. An errCode of 506 makes ResponseListParser throw
 * ParserException carrying that code and message. In both cases the wili-access-token header ends
 * up in UserInfo.token.
 */
package com.lorvitix.cn.net

import android.app.Application
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.net.exception.ParserException
import com.lorvitix.cn.net.parser.ResponseListParser
import com.lorvitix.cn.net.parser.ResponseParser
import com.lorvitix.cn.utils.shared_preferences.SharedPreferencesUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The envelope parsers on real OkHttp responses: the token header is kept, null data and an error status. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResponseParserTest {

    /**
     * Sets up SharedPreferencesUtil with the Robolectric application under the name "LorviTix"
     * before each test, so it exists before any parser runs.
     */
    @Before
    fun setUp() = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication(), "LorviTix")

    /**
     * Builds a 200 OK HTTP/1.1 response for a fixed localhost request with the JSON as its body;
     * the token header is added only when token is non-null.
     */
    private fun response(json: String, token: String? = null): Response = Response.Builder()
        .request(Request.Builder().url("http://localhost/api").build())
        .protocol(Protocol.HTTP_1_1).code(200).message("OK")
        .apply { token?.let { header("wili-access-token", it) } }
        .body(json.toResponseBody("application/json".toMediaType()))
        .build()

    @Test
    fun nullStringDataGivesMessageAndTokenIsStored() {
        // ResponseParser is created through an empty anonymous subclass whose type argument is
        // String.
        val result = object : ResponseParser<String>() {}
            .onParse(response("""{"data":null,"status":{"errCode":200,"message":"ok"}}""", "token-1"))
        assertEquals("ok", result)
        assertEquals("token-1", UserInfo.token)
    }

    @Test
    fun errorStatusThrowsAfterStoringToken() {
        // assertThrows returns the thrown exception, so its fields can be checked after the
        // failure.
        val e = assertThrows(ParserException::class.java) {
            ResponseListParser(String::class.java)
                .onParse(response("""{"data":null,"status":{"errCode":506,"message":"stale"}}""", "token-2"))
        }
        // The exception's errCode and message come straight from the status object of the body.
        assertEquals(506, e.errCode)
        assertEquals("stale", e.message)
        // The token is stored even though parsing throws, so the header is read before the status
        // decides the outcome.
        assertEquals("token-2", UserInfo.token)
    }
}
