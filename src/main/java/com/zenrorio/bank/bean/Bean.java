package com.zenrorio.bank.bean;

import java.io.Serializable;

/**
 * Base of the request bodies; Serializable so a request can also travel in an Intent or Bundle.
 */
public class Bean implements Serializable {
}
