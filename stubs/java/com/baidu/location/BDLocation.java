// Stand-in for the location SDK (a third-party service, not rebuilt), answering no location: its location type.
package com.baidu.location;

/** A located position; the stand-in client never makes one. */
public abstract class BDLocation {

    public abstract String getCity();

    public abstract String getDistrict();
}
