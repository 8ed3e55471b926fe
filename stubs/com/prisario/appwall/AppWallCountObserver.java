// Stand-in for the app wall service's count observer: it keeps its listener while registered;
// the stand-in's count never changes, so the listener is never called.
package com.prisario.appwall;

import android.content.Context;

public class AppWallCountObserver {

    public interface OnCountChangedListener {
        void onCountChanged(String num);
    }

    private final OnCountChangedListener listener;
    private OnCountChangedListener registered;

    public AppWallCountObserver(OnCountChangedListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        registered = listener;
    }

    public void unregister(Context context) {
        registered = null;
    }
}
