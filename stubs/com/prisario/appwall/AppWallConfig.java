// Stand-in for the app wall service's settings: it keeps them and nothing reads them.
package com.prisario.appwall;

public class AppWallConfig {

    boolean debug;
    int style;
    boolean showNotification;

    public AppWallConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public AppWallConfig setStyle(int style) {
        this.style = style;
        return this;
    }

    public AppWallConfig setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }
}
