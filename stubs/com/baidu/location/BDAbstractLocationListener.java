// Stand-in for Baidu's location listener (Baidu location SDK): receives each fix.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
