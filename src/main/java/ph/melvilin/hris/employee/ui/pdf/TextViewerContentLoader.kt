package ph.melvilin.hris.employee.ui.pdf

import java.io.File

/** Reads the text file's content, capped at 500,000 characters. */
private class TextViewerContentLoader(
  private val file: File
) {
  /**
   * The whole file is read as UTF-8 before the 500,000-character cap applies.
   */
  suspend operator fun invoke(): String =
    file.readText().take(500_000)
}
