/*
 * Response body that adds two BannerListInfo lists, list and slides, to BaseResponse.
 */
package com.rentalin.app.network.response;

import com.rentalin.app.network.bean.BannerListInfo;

import java.util.List;

public class DiscoveryResponse extends BaseResponse {

	public List<BannerListInfo> list;
	public List<BannerListInfo> slides;

}
