package ph.melvilin.hris.employee.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate keeps one DataStore for this file name; never open a second one on the same file.
 */
internal val Context.localPrefs: DataStore<Preferences> by preferencesDataStore(name = "hris_local_prefs")
