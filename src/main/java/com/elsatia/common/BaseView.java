/*
 * Empty marker that view contracts extend, so that presenters can be typed by their view.
 */
package com.elsatia.common;

public interface BaseView {
}
