/*
 * Defines a file-private function that maps every item to null.
 */
package ph.melvilin.hris.employee.ui.ess

/**
 * Takes any argument, null included, and ignores it.
 */
private val NoContentType: (Any?) -> Any? = { null }
