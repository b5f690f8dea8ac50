/*
 * Shows a file handed over through PdfViewerSession in a full-screen preview, choosing a PDF page
 * viewer, an image viewer, a plain-text viewer or a fallback panel from the session's media kind.
 * PdfViewerScreen reads the file, title, MIME type and kind once, offers Download and Share in the
 * top bar through PdfCache, and releases the session when it leaves composition. Each content
 * composable loads its data in a LaunchedEffect keyed on the file, with file opening or reading
 * done on Dispatchers.IO. Each one shows a spinner, an error text or the result depending on its
 * loading and error state. The PDF and image viewers hold bitmaps, and the PDF viewer also holds a
 * renderer and descriptor; each viewer frees what it holds in a DisposableEffect when it leaves
 * composition.
 */
package ph.melvilin.hris.employee.ui.pdf

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfRenderer
import android.os.Build
import android.os.ParcelFileDescriptor
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ph.melvilin.hris.employee.data.api.userMessage

/**
 * Returns null rather than throwing when the image cannot be read, so the caller can show a decode
 * error; BitmapFactory.decodeFile itself returns null for undecodable data.
 */
private fun decodeImageFile(file: File): Bitmap? = try {
    // On API 28 and later ImageDecoder is tried first; older devices go straight to BitmapFactory.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        android.graphics.ImageDecoder.decodeBitmap(android.graphics.ImageDecoder.createSource(file))
    } else {
        BitmapFactory.decodeFile(file.absolutePath)
    }
} catch (_: Exception) {
    // Any ImageDecoder failure gets a second attempt with BitmapFactory, so a format one decoder
    // rejects may still load through the other.
    BitmapFactory.decodeFile(file.absolutePath)
}

/**
 * Top-level viewer screen; onBack is only wired to the Back button, and leaving the screen by any
 * route still releases the session through the DisposableEffect at the end.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PdfViewerScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Session values are read once inside remember, so recompositions keep showing the same file
    // even after release() runs on dispose.
    val file = remember { PdfViewerSession.getFile() }
    val title = remember { PdfViewerSession.getTitle() }
    val mime = remember { PdfViewerSession.getMimeType() }
    val kind = remember { PdfViewerSession.kind() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        title ?: "Preview",
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                },
                navigationIcon = {
                    TextButton(onClick = onBack) { Text("Back") }
                },
                actions = {
                    file?.let { src ->
                        TextButton(
                            onClick = {
                                scope.launch(Dispatchers.IO) {
                                    // Export runs on the IO dispatcher; the name comes from the
                                    // title when present, otherwise from the file's own name, and
                                    // is passed through safeFileName before use.
                                    val safeName = PdfCache.safeFileName(title ?: src.name)
                                    // A null result is treated as failure and a non-null one as
                                    // success; the returned value is not used further.
                                    val resolved = PdfCache.exportToDownload(
                                        context,
                                        src,
                                        safeName,
                                        mime ?: MediaKinds.guessMime(safeName, null),
                                    )
                                    // The toast is posted back on the main thread because Toast
                                    // must be shown from a thread with a Looper, and IO threads
                                    // have none.
                                    withContext(Dispatchers.Main) {
                                        Toast.makeText(
                                            context,
                                            if (resolved != null) {
                                                // Only the toast wording depends on the API level:
                                                // below Q (API 29) it says "Saved to Downloads",
                                                // otherwise "Saved to Downloads folder".
                                                if (android.os.Build.VERSION.SDK_INT <
                                                    android.os.Build.VERSION_CODES.Q
                                                ) {
                                                    "Saved to Downloads"
                                                } else {
                                                    "Saved to Downloads folder"
                                                }
                                            } else {
                                                "Download failed"
                                            },
                                            Toast.LENGTH_SHORT,
                                        ).show()
                                    }
                                }
                            },
                        ) { Text("Download") }
                        // Share runs directly on the click, without a coroutine, using the same
                        // name and MIME fallback as Download.
                        TextButton(
                            onClick = {
                                val safeName = PdfCache.safeFileName(title ?: src.name)
                                PdfCache.share(
                                    context,
                                    src,
                                    safeName,
                                    mime ?: MediaKinds.guessMime(safeName, null),
                                )
                            },
                        ) { Text("Share") }
                    }
                },
            )
        },
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // The missing-file case is checked first, so every viewer below receives a non-null
            // file that existed at composition time; file is smart-cast to File in later branches.
            when {
                file == null || !file.exists() -> {
                    Text(
                        "File is missing.",
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.error,
                    )
                }

                // The kind is fixed for the screen's lifetime, so switching viewers needs a new
                // session, not a recomposition.
                kind == MediaKind.Pdf -> PdfPagesContent(file, title, mime)
                kind == MediaKind.Image -> ImageViewerContent(file)
                kind == MediaKind.Text -> TextViewerContent(file)
                else -> UnsupportedViewerContent(
                    file = file,
                    mime = mime,
                    onShare = {
                        PdfCache.share(
                            context,
                            file,
                            title,
                            mime ?: MediaKinds.guessMime(file.name, null),
                        )
                    },
                )
            }
        }
    }

    // Keyed on Unit, so release() runs once when the screen leaves composition, not on each
    // recomposition.
    DisposableEffect(Unit) {
        onDispose { PdfViewerSession.release() }
    }
}

/**
 * Paged PDF viewer holding one rendered page at a time; renderer, descriptor and bitmap live in
 * remembered state so the effects and click handlers all see the same instances.
 */
@Composable
private fun PdfPagesContent(file: File, title: String?, mime: String?) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var pageCount by remember { mutableIntStateOf(0) }
    var pageIndex by remember { mutableIntStateOf(0) }
    var currentBitmap by remember { mutableStateOf<Bitmap?>(null) }
    var loadError by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var zoom by remember { mutableFloatStateOf(1f) }
    var pan by remember { mutableFloatStateOf(0f) }
    var panY by remember { mutableFloatStateOf(0f) }

    var renderer by remember { mutableStateOf<PdfRenderer?>(null) }
    var parcelFd by remember { mutableStateOf<ParcelFileDescriptor?>(null) }

    // Renders a page into a fresh bitmap, replaces and recycles the previous one, and resets zoom
    // and pan so each page starts unscaled and centred. An out-of-range index or a closed renderer
    // makes it a no-op.
    fun renderPage(newIndex: Int) {
        val pdf = renderer ?: return
        if (newIndex !in 0 until pdf.pageCount) return
        // use closes the page after rendering, which is needed because the renderer will not open
        // another page while one is still open.
        pdf.openPage(newIndex).use { page ->
            // Pages are rendered at twice their native size.
            val width = (page.width * 2).coerceAtLeast(1)
            // coerceAtLeast(1) keeps createBitmap from receiving a zero size, which it rejects
            // with an exception.
            val height = (page.height * 2).coerceAtLeast(1)
            // For example, a 612 by 792 page becomes a 1224 by 1584 ARGB_8888 bitmap, about 7.8 MB
            // at four bytes per pixel.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            // The old bitmap is recycled only after the new one has been fully rendered, so an
            // exception in render leaves the previous page visible.
            currentBitmap?.recycle()
            currentBitmap = bitmap
            pageIndex = newIndex
            zoom = 1f
            pan = 0f
            panY = 0f
        }
    }

    // Reruns whenever file changes; it first tears down any previous bitmap, renderer and
    // descriptor in that order, so nothing from the old file leaks or stays on screen.
    LaunchedEffect(file) {
        isLoading = true
        loadError = null
        currentBitmap?.recycle()
        currentBitmap = null
        renderer?.close()
        renderer = null
        parcelFd?.close()
        parcelFd = null
        try {
            val pfd = withContext(Dispatchers.IO) {
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            }
            // parcelFd and renderer are stored only once the renderer has been built; a descriptor
            // the renderer refuses is closed here. Any exception ends in loadError rather than a
            // half-open state.
            val openRenderer = try { PdfRenderer(pfd) } catch (e: Exception) { pfd.close(); throw e }
            parcelFd = pfd
            renderer = openRenderer
            pageCount = openRenderer.pageCount
            // A zero-page document leaves currentBitmap null, which the layout shows as "No
            // pages." rather than an error.
            if (openRenderer.pageCount > 0) {
                renderPage(0)
            }
        } catch (e: Exception) {
            // userMessage turns the exception into display text; isLoading is cleared in finally
            // so the error branch becomes visible.
            loadError = userMessage(e)
        } finally {
            isLoading = false
        }
    }

    // The cleanup reads the state values current at dispose time, so it closes whatever renderer
    // and descriptor the latest load opened.
    DisposableEffect(Unit) {
        onDispose {
            currentBitmap?.recycle()
            currentBitmap = null
            renderer?.close()
            parcelFd?.close()
        }
    }

    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
        // Branch order matters: loading hides any stale error or bitmap, and an error is shown
        // before the empty-document check.
        when {
            isLoading -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator()
                }
            }

            loadError != null -> {
                Text(
                    loadError!!,
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.error,
                )
            }

            currentBitmap == null -> {
                Text("No pages.", modifier = Modifier.padding(16.dp))
            }

            else -> {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surfaceVariant)
                        .pointerInput(Unit) {
                            // Zoom is multiplied by each pinch step and clamped to 1..4, e.g. 3.5
                            // times 1.5 gives 5.25, stored as 4; pan offsets accumulate without
                            // bounds until the next page resets them.
                            detectTransformGestures { _, panDelta, zoomDelta, _ ->
                                zoom = (zoom * zoomDelta).coerceIn(1f, 4f)
                                pan += panDelta.x
                                panY += panDelta.y
                            }
                        }
                        .verticalScroll(rememberScrollState()),
                    contentAlignment = Alignment.TopCenter,
                ) {
                    // The description uses a one-based page number, matching the counter in the
                    // row below.
                    Image(
                        bitmap = currentBitmap!!.asImageBitmap(),
                        contentDescription = "Page ${pageIndex + 1}",
                        modifier = Modifier
                            .fillMaxWidth()
                            .graphicsLayer(
                                scaleX = zoom,
                                scaleY = zoom,
                                translationX = pan,
                                translationY = panY,
                            )
                            .padding(8.dp),
                        contentScale = ContentScale.FillWidth,
                    )
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Disabling at index 0 keeps the button from asking for page -1, and
                    // renderPage repeats the range check anyway.
                    IconButton(
                        onClick = { renderer?.let { renderPage(pageIndex - 1) } },
                        enabled = pageIndex > 0,
                    ) { Icon(Icons.Default.ChevronLeft, "Previous page") }
                    Text(
                        "Page ${pageIndex + 1} of $pageCount",
                        style = MaterialTheme.typography.labelLarge,
                    )
                    // With 3 pages, index 2 gives 2 < 2, false, so Next is disabled on the last
                    // page.
                    IconButton(
                        onClick = { renderer?.let { renderPage(pageIndex + 1) } },
                        enabled = pageIndex < pageCount - 1,
                    ) { Icon(Icons.Default.ChevronRight, "Next page") }
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Unlike the top bar, this Download falls back to application/pdf rather than
                    // guessing the MIME type from the name.
                    TextButton(
                        onClick = {
                            scope.launch(Dispatchers.IO) {
                                val safeName = PdfCache.safeFileName(title ?: file.name)
                                val resolved = PdfCache.exportToDownload(
                                    context,
                                    file,
                                    safeName,
                                    mime ?: "application/pdf",
                                )
                                withContext(Dispatchers.Main) {
                                    Toast.makeText(
                                        context,
                                        if (resolved != null) {
                                            if (android.os.Build.VERSION.SDK_INT <
                                                android.os.Build.VERSION_CODES.Q
                                            ) {
                                                "Saved to Downloads"
                                            } else {
                                                "Saved to Downloads folder"
                                            }
                                        } else {
                                            "Download failed"
                                        },
                                        Toast.LENGTH_SHORT,
                                    ).show()
                                }
                            }
                        },
                    ) { Text("Download PDF", textAlign = TextAlign.Start) }
                    // Share passes the title unsanitized, and passes null when there is none,
                    // instead of the safeFileName result the top bar uses.
                    TextButton(
                        onClick = {
                            PdfCache.share(
                                context,
                                file,
                                title,
                                mime ?: "application/pdf",
                            )
                        },
                    ) { Text("Share", textAlign = TextAlign.Start) }
                }
            }
        }
    }
}

/**
 * Zoomable image viewer that decodes the whole file into one bitmap and shows it scaled to fit.
 */
@Composable
private fun ImageViewerContent(file: File) {
    var bitmap by remember { mutableStateOf<Bitmap?>(null) }
    var loadError by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var zoom by remember { mutableFloatStateOf(1f) }
    var pan by remember { mutableFloatStateOf(0f) }
    var panY by remember { mutableFloatStateOf(0f) }

    // Clears the previous bitmap before decoding, so a file change never shows the old image under
    // the new one.
    LaunchedEffect(file) {
        isLoading = true
        loadError = null
        bitmap?.recycle()
        bitmap = null
        val decoded = withContext(Dispatchers.IO) {
            decodeImageFile(file)
        }
        // decodeImageFile reports any failure as null, so this fixed message covers every decode
        // problem, with no exception detail.
        if (decoded == null) {
            loadError = "Could not decode this image."
        } else {
            bitmap = decoded
        }
        isLoading = false
    }

    // Recycling on dispose frees the bitmap's pixel memory as soon as the viewer leaves
    // composition, without waiting for garbage collection.
    DisposableEffect(Unit) {
        onDispose {
            bitmap?.recycle()
            bitmap = null
        }
    }

    when {
        isLoading -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }

        loadError != null -> {
            Text(loadError!!, modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
        }

        // Once loading has finished without an error the bitmap is set, so this branch is the only
        // one left; if none match, nothing is drawn.
        bitmap != null -> {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .pointerInput(Unit) {
                        detectTransformGestures { _, panDelta, zoomDelta, _ ->
                            zoom = (zoom * zoomDelta).coerceIn(1f, 5f)
                            pan += panDelta.x
                            panY += panDelta.y
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    bitmap = bitmap!!.asImageBitmap(),
                    contentDescription = "Image",
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer(scaleX = zoom, scaleY = zoom, translationX = pan, translationY = panY)
                        .padding(8.dp),
                    contentScale = ContentScale.Fit,
                )
            }
        }
    }
}

/**
 * Plain-text viewer that reads the whole file as UTF-8 into memory and shows it in a scrollable
 * Text.
 */
@Composable
private fun TextViewerContent(file: File) {
    var text by remember { mutableStateOf<String?>(null) }
    var loadError by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(true) }

    LaunchedEffect(file) {
        isLoading = true
        loadError = null
        // On failure the catch sets loadError and yields null, so text and loadError are never
        // both set by one load.
        text = try {
            withContext(Dispatchers.IO) { file.readText(Charsets.UTF_8) }
        } catch (e: Exception) {
            loadError = userMessage(e)
            null
        }
        isLoading = false
    }

    when {
        isLoading -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }

        loadError != null -> {
            Text(loadError!!, modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
        }

        else -> {
            // Whitespace-only content counts as blank too, so a file holding only newlines shows
            // "(Empty file)".
            val content = text ?: ""
            Text(
                if (content.isBlank()) "(Empty file)" else content,
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Fallback panel for kinds with no in-app renderer; it only describes the file and exposes the
 * caller's share action.
 */
@Composable
private fun UnsupportedViewerContent(
    file: File,
    mime: String?,
    onShare: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Preview not available in-app", style = MaterialTheme.typography.titleMedium)
        Text(
            "This file type (${mime ?: MediaKinds.guessMime(file.name, null)}) cannot be rendered here. " +
                "You can still download or share it.",
            style = MaterialTheme.typography.bodyMedium,
        )
        Text("File: ${file.name}", style = MaterialTheme.typography.bodySmall)
        // Integer division truncates, so 1536 bytes shows as 1 KB and anything under 1024 bytes
        // shows as 0 KB.
        Text("Size: ${file.length() / 1024} KB", style = MaterialTheme.typography.bodySmall)
        TextButton(onClick = onShare) { Text("Share") }
    }
}
