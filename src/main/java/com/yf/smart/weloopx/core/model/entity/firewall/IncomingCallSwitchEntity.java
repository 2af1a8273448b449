package com.yf.smart.weloopx.core.model.entity.firewall;

/**
 * The on/off state (1 on) of one kind of unwanted call, as kept in table_crank_call_switch_state.
 */
public class IncomingCallSwitchEntity {

    private int type;
    private int state;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    /**
     * Not limited to 0 and 1 here; callers must keep to those values.
     */
    public void setState(int state) {
        this.state = state;
    }
}
