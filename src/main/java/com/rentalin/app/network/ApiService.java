/*
 * Declares Retrofit endpoints whose target URL is passed per call, returning Calls for banner and
 * upgrade data and streamed RxJava Observables for raw downloads.
 */
package com.rentalin.app.network;

import com.rentalin.app.network.bean.DownloadInfo;
import com.rentalin.app.network.response.DiscoveryResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiService {

    @GET
    Call<DiscoveryResponse> getBanner(@Url String url);

    @GET
    Call<DownloadInfo> getUpgrade(@Url String url);

    //大文件需要加入这个判断，防止下载的文件过大导致OOM
    @Streaming
    @GET
    Observable<ResponseBody> download(@Header("Range") String range, @Url String url);

    /**
     * Same streamed download with no Range header, so the whole body is requested.
     */
    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);

}
