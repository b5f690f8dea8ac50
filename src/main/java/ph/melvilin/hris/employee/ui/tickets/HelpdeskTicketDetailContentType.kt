/*
 * Maps a lazy list index to a content type by applying contentType to the item at that index.
 */
package ph.melvilin.hris.employee.ui.tickets

internal class HelpdeskTicketDetailContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
