/*
 * Maps a list index to its item's content type using the given function.
 */
package ph.melvilin.hris.employee.ui.more

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
