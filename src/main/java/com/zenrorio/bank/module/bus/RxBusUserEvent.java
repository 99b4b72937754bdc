package com.zenrorio.bank.module.bus;

/**
 * The stored user changed; the account tabs refresh. id is the view the change came from.
 */
public class RxBusUserEvent {

    private final int id;

    public RxBusUserEvent(int id) {
        this.id = id;
    }
}
