/*
 * Plain public holder for a request's key, retries, integer state and extras.
 */
package com.taobao.power_image.request;

import java.util.Map;

public class RequestInfo {

    public Map<String, Object> extras;
    public String key;
    public int retries;
    public int state;

}
