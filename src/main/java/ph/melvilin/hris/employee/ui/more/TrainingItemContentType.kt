package ph.melvilin.hris.employee.ui.more

import ph.melvilin.hris.employee.data.api.TrainingDto

// Maps a list index to the content type of the training item at that index.
class TrainingItemContentType(
    private val contentType: (TrainingDto) -> Any?,
    private val items: List<TrainingDto>,
) : (Int) -> Any? {
    /**
     * Throws if the index falls outside the list; there is no bounds check.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
