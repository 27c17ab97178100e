// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.form.control;

import kd.bos.entity.BadgeInfo;

/** An icon control that can carry a badge. */
public class Vector extends Control {
    private BadgeInfo badgeInfo;

    public Vector(String key) {
        super(key);
    }

    public BadgeInfo getBadgeInfo() {
        return badgeInfo;
    }

    public void setBadgeInfo(BadgeInfo badgeInfo) {
        this.badgeInfo = badgeInfo;
    }
}
