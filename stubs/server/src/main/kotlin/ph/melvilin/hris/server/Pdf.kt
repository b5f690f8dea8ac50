// Stand-in for the HRIS server: a tiny PDF writer (a title and plain text lines on A4 pages) for generated documents.
package ph.melvilin.hris.server

import java.io.ByteArrayOutputStream

object Pdf {
    private const val LINES_PER_PAGE = 56
    private const val WRAP = 100

    /**
     * A valid PDF 1.4: [title] in bold at the top of every page, then [lines] (wrapped at 100 characters,
     * 56 per page), Helvetica 10 pt, "Page n of m" at the foot. Characters outside Latin-1 print as '?'.
     */
    fun document(title: String, lines: List<String>): ByteArray {
        val wrapped = lines.flatMap { line -> if (line.length <= WRAP) listOf(line) else line.chunked(WRAP) }
        val pages = wrapped.chunked(LINES_PER_PAGE).ifEmpty { listOf(emptyList()) }
        val objects = mutableListOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type/Pages /Kids [${pages.indices.joinToString(" ") { "${5 + it * 2} 0 R" }}] /Count ${pages.size} >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>",
        )
        pages.forEachIndexed { i, page ->
            val text = buildString {
                append("BT /F2 14 Tf 50 800 Td (${esc(title)}) Tj ET\n")
                append("BT /F1 10 Tf 13 TL 50 775 Td\n")
                page.forEach { append("(${esc(it)}) Tj T*\n") }
                append("ET\nBT /F1 8 Tf 50 30 Td (Page ${i + 1} of ${pages.size}) Tj ET\n")
            }
            objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents ${6 + i * 2} 0 R >>"
            objects += "<< /Length ${text.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n${text}endstream"
        }
        val out = ByteArrayOutputStream()
        fun w(s: String) = out.write(s.toByteArray(Charsets.ISO_8859_1))
        w("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n")
        val offsets = objects.mapIndexed { i, o -> out.size().also { w("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.size()
        w("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { w("%010d 00000 n \n".format(it)) }
        w("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toByteArray()
    }

    /** A 200 reply carrying a PDF. */
    fun reply(bytes: ByteArray): Reply = Reply(200, bytes, "application/pdf")

    private fun esc(s: String): String = s.replace('\u2013', '-').replace('\u2014', '-').replace("\u20b1", "PHP ")
        .map { if (it.code > 255 || it < ' ') '?' else it }.joinToString("")
        .replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
}
