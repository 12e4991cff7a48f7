/*
 * Holds shared string constants only: date-format patterns, configuration key and file names, role
 * names, HTTP result labels and the command words restart and stop.
 */
package com.cylanor.kjdk.utils;

public class KJDKConstants {
    public static final String GMT = "GMT";
    /**
     * Month comes before day, and HH is the 24-hour clock, so afternoon hours print as 12 to 23
     * with no AM/PM marker.
     */
    public static final String REGULAR_DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
    public static final String SHORT_DATE_FORMAT = "MM/dd/yyyy";

    public static final String RANDONODE = "RandoNode";
    public static final String CTSU_HOME = "CTSU_HOME";
    public static final String ROOTPATH = "RootPath";
    public static final String PROPERTIES = "properties";
    public static final String IPCONFIG = "ipconfig";
    public static final String LOGFILEDIR = "LogFileDir";
    public static final String WEB_XML = "web.xml";
    public static final String UTF8 = "UTF8";
    public static final String QNAME = "aqqueue";
    public static final String QSID = "aqsid";
    public static final String QTABLE = "aqtable";
    public static final String RESTART = "restart";
    public static final String STOP = "stop";

    public static final String RDTS_ADMIN_ROLE = "RDTS_ADMIN_ROLE";
    public static final String RDTS_MOD_ROLE = "RDTS_MOD_ROLE";
    public static final String CDTS_GROUP_ROLE = "CDTS_GROUP_ROLE";
    public static final String CDTS_ADMIN_ROLE = "CDTS_ADMIN_ROLE";
    public static final String CTSU_MOD_ROLE = "CTSU_MOD_ROLE";
    /**
     * These three hold their own names as text, not numeric HTTP status codes.
     */
    public static final String HTTP_OK = "HTTP_OK";
    public static final String HTTP_AUTH_REQ = "HTTP_AUTH_REQ";
    public static final String HTTP_FAILURE = "HTTP_FAILURE";

    public static final String USER = "user";
    public static final String CTSUDEV = "ctsudev";

    /**
     * Adds milliseconds to REGULAR_DATE_FORMAT after a colon rather than a dot; SSS pads to three
     * digits, so 7 ms prints as 007.
     */
    public static final String LONG_DATE_FORMAT         = "MM/dd/yyyy HH:mm:ss:SSS";
}
