/*
 * Serves each HR screen's data from the server when it can be reached, storing every successful
 * response as a JSON snapshot under a string key and returning the last snapshot, or an empty
 * default, when the fetch throws. Every read goes through networkOrCache, which pairs a key with
 * encode and decode lambdas and wraps the outcome in an OfflineResult that records whether it came
 * from cache, when it was synced and any network error. Writes are sent straight to the server;
 * when a send throws anything other than HttpException, the request body is serialized into a
 * pending-mutation row. flushPendingMutations replays those rows later, and syncCore runs it after
 * refreshing the core caches. The queue's type strings link the enqueue methods to the matching
 * branches of the flush.
 */
package ph.melvilin.hris.employee.data.local

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import ph.melvilin.hris.employee.data.api.AnnouncementDto
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.ApiService
import ph.melvilin.hris.employee.data.api.AttendancePunchRequest
import ph.melvilin.hris.employee.data.api.AttendancePunchResponse
import ph.melvilin.hris.employee.data.api.CertificateRequestBody
import ph.melvilin.hris.employee.data.api.CertificateRequestDto
import ph.melvilin.hris.employee.data.api.CreateTicketRequest
import ph.melvilin.hris.employee.data.api.DirectoryPersonDto
import ph.melvilin.hris.employee.data.api.DtrMonthResponse
import ph.melvilin.hris.employee.data.api.FileLeaveRequest
import ph.melvilin.hris.employee.data.api.FileOvertimeRequest
import ph.melvilin.hris.employee.data.api.FileTravelRequest
import ph.melvilin.hris.employee.data.api.HomeSummaryResponse
import ph.melvilin.hris.employee.data.api.LeaveApplicationsResponse
import ph.melvilin.hris.employee.data.api.LeaveBalancesResponse
import ph.melvilin.hris.employee.data.api.PayslipDto
import ph.melvilin.hris.employee.data.api.TicketDetailDto
import ph.melvilin.hris.employee.data.api.TicketDto
import ph.melvilin.hris.employee.data.api.userMessage
import ph.melvilin.hris.employee.data.local.db.CacheKeys
import ph.melvilin.hris.employee.data.local.db.CachedSnapshotDao
import ph.melvilin.hris.employee.data.local.db.CachedSnapshotEntity
import ph.melvilin.hris.employee.data.local.db.HrisDatabase
import ph.melvilin.hris.employee.data.local.db.PendingMutationDao
import retrofit2.HttpException

/**
 * Keeps no state of its own beyond the injected database, API and Moshi instance; all cached
 * snapshots and queued writes live in the database's two DAOs.
 */
class OfflineRepository(
    private val db: HrisDatabase,
    private val api: ApiService = ApiClient.api,
    private val moshi: Moshi = ApiClient.moshi
) {
    /**
     * Both are getters, so the DAO is asked of db on each access rather than held in a field.
     */
    private val snapshots: CachedSnapshotDao get() = db.snapshots()
    private val mutations: PendingMutationDao get() = db.mutations()

    private inline fun <reified T> adapter(): JsonAdapter<T> = moshi.adapter(T::class.java)

    /**
     * List adapters need Types.newParameterizedType because List::class.java alone carries no
     * element type, and Moshi would then not decode the elements as DTOs; each call asks moshi for
     * the adapter again.
     */
    private fun ticketListAdapter() =
        moshi.adapter<List<TicketDto>>(
            Types.newParameterizedType(List::class.java, TicketDto::class.java)
        )

    private fun directoryListAdapter() =
        moshi.adapter<List<DirectoryPersonDto>>(
            Types.newParameterizedType(List::class.java, DirectoryPersonDto::class.java)
        )

    private fun announcementListAdapter() =
        moshi.adapter<List<AnnouncementDto>>(
            Types.newParameterizedType(List::class.java, AnnouncementDto::class.java)
        )

    private fun payslipListAdapter() =
        moshi.adapter<List<PayslipDto>>(
            Types.newParameterizedType(List::class.java, PayslipDto::class.java)
        )

    private fun certListAdapter() =
        moshi.adapter<List<CertificateRequestDto>>(
            Types.newParameterizedType(List::class.java, CertificateRequestDto::class.java)
        )

    /**
     * The default-constructed response is the fallback, so callers get non-null data even with no
     * network and no snapshot.
     */
    suspend fun homeSummary(): OfflineResult<HomeSummaryResponse> =
        networkOrCache(
            key = "home_summary",
            fetch = { api.homeSummary() },
            encode = { moshi.adapter(HomeSummaryResponse::class.java).toJson(it) },
            decode = { moshi.adapter(HomeSummaryResponse::class.java).fromJson(it) },
            empty = HomeSummaryResponse()
        )

    suspend fun directory(query: String? = null): OfflineResult<List<DirectoryPersonDto>> {
        // Always fetches the unfiltered list (null query) and caches it under a single key, so a
        // search also works offline against the cached list.
        val cached = networkOrCache(
            key = "directory",
            fetch = { api.directory(null).items },
            encode = { directoryListAdapter().toJson(it) },
            decode = { directoryListAdapter().fromJson(it) },
            empty = emptyList()
        )
        // A null query becomes an empty string; "  ana " becomes "ana".
        val q = query?.trim().orEmpty()
        // A blank query returns the result untouched, including fromCache and any networkError.
        if (q.isBlank()) return cached
        // copy keeps fromCache, syncedAtEpochMs and networkError, so a filtered cached list still
        // reports where it came from.
        return cached.copy(
            data = cached.data.filter {
                // A person matches when any of the four fields contains the query, ignoring case;
                // null fields give false through the == true check, so "ana" matches a fullName
                // such as "Ana Cruz" even when department is null.
                listOf(it.fullName, it.employeeNo, it.department, it.position).any { v ->
                    v?.contains(q, ignoreCase = true) == true
                }
            }
        )
    }

    suspend fun tickets(): OfflineResult<List<TicketDto>> =
        networkOrCache(
            key = "tickets",
            fetch = { api.tickets() },
            encode = { ticketListAdapter().toJson(it) },
            decode = { ticketListAdapter().fromJson(it) },
            empty = emptyList()
        )

    /**
     * Each ticket id gets its own key, so details are cached per ticket; with no network and no
     * snapshot for that id the data is null.
     */
    suspend fun ticketDetail(id: Int): OfflineResult<TicketDetailDto?> =
        networkOrCache(
            key = CacheKeys.ticketDetail(id),
            fetch = { api.ticket(id) },
            encode = { moshi.adapter(TicketDetailDto::class.java).toJson(it) },
            decode = { moshi.adapter(TicketDetailDto::class.java).fromJson(it) },
            empty = null
        )

    /**
     * The fetch can be supplied by the caller, but whatever it returns is still cached under
     * "announcements" and overwrites the snapshot from the default fetch.
     */
    suspend fun announcements(fetch: suspend () -> List<AnnouncementDto> = { api.announcements().items }): OfflineResult<List<AnnouncementDto>> =
        networkOrCache(
            key = "announcements",
            fetch = fetch,
            encode = { announcementListAdapter().toJson(it) },
            decode = { announcementListAdapter().fromJson(it) },
            empty = emptyList()
        )

    suspend fun leaveBalances(): OfflineResult<LeaveBalancesResponse> =
        networkOrCache(
            key = "leave_balances",
            fetch = { api.leaveBalances() },
            encode = { moshi.adapter(LeaveBalancesResponse::class.java).toJson(it) },
            decode = { moshi.adapter(LeaveBalancesResponse::class.java).fromJson(it) },
            empty = LeaveBalancesResponse()
        )

    suspend fun leaveApplications(): OfflineResult<LeaveApplicationsResponse> =
        networkOrCache(
            key = "leave_applications",
            fetch = { api.leaveApplications() },
            encode = { moshi.adapter(LeaveApplicationsResponse::class.java).toJson(it) },
            decode = { moshi.adapter(LeaveApplicationsResponse::class.java).fromJson(it) },
            empty = LeaveApplicationsResponse()
        )

    /**
     * Keyed per year and month, so each month's record is cached separately, and the empty
     * fallback still carries the requested year and month.
     */
    suspend fun dtr(year: Int, month: Int): OfflineResult<DtrMonthResponse> =
        networkOrCache(
            key = CacheKeys.dtr(year, month),
            fetch = { api.dtr(year, month) },
            encode = { moshi.adapter(DtrMonthResponse::class.java).toJson(it) },
            decode = { moshi.adapter(DtrMonthResponse::class.java).fromJson(it) },
            empty = DtrMonthResponse(year, month)
        )

    suspend fun payslips(): OfflineResult<List<PayslipDto>> =
        networkOrCache(
            key = "payslips",
            fetch = { api.payslips().items },
            encode = { payslipListAdapter().toJson(it) },
            decode = { payslipListAdapter().fromJson(it) },
            empty = emptyList()
        )

    suspend fun certificateRequests(): OfflineResult<List<CertificateRequestDto>> =
        networkOrCache(
            key = "cert_requests",
            fetch = { api.certificateRequests().items },
            encode = { certListAdapter().toJson(it) },
            decode = { certListAdapter().fromJson(it) },
            empty = emptyList()
        )

    /**
     * Refreshes the read caches first and flushes the queue last; the flush refreshes tickets,
     * leave and certificate caches again only if at least one entry went through. Each read
     * swallows its own fetch failure, so one unreachable endpoint does not stop the rest.
     */
    suspend fun syncCore() {
        homeSummary()
        directory()
        tickets()
        announcements()
        leaveBalances()
        leaveApplications()
        payslips()
        flushPendingMutations()
    }

    /**
     * Counts every queued row, including rows that already carry an error from an earlier flush.
     */
    suspend fun pendingCount(): Int = mutations.count()

    /**
     * The type string must equal a branch in flushPendingMutations; any other value fails with
     * "Unknown mutation" on every flush and stays queued. The return value is whatever
     * mutations.insert gives back.
     */
    suspend fun enqueueCreateTicket(request: CreateTicketRequest): Long =
        mutations.insert(
            ph.melvilin.hris.employee.data.local.db.PendingMutationEntity(
                type = "create_ticket",
                payloadJson = moshi.adapter(CreateTicketRequest::class.java).toJson(request),
                createdAtEpochMs = System.currentTimeMillis()
            )
        )

    suspend fun enqueueFileLeave(request: FileLeaveRequest): Long =
        mutations.insert(
            ph.melvilin.hris.employee.data.local.db.PendingMutationEntity(
                type = "file_leave",
                payloadJson = moshi.adapter(FileLeaveRequest::class.java).toJson(request),
                createdAtEpochMs = System.currentTimeMillis()
            )
        )

    suspend fun enqueueCertRequest(request: CertificateRequestBody): Long =
        mutations.insert(
            ph.melvilin.hris.employee.data.local.db.PendingMutationEntity(
                type = "cert_request",
                payloadJson = moshi.adapter(CertificateRequestBody::class.java).toJson(request),
                createdAtEpochMs = System.currentTimeMillis()
            )
        )

    suspend fun enqueueFileOvertime(request: FileOvertimeRequest): Long =
        mutations.insert(
            ph.melvilin.hris.employee.data.local.db.PendingMutationEntity(
                type = "file_overtime",
                payloadJson = moshi.adapter(FileOvertimeRequest::class.java).toJson(request),
                createdAtEpochMs = System.currentTimeMillis()
            )
        )

    suspend fun enqueueFileTravel(request: FileTravelRequest): Long =
        mutations.insert(
            ph.melvilin.hris.employee.data.local.db.PendingMutationEntity(
                type = "file_travel",
                payloadJson = moshi.adapter(FileTravelRequest::class.java).toJson(request),
                createdAtEpochMs = System.currentTimeMillis()
            )
        )

    suspend fun enqueueAttendancePunch(request: AttendancePunchRequest): Long =
        mutations.insert(
            ph.melvilin.hris.employee.data.local.db.PendingMutationEntity(
                type = "attendance_punch",
                payloadJson = moshi.adapter(AttendancePunchRequest::class.java).toJson(request),
                createdAtEpochMs = System.currentTimeMillis()
            )
        )

    /**
     * Returns the created ticket with false when sent, or null with true when queued. On success
     * the ticket list is fetched again so its snapshot includes the new ticket.
     */
    suspend fun createTicketOrQueue(request: CreateTicketRequest): Pair<TicketDto?, Boolean> {
        return try {
            val created = api.createTicket(request)
            tickets()
            Pair(created, false)
        } catch (e: HttpException) {
            // The server answered and refused: its message is the caller's to show, not queued.
            throw e
        } catch (e: Exception) {
            // Any non-HTTP exception, such as a failed connection, lands here, so the request is
            // kept for a later flush.
            enqueueCreateTicket(request)
            Pair(null, true)
        }
    }

    /**
     * The pair is (sent, queued): (true, false) when the server accepted it, (false, true) when
     * queued. A failed send never returns normally with both false, because HttpException is
     * rethrown.
     */
    suspend fun fileLeaveOrQueue(request: FileLeaveRequest): Pair<Boolean, Boolean> =
        try {
            api.fileLeave(request)
            // Both leave caches are refreshed because a new application can change the list and
            // the balances.
            leaveApplications()
            leaveBalances()
            Pair(true, false)
        } catch (e: HttpException) {
            // Rethrown as in createTicketOrQueue, so a refused filing is not queued.
            throw e
        } catch (e: Exception) {
            enqueueFileLeave(request)
            Pair(false, true)
        }

    suspend fun certRequestOrQueue(request: CertificateRequestBody): Pair<Boolean, Boolean> =
        try {
            // On success the certificate request list is refreshed so its snapshot shows the new
            // request.
            api.certificateRequest(request)
            certificateRequests()
            Pair(true, false)
        } catch (e: HttpException) {
            throw e
        } catch (e: Exception) {
            enqueueCertRequest(request)
            Pair(false, true)
        }

    suspend fun fileOvertimeOrQueue(request: FileOvertimeRequest): Pair<Boolean, Boolean> =
        try {
            // No cache holds overtime filings, so nothing is refreshed after the call.
            api.fileOvertime(request)
            Pair(true, false)
        } catch (e: HttpException) {
            throw e
        } catch (e: Exception) {
            enqueueFileOvertime(request)
            Pair(false, true)
        }

    suspend fun fileTravelOrQueue(request: FileTravelRequest): Pair<Boolean, Boolean> =
        try {
            // As with overtime, no cache holds travel filings, so nothing is refreshed after the
            // call.
            api.fileTravel(request)
            Pair(true, false)
        } catch (e: HttpException) {
            throw e
        } catch (e: Exception) {
            enqueueFileTravel(request)
            Pair(false, true)
        }

    /**
     * The triple is (accepted, queued, response). A reply with success false gives (false, false,
     * res): not queued, and the caller reads the reason from res.
     */
    suspend fun punchOrQueue(request: AttendancePunchRequest): Triple<Boolean, Boolean, AttendancePunchResponse?> {
        return try {
            val res = api.attendancePunch(request)
            if (res.success) Triple(true, false, res) else Triple(false, false, res)
        } catch (e: HttpException) {
            throw e
        } catch (e: Exception) {
            enqueueAttendancePunch(request)
            Triple(false, true, null)
        }
    }

    /**
     * Replays queued rows in the order mutations.all() returns them; each row is handled on its
     * own, so one failure records its message and the loop moves on to the next row.
     */
    suspend fun flushPendingMutations(): FlushResult {
        val pending = mutations.all()
        var flushed = 0
        val errors = mutableListOf<String>()

        for (entry in pending) {
            try {
                // An unrecognized type throws inside the try, so it is recorded like any failure
                // and the row stays queued.
                when (entry.type) {
                    "create_ticket" -> {
                        // A payload that decodes to null throws through error() and is caught
                        // below. Unlike the ...OrQueue methods, this loop also catches
                        // HttpException, so a refused replay stays queued with its message instead
                        // of ending the flush.
                        val req = moshi.adapter(CreateTicketRequest::class.java).fromJson(entry.payloadJson)
                            ?: error("Bad create_ticket payload")
                        api.createTicket(req)
                    }
                    "file_leave" -> {
                        val req = moshi.adapter(FileLeaveRequest::class.java).fromJson(entry.payloadJson)
                            ?: error("Bad file_leave payload")
                        api.fileLeave(req)
                    }
                    "cert_request" -> {
                        val req = moshi.adapter(CertificateRequestBody::class.java).fromJson(entry.payloadJson)
                            ?: error("Bad cert_request payload")
                        api.certificateRequest(req)
                    }
                    "file_overtime" -> {
                        val req = moshi.adapter(FileOvertimeRequest::class.java).fromJson(entry.payloadJson)
                            ?: error("Bad file_overtime payload")
                        api.fileOvertime(req)
                    }
                    "file_travel" -> {
                        val req = moshi.adapter(FileTravelRequest::class.java).fromJson(entry.payloadJson)
                            ?: error("Bad file_travel payload")
                        api.fileTravel(req)
                    }
                    "attendance_punch" -> {
                        val req = moshi.adapter(AttendancePunchRequest::class.java).fromJson(entry.payloadJson)
                            ?: error("Bad attendance_punch payload")
                        // A punch the server refuses stays queued with its reason, like a failed call.
                        val res = api.attendancePunch(req)
                        // A refusal with no error text is recorded as "Punch refused".
                        if (!res.success) error(res.error ?: "Punch refused")
                    }
                    else -> error("Unknown mutation ${entry.type}")
                }
                // A row is deleted only after its call returns without throwing, so a failed
                // replay is tried again on the next flush.
                mutations.delete(entry.id)
                flushed++
            } catch (e: Exception) {
                // The same message is stored on the row and returned to the caller in errors.
                val msg = userMessage(e)
                mutations.setError(entry.id, msg)
                errors.add(msg)
            }
        }

        // Refresh the caches affected by the mutations that went through.
        if (flushed > 0) {
            // Runs after the loop whatever types went through; each refresh falls back to its
            // snapshot on its own failure. Home summary, payslips and DTR are not refreshed here.
            tickets()
            leaveApplications()
            leaveBalances()
            certificateRequests()
        }

        // remaining is read from the table after the loop, so it counts failed rows. For example,
        // three pending rows with one failure give flushed 2, remaining 1 and one message in
        // errors, provided nothing was enqueued meanwhile.
        return FlushResult(
            flushed = flushed,
            remaining = mutations.count(),
            errors = errors
        )
    }

    /**
     * Drops both the snapshots and any queued writes that were never sent.
     */
    suspend fun clearAll() {
        snapshots.clearAll()
        mutations.clearAll()
    }

    /**
     * syncedAtEpochMs is the time of this write, and upsert replaces any earlier snapshot with the
     * same key.
     */
    private suspend inline fun <T> put(key: String, value: T, encode: (T) -> String) {
        snapshots.upsert(
            CachedSnapshotEntity(
                key = key,
                json = encode(value),
                syncedAtEpochMs = System.currentTimeMillis()
            )
        )
    }

    private suspend inline fun <T> getCached(
        key: String,
        decode: (String) -> T?
    ): OfflineResult<T>? {
        // A missing row gives null, and so does a decode that throws or returns null, so a
        // snapshot that cannot be read counts as absent and the empty fallback applies.
        val entity = snapshots.get(key) ?: return null
        val data = runCatching { decode(entity.json) }.getOrNull() ?: return null
        return OfflineResult(
            data = data,
            fromCache = true,
            syncedAtEpochMs = entity.syncedAtEpochMs
        )
    }

    // Falls back to the last cached snapshot, or to the empty value, when the fetch fails.
    private suspend inline fun <T> networkOrCache(
        key: String,
        crossinline fetch: suspend () -> T,
        encode: (T) -> String,
        decode: (String) -> T?,
        empty: T
    ): OfflineResult<T> {
        // Any exception from the fetch, encoding or the snapshot write falls to the catch below.
        return try {
            val fresh = fetch()
            // The write happens before the fresh result is returned, so a failure here also drops
            // the fresh data and serves the cached snapshot with an error instead.
            put(key, fresh, encode)
            OfflineResult(
                data = fresh,
                fromCache = false,
                syncedAtEpochMs = System.currentTimeMillis()
            )
        } catch (e: Exception) {
            // The snapshot keeps its own syncedAtEpochMs and fromCache true, with only the error
            // message added. With no usable snapshot, the empty value is returned, also flagged as
            // from cache.
            getCached(key, decode)
                ?.copy(networkError = userMessage(e))
                ?: OfflineResult(
                    data = empty,
                    fromCache = true,
                    networkError = userMessage(e)
                )
        }
    }

    /**
     * Sums up one flush pass: rows sent and deleted, rows left in the table, and the messages of
     * the rows that failed in this pass.
     */
    data class FlushResult(
        val flushed: Int,
        val remaining: Int,
        val errors: List<String>
    )
}
