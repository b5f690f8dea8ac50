// Stand-in for android.graphics.pdf.PdfRenderer (see stubs/android/android/graphics/pdf/PdfRenderer.kt):
// only the members the file viewer calls. The page count and page sizes are read from the document's
// own page objects; pages are drawn plain (white), with no text or images.
package ph.melvilin.hris.stubs.pdf

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import java.io.IOException

class StandInPdfRenderer(input: ParcelFileDescriptor) : AutoCloseable {
    private val pageSizes: List<Pair<Int, Int>>
    private var closed = false

    init {
        // The descriptor stays open: like the platform renderer, this one does not own it.
        val text = String(FileInputStream(input.fileDescriptor).readBytes(), Charsets.ISO_8859_1)
        if (!text.take(1024).contains("%PDF-")) throw IOException("file not in PDF format or corrupted")
        val firstBox = mediaBox(text)
        pageSizes = Regex("""obj\b(.*?)endobj""", RegexOption.DOT_MATCHES_ALL).findAll(text)
            .map { it.groupValues[1] }
            .filter { PAGE.containsMatchIn(it) }
            .map { mediaBox(it) ?: firstBox ?: (612 to 792) }
            .toList()
    }

    val pageCount: Int
        get() {
            check(!closed) { "Already closed" }
            return pageSizes.size
        }

    fun openPage(index: Int): Page {
        check(!closed) { "Already closed" }
        if (index !in pageSizes.indices) throw IllegalArgumentException("Invalid page index")
        return Page(pageSizes[index].first, pageSizes[index].second)
    }

    override fun close() {
        closed = true
    }

    class Page internal constructor(val width: Int, val height: Int) : AutoCloseable {
        fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
            destination.eraseColor(Color.WHITE)
        }

        override fun close() {}
    }

    /** The platform's Page.RENDER_MODE_* constants, reached as PdfRenderer.Page.X through the alias. */
    object RenderModes {
        const val RENDER_MODE_FOR_DISPLAY = 1
        const val RENDER_MODE_FOR_PRINT = 2
    }

    companion object {
        val Page: RenderModes = RenderModes

        private val PAGE = Regex("""/Type\s*/Page(?![A-Za-z])""")
        private val BOX = Regex("""/MediaBox\s*\[\s*(-?[\d.]+)\s+(-?[\d.]+)\s+(-?[\d.]+)\s+(-?[\d.]+)\s*]""")

        private fun mediaBox(s: String): Pair<Int, Int>? = BOX.find(s)?.groupValues?.let { g ->
            val (x0, y0, x1, y1) = g.drop(1).map { it.toDouble() }
            Math.round(x1 - x0).toInt() to Math.round(y1 - y0).toInt()
        }
    }
}
