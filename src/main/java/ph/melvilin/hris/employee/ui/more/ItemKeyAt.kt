/*
 * Maps a list index to its item's key through the key function.
 */
package ph.melvilin.hris.employee.ui.more

class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
