/*
 * Holds approval inbox items grouped by category, each list read from its own JSON key with Moshi
 * and left null when that key is absent.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * The certificate and certificates keys fill two separate lists.
 */
data class ApprovalsInboxDto(
    @Json(name = "leave") val leave: List<ApprovalItemDto>? = null,
    @Json(name = "overtime") val overtime: List<ApprovalItemDto>? = null,
    @Json(name = "travel") val travel: List<ApprovalItemDto>? = null,
    @Json(name = "certificate") val certificate: List<ApprovalItemDto>? = null,
    @Json(name = "certificates") val certificates: List<ApprovalItemDto>? = null,
)
