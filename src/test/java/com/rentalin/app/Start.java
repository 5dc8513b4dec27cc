package com.rentalin.app;

import server.ServerStandIn;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start: the host's part only. It starts the camera and server stand-ins on
 * 127.0.0.1 and runs the app on Robolectric (AppRun), which reports each screen it opens.
 * The settings camera.ip and server.url are given on the command line (pom.xml, exec:exec).
 */
public class Start {
    public static void main(String[] args) throws Exception {
        PhoneTest.camera();
        new ServerStandIn().start();
        Result result = JUnitCore.runClasses(AppRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
