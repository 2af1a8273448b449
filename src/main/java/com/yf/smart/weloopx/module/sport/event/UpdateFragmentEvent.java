/*
 * Event object carrying one SportDetailEntity2 reference. The constructor sets it and setEntity
 * can replace it. Nothing checks it, so the entity may be null.
 */
package com.yf.smart.weloopx.module.sport.event;

import com.yf.lib.event.BaseEvent;
import com.yf.smart.weloopx.module.sport.entity.SportDetailEntity2;

public class UpdateFragmentEvent extends BaseEvent {
    private SportDetailEntity2 entity;
    public UpdateFragmentEvent(SportDetailEntity2 entity){
        this.entity = entity;
    }

    public SportDetailEntity2 getEntity() {
        return entity;
    }

    public void setEntity(SportDetailEntity2 entity) {
        this.entity = entity;
    }
}
