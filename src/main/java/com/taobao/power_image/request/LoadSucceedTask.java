/*
 * Marks the request loadSucceed, then sends its encoded form through the shared EventSender. The
 * state is set before encode() runs.
 */
package com.taobao.power_image.request;

import lib.image.core.event.EventSender;

class LoadSucceedTask implements Runnable {

    final PowerImageRequest request;

    LoadSucceedTask(PowerImageRequest powerImageRequest) {
        this.request = powerImageRequest;
    }

    @Override
    public void run() {
        this.request.state = "loadSucceed";
        EventSender.getInstance().sendEvent(this.request.encode(), true);
    }

}
