package com.fenvonix.azmi2.pref;

/**
 * The app's ad settings: ads "on" or "off", and the interstitial network (admob, applovin or facebook).
 */
public class Config {
    public static String ON_OFF_ADS = "on";
    public static String INTERS_TYPE = "admob";
}
