/*
 * Wraps the outcome of one Retrofit call. The success constructor stores the parsed model and the
 * response. The error constructor keeps the RetrofitError and, when that error carries an HTTP
 * response, parses the body into a BaseResponse used as the model. The query methods then read
 * these fields: getStatusCode prefers the error's response, isSuccess needs no error and status
 * 200, and getErrorMessageCode maps the state to 0, -1 or -2.
 */
package com.rentalin.app.network.event;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.rentalin.app.network.response.BaseResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class ResponseEvent<T extends BaseResponse> {

    public T model;
    public RetrofitError mNetworkError;
    public Response mResponse;

    public ResponseEvent(final T model, final Response response) {
        this.model = model;
        mResponse = response;
    }

    public ResponseEvent(final RetrofitError error) {

        Log.e("==error=", "==error" + error);
        mNetworkError = error;
        try {
            if (mNetworkError != null && mNetworkError.getResponse() != null) {
                Gson gson = new Gson();
                mResponse = mNetworkError.getResponse();
                // The cast expects a TypedByteArray body; a different or missing body throws into
                // the outer catch and leaves model null.
                TypedByteArray body = (TypedByteArray) mResponse.getBody();
                String bodyJson = new String(body.getBytes());
                Log.e("==error=", "==json" + bodyJson);
                try {
                    // The error body is parsed as a plain BaseResponse
                    model = (T) gson.fromJson(bodyJson, BaseResponse.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void getErrorMessage(final Context context) {

        try {

            if (mNetworkError != null && mNetworkError.getKind() == RetrofitError.Kind.NETWORK) {
                return;
            }
            if (model != null) {
                model.getErr();
            }
        } catch (Exception e) {
            Log.e("(this.model == null)", (this.model == null) + " e:" + e);


        }
    }

    /**
     * Returns 0 for a network-level failure, -1 when the model's err is -1, and -2 otherwise,
     * including a null model, err 1 or any exception. For example, an HTTP error whose body parsed
     * to err -1 gives -1.
     */
    public int getErrorMessageCode(final Context context) {

        try {
            int retMessage = 0;

            if (mNetworkError != null && mNetworkError.getKind() == RetrofitError.Kind.NETWORK) {
                return 0;


            } else if (this.model == null) {
                retMessage = -2;


            } else if (this.model.getErr() == 1) {
                retMessage = -2;

            } else if (this.model.getErr() == -1) {
                retMessage = -1;

            } else {
                retMessage = -2;

            }
            return retMessage;
        } catch (Exception e) {
            return -2;

        }
    }

    public T getModel() {
        return model;
    }

    public Exception getNetworkError() {
        return mNetworkError;
    }

    public Response getResponse() {
        return mResponse;
    }

    public int getStatusCode() {
        // The error's response wins over mResponse; with neither present, 0 is returned, so
        // isSuccess is then false.
        if (mNetworkError != null && mNetworkError.getResponse() != null) {
            return mNetworkError.getResponse().getStatus();
        } else if (mResponse != null) {
            return mResponse.getStatus();
        } else {
            return 0;
        }
    }

    public boolean hasNetworkError() {
        return mNetworkError != null;
    }

    /**
     * Returns true if this is a successful request
     *
     * @return true if the HTTP status code is 200, and there is no network exception
     */
    public boolean isSuccess() {
        return (!hasNetworkError() && getStatusCode() == 200);
    }

    /**
     * Has expire
     */

    public boolean hasExpire() {

        // Needs a model whenever there is no network error, since err is read directly; err -1 is
        // what counts as expired.
        return (!hasNetworkError() && this.model.getErr() == -1);
    }

}
