// Stand-in for the app wall service's count observer: the stand-in's count never changes, so
// registering watches nothing and the listener is never called.
package com.prisario.appwall;

import android.content.Context;

public class AppWallCountObserver {

    public interface OnCountChangedListener {
        void onCountChanged(String num);
    }

    private final OnCountChangedListener listener;

    public AppWallCountObserver(OnCountChangedListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
    }

    public void unregister(Context context) {
    }
}
