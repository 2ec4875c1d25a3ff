package oss;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Oss {
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    private static final OkHttpClient client = new OkHttpClient();

    public static void main(String[] args) throws Exception {
        if (null == args || args.length < 1) {
            System.err.println("please input file to upload!");
            return;
        }
        String filePath = args[0];
        File targetFile = new File(filePath);
        if (!targetFile.exists()) {
            System.err.println("file [" + targetFile.getAbsolutePath() + "] not exist!");
            return;
        }
        String fileName = targetFile.getName();

        // Every file is sent as image/png, whatever its real content; the other form fields are
        // fixed values sent with each upload.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("upload_range", "2")
                .addFormDataPart("language", "en")
                .addFormDataPart("NoGoogleAds", "0")
                .addFormDataPart("upfile_0", fileName, RequestBody.create(MEDIA_TYPE_PNG, targetFile))
                .addFormDataPart("retentionPeriod", "2")
                .addFormDataPart("charset", "utf8")
                .addFormDataPart("readTermsOfUse", "1")
                .build();
        Request request = new Request.Builder().url("http://fileconvoy.com/index.php?Section=6814").post(requestBody)
                .build();

        // Try-with-resources closes the response, releasing its connection even when a non-2xx
        // status throws below.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

            // This reads the whole body into memory, and the body can be read only once.
            String bodyString = response.body().string();
            String[] rows = bodyString.split("\n");
            // print the download link lines with HTML tags stripped
            for (String row : rows) {
                if (null == row) {
                    continue;
                }
                if (row.contains("www.fileconvoy.com/dfl")) {
                    // Each tag is removed only when it opens and closes on the same line, so "<a
                    // href=x>link</a>" prints "link".
                    String url = row.replaceAll("<[^>]*>", "");
                    System.out.println(url);
                }
            }
        }
    }
}
