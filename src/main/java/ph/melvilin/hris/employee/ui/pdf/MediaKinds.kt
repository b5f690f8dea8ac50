package ph.melvilin.hris.employee.ui.pdf

/** How the file viewer shows a file. */
enum class MediaKind { Pdf, Image, Text, Other }

/** MIME types and viewer kinds from a file's name and the type the server gave. */
object MediaKinds {
    private val byExtension = mapOf(
        "pdf" to "application/pdf",
        "png" to "image/png",
        "jpg" to "image/jpeg",
        "jpeg" to "image/jpeg",
        "gif" to "image/gif",
        "webp" to "image/webp",
        "bmp" to "image/bmp",
        "txt" to "text/plain",
        "csv" to "text/csv",
        "log" to "text/plain",
        "json" to "application/json",
        "xml" to "text/xml",
        "html" to "text/html",
        "doc" to "application/msword",
        "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "xls" to "application/vnd.ms-excel",
        "xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "zip" to "application/zip",
    )

    /** The [hint] when it names a type, else the type of [name]'s extension. */
    fun guessMime(name: String, hint: String?): String {
        val given = hint?.substringBefore(';')?.trim()?.lowercase()
        if (!given.isNullOrEmpty() && given != "application/octet-stream") return given
        return byExtension[name.substringAfterLast('.', "").lowercase()] ?: "application/octet-stream"
    }

    fun kindOf(mime: String?, name: String?): MediaKind {
        val type = guessMime(name.orEmpty(), mime)
        return when {
            type == "application/pdf" -> MediaKind.Pdf
            type.startsWith("image/") -> MediaKind.Image
            type.startsWith("text/") || type == "application/json" -> MediaKind.Text
            else -> MediaKind.Other
        }
    }
}
