/*
 * Fixed string keys, plus two builders that embed their arguments.
 */
package ph.melvilin.hris.employee.data.local.db

object CacheKeys {
    const val HOME = "home_summary"
    const val PAYSLIPS = "payslips"
    const val LEAVE_BALANCES = "leave_balances"
    const val LEAVE_APPLICATIONS = "leave_applications"
    const val DIRECTORY = "directory"
    const val CERT_REQUESTS = "cert_requests"
    const val ANNOUNCEMENTS = "announcements"
    const val TICKETS = "tickets"

    /**
     * Month is not zero-padded, so dtr(2024, 3) gives "dtr_2024_3" and each year/month pair gets
     * its own key.
     */
    fun dtr(year: Int, month: Int) = "dtr_${year}_$month"
    fun ticketDetail(id: Int) = "ticket_detail_$id"
}
