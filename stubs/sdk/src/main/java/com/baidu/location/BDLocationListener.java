// Stand-in for the Baidu location SDK (com.baidu.location): the callback of a location request.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
