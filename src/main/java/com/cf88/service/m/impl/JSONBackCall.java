/*
 * Callback that receives a JSON object and returns a response object.
 */
package com.cf88.service.m.impl;

import net.sf.json.JSONObject;

/**
 * 回调接口
 */
public interface JSONBackCall {

    Object responseJSON(JSONObject jsonObject);
    
}
