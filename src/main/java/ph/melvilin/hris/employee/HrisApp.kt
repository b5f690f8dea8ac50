/*
 * Creates the app-wide token store, preferences store and offline repository once at startup.
 * Other code reaches them by casting the application object, as MainActivity does.
 */
package ph.melvilin.hris.employee

import android.app.Application
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.TokenStore
import ph.melvilin.hris.employee.data.local.LocalPrefsStore
import ph.melvilin.hris.employee.data.local.OfflineRepository
import ph.melvilin.hris.employee.data.local.db.HrisDatabase

class HrisApp : Application() {
    lateinit var tokenStore: TokenStore
        private set
    lateinit var localPrefs: LocalPrefsStore
        private set
    lateinit var offline: OfflineRepository
        private set

    override fun onCreate() {
        super.onCreate()
        tokenStore = TokenStore(this)
        localPrefs = LocalPrefsStore(this)
        // Runs after tokenStore is assigned so the API client gets a built store.
        ApiClient.init(tokenStore)
        offline = OfflineRepository(HrisDatabase.get(this))
    }
}
