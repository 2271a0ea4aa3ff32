/*
 * The stand-in's Amazon S3 and Cognito Identity (see StubServer), for the calls the AWS SDK makes
 * from the app: PutObject (with its canned ACL), GetObject, DeleteObject and DeleteObjects on
 * <bucket>.s3.amazonaws.com (HTTPS, and plain HTTP for the public object URLs), and Cognito's
 * GetId and GetCredentialsForIdentity for unauthenticated identities. Objects live in memory;
 * request signatures are not checked.
 */
package com.elvatec.chatfind.stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.elvatec.chatfind.stubserver.Store.empty;
import static com.elvatec.chatfind.stubserver.Store.s;

final class S3Api {

    /** One stored object. */
    static final class S3Object {
        final byte[] data;
        final String contentType;
        final boolean publicRead;
        final String etag;

        S3Object(byte[] data, String contentType, boolean publicRead) {
            this.data = data;
            this.contentType = contentType;
            this.publicRead = publicRead;
            this.etag = md5Hex(data);
        }
    }

    private static final String XMLNS = "http://s3.amazonaws.com/doc/2006-03-01/";
    /** The region the buckets are in, as S3 names it in its replies. */
    static final String REGION = "us-east-1";

    private S3Api() {
    }

    static StubServer.Resp handleS3(Store st, StubServer.Req r) {
        return s3(st, r).header("x-amz-bucket-region", REGION);
    }

    private static StubServer.Resp s3(Store st, StubServer.Req r) {
        String bucket;
        List<String> rest = new ArrayList<>();
        String host = r.host;
        int s3 = host.indexOf(".s3.") > 0 ? host.indexOf(".s3.") : host.indexOf(".s3-");
        if (s3 > 0) {
            bucket = host.substring(0, s3);
            for (String x : r.seg) rest.add(x);
        } else {
            if (r.seg.length == 0) {
                return s3Error(400, "InvalidRequest", "No bucket given", "");
            }
            bucket = r.seg[0];
            for (int i = 1; i < r.seg.length; i++) rest.add(r.seg[i]);
        }
        String key = String.join("/", rest);
        if (r.method.equals("POST") && r.query.containsKey("delete")) {
            return deleteObjects(st, bucket, r.text());
        }
        if (key.isEmpty()) {
            // HEAD with no key gives 200 for any bucket name, where S3 answers 404 NoSuchBucket
            // for a bucket that does not exist; no bucket is ever checked here.
            return r.method.equals("HEAD") ? new StubServer.Resp(200, null, null)
                    : s3Error(400, "InvalidRequest", "No object key given", "");
        }
        String path = bucket + "/" + key;
        switch (r.method) {
            case "PUT": {
                byte[] data = r.body;
                String sha = r.header("x-amz-content-sha256");
                String encoding = r.header("Content-Encoding");
                if ((sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"))) {
                    data = unchunk(data);
                }
                String type = r.header("Content-Type");
                S3Object o = new S3Object(data, empty(type) ? "application/octet-stream" : type,
                        "public-read".equals(r.header("x-amz-acl")));
                st.objects.put(path, o);
                return new StubServer.Resp(200, null, new byte[0]).header("ETag", "\"" + o.etag + "\"");
            }
            case "GET":
            case "HEAD": {
                S3Object o = st.objects.get(path);
                if (o == null) {
                    return s3Error(404, "NoSuchKey", "The specified key does not exist.", key);
                }
                if (!o.publicRead && r.header("Authorization") == null) {
                    return s3Error(403, "AccessDenied", "Access Denied", key);
                }
                return new StubServer.Resp(200, o.contentType, o.data).header("ETag", "\"" + o.etag + "\"");
            }
            case "DELETE":
                st.objects.remove(path);
                return new StubServer.Resp(204, null, null);
            default:
                return s3Error(405, "MethodNotAllowed", "The specified method is not allowed", key);
        }
    }

    /**
     * Each <Key> in the request is removed and listed as Deleted even when the request sets Quiet,
     * where S3 lists only the keys it failed to delete; any VersionId is ignored.
     */
    private static StubServer.Resp deleteObjects(Store st, String bucket, String xml) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DeleteResult xmlns=\"" + XMLNS + "\">");
        Matcher m = Pattern.compile("<Key>(.*?)</Key>", Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            String key = unescape(m.group(1));
            st.objects.remove(bucket + "/" + key);
            out.append("<Deleted><Key>").append(escape(key)).append("</Key></Deleted>");
        }
        out.append("</DeleteResult>");
        return StubServer.Resp.text(200, "application/xml", out.toString());
    }

    private static StubServer.Resp s3Error(int status, String code, String message, String key) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
                + "</Message><Key>" + escape(key) + "</Key><RequestId>" + UUID.randomUUID() + "</RequestId></Error>";
        return StubServer.Resp.text(status, "application/xml", xml);
    }

    /** The data of an aws-chunked body: "<hex size>;chunk-signature=..\r\n<data>\r\n" until size 0. */
    static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < body.length) {
            int lineEnd = i;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            String header = new String(body, i, lineEnd - i, StandardCharsets.US_ASCII);
            int semi = header.indexOf(';');
            int size = Integer.parseInt((semi < 0 ? header : header.substring(0, semi)).trim(), 16);
            if (size == 0) {
                break;
            }
            int start = lineEnd + 2;
            out.write(body, start, size);
            i = start + size + 2;
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ Cognito Identity

    static StubServer.Resp handleCognito(Store st, StubServer.Req r) {
        String target = r.header("X-Amz-Target");
        JsonObject in = r.obj();
        String op = target == null ? "" : target.substring(target.lastIndexOf('.') + 1);
        JsonObject out = new JsonObject();
        switch (op) {
            case "GetId": {
                String pool = s(in, "IdentityPoolId");
                // Any pool id that holds a colon is accepted and gets a new identity, where
                // Cognito answers ResourceNotFoundException for a pool that does not exist.
                if (empty(pool) || !pool.contains(":")) {
                    return cognitoError("ValidationException", "IdentityPoolId is required");
                }
                String id = pool.substring(0, pool.indexOf(':')) + ":" + UUID.randomUUID();
                st.identities.add(id);
                out.addProperty("IdentityId", id);
                break;
            }
            case "GetCredentialsForIdentity": {
                String id = s(in, "IdentityId");
                if (id == null || !st.identities.contains(id)) {
                    return cognitoError("ResourceNotFoundException", "Identity '" + id + "' not found.");
                }
                JsonObject c = new JsonObject();
                c.addProperty("AccessKeyId", "ASIA" + st.token().substring(0, 16).toUpperCase());
                c.addProperty("SecretKey", st.token());
                c.addProperty("SessionToken", st.token() + st.token());
                c.addProperty("Expiration", System.currentTimeMillis() / 1000L + 3600);
                out.add("Credentials", c);
                out.addProperty("IdentityId", id);
                break;
            }
            default:
                return cognitoError("UnknownOperationException", "Unknown operation " + target);
        }
        return new StubServer.Resp(200, "application/x-amz-json-1.1", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static StubServer.Resp cognitoError(String type, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("__type", type);
        o.addProperty("message", message);
        return new StubServer.Resp(400, "application/x-amz-json-1.1", o.toString().getBytes(StandardCharsets.UTF_8))
                .header("x-amzn-ErrorType", type);
    }

    // ------------------------------------------------------------------ helpers

    private static String md5Hex(byte[] data) {
        try {
            return Store.hex(java.security.MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
