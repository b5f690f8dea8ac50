// Stand-in for android.graphics.pdf.PdfRenderer (its PDFium renderer is native, and Robolectric has no
// shadow for it). In this build the viewer's `import android.graphics.pdf.PdfRenderer` resolves to this
// alias, which the compiler prefers to android-all's class, so the viewer's calls compile against
// StandInPdfRenderer and run without touching the platform class. A class of the same name here would
// not do: under Robolectric the android-all class wins at run time. Without stubs/ (a device build) the
// import is the platform renderer again.
package android.graphics.pdf

typealias PdfRenderer = ph.melvilin.hris.stubs.pdf.StandInPdfRenderer
