/*
 * Renders two top-bar icon buttons, open and share, for an optional file; both are disabled while
 * the file is null. Each click handler is remembered and hands off to a private method that
 * returns early on a null file. Opening launches PdfViewer.openBlock on the IO dispatcher in the
 * supplied coroutine scope. Sharing runs on the calling thread and passes a resolved MIME type to
 * PdfCache.share.
 */
package ph.melvilin.hris.employee.ui.pdf

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/** Open and share actions shown in the viewer's top app bar. */
@Suppress("ktlint")
private class PdfViewerTopBarActions(
  private val file: File?,
  private val scope: CoroutineScope,
  private val context: Context,
  private val title: String,
  private val mime: String?,
  private val openIcon: @Composable () -> Unit,
  private val shareIcon: @Composable () -> Unit
) {
  @Composable
  fun RowScope.Content() {
    // Click handlers are only rebuilt when their keys change; title and mime are read at creation.
    val onOpen = remember(file, scope, context) { { onOpenClick(file, scope, context, title, mime) } }
    IconButton(onClick = onOpen, enabled = file != null, content = openIcon)
    val onShare = remember(file, context) { { onShareClick(file, context, title, mime) } }
    IconButton(onClick = onShare, enabled = file != null, content = shareIcon)
  }

  private fun onOpenClick(
    file: File?,
    scope: CoroutineScope,
    context: Context,
    title: String,
    mime: String?
  ) {
    val localFile = file ?: return
    scope.launch(Dispatchers.IO) {
      PdfViewer.openBlock(context, localFile, title, mime)
    }
  }

  private fun onShareClick(
    file: File?,
    context: Context,
    title: String,
    mime: String?
  ) {
    val localFile = file ?: return
    // A null mime falls back to a guess from the file name, while a supplied mime is used
    // unchanged.
    val resolvedMime = mime ?: MediaKinds.guessMime(localFile.name, null)
    PdfCache.share(context, localFile, title, resolvedMime)
  }
}
