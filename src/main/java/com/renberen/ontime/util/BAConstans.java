/*
 * Holds mutable static area selectors, with CURRENT_AREA starting at the first one, plus two link
 * strings and a URL parameter key.
 */
package com.renberen.ontime.util;

public class BAConstans {

    public static int AREA_TALLINN = 0;
    public static int AREA_VILNIUS = 1;

    public static int CURRENT_AREA = AREA_TALLINN;

    public static String URL_TERMS_SERVICES = "http://www.vendor.example/apps/ontime/terms-of-use";
    public static String URL_FOB_SOLUTIONS = "http://www.vendor.example";
    public static String URL_PARAM_LANGUAGE = "l";

}
