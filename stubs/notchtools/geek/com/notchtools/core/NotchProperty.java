/*
 * Stand-in for the NotchTools library (not served by Maven Central): the notch measurements handed
 * to OnNotchCallBack.
 */
package notchtools.geek.com.notchtools.core;

public class NotchProperty {

    private int marginTop;

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }
}
