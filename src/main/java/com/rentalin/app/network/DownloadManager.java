/*
 * Downloads one file described by a DownloadInfo, resuming from the stored byte count, and saves
 * the info through Session after each status or length change. startDownload builds the Retrofit
 * client once and requests the file with or without a Range header. On an IO thread,
 * ResponseBodyToFile then streams the body to the save path and reports progress. OnSuccess or
 * OnError then run on the main thread and record the final status. stopDownload unsubscribes and
 * marks the info stopped.
 */
package com.rentalin.app.network;

import android.support.annotation.NonNull;
import android.util.Log;

import com.rentalin.app.app.Constants;
import com.rentalin.app.app.Session;
import com.rentalin.app.network.bean.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DownloadManager {
    public static final String TAG = "DownloadManager";
    private final Session mSession;


    //下载状态
    public static final int STATUS_STOP = 0;
    /**
     * Status values stored in DownloadInfo and saved with it; only STATUS_SUCCESS makes
     * startDownload skip the request.
     */
    public static final int STATUS_START = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_ERROR = 3;
    DownloadInfo mDownloadInfo;
    DownloadListener mDownloadListener;
    Retrofit mRetrofit;
    /**
     * Handle to the current download; stopDownload cancels through it, and each startDownload call
     * replaces it.
     */
    Subscription mSubscription;

    public DownloadManager(@NonNull DownloadInfo downloadInfo, Session session, DownloadListener downloadListener) {
        mDownloadInfo = downloadInfo;
        mDownloadListener = downloadListener;
        mSession = session;
    }

    /*
    开始下载
     */
    public void startDownload() {
        //如果已经下载完成，那么直接返回
        if (mDownloadInfo.getStatus() == STATUS_SUCCESS) {
            return;
        }
        //更新启动状态
        mDownloadInfo.setStatus(STATUS_START);
        // Persisted right away, before any network request is made.
        mSession.setDownInfo(mDownloadInfo, DownloadInfo.class);
        // Built once per manager and reused by later startDownload calls. No client is set, so
        // Retrofit's default OkHttp client is used here rather than the one from HttpClintT.
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(Constants.Base_URL)
                    .build();
        }
        ApiService apiService = mRetrofit.create(ApiService.class);
        Observable<ResponseBody> observable;
        //如果已经下载过
        long downloadLength = mDownloadInfo.getDownloadLength();
        if (downloadLength == 0) {
            observable = apiService.download(mDownloadInfo.getUrl());
        } else {
            // A nonzero stored length asks only for the rest of the file; for example, 4096 saved
            // bytes sends "bytes=4096-", an open-ended range.
            observable = apiService.download("bytes=" + downloadLength + "-", mDownloadInfo.getUrl());
        }
        // Request and file writing run on Schedulers.io, and the File or error is delivered on the
        // main thread. onStart is called only after subscribe returns, while the IO work may
        // already be running.
        mSubscription = observable.subscribeOn(Schedulers.io())
                .map(new ResponseBodyToFile())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OnSuccess(), new OnError());
        mDownloadListener.onStart();
    }

    /**
     * Runs on the IO thread, so onProgress and onStop reach the listener off the main thread.
     */
    private class ResponseBodyToFile implements Func1<ResponseBody, File> {
        private long mProgress;

        @Override
        public File call(ResponseBody responseBody) {
            File file = new File(mDownloadInfo.getSavePath());
            if (!file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.getParentFile().mkdirs();
            }

            BufferedSource source = responseBody.source();
            BufferedSink sink = null;
            Buffer sinkBuffer = new Buffer();
            Log.i(TAG, "contentLength: " + responseBody.contentLength());
            Log.i(TAG, "file length: " + file.length() + "has download length" + mDownloadInfo.getDownloadLength());
            // A file whose size differs from the saved length is deleted and the saved length
            // reset; for example, a 5000-byte file with 4096 recorded is removed. If deletion
            // fails, the body is closed and the thrown exception reaches OnError.
            if (file.exists() && file.length() != mDownloadInfo.getDownloadLength()) {
                if (file.delete()) {
                    mDownloadInfo.setDownloadLength(0);
                    mSession.setDownInfo(mDownloadInfo,DownloadInfo.class);
                } else {
                    responseBody.close();
                    throw new RuntimeException("文件初始化失败");
                }
            }

            // The total is taken only while the stored value is still zero; contentLength is -1
            // when the server sends no length.
            if (mDownloadInfo.getFileLength() == 0) {
                mDownloadInfo.setFileLength(responseBody.contentLength());
                mSession.setDownInfo(mDownloadInfo,DownloadInfo.class);
            }

            try {
                //如果有文件的时候就是断点下载
                if (file.exists()) {
                    sink = Okio.buffer(Okio.appendingSink(file));
                    mProgress = mDownloadInfo.getDownloadLength();
                } else {
                    sink = Okio.buffer(Okio.sink(file));
                    mProgress = 0;
                }

                //buffer中读取数据
                while (!source.exhausted()) {
                    // Each read moves at most 100 KiB into sinkBuffer, and the returned count can
                    // be smaller. Progress is saved to Session for every chunk, before that chunk
                    // is written to the file.
                    int bufferSize = 100 * 1024;
                    long read = source.read(sinkBuffer, bufferSize);
                    mProgress += read;
                    mDownloadInfo.setDownloadLength(mProgress);
                    mSession.setDownInfo(mDownloadInfo, DownloadInfo.class);
                    sink.write(sinkBuffer, read);
                    mDownloadListener.onProgress(mDownloadInfo.getDownloadLength(), mDownloadInfo.getFileLength());
                }
            } catch (IOException e) {
                //断点下载中断
                if (e instanceof InterruptedIOException) {
                    // Every IOException is rethrown unchecked after this, so RxJava routes it to
                    // OnError.
                    mDownloadListener.onStop();
                }
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                //关闭流
                try {
                    // Runs on success and failure alike, releasing the response body and flushing
                    // buffered bytes to the file; errors while closing are only printed.
                    source.close();
                    if (sink != null) {
                        sink.flush();
                        sink.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return file;
        }
    }



    private class OnSuccess implements Action1<File> {
        @Override
        public void call(File file) {
            // The listener hears of success before the status is saved.
            mDownloadListener.onSuccess(file);
            mDownloadInfo.setStatus(STATUS_SUCCESS);
            mSession.setDownInfo(mDownloadInfo, DownloadInfo.class);
        }
    }

    private class OnError implements Action1<Throwable> {
        @Override
        public void call(Throwable e) {
            // The listener hears of the error before the status is saved.
            mDownloadListener.onError(e);
            mDownloadInfo.setStatus(STATUS_ERROR);
            mSession.setDownInfo(mDownloadInfo, DownloadInfo.class);
        }
    }

    /*
    停止下载
     */
    public void stopDownload() {
        // Does nothing before startDownload has run. After unsubscribing, OnSuccess and OnError
        // are no longer called for that download.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mDownloadListener.onStop();
            mDownloadInfo.setStatus(STATUS_STOP);
            mSession.setDownInfo(mDownloadInfo, DownloadInfo.class);
        }
    }

    /**
     * Returns the instance this manager keeps updating, not a copy.
     */
    public DownloadInfo getDownloadInfo() {
        return mDownloadInfo;
    }
}
