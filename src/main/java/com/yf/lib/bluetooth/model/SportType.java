/*
 * Sport kind, either run or ride.
 */
package com.yf.lib.bluetooth.model;

public enum SportType {

    run,

    ride

}
