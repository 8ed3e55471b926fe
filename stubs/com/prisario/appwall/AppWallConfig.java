// Stand-in for the app wall service's settings: the stand-in has nothing to set, so the chained
// setters only hand the config back.
package com.prisario.appwall;

public class AppWallConfig {

    public AppWallConfig setDebug(boolean debug) {
        return this;
    }

    public AppWallConfig setStyle(int style) {
        return this;
    }

    public AppWallConfig setShowNotification(boolean showNotification) {
        return this;
    }
}
