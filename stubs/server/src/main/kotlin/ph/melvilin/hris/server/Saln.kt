// Stand-in for the HRIS server: statements of assets, liabilities and net worth (SALN), kept in MoreState.
package ph.melvilin.hris.server

import java.time.LocalDate

/** category 1 = real property, 2 = personal property. Totals use the acquisition cost. */
class SalnAsset(
    val id: Int, val category: Int, val description: String, val kind: String? = null, val exactLocation: String? = null,
    val assessedValue: Double? = null, val currentFairMarketValue: Double? = null, val acquisitionYear: Int? = null,
    val acquisitionCost: Double = 0.0,
)
class SalnLiability(val id: Int, val nature: String, val nameOfCreditor: String? = null, val outstandingBalance: Double)
class SalnBusiness(val id: Int, val entityName: String, val businessAddress: String? = null, val nature: String? = null, val dateOfAcquisition: String? = null)
class SalnRelative(val id: Int, val name: String, val relationship: String? = null, val position: String? = null, val agencyOffice: String? = null)

/** status "Draft" (editable) or "Submitted". In the seed, yearsAgo stands for year (counted back from today's year). */
class Saln(
    val id: Int, val employeeId: Int, var year: Int = 0, val yearsAgo: Int = 0, var asOfDate: String? = null,
    var status: String = DRAFT, var dateFiled: String? = null, var jointFiling: Boolean = false, var spouseName: String? = null,
    var spousePosition: String? = null, var spouseAgency: String? = null, var remarks: String? = null,
    val assets: MutableList<SalnAsset> = mutableListOf(), val liabilities: MutableList<SalnLiability> = mutableListOf(),
    val businessInterests: MutableList<SalnBusiness> = mutableListOf(), val relatives: MutableList<SalnRelative> = mutableListOf(),
) {
    val canEdit: Boolean get() = status == DRAFT
    val totalAssets: Double get() = r2(assets.sumOf { it.acquisitionCost })
    val totalLiabilities: Double get() = r2(liabilities.sumOf { it.outstandingBalance })

    /** Fills what the seed leaves relative or empty. */
    fun settle(today: LocalDate) {
        if (year == 0) year = today.year - yearsAgo
        asOfDate = asOfDate ?: "$year-12-31"
        if (status != DRAFT) dateFiled = dateFiled ?: "${year + 1}-04-15"
    }

    companion object { const val DRAFT = "Draft"; const val SUBMITTED = "Submitted" }
}

private fun r2(x: Double) = Math.round(x * 100) / 100.0
private val CATEGORIES = mapOf(1 to "Real property", 2 to "Personal property")

private fun Req.text(name: String): String? = str(name)?.trim()?.takeIf { it.isNotEmpty() }
private fun Req.amount(name: String, label: String): Double? =
    num(name)?.also { if (it < 0) throw HttpError(400, "$label cannot be negative") }

private fun Req.date(name: String, label: String): String? = text(name)?.let {
    try { LocalDate.parse(it.take(10)).toString() } catch (e: Exception) { throw HttpError(400, "$label must be yyyy-MM-dd") }
}

/** The caller's own statement [id]; with [edit], refused once it is submitted. */
private fun Req.saln(edit: Boolean = false): Saln {
    val f = state.more.salns.find { it.id == param("id") && it.employeeId == employee.id } ?: throw HttpError(404, "SALN not found")
    if (edit && !f.canEdit) throw HttpError(409, "This SALN was submitted on ${f.dateFiled} and can no longer be edited")
    return f
}

private fun checkSpouse(f: Saln) {
    if (f.jointFiling && f.spouseName.isNullOrBlank()) throw HttpError(400, "Spouse name is required for a joint filing")
}

private fun summary(f: Saln) = mapOf(
    "id" to f.id, "year" to f.year, "asOfDate" to f.asOfDate, "dateFiled" to f.dateFiled, "status" to f.status,
    "jointFiling" to f.jointFiling, "assetCount" to f.assets.size, "liabilityCount" to f.liabilities.size,
    "netWorth" to r2(f.totalAssets - f.totalLiabilities),
)

private fun detail(f: Saln) = summary(f) + mapOf(
    "spouseName" to f.spouseName, "spousePosition" to f.spousePosition, "spouseAgency" to f.spouseAgency, "remarks" to f.remarks,
    "canEdit" to f.canEdit,
    "assets" to f.assets.map {
        mapOf("id" to it.id, "category" to CATEGORIES[it.category], "categoryValue" to it.category, "description" to it.description,
            "kind" to it.kind, "exactLocation" to it.exactLocation, "assessedValue" to it.assessedValue,
            "currentFairMarketValue" to it.currentFairMarketValue, "acquisitionYear" to it.acquisitionYear, "acquisitionCost" to it.acquisitionCost)
    },
    "liabilities" to f.liabilities, "businessInterests" to f.businessInterests, "relatives" to f.relatives,
    "totalRealProperty" to r2(f.assets.filter { it.category == 1 }.sumOf { it.acquisitionCost }),
    "totalPersonalProperty" to r2(f.assets.filter { it.category == 2 }.sumOf { it.acquisitionCost }),
    "totalAssets" to f.totalAssets, "totalLiabilities" to f.totalLiabilities,
)

/** Adds a child row built by [make] (given a fresh id) to a draft statement. */
private fun <T> Router.child(path: String, list: (Saln) -> MutableList<T>, id: (T) -> Int, noun: String, make: (Req, Saln, Int) -> T) {
    route("POST", "saln/{id}/$path") { req ->
        val f = req.saln(edit = true)
        val row = make(req, f, req.state.nextId())
        list(f) += row
        Reply(201, mapOf("message" to "$noun added", "id" to id(row)))
    }
    route("DELETE", "saln/{id}/$path/{itemId}") { req ->
        val f = req.saln(edit = true)
        val itemId = req.params["itemId"]?.toIntOrNull()
        if (!list(f).removeIf { id(it) == itemId }) throw HttpError(404, "$noun not found")
        mapOf("message" to "$noun deleted")
    }
}

fun Router.salnRoutes() {
    route("GET", "saln") { req ->
        mapOf("items" to req.state.more.salns.filter { it.employeeId == req.employee.id }.sortedByDescending { it.year }.map(::summary))
    }

    route("POST", "saln") { req ->
        val s = req.state
        val year = req.int("year") ?: throw HttpError(400, "year is required")
        if (year !in 1990..s.today().year) throw HttpError(400, "Year must be between 1990 and ${s.today().year}")
        s.more.salns.find { it.employeeId == req.employee.id && it.year == year }
            ?.let { throw HttpError(409, "You already have a SALN for $year") }
        val f = Saln(s.nextId(), req.employee.id, year, asOfDate = req.date("asOfDate", "As-of date") ?: "$year-12-31",
            jointFiling = req.bool("jointFiling") == true, spouseName = req.text("spouseName"), spousePosition = req.text("spousePosition"),
            spouseAgency = req.text("spouseAgency"), remarks = req.text("remarks"))
        checkSpouse(f)
        s.more.salns += f
        Reply(201, mapOf("message" to "SALN for $year created", "id" to f.id))
    }

    route("GET", "saln/{id}") { req -> detail(req.saln()) }

    // Header fields left out (null) keep their value; an empty string clears a text field.
    route("PUT", "saln/{id}") { req ->
        val f = req.saln(edit = true)
        val joint = req.bool("jointFiling") ?: f.jointFiling
        fun field(name: String, old: String?) = if (req.json[name] != null) req.text(name) else old
        val spouseName = field("spouseName", f.spouseName)
        if (joint && spouseName.isNullOrBlank()) throw HttpError(400, "Spouse name is required for a joint filing")
        f.asOfDate = req.date("asOfDate", "As-of date") ?: f.asOfDate
        f.jointFiling = joint
        f.spouseName = spouseName
        f.spousePosition = field("spousePosition", f.spousePosition)
        f.spouseAgency = field("spouseAgency", f.spouseAgency)
        f.remarks = field("remarks", f.remarks)
        mapOf("message" to "Saved")
    }

    route("POST", "saln/{id}/submit") { req ->
        val f = req.saln()
        if (!f.canEdit) throw HttpError(409, "This SALN was already submitted on ${f.dateFiled}")
        checkSpouse(f)
        f.status = Saln.SUBMITTED
        f.dateFiled = req.state.today().toString()
        mapOf("message" to "SALN for ${f.year} submitted", "status" to f.status)
    }

    child("assets", { it.assets }, { it.id }, "Asset") { req, f, id ->
        val category = req.int("category")
        if (category !in CATEGORIES) throw HttpError(400, "Category must be 1 (Real property) or 2 (Personal property)")
        val year = req.int("acquisitionYear")
        if (year != null && year > f.year) throw HttpError(400, "Acquisition year cannot be after the SALN year ${f.year}")
        SalnAsset(id, category!!, req.text("description") ?: throw HttpError(400, "Description is required"), req.text("kind"),
            req.text("exactLocation").also { if (category == 1 && it == null) throw HttpError(400, "Exact location is required for real property") },
            req.amount("assessedValue", "Assessed value"), req.amount("currentFairMarketValue", "Current fair market value"), year,
            req.amount("acquisitionCost", "Acquisition cost") ?: throw HttpError(400, "Acquisition cost is required"))
    }
    child("liabilities", { it.liabilities }, { it.id }, "Liability") { req, _, id ->
        SalnLiability(id, req.text("nature") ?: throw HttpError(400, "Nature of the liability is required"), req.text("nameOfCreditor"),
            req.amount("outstandingBalance", "Outstanding balance") ?: throw HttpError(400, "Outstanding balance is required"))
    }
    child("business-interests", { it.businessInterests }, { it.id }, "Business interest") { req, _, id ->
        SalnBusiness(id, req.text("entityName") ?: throw HttpError(400, "Name of the business entity is required"),
            req.text("businessAddress"), req.text("nature"), req.date("dateOfAcquisition", "Date of acquisition"))
    }
    child("relatives", { it.relatives }, { it.id }, "Relative") { req, _, id ->
        SalnRelative(id, req.text("name") ?: throw HttpError(400, "Name of the relative is required"), req.text("relationship"),
            req.text("position"), req.text("agencyOffice"))
    }
}
