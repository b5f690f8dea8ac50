/*
 * Content-type function that ignores its item and always returns null.
 */
package ph.melvilin.hris.employee.ui.more

object NullContentType : (Any?) -> Any? {
    override operator fun invoke(item: Any?): Any? = null
}
