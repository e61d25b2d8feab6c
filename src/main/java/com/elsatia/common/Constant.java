/*
 * Login-type codes as hex ints. Most of them are single bits from 0x01 to 0x20, while
 * FB_INSTANT_GAME is 0x06, the same bits as FB and EMAIL together.
 */
package com.elsatia.common;

public class Constant {

    /**
     * 游客
     */
    public static final int GUEST = 0x01;
    /**
     * FB
     */
    public static final int FB = 0x02;
    /**
     * EMAIL
     */
    public static final int EMAIL = 0x04;
    /**
     * FB_Instant_Game
     */
    public static final int FB_INSTANT_GAME = 0x06;
    /**
     * GOOGLE
     */
    public static final int GOOGLE = 0x08;
    /**
     * LINE
     */
    public static final int LINE = 0x10;
    /**
     * TWITTER
     */
    public static final int TWITTER = 0x20;
}
