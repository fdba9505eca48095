/*
 * Holds one garbage item's position and grid label; the constructor and getPoint each copy the
 * point, so no caller shares it.
 */
package com.dalmera.pet.s1.minigame.glass.data;

import android.graphics.Point;

public class Garbage {

    private Point point = null;

    private String type = null;

    public Garbage(Point point, String type) {
        this.point = new Point(point);
        this.type = type;
    }

    public Point getPoint() {return new Point(this.point); }

    public String getType() {
        return this.type;
    }

}
