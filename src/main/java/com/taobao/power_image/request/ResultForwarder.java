/*
 * Adapter that passes each image loader result straight to the owning request's onLoadResult, with
 * nothing in between.
 */
package com.taobao.power_image.request;

import lib.image.core.loader.ImageLoader;
import lib.image.core.loader.LoadResult;

class ResultForwarder implements ImageLoader.Callback {

    final PowerImageRequest request;

    ResultForwarder(PowerImageRequest powerImageRequest) {
        this.request = powerImageRequest;
    }

    @Override
    public void onResult(LoadResult result) {
        this.request.onLoadResult(result);
    }

}
