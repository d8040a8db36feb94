/*
 * Declares one no-argument callback, didPutPhoneUp, for an implementer to receive.
 */
package com.caltadex.headsup.motion;

public interface MotionManagerDelegate {

    void didPutPhoneUp();
}
