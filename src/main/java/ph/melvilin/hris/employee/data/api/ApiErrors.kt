package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.IOException
import retrofit2.HttpException

/**
 * Turns a thrown network error into a short, human-readable message we can show in the UI.
 *
 * - HTTP errors -> the server's own message from its JSON body when there is one, otherwise a
 *   generic "HTTP <code>".
 * - Connection problems (`IOException`) -> "Cannot reach the HRIS server...".
 * - Anything else -> the exception's own message, or a generic fallback when it is blank.
 */
fun Throwable.userMessage(): String = when (this) {
    is HttpException -> serverMessage(this) ?: "HTTP ${code()}"
    is IOException -> "Cannot reach the HRIS server. Check your connection and try again."
    else -> message?.takeIf { it.isNotBlank() } ?: "Something went wrong."
}

// The error body is read as a raw string and parsed into a generic map with Moshi.
private val moshi: Moshi by lazy { Moshi.Builder().build() }
private val mapAdapter: JsonAdapter<Map<String, Any?>> by lazy {
    // Values are left untyped, so each field is cast before use.
    moshi.adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    )
}

private fun serverMessage(exception: HttpException): String? {
    val body = try {
        // OkHttp's string() consumes the body, so it can be read only once. A read failure yields
        // null instead of hiding the HTTP error.
        exception.response()?.errorBody()?.string()
    } catch (e: Exception) {
        null
    }
    if (body.isNullOrBlank()) return null
    val map = try {
        mapAdapter.fromJson(body)
    } catch (e: Exception) {
        // A body that is not a JSON object yields null, so the caller shows "HTTP <code>".
        null
    } ?: return null
    // Try the usual fields a server puts the reason in first.
    for (key in listOf("error", "message", "detail", "title")) {
        (map[key] as? String)?.takeIf { it.isNotBlank() }?.let { return it }
    }
    // Fall back to a first validation message in `errors` (string or array of strings).
    return (map["errors"] as? Map<*, *>)?.values?.firstOrNull().let {
        // A body like {"errors":{"email":["is invalid"]}} yields "is invalid". Only the first
        // value of the `errors` object is checked, and a non-string element gives null.
        when (it) {
            is List<*> -> it.firstOrNull() as? String
            is String -> it
            else -> null
        }
    }?.takeIf { it.isNotBlank() }
}

/** The same message in the plain function form its callers use. */
@JvmName("userMessageOf")
fun userMessage(t: Throwable): String = t.userMessage()
