package com.zenrorio.bank.module.bus;

/**
 * A click in one of the main tabs, carrying the clicked view's id; MainActivity handles it.
 */
public class RxBusMainEvent {

    private final int id;

    public RxBusMainEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
