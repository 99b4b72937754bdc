package com.zenrorio.bank.manager.base;

/**
 * 管理类的共同标记
 */
public interface BaseManagerInterface {
}
