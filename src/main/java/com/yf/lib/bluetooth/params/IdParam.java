/*
 * Holds one int id as a task result; the no-argument constructor sets id to -1.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;

public class IdParam implements TaskResult {

    private int id;
    public IdParam(int id) {
        this.id = id;
    }

    public IdParam(){
        this.id=-1;
    }
}
