/*
 * String labels that name each kind of queued mutation, stored in its type column.
 */
package ph.melvilin.hris.employee.data.local.db

object MutationTypes {
    const val ATTENDANCE_PUNCH = "attendance_punch"
    const val FILE_LEAVE = "file_leave"
    const val FILE_OVERTIME = "file_overtime"
    const val FILE_TRAVEL = "file_travel"
    const val CERT_REQUEST = "cert_request"
    const val CREATE_TICKET = "create_ticket"
}
