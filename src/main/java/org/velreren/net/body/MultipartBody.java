package org.velreren.net.body;

import java.io.File;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A multipart/form-data body: text fields and files.
 */
public class MultipartBody extends AbstractBody<okhttp3.MultipartBody> {

    private MultipartBody(okhttp3.MultipartBody content) {
        this.content = content;
        this.contentTypePrefix = "multipart/form-data; charset=";
    }

    @Override
    public RequestBody toRequestBody() {
        return getContent();
    }

    public static class Builder {
        private final okhttp3.MultipartBody.Builder parts =
                new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM);

        public Builder addPart(String name, String value) {
            parts.addFormDataPart(name, value);
            return this;
        }

        /** The file goes with the content type its name suggests, else application/octet-stream. */
        public Builder addFilePart(String name, String fileName, File file) {
            String type = URLConnection.guessContentTypeFromName(fileName);
            parts.addFormDataPart(name, fileName,
                    RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
            return this;
        }

        public MultipartBody build() {
            return new MultipartBody(parts.build());
        }
    }
}
