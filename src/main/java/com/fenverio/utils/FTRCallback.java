package com.fenverio.utils;

/**
 * A "data arrived" hook. What the int arguments and the result mean is up to each user: TCPClient
 * passes (bytes, 0, length, 0) and takes the result as the number of leading bytes the callback
 * consumed; DataInterity passes each unwrapped frame body and ignores the result.
 */
public interface FTRCallback<T> {
	T process(Object data, int arg1, int arg2, int arg3);
}
