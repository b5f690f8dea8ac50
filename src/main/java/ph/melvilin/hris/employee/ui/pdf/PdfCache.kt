package ph.melvilin.hris.employee.ui.pdf

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import ph.melvilin.hris.employee.data.api.userMessage

/**
 * Files shown by the viewer: every opener (ESS, tickets, helpdesk, chat) downloads through [open],
 * which keeps the body in the app's cache and hands it to [PdfViewerSession].
 */
object PdfCache {
    /**
     * Streams [fetch]'s body to a cache file named after [fileName], sets the viewer session, then
     * calls [onOpen] (which navigates to "pdf_viewer"). Failures go to [onError].
     */
    fun open(
        scope: CoroutineScope,
        context: Context,
        fileName: String,
        fetch: suspend () -> ResponseBody,
        onOpen: () -> Unit,
        mimeType: String? = null,
        title: String? = null,
        onError: (String) -> Unit = {},
    ) {
        scope.launch {
            try {
                val name = safeFileName(fileName)
                val (file, served) = withContext(Dispatchers.IO) {
                    val dir = File(context.cacheDir, CACHE_DIR).apply { mkdirs() }
                    val out = File(dir, name)
                    fetch().use { body ->
                        out.outputStream().use { body.byteStream().copyTo(it) }
                        out to body.contentType()?.let { "${it.type}/${it.subtype}" }
                    }
                }
                PdfViewerSession.set(file, title, mimeType ?: MediaKinds.guessMime(name, served))
                onOpen()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                onError(userMessage(e))
            }
        }
    }

    /** [name] with only letters, digits, '.', '-' and '_' kept (others become '_'). */
    fun safeFileName(name: String): String =
        name.trim().replace(Regex("[^A-Za-z0-9._-]"), "_").trimStart('.').take(120).ifEmpty { "file" }

    /** Copies [src] to the public Downloads folder as [name]; null when that fails. */
    fun exportToDownload(context: Context, src: File, name: String, mime: String): Uri? = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                put(MediaStore.MediaColumns.MIME_TYPE, mime)
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            }
            val resolver = context.contentResolver
            resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)?.also { uri ->
                resolver.openOutputStream(uri)?.use { out -> src.inputStream().use { it.copyTo(out) } }
                    ?: error("Cannot write $uri")
            }
        } else {
            @Suppress("DEPRECATION")
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            dir.mkdirs()
            Uri.fromFile(src.copyTo(File(dir, name), overwrite = true))
        }
    } catch (e: Exception) {
        null
    }

    /** Offers [file] to other apps (ACTION_SEND through the app's FileProvider). */
    fun share(context: Context, file: File, title: String?, mime: String) {
        try {
            val send = Intent(Intent.ACTION_SEND).apply {
                type = mime
                putExtra(Intent.EXTRA_STREAM, contentUri(context, file))
                title?.let { putExtra(Intent.EXTRA_SUBJECT, it) }
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(
                Intent.createChooser(send, title ?: "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        } catch (e: Exception) {
            Toast.makeText(context, "Cannot share: ${userMessage(e)}", Toast.LENGTH_SHORT).show()
        }
    }

    internal fun contentUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)

    private const val CACHE_DIR = "viewer"
}

/** "Open with" another app, used by the viewer's top-bar actions. */
object PdfViewer {
    fun openBlock(context: Context, file: File, title: String, mime: String?) {
        val view = Intent(Intent.ACTION_VIEW)
            .setDataAndType(PdfCache.contentUri(context, file), mime ?: MediaKinds.guessMime(file.name, null))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(view, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
