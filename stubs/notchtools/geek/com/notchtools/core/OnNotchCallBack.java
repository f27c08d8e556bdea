/*
 * Stand-in for the NotchTools library (not served by Maven Central): the callback that receives
 * the notch measurements of a full-screen activity.
 */
package notchtools.geek.com.notchtools.core;

public interface OnNotchCallBack {
    void onNotchPropertyCallback(NotchProperty notchProperty);
}
