package com.evtanix.soencryptlib;

public final class R {

    private R() {
    }

}
