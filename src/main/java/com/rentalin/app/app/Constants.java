/*
 * Holds fixed addresses, file-name parts and error codes shared across the app; the camera and
 * server hosts can be overridden by system properties read once when the class loads.
 */
package com.rentalin.app.app;

public class Constants {
    /**
     * The camera's address: the system property camera.ip, else the address the camera has on its own WiFi.
     */
    public static final String CAMERA_IP = System.getProperty("camera.ip", "10.10.10.1");
    /**
     * Built from the same port number as CAMERA_PORT; changing one does not change the other.
     */
    public static final String SERVER_URL = "http://" + CAMERA_IP + ":8000";
    public static final String UPDATERECEIVER = "torralio.com.smartscope.BaseDeviceFragment";
    /**
     * Error codes: zero for network failures, negative values for token, server and other errors.
     */
    public static final int ERROR_CODE_NET = 0;
    public static final int ERROR_CODE_TOKEN = -1;
    public static final int ERROR_CODE_SERVER = -2;
    public static final int ERROR_CODE_ELSE = -3;

    public static final int CAMERA_PORT = 8000;
    /**
     * Stream URL on port 8080, separate from the control server on 8000.
     */
    public static final String CAMERA_URL = "http://" + CAMERA_IP + ":8080/?action=stream";

    public static final String MEDIAPATH = "/WifiEndoscope/";
    public static final String PICTYPE = ".jpg";
    public static final String VIDEOTYPE = ".MP4";
    public static final String VIDEOSTEPTYPE = ".avi";

    /**
     * UpdateUrl, BuyUrl and DiscoveryUrl are all derived from this value, so one property moves
     * all three.
     */
    public static final String SERVER = System.getProperty("server.url", "https://vendor.example");
    public static final String UpdateUrl = SERVER + "/upgrade/latest.json";
    public static final String BuyUrl = SERVER + "/store";
    public static final String DiscoveryUrl = SERVER + "/?route=discovery/index";

    /**
     * Reads the same server.url property as SERVER but falls back to its own default.
     */
    public static final String Base_URL = System.getProperty("server.url", "http://vendor.example") + "/?route=discovery/";
    public static final String VIDEO_PATH = "temp/video/";

    public static final String Authorization = "authorization";
    /**
     * Prefix for the Authorization header value; the token is appended after the trailing space.
     */
    public static final String BEARER = "Bearer ";


}
