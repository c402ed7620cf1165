package com.belvitec.innotechgamesdk.util;

import com.belvitec.innotechgamesdk.constants.ConstantsValues;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ParamsUtils {

    /**
     * Adds uid, token and username of the signed-in user; nothing when no one is signed in.
     */
    public static void setUserParams(Map<String, String> params) {
        if (ConstantsValues.userModel != null) {
            params.put("uid", ConstantsValues.userModel.getUid());
            params.put("token", ConstantsValues.userModel.getToken());
            params.put("username", ConstantsValues.userModel.getUsername());
        }
    }

    /**
     * The params as a form body "k=v&k=v", URL-encoded UTF-8, for WebView.postUrl.
     */
    public static byte[] buildPostUrlParam(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return body.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
