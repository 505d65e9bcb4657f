/*
 * Records the oid of every action. For SHOW actions with three-part oids, it also shifts the
 * current oid into previous.
 */
package com.zenvivo.hxcbas.manager

import com.zenvivo.event_capture_api.event.Action

object ActionTracker {

    private var previousOid: String = ""
    private var currentOid: String = ""
    private var lastOid: String = ""

    fun getPreviousOid(): String = previousOid

    fun getLastOid(): String = lastOid

    @Synchronized
    fun recordAction(oid: String, action: Action) {
        lastOid = oid
        // For example, SHOW "a_b_c" then SHOW "d_e_f" leaves previous as "a_b_c" and current as
        // "d_e_f". SHOW "a_b" only updates lastOid.
        if (action == Action.SHOW && oid.split("_").size == 3) {
            previousOid = currentOid
            currentOid = oid
        }
    }
}
