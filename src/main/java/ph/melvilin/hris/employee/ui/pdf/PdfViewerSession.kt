package ph.melvilin.hris.employee.ui.pdf

import java.io.File

/**
 * The file the "pdf_viewer" route shows. [PdfCache.open] sets it before navigating there; the viewer
 * reads it once and releases it when it leaves.
 */
object PdfViewerSession {
    private var file: File? = null
    private var title: String? = null
    private var mimeType: String? = null

    fun set(file: File, title: String?, mimeType: String?) {
        this.file = file
        this.title = title
        this.mimeType = mimeType
    }

    fun getFile(): File? = file

    fun getTitle(): String? = title

    fun getMimeType(): String? = mimeType

    fun kind(): MediaKind = MediaKinds.kindOf(mimeType, file?.name)

    fun release() = clear()

    fun clear() {
        file = null
        title = null
        mimeType = null
    }
}
