/*
 * Builds the "feedback" request from query strings instead of fields. The command, message,
 * contact way, phone model and OS version are each added as a query parameter, and images go into
 * a multipart body. It uses the same endpoint, CommonParamsBuilder and sign key as CommonParams.
 */
package com.pelvenix.xposedstore.http;

import java.io.File;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.http.app.ParamsBuilder;

public class FeedbackParams extends RequestParams {
    public FeedbackParams() {
        this("http://store.example/api.php", new CommonParamsBuilder(), new String[]{"YOUR_SIGN_KEY"}, null);
        // Unlike CommonParams, the command is added straight away as a "cmd" query parameter.
        addQueryStringParameter("cmd", "feedback");
    }

    public FeedbackParams(String defaultUri, ParamsBuilder builder, String[] signs, String[] params) {
        super(defaultUri, builder, signs, params);
    }

    public void setFeedbackMsg(String feedbackMsg) {
        addQueryStringParameter("feedbackMsg", feedbackMsg);
    }

    /**
     * Calling this switches the request to multipart even when the list is null or adds no files.
     */
    public void addImageFiles(List<String> localImgs) {
        setMultipart(true);
        if (localImgs != null) {
            // Each body key is "file" plus the list index, so the entry at index 2 goes under
            // "file2".
            for (int i = 0; i < localImgs.size() - 1; i++) {
                try {
                    // The file is sent with the "image/jpeg" content type whatever its real
                    // format, and an exception while adding one path is caught so the loop carries
                    // on with the next.
                    addBodyParameter("file" + i, new File(localImgs.get(i)), "image/jpeg");
                } catch (Exception e) {

                }
            }
        }

    }

    public void setContactWay(String contactWay) {
        addQueryStringParameter("contactWay", contactWay);
    }

    public void setPhoneModel(String phoneModel) {
        addQueryStringParameter("phoneModel", phoneModel);
    }

    public void setOsVersion(String osVersion) {
        addQueryStringParameter("osVersion", osVersion);
    }
}
