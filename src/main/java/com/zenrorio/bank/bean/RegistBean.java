package com.zenrorio.bank.bean;

/**
 * Content of the user/signup answer. The app only checks the envelope and reads nothing of it.
 */
public class RegistBean {
}
