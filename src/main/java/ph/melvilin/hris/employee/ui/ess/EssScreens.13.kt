package ph.melvilin.hris.employee.ui.ess

import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ph.melvilin.hris.employee.data.api.CertificateRequestDto
import ph.melvilin.hris.employee.data.api.DocumentCategoryDto
import ph.melvilin.hris.employee.data.api.DocumentFileDto
import ph.melvilin.hris.employee.data.api.EmployeeDocumentDto
import ph.melvilin.hris.employee.data.api.GrievanceDto
import ph.melvilin.hris.employee.data.api.OvertimeAuthorityDto
import ph.melvilin.hris.employee.data.api.OvertimeEntryDto
import ph.melvilin.hris.employee.data.api.PdsDetailDto
import ph.melvilin.hris.employee.data.api.PdsListItemDto
import ph.melvilin.hris.employee.data.api.PerformanceItemDto
import ph.melvilin.hris.employee.data.api.TravelDetailDto
import ph.melvilin.hris.employee.data.api.TravelOrderDto

// Setters for the Compose state holders used by the ESS screens.
private fun setPayslipsText103(s: MutableState<String>, v: String) {
    // The locals are plain aliases of the parameters. Nothing is copied, converted or checked, so
    // any string, including an empty one, is stored as given.
    val m: MutableState<String> = s
    val c: String = v
    // Assigning value is a snapshot state write, so composables that read this state are scheduled
    // to recompose.
    m.value = c
}

/**
 * intValue keeps the Int unboxed. Any value, including zero or a negative number, is written
 * without a range check.
 */
fun setCertificateInt108(s: MutableIntState, v: Int) { val m: MutableIntState = s; val c: Int = v; m.intValue = c }
fun setCertificateText111(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
fun setCertificateText114(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
/**
 * The list reference is stored as passed. Readers only see a change when a new list is assigned
 * through a setter like this one. Changing a list already held in the state in place is not a
 * state write and leaves the screen stale.
 */
private fun setCertificateList120(s: MutableState<List<CertificateRequestDto>>, v: List<CertificateRequestDto>) { val m: MutableState<List<CertificateRequestDto>> = s; val c: List<CertificateRequestDto> = v; m.value = c }
private fun setCertificateText123(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
private fun setOvertimeAuthorities128(s: MutableState<List<OvertimeAuthorityDto>>, v: List<OvertimeAuthorityDto>) { val m: MutableState<List<OvertimeAuthorityDto>> = s; val c: List<OvertimeAuthorityDto> = v; m.value = c }
private fun setOvertimeEntries131(s: MutableState<List<OvertimeEntryDto>>, v: List<OvertimeEntryDto>) { val m: MutableState<List<OvertimeEntryDto>> = s; val c: List<OvertimeEntryDto> = v; m.value = c }
fun setOvertimeInt134(s: MutableIntState, v: Int) { val m: MutableIntState = s; val c: Int = v; m.intValue = c }
private fun setOvertimeText137(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
private fun setOvertimeText140(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
private fun setOvertimeText143(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
private fun setOvertimeText146(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
fun setOvertimeText149(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
fun setOvertimeText152(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
private fun setTravelOrders161(s: MutableState<List<TravelOrderDto>>, v: List<TravelOrderDto>) { val m: MutableState<List<TravelOrderDto>> = s; val c: List<TravelOrderDto> = v; m.value = c }
/**
 * Null is accepted and stored as is, so readers of this state must handle the null case.
 */
fun setTravelInteger164(s: MutableState<Int?>, v: Int?) { val m: MutableState<Int?> = s; val c: Int? = v; m.value = c }
/**
 * A null detail is stored as is, just like a non-null one.
 */
fun setTravelDetail167(s: MutableState<TravelDetailDto?>, v: TravelDetailDto?) { val m: MutableState<TravelDetailDto?> = s; val c: TravelDetailDto? = v; m.value = c }
fun setTravelText170(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
fun setTravelText173(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
private fun setTravelText176(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
private fun setTravelText179(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
fun setTravelText185(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
private fun setTravelText188(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
fun setTravelText191(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
fun setTravelText194(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
fun setTravelText197(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
fun setTravelText200(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
fun setTravelText203(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
fun setTravelText206(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
private fun setGrievances215(s: MutableState<List<GrievanceDto>>, v: List<GrievanceDto>) { val m: MutableState<List<GrievanceDto>> = s; val c: List<GrievanceDto> = v; m.value = c }
fun setGrievanceInt218(s: MutableIntState, v: Int) { val m: MutableIntState = s; val c: Int = v; m.intValue = c }
fun setGrievanceText221(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
fun setGrievanceText224(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
private fun setDocuments233(s: MutableState<List<EmployeeDocumentDto>>, v: List<EmployeeDocumentDto>) { val m: MutableState<List<EmployeeDocumentDto>> = s; val c: List<EmployeeDocumentDto> = v; m.value = c }
fun setDocumentsInt236(s: MutableState<Int?>, v: Int?) { val m: MutableState<Int?> = s; val c: Int? = v; m.value = c }
/**
 * The whole map is replaced in one write. To change the file list for one key, build a new map
 * from the old one plus the change and pass that. Editing the held map in place is not observed.
 */
private fun setDocumentFiles239(s: MutableState<Map<Int, List<DocumentFileDto>>>, v: Map<Int, List<DocumentFileDto>>) { val m: MutableState<Map<Int, List<DocumentFileDto>>> = s; val c: Map<Int, List<DocumentFileDto>> = v; m.value = c }
private fun setDocumentsInt242(s: MutableState<Int?>, v: Int?) { val m: MutableState<Int?> = s; val c: Int? = v; m.value = c }
fun setDocumentsText245(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
fun setDocumentsText251(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
fun setDocumentsText254(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
private fun setDocumentCategories257(s: MutableState<List<DocumentCategoryDto>>, v: List<DocumentCategoryDto>) { val m: MutableState<List<DocumentCategoryDto>> = s; val c: List<DocumentCategoryDto> = v; m.value = c }
fun setDocumentsInt260(s: MutableIntState, v: Int) { val m: MutableIntState = s; val c: Int = v; m.intValue = c }
/**
 * Uri objects are held by reference only. This does not open or read the content they point to,
 * and it does not keep access to it.
 */
fun setDocumentUris263(s: MutableState<List<Uri>>, v: List<Uri>) { val m: MutableState<List<Uri>> = s; val c: List<Uri> = v; m.value = c }
private fun setPdsList274(s: MutableState<List<PdsListItemDto>>, v: List<PdsListItemDto>) { val m: MutableState<List<PdsListItemDto>> = s; val c: List<PdsListItemDto> = v; m.value = c }
fun setPdsDetail277(s: MutableState<PdsDetailDto?>, v: PdsDetailDto?) { val m: MutableState<PdsDetailDto?> = s; val c: PdsDetailDto? = v; m.value = c }
fun setPdsText280(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
private fun setPdsText284(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
private fun setPdsText287(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
private fun setPdsText290(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
private fun setPerformanceItems298(s: MutableState<List<PerformanceItemDto>>, v: List<PerformanceItemDto>) { val m: MutableState<List<PerformanceItemDto>> = s; val c: List<PerformanceItemDto> = v; m.value = c }
fun setPerformanceText301(s: MutableState<String>, v: String) { val m: MutableState<String> = s; val c: String = v; m.value = c }
/**
 * Null is stored as is, the same as in the other nullable Int setters.
 */
fun setPerformanceInt304(s: MutableState<Int?>, v: Int?) { val m: MutableState<Int?> = s; val c: Int? = v; m.value = c }
