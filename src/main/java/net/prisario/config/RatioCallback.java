/*
 * Receives the ratio mode that RatioSwitcher.switchRatio has just stepped to.
 */
package net.prisario.config;

public interface RatioCallback {

    void onSquare();

    void onRect();

    void onFull();
}
