/*
 * Seeds one document holding a 120-line PDF, a small PNG and a text file straight into server
 * state, then opens each file from the ESS Documents section to check that the viewer pages
 * through the PDF, shows the image and prints the text. openFile goes back to the document and
 * clicks one of its View File buttons by index, matching the order of the seeded files.
 */
package ph.melvilin.hris.employee

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ph.melvilin.hris.server.Doc
import ph.melvilin.hris.server.DocFile
import ph.melvilin.hris.server.Pdf
import ph.melvilin.hris.server.ess
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** The pdf_viewer route shows a PDF's pages, an image and a text file (opened from ESS documents). */
@RunWith(RobolectricTestRunner::class)
class FileViewerTest : EssUiTest() {
    /**
     * Waits until all three View File buttons are composed, one per file, before indexing into
     * them, so the index cannot miss.
     */
    private fun openFile(title: String, index: Int) {
        tap("Documents")
        tap(title)
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("View File") and hasClickAction()).fetchSemanticsNodes().size == 3 }
        compose.onAllNodes(hasText("View File") and hasClickAction())[index].performClick()
    }

    @Test fun pdfPagesImageAndText() {
        val title = "Viewer $n"
        synchronized(state) {
            // A blank 40×30 RGB image, encoded as PNG in memory.
            val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
            val files = listOf("long.pdf" to "application/pdf", "photo.png" to "image/png", "readme.txt" to "text/plain")
                .map { (name, type) -> DocFile(state.nextId(), name, type, "$today") }
            // 120 lines are long enough to lay out as three pages, as the caption check expects.
            listOf(Pdf.document(title, (1..120).map { "Line $it" }), png, "Read me $n".toByteArray())
                .forEachIndexed { i, bytes -> state.ess.fileBytes[files[i].id] = bytes }
            // The document belongs to employee 4, the signed-in user, so it appears in that user's
            // Documents section.
            state.ess.documents += Doc(state.nextId(), 4, 6, title, status = "Submitted", files = files.toMutableList())
        }
        section("Documents")
        tap(title)
        tap("View File")
        waitText("Page 1 of 3")
        tapNode(hasContentDescription("Next page"))
        waitText("Page 2 of 3")
        tap("Back")
        openFile(title, 1)
        compose.waitUntil(20_000) { compose.onAllNodes(hasContentDescription("Image")).fetchSemanticsNodes().isNotEmpty() }
        tap("Back")
        openFile(title, 2)
        waitText("Read me $n")
    }
}
