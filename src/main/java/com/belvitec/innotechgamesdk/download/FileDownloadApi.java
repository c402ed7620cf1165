/*
 * Fetches a file by its full URL, which @Url uses in place of the base URL.
 */
package com.belvitec.innotechgamesdk.download;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface FileDownloadApi {

    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}
