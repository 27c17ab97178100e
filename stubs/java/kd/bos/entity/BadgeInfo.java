// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.entity;

public class BadgeInfo {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
