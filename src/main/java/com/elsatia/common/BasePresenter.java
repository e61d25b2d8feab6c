/*
 * Generic presenter contract: attachView hands over the view, then start loads the initial state,
 * the order SdkCenterActivity uses.
 */
package com.elsatia.common;

public interface BasePresenter<T> {
    void attachView(T view);
    void start();
}
