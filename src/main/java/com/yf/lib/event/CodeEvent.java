package com.yf.lib.event;

import com.yf.lib.status.TransferStatus;

public class CodeEvent extends BaseEvent {
    private final TransferStatus code;

    /**
     * Protected, so only subclasses or this package create these; the code is stored as given,
     * null included.
     */
    protected CodeEvent(TransferStatus code) {
        super();
        this.code = code;
    }

    /**
     * Get a code describing the event.
     *
     * @return code describing the event.
     */
    public TransferStatus getCode() {
        return code;
    }
}
