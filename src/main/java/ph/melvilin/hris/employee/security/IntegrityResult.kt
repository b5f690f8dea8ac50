/*
 * Integrity outcome: Ok, or Blocked carrying readable reasons.
 */
package ph.melvilin.hris.employee.security

sealed class IntegrityResult {
    data object Ok : IntegrityResult()
    data class Blocked(val reasons: List<String>) : IntegrityResult()
}
