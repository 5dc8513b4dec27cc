package com.rentalin.app.feature.Discovery;

import com.rentalin.app.feature.CustomVideoPlayActivity;

/**
 * The discovery player: the same VideoView player as for recorded videos, here given the remote
 * URL of a discovery video (BannerListInfo.source) as its "path".
 */
public class CustomVideoPlayDiscoveryActivity extends CustomVideoPlayActivity {
}
