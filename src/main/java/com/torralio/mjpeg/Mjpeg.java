/*
 * Opens an HTTP MJPEG stream and returns it as an RxJava Observable that wraps the response body
 * in MjpegInputStreamDefault. The connection is opened on the I/O scheduler and the result is
 * delivered on the Android main thread.
 */
package com.torralio.mjpeg;

import android.support.annotation.NonNull;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class Mjpeg {

    public static Mjpeg newInstance() {
        return new Mjpeg();
    }

    @NonNull
    private Observable<MjpegInputStreamDefault> connect(final String url) {
        // Deferred, so the URL is opened only on subscription and anew for each subscriber; any
        // failure is printed and emitted as onError instead of being thrown.
        return Observable.defer(new Func0<Observable<MjpegInputStreamDefault>>() {
            @Override
            public Observable<MjpegInputStreamDefault> call() {
                Log.d("url",url);
                try {
                    URL urlConnect = new URL(url);
                    InputStream inputStream = ((HttpURLConnection) urlConnect.openConnection()).getInputStream();
                    return Observable.just(new MjpegInputStreamDefault(inputStream));
                } catch (Exception e) {
                    e.printStackTrace();
                    return Observable.error(e);
                }
            }
        });
    }

    public Observable<MjpegInputStreamDefault> open(String url) {
        return connect(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * time is in seconds; if no stream arrives within that window, the subscriber gets a timeout
     * error.
     */
    public Observable<MjpegInputStreamDefault> open(String url, int time){
        return connect(url)
                    .timeout(time,TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
    }
}
