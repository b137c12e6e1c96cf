package com.cydadex.procinfo;

public final class R {

    private R(){}
}
