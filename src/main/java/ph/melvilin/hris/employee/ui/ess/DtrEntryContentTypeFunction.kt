package ph.melvilin.hris.employee.ui.ess

/**
 * Adapter from a list index to the content type of the item there.
 */
private class DtrEntryContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
