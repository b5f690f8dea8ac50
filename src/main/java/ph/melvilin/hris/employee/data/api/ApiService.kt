/*
 * Declares the HTTP contract between the employee app and the HRIS backend. Retrofit builds the
 * implementation from these annotations: each suspend call becomes one request whose relative path
 * is resolved against the configured base URL, and the JSON reply is decoded into the declared
 * type. Writes that have no typed reply return the decoded JSON object as a map, so callers read
 * results by key. Downloads return a raw ResponseBody marked @Streaming, which the caller reads
 * and must close. A non-2xx reply makes the suspend call throw HttpException instead of returning
 * a value.
 */
package ph.melvilin.hris.employee.data.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Retrofit description of the employee mobile API. Endpoints with no typed
 * response return the raw JSON object as a map.
 */
interface ApiService {

    // -- Auth ----------------------------------------------------------------

    @POST("auth/register")
    suspend fun register(@Body body: RegisterRequest): RegisterResponse

    /** Trades a refresh token for a fresh token pair. */
    @POST("auth/refresh")
    suspend fun refresh(@Body body: RefreshRequest): TokenPairResponse

    /**
     * Returns the same TokenPairResponse type as refresh and faceLogin, so callers can handle
     * tokens from all three the same way.
     */
    @POST("auth/enroll-bootstrap")
    suspend fun enrollBootstrap(@Body body: EnrollBootstrapRequest): TokenPairResponse

    /**
     * Unlike the login calls, enrollment returns its own FaceEnrollResponse rather than a token
     * pair.
     */
    @POST("auth/face-enroll")
    suspend fun faceEnroll(@Body body: FaceEnrollRequest): FaceEnrollResponse

    /**
     * Face login yields the same token pair as refresh, so one handler can store the result of
     * either.
     */
    @POST("auth/face-login")
    suspend fun faceLogin(@Body body: FaceLoginRequest): TokenPairResponse

    /**
     * The username goes in the query string, which Retrofit URL-encodes, so names with spaces or
     * symbols are sent intact.
     */
    @GET("auth/face-status")
    suspend fun faceStatus(@Query("username") username: String): FaceStatusResponse

    /**
     * The reply is decoded only as a generic map; callers that need a field must look it up by key
     * and cast it.
     */
    @POST("auth/logout")
    suspend fun logout(@Body body: LogoutRequest): Map<String, Any?>

    /** Sessions of the active user. */
    @GET("auth/devices")
    suspend fun devices(): DevicesListResponse

    /**
     * The change is confirmed only by an untyped map; a rejected change reaches the caller as a
     * thrown HttpException, not as a field in the map.
     */
    @POST("auth/change-username")
    suspend fun changeUsername(@Body body: ChangeUsernameRequest): Map<String, Any?>

    /**
     * The password change takes its inputs in a JSON body and, like changeUsername, reports
     * success only through an untyped map.
     */
    @POST("auth/change-password")
    suspend fun changePassword(@Body body: ChangePasswordRequest): Map<String, Any?>

    /**
     * Takes no parameters, so the history returned is whatever the server scopes to the
     * authenticated caller.
     */
    @GET("auth/login-history")
    suspend fun loginHistory(): LoginHistoryListResponse

    // -- Meta ----------------------------------------------------------------

    @GET("auth/me")
    suspend fun me(): MobileProfileDto

    /**
     * Sends the device push token in a JSON body; the reply is not typed.
     */
    @POST("devices/push-token")
    suspend fun pushToken(@Body body: PushTokenRequest): Map<String, Any?>

    /**
     * A single aggregate call that returns a typed summary DTO for the home screen.
     */
    @GET("home/summary")
    suspend fun homeSummary(): HomeSummaryResponse

    /**
     * Takes no date argument, so which day counts as today is decided by the server.
     */
    @GET("attendance/today")
    suspend fun attendanceToday(): AttendanceTodayDto

    /**
     * A punch returns a typed AttendancePunchResponse rather than a map, so its result fields can
     * be read directly.
     */
    @POST("attendance/punch")
    suspend fun attendancePunch(@Body body: AttendancePunchRequest): AttendancePunchResponse

    /**
     * Posts to the same "tickets" path that the GET under Tickets reads; Retrofit tells the two
     * apart by HTTP method alone.
     */
    @POST("tickets")
    suspend fun createTicket(@Body body: CreateTicketRequest): TicketDto

    // -- Announcements -------------------------------------------------------

    @GET("announcements")
    suspend fun announcements(): AnnouncementsListResponse

    /** Marks an announcement as read by the calling employee. */
    @POST("announcements/{id}/ack")
    suspend fun ackAnnouncement(@Path("id") id: Int): Map<String, Any?>

    /**
     * Shares the "announcements" path with the GET above; the POST creates an announcement, and
     * its reply is an untyped map.
     */
    @POST("announcements")
    suspend fun createAnnouncement(@Body body: CreateAnnouncementRequest): Map<String, Any?>

    // -- Tickets -------------------------------------------------------------

    @GET("tickets")
    suspend fun tickets(): List<TicketDto>

    /**
     * Returns TicketDetailDto, a separate type from the TicketDto items returned by the list call.
     */
    @GET("tickets/{id}")
    suspend fun ticket(@Path("id") id: Int): TicketDetailDto

    /**
     * The created message comes back as a typed TicketMessageDto, so it can be shown without
     * refetching the ticket.
     */
    @POST("tickets/{id}/messages")
    suspend fun addTicketMessage(
        @Path("id") id: Int,
        @Body body: AddTicketMessageRequest,
    ): TicketMessageDto

    /**
     * The cancel action carries no request body; the ticket is identified only by its path id.
     */
    @POST("tickets/{id}/cancel")
    suspend fun cancelTicket(@Path("id") id: Int): Map<String, Any?>

    @Multipart
    @POST("tickets/{id}/attachments")
    suspend fun uploadTicketAttachment(
        @Path("id") id: Int,
        @Part file: MultipartBody.Part,
    ): TicketAttachmentDto

    /** Streaming so the response body isn't buffered in memory. */
    @Streaming
    @GET("tickets/{id}/attachments/{attachmentId}/download")
    suspend fun downloadTicketAttachment(
        @Path("id") id: Int,
        @Path("attachmentId") attachmentId: Int,
    ): ResponseBody

    // -- Employee Self-Service -----------------------------------------------

    @GET("ess/leave/balances")
    suspend fun leaveBalances(): LeaveBalancesResponse

    /**
     * GET and the POST below share this path; listing reads applications and POST files a new one.
     */
    @GET("ess/leave/applications")
    suspend fun leaveApplications(): LeaveApplicationsResponse

    @POST("ess/leave/applications")
    suspend fun fileLeave(@Body body: FileLeaveRequest): Map<String, Any?>

    /**
     * Cancelling sends no body; the application id in the path is the only input.
     */
    @POST("ess/leave/applications/{id}/cancel")
    suspend fun cancelLeave(@Path("id") id: Int): Map<String, Any?>

    /** Leave application form PDF. */
    @Streaming
    @GET("ess/leave/applications/{id}/form")
    suspend fun downloadLeaveForm(@Path("id") id: Int): ResponseBody

    /** Leave card PDF; year is optional. */
    @Streaming
    @GET("ess/leave/card")
    suspend fun downloadLeaveCard(@Query("year") year: Int? = null): ResponseBody

    /**
     * Lists the caller's own overtime requests; the approver choices for filing one come from
     * overtimeAuthorities.
     */
    @GET("ess/overtime")
    suspend fun myOvertime(): OvertimeListResponse

    /** Approver choices for an overtime request. */
    @GET("ess/overtime/authorities")
    suspend fun overtimeAuthorities(
        @Query("scopeToMyDepartment") scopeToMyDepartment: Boolean = true,
    ): OvertimeAuthoritiesResponse

    /**
     * Filing returns an untyped map, unlike most list endpoints, which decode into typed response
     * classes.
     */
    @POST("ess/overtime")
    suspend fun fileOvertime(@Body body: FileOvertimeRequest): Map<String, Any?>

    // -- Leave monetization --------------------------------------------------

    @GET("ess/monetization")
    suspend fun leaveMonetizations(): LeaveMonetizationListResponse

    /**
     * Filing a monetization request posts to the same path as the list above and returns an
     * untyped map.
     */
    @POST("ess/monetization")
    suspend fun fileLeaveMonetization(
        @Body body: FileLeaveMonetizationRequest,
    ): Map<String, Any?>

    // -- DTR / My Schedule ---------------------------------------------------

    @GET("ess/dtr")
    suspend fun dtr(
        @Query("year") year: Int? = null,
        @Query("month") month: Int? = null,
    ): DtrMonthResponse

    /**
     * Takes no parameters; the schedule belongs to the authenticated caller.
     */
    @GET("schedule/me")
    suspend fun mySchedule(): MyScheduleResponse

    /**
     * When year is null Retrofit omits the query parameter, so the server chooses the year.
     */
    @GET("schedule/holidays")
    suspend fun scheduleHolidays(@Query("year") year: Int? = null): ScheduleHolidaysResponse

    /**
     * Lists payslip entries; their payroll entry ids are the ones that downloadPayslip takes.
     */
    @GET("ess/payslips")
    suspend fun payslips(): PayslipsResponse

    /** Streamed payslip PDF for one payroll entry. */
    @Streaming
    @GET("ess/payslips/{payrollEntryId}/download")
    suspend fun downloadPayslip(@Path("payrollEntryId") payrollEntryId: Int): ResponseBody

    // -- Documents -----------------------------------------------------------

    @GET("documents")
    suspend fun myDocuments(): DocumentListResponse

    /**
     * Category ids from this list are the values sent as the categoryId part of uploadDocument.
     */
    @GET("documents/categories")
    suspend fun documentCategories(): DocumentCategoriesResponse

    /**
     * File ids listed here are the fileId values that downloadDocumentFile takes.
     */
    @GET("documents/{id}/files")
    suspend fun documentFiles(@Path("id") id: Int): DocumentFilesResponse

    /**
     * Upload a new document as multipart: `title`, `description`,
     * `categoryId`, and N file parts.
     */
    @Multipart
    @POST("documents")
    suspend fun uploadDocument(
        @Part("title")       title: RequestBody,
        @Part("description") description: RequestBody?,
        @Part("categoryId") categoryId: RequestBody?,
        @Part files: List<MultipartBody.Part>,
    ): UploadDocumentResponse

    /**
     * Streams the document as a whole by its id, whereas downloadDocumentFile below picks one file
     * of it.
     */
    @Streaming
    @GET("documents/{id}/download")
    suspend fun downloadDocument(@Path("id") id: Int): ResponseBody

    /** Streams a specific file of a document. */
    @Streaming
    @GET("documents/{id}/files/{fileId}/download")
    suspend fun downloadDocumentFile(
        @Path("id") id: Int,
        @Path("fileId") fileId: Int,
    ): ResponseBody

    // -- Career & Performance ------------------------------------------------

    @GET("ess/performance")
    suspend fun performanceList(): PerformanceListResponse

    /**
     * Submits an existing performance record by id with no body.
     */
    @POST("ess/performance/{id}/submit")
    suspend fun submitPerformance(@Path("id") id: Int): Map<String, Any?>

    /**
     * The career list endpoints here take no parameters and each decode into their own list
     * response type.
     */
    @GET("career/separations")
    suspend fun careerSeparations(): CareerSeparationListResponse

    @GET("career/step-increments")
    suspend fun careerStepIncrements(): CareerStepIncrementListResponse

    @GET("career/loyalty")
    suspend fun careerLoyalty(): CareerLoyaltyListResponse

    @GET("career/awards")
    suspend fun careerAwards(): CareerAwardListResponse

    @GET("career/admin-cases")
    suspend fun careerAdminCases(): CareerAdminCaseListResponse

    // -- IDP -----------------------------------------------------------------

    @GET("career/idp")
    suspend fun careerIdpList(): CareerIdpListResponse

    /**
     * The detail call returns a separate DTO type from the items returned by careerIdpList.
     */
    @GET("career/idp/{id}")
    suspend fun careerIdpDetail(@Path("id") id: Int): CareerIdpDetailDto

    // -- Travel --------------------------------------------------------------

    @GET("ess/travel")
    suspend fun myTravel(): TravelListResponse

    /**
     * Detail returns TravelDetailDto, a separate type from the items of myTravel.
     */
    @GET("ess/travel/{id}")
    suspend fun travelDetail(@Path("id") id: Int): TravelDetailDto

    /**
     * Filing returns an untyped map; itineraries are added afterwards through addTravelItinerary
     * using the travel id.
     */
    @POST("ess/travel")
    suspend fun fileTravel(@Body body: FileTravelRequest): Map<String, Any?>

    /**
     * The created itinerary comes back as a typed DTO under the parent travel id.
     */
    @POST("ess/travel/{id}/itineraries")
    suspend fun addTravelItinerary(
        @Path("id") id: Int,
        @Body body: TravelItineraryRequest,
    ): TravelItineraryDto

    // -- Travel Liquidation / Expense Report ----------------------------------

    @GET("ess/travel/{id}/expense-report")
    suspend fun travelExpenseReport(@Path("id") id: Int): TravelExpenseReportDto

    /**
     * The POST shares its path with the GET above and returns the saved report in the same DTO
     * type.
     */
    @POST("ess/travel/{id}/expense-report")
    suspend fun submitTravelExpenseReport(
        @Path("id") id: Int,
        @Body body: TravelExpenseReportRequest,
    ): TravelExpenseReportDto

    // -- Approvals -----------------------------------------------------------

    @GET("approvals/inbox")
    suspend fun approvalsInbox(): ApprovalsInboxDto

    @POST("approvals/leave/{id}/approve")
    suspend fun approveLeave(@Path("id") id: Int): Map<String, Any?>

    /**
     * The default RejectBody() means a JSON body is sent even when the caller passes none, unlike
     * approveLeave, which sends no body.
     */
    @POST("approvals/leave/{id}/reject")
    suspend fun rejectLeave(
        @Path("id") id: Int,
        @Body body: RejectBody = RejectBody(),
    ): Map<String, Any?>

    @POST("approvals/overtime/{id}/approve")
    suspend fun approveOvertime(@Path("id") id: Int): Map<String, Any?>

    /**
     * Overtime and travel rejections take no body, so they cannot carry the RejectBody that leave
     * and certificate rejections send.
     */
    @POST("approvals/overtime/{id}/reject")
    suspend fun rejectOvertime(@Path("id") id: Int): Map<String, Any?>

    @POST("approvals/travel/{id}/approve")
    suspend fun approveTravel(@Path("id") id: Int): Map<String, Any?>

    @POST("approvals/travel/{id}/reject")
    suspend fun rejectTravel(@Path("id") id: Int): Map<String, Any?>

    /**
     * As with rejectLeave, the default RejectBody() makes Retrofit always send a body.
     */
    @POST("approvals/certificate/{id}/reject")
    suspend fun rejectCertificate(
        @Path("id") id: Int,
        @Body body: RejectBody = RejectBody(),
    ): Map<String, Any?>

    /**
     * Release is the only certificate action besides reject shown here, and it carries no body.
     */
    @POST("approvals/certificate/{id}/release")
    suspend fun releaseCertificate(@Path("id") id: Int): Map<String, Any?>

    // -- ID card -------------------------------------------------------------

    @GET("id-card")
    suspend fun idCard(): IdCardResponse

    // -- Loans ---------------------------------------------------------------

    @GET("loans")
    suspend fun loans(): LoansListResponse

    /**
     * Loan ids come from the loans() list; the detail decodes into its own response type.
     */
    @GET("loans/{id}")
    suspend fun loanDetail(@Path("id") id: Int): LoanDetailResponse

    // -- Helpdesk ---------------------------------------------------------------

    @GET("helpdesk")
    suspend fun helpdeskTickets(
        @Query("status") status: Int? = null,
        @Query("includeClosed") includeClosed: Boolean = false,
    ): HelpdeskListResponse

    /**
     * Returns the full helpdesk ticket by id, in a separate DTO type from the list items.
     */
    @GET("helpdesk/{id}")
    suspend fun helpdeskTicket(@Path("id") id: Int): HelpdeskTicketDetailDto

    /**
     * The new status travels in a JSON body; the reply is an untyped map.
     */
    @POST("helpdesk/{id}/status")
    suspend fun helpdeskChangeStatus(
        @Path("id") id: Int,
        @Body body: HelpdeskStatusRequest,
    ): Map<String, Any?>

    /**
     * Posting a message returns an untyped map, unlike addTicketMessage, which returns a typed
     * message DTO.
     */
    @POST("helpdesk/{id}/messages")
    suspend fun helpdeskMessage(
        @Path("id") id: Int,
        @Body body: HelpdeskMessageRequest,
    ): Map<String, Any?>

    /**
     * Annotation order does not matter to Retrofit; okhttp3.ResponseBody is the same type imported
     * as ResponseBody above.
     */
    @GET("helpdesk/{id}/attachments/{attachmentId}/download")
    @Streaming
    suspend fun downloadHelpdeskAttachment(
        @Path("id") id: Int,
        @Path("attachmentId") attachmentId: Int,
    ): okhttp3.ResponseBody

    // -- Chat --------------------------------------------------------------------

    /** Contact search; an empty query returns the first page. */
    @GET("chat/contacts/search")
    suspend fun chatContacts(
        @Query("q") q: String = "",
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 50,
    ): List<ChatParticipantDto>

    /**
     * Pages start at 1 with 20 rooms each by default; Kotlin fills in the defaults before Retrofit
     * sees the call, so both parameters are always sent.
     */
    @GET("chat/rooms")
    suspend fun chatRooms(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
    ): List<ChatRoomDto>

    /** Messages of a room, optionally paged back from the `before` cursor. */
    @GET("chat/rooms/{roomId}/messages")
    suspend fun chatMessages(
        @Path("roomId") roomId: String,
        @Query("before") before: String? = null,
        @Query("pageSize") pageSize: Int = 50,
    ): List<ChatMessageDto>

    /**
     * Chat endpoints identify rooms, users and files by String ids, while the other groups use
     * Int.
     */
    @GET("chat/rooms/{roomId}/participants")
    suspend fun chatParticipants(@Path("roomId") roomId: String): List<ChatParticipantDto>

    /** Opens a 1:1 room with the given user. */
    @POST("chat/direct/{userId}")
    suspend fun startDirectChat(@Path("userId") userId: String): ChatRoomDto

    /**
     * Lists the participants a call can be placed to from the given room.
     */
    @GET("chat/rooms/{roomId}/call-targets")
    suspend fun chatCallTargets(@Path("roomId") roomId: String): ChatCallTargetsResponse

    /** Streaming download of a chat attachment. */
    @GET("chat/files/{id}")
    @Streaming
    suspend fun downloadChatFile(@Path("id") id: String): ResponseBody

    // -- Chat send ---------------------------------------------------------------

    @Multipart
    @POST("chat/files")
    suspend fun uploadChatFile(
        @Part file: MultipartBody.Part,
    ): List<ChatUploadedFileDto>

    /**
     * The sent message comes back as a typed ChatMessageDto.
     */
    @POST("chat/messages")
    suspend fun sendChatMessage(@Body body: SendChatMessageRequest): ChatMessageDto

    // -- Calls -------------------------------------------------------------------

    @POST("calls/start")
    suspend fun startCall(@Body body: StartCallRequest): StartCallResponse

    /**
     * Joining returns the same StartCallResponse type as startCall, so both paths can be handled
     * by the same code.
     */
    @POST("calls/{id}/join")
    suspend fun joinCall(@Path("id") id: Int): StartCallResponse

    /**
     * Ending a call and declining it both take only the call id and return an untyped map.
     */
    @POST("calls/{id}/end")
    suspend fun endCall(@Path("id") id: Int): Map<String, Any?>

    @POST("calls/{id}/decline")
    suspend fun declineCall(@Path("id") id: Int): Map<String, Any?>

    /**
     * Lists calls that are currently ringing, as a typed CallSessionsResponse.
     */
    @GET("calls/ringing")
    suspend fun ringingCalls(): CallSessionsResponse

    @GET("calls/{id}")
    suspend fun getCall(@Path("id") id: Int): CallSessionDto

    // -- SALN -----------------------------------------------------------------

    @GET("saln")
    suspend fun salnList(): SalnListResponse

    /**
     * Creation returns an untyped map rather than a SalnDetailDto.
     */
    @POST("saln")
    suspend fun salnCreate(@Body body: SalnCreateRequest): Map<String, Any?>

    @GET("saln/{id}")
    suspend fun salnDetail(@Path("id") id: Int): SalnDetailDto

    /**
     * Uses PUT with the full update body; the reply is an untyped map, so callers re-read the
     * detail to see the saved state.
     */
    @PUT("saln/{id}")
    suspend fun salnUpdate(
        @Path("id") id: Int,
        @Body body: SalnUpdateRequest,
    ): Map<String, Any?>

    /**
     * Submission posts only the sheet id, with no body.
     */
    @POST("saln/{id}/submit")
    suspend fun salnSubmit(@Path("id") id: Int): Map<String, Any?>

    // Child-row writers; each takes the parent sheet id.

    @POST("saln/{id}/assets")
    suspend fun salnAddAsset(
        @Path("id") id: Int,
        @Body body: SalnAssetBody,
    ): Map<String, Any?>

    /**
     * Each delete needs both the parent sheet id and the child row id in the path.
     */
    @DELETE("saln/{id}/assets/{assetId}")
    suspend fun salnDeleteAsset(
        @Path("id") id: Int,
        @Path("assetId") assetId: Int,
    ): Map<String, Any?>

    @POST("saln/{id}/liabilities")
    suspend fun salnAddLiability(
        @Path("id") id: Int,
        @Body body: SalnLiabilityBody,
    ): Map<String, Any?>

    @DELETE("saln/{id}/liabilities/{liabilityId}")
    suspend fun salnDeleteLiability(
        @Path("id") id: Int,
        @Path("liabilityId") liabilityId: Int,
    ): Map<String, Any?>

    @POST("saln/{id}/business-interests")
    suspend fun salnAddBusiness(
        @Path("id") id: Int,
        @Body body: SalnBusinessBody,
    ): Map<String, Any?>

    @DELETE("saln/{id}/business-interests/{itemId}")
    suspend fun salnDeleteBusiness(
        @Path("id") id: Int,
        @Path("itemId") itemId: Int,
    ): Map<String, Any?>

    @POST("saln/{id}/relatives")
    suspend fun salnAddRelative(
        @Path("id") id: Int,
        @Body body: SalnRelativeBody,
    ): Map<String, Any?>

    @DELETE("saln/{id}/relatives/{relativeId}")
    suspend fun salnDeleteRelative(
        @Path("id") id: Int,
        @Path("relativeId") relativeId: Int,
    ): Map<String, Any?>

    // -- Streaming downloads --------------------------------------------------

    /** Certificate of Employment PDF for the calling employee. */
    @Streaming
    @GET("ess/documents/coe")
    suspend fun downloadCoe(@Query("purpose") purpose: String? = null): ResponseBody

    /** Service record PDF for the calling employee. */
    @Streaming
    @GET("ess/documents/service-record")
    suspend fun downloadServiceRecord(): ResponseBody

    // -- Certificates ------------------------------------------------------------

    @GET("ess/certificate-requests")
    suspend fun certificateRequests(): CertificateRequestsResponse

    /**
     * The POST path here is singular, and the list above uses the plural path.
     */
    @POST("ess/certificate-request")
    suspend fun certificateRequest(
        @Body body: CertificateRequestBody,
    ): Map<String, Any?>

    // -- Grievances --------------------------------------------------------------

    @GET("ess/grievances")
    suspend fun myGrievances(): GrievanceListResponse

    @POST("ess/grievances")
    suspend fun fileGrievance(
        @Body body: FileGrievanceRequest,
    ): Map<String, Any?>

    // -- OSH ---------------------------------------------------------------------

    @GET("osh/incidents")
    suspend fun oshItems(): OshListResponse

    @POST("osh/incidents")
    suspend fun reportOsh(
        @Body body: OshReportRequest,
    ): Map<String, Any?>

    // -- PDS ---------------------------------------------------------------------

    @GET("ess/pds")
    suspend fun pdsList(): PdsListResponse

    /**
     * Detail is fetched by id; updatePds below sends back only the editable subset and replies
     * with the same DTO type.
     */
    @GET("ess/pds/{id}")
    suspend fun pdsDetail(@Path("id") id: Int): PdsDetailDto

    /** Saves the user-editable subset of a PDS sheet. */
    @PUT("ess/pds/{id}")
    suspend fun updatePds(
        @Path("id") id: Int,
        @Body body: PdsLiteUpdateRequest,
    ): PdsDetailDto

    // -- Training ----------------------------------------------------------------

    @GET("training/programs")
    suspend fun trainingPrograms(): TrainingListResponse

    /**
     * Returns the caller's own training, while trainingPrograms lists all programs.
     */
    @GET("training/my")
    suspend fun trainingMine(): TrainingMineResponse

    /** Self-enrolls the calling employee; no request body. */
    @POST("training/{programId}/enroll")
    suspend fun trainingEnroll(@Path("programId") programId: Int): Map<String, Any?>

    // -- Directory ---------------------------------------------------------------

    /** Employee directory; both filters are optional. */
    @GET("directory")
    suspend fun directory(
        @Query("q") query: String? = null,
        @Query("departmentId") departmentId: Int? = null,
    ): DirectoryListResponse
}
