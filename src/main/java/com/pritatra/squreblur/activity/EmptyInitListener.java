package com.pritatra.squreblur.activity;

import adinit.AdInitCallback;

public final class EmptyInitListener implements AdInitCallback {

    @Override
    public final void onInitialized() {

    }
}
