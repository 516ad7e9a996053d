/*
 * Allows a click only when more than 1000 ms have passed since the last allowed one; rejected
 * clicks leave the shared static timestamp unchanged.
 */
package app.sdk.util;

public class ClickThrottle {
    public static long lastClickTime;

    public static boolean isClickAllowed()
    {
        long now=System.currentTimeMillis();
        if (now-lastClickTime>1000){
            lastClickTime=now;
            return true;
        }else {
            return false;
        }
    }
}
