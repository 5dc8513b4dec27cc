package com.rentalin.app.network.bean;

import java.io.Serializable;

/**
 * One discovery entry from the server's JSON. type is "img" or "video"; url is the picture,
 * source the video. Serializable so a list of them can travel as an intent extra.
 */
public class BannerListInfo implements Serializable {
    public String url;
    public String type;
    public String desc;
    public String title;
    public String source;
}
