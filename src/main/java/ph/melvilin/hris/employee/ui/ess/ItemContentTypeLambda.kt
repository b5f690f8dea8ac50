package ph.melvilin.hris.employee.ui.ess

/**
 * Same adaptation for content type; an out-of-range index throws.
 */
internal fun <T> itemContentTypeLambda(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? =
    { index: Int -> contentType(items[index]) }

/** Maps a lazy list index to the content type of the item at that index. */
class ItemContentTypeLambda(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    /**
     * The index must lie within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
