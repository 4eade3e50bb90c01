package com.amazonaws.services.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the AWS Android SDK's AmazonS3Client (aws-android-sdk-s3), which no registry
 * serves. The objects are kept by the local server: each call is one HTTPS request to the
 * bucket's virtual-host address https://&lt;bucket&gt;.s3.amazonaws.com/&lt;key&gt; (the code
 * names no endpoint), PUT with the file's bytes, GET or DELETE. A status outside 2xx throws
 * {@link AmazonS3Exception}, a failed connection {@link AmazonClientException}.
 */
public class AmazonS3Client implements AmazonS3 {

    private static final int TIMEOUT_MILLIS = 15000;

    /** The local server asks for no request signature, so the credentials are not used. */
    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
    }

    /** Stores the file under key; the content type is guessed from the key's file name. */
    @Override
    public PutObjectResult putObject(String bucketName, String key, File file) {
        HttpURLConnection connection = open("PUT", bucketName, key);
        try {
            String type = URLConnection.guessContentTypeFromName(key);
            connection.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(file.length());
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            check(connection, "PUT", key);
            return new PutObjectResult(connection.getHeaderField("ETag"));
        } catch (IOException e) {
            throw new AmazonClientException("Unable to execute HTTP request: " + e.getMessage(), e);
        } finally {
            connection.disconnect();
        }
    }

    /** Opens the object; its content stream ends the connection when closed. */
    @Override
    public S3Object getObject(String bucketName, String key) {
        final HttpURLConnection connection = open("GET", bucketName, key);
        try {
            check(connection, "GET", key);
            InputStream content = new FilterInputStream(connection.getInputStream()) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        connection.disconnect();
                    }
                }
            };
            return new S3Object(bucketName, key, content);
        } catch (IOException e) {
            connection.disconnect();
            throw new AmazonClientException("Unable to execute HTTP request: " + e.getMessage(), e);
        } catch (RuntimeException e) {
            connection.disconnect();
            throw e;
        }
    }

    /** Deletes the object; deleting a missing key succeeds, as S3 does. */
    @Override
    public void deleteObject(String bucketName, String key) {
        HttpURLConnection connection = open("DELETE", bucketName, key);
        try {
            check(connection, "DELETE", key);
        } catch (IOException e) {
            throw new AmazonClientException("Unable to execute HTTP request: " + e.getMessage(), e);
        } finally {
            connection.disconnect();
        }
    }

    /** The object's address, each path segment of the key URL-encoded. */
    static URL objectUrl(String bucketName, String key) throws IOException {
        StringBuilder path = new StringBuilder();
        for (String segment : key.split("/", -1)) {
            if (path.length() > 0) {
                path.append('/');
            }
            path.append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
        }
        return new URL("https://" + bucketName + ".s3.amazonaws.com/" + path);
    }

    private HttpURLConnection open(String method, String bucketName, String key) {
        try {
            HttpURLConnection connection = (HttpURLConnection) objectUrl(bucketName, key).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            return connection;
        } catch (IOException e) {
            throw new AmazonClientException("Unable to execute HTTP request: " + e.getMessage(), e);
        }
    }

    /** Throws AmazonS3Exception with the server's error body for a status outside 2xx. */
    private static void check(HttpURLConnection connection, String method, String key) throws IOException {
        int status = connection.getResponseCode();
        if (status >= 200 && status < 300) {
            return;
        }
        String body = "";
        InputStream error = connection.getErrorStream();
        if (error != null) {
            try (InputStream in = error) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        }
        throw new AmazonS3Exception(method + " " + key + " failed: " + body, status);
    }
}
