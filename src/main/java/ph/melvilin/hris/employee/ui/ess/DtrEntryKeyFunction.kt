package ph.melvilin.hris.employee.ui.ess

/**
 * Adapter from a list index to the key of the item at that index.
 */
private class DtrEntryKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
