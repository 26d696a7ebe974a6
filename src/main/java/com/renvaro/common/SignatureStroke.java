package com.renvaro.common;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One pen stroke of a signature: the points it passes through, in order
 */
public class SignatureStroke implements Iterable<Point> {

    private final List<Point> points = new ArrayList<Point>();

    public void addPoint(Point point) {
        points.add(point);
    }

    public void addPoint(int x, int y) {
        points.add(new Point(x, y));
    }

    public List<Point> getPoints() {
        return points;
    }

    public short getPointCount() {
        return (short) points.size();
    }

    @Override
    public Iterator<Point> iterator() {
        return points.iterator();
    }
}
