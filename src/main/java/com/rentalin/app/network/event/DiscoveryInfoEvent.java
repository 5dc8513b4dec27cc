/*
 * Carries either a DiscoveryResponse with its raw response or a RetrofitError, handing both cases
 * to ResponseEvent unchanged.
 */
package com.rentalin.app.network.event;

import com.rentalin.app.network.response.DiscoveryResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class DiscoveryInfoEvent extends ResponseEvent<DiscoveryResponse> {
	public DiscoveryInfoEvent(DiscoveryResponse model, Response response) {
		super(model, response);
	}

	public DiscoveryInfoEvent(RetrofitError error) {
		super(error);
	}

}
