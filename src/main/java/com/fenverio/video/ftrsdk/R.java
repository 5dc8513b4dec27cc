package com.fenverio.video.ftrsdk;

public final class R {
	public static final class id { 
        public static final int none = 0x7f070082; 
        public static final int time = 0x7f07009f; 
        public static final int title = 0x7f0700a0; 
    }
    public static final class string {
    	public static final int app_name = 0x7f0a004c;
    }
}
