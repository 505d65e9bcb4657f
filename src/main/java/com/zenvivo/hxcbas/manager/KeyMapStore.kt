/*
 * Assigns each string key a stable integer id, persisted in the key_map preferences. init must run
 * before getOrAssignId.
 */
package com.zenvivo.hxcbas.manager

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

object KeyMapStore {

    private lateinit var preferences: SharedPreferences

    fun getOrAssignId(key: String): Int {
        synchronized(this) {
            return if (preferences.contains(key)) {
                preferences.getInt(key, 0)
            } else {
                // Ids count up from 1 based on the number of stored entries. For example, with two
                // keys stored, a new key gets 3. The lock keeps two callers from taking the same
                // id.
                val newId: Int = preferences.all.size + 1
                val editor = preferences.edit()
                editor.putInt(key, newId)
                editor.apply()
                newId
            }
        }
    }

    fun init(application: Application) {
        if (!::preferences.isInitialized) {
            preferences = application.getSharedPreferences("key_map", Context.MODE_PRIVATE)
        }
    }
}
