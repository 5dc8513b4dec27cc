/*
 * Callbacks a download reports through: start, progress against total, stop, finished file and
 * error.
 */
package com.rentalin.app.network;

import java.io.File;

public interface DownloadListener {

    void onStart();

    void onProgress(long progress, long max);

    void onStop();

    void onSuccess(File file);

    void onError(Throwable e);

}
