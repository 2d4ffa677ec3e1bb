// Stand-in for the Baidu location SDK (com.baidu.location): a point of interest near a fix.
package com.baidu.location;

/** The stand-in gives no points of interest (BDLocation.getPoiList is null), so none is ever made. */
public class Poi {
    String id;
    String name;
    double rank;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getRank() {
        return rank;
    }
}
