package com.fenvonix.azmi2.adapter;

/**
 * The current call's data, set by MainActivity and read by both call screens.
 */
public class CallAdapter {
    public static String name;
    public static String image;
    public static String video;
    public static String voice;
}
