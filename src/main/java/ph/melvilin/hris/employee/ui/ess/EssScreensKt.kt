package ph.melvilin.hris.employee.ui.ess

/**
 * Fixed certificate choices, numbered 1 to 6 in list order.
 */
private val certTypes = listOf(
    CertOpt(1, "Employment"),
    CertOpt(2, "Service Record"),
    CertOpt(3, "Leave Credits"),
    CertOpt(4, "Compensation"),
    CertOpt(5, "No Admin Case"),
    CertOpt(6, "No Pending Obligation"),
)

/**
 * Grievance nature codes 1 to 5; "Other" is code 5.
 */
private val grievanceNatures = listOf(
    1 to "Work conditions",
    2 to "Interpersonal relations",
    3 to "Physical work environment",
    4 to "Supervisor actions",
    5 to "Other",
)

/** Keeps the leading `HH:mm` of a time string; null stays null. */
private fun String?.timeHhMm(): String? = this?.take(5)
