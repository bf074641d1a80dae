// Stand-in for the tenant server: file uploads of the api/2/ endpoints (photos, files, avatars,
// group images, video upload tokens and registration), the upload target the video token names,
// and the uploaded files served back at their URLs.
package ch.beekeeper.standin.server;

import ch.beekeeper.standin.server.StandInServer.HttpError;
import ch.beekeeper.standin.server.StandInServer.Reply;
import ch.beekeeper.standin.server.StandInServer.Routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class FileRoutes extends Routes {

    static final String UPLOADS_PATH = "uploads";
    static final String VIDEO_UPLOAD_PATH = "video-upload";

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    FileRoutes(Store store) {
        super(store);
        // Seeded media give their file's content as "_content" (text) or "_content_base64"; it is
        // served at the medium's uploads/<key>/<name> URL like an uploaded file.
        for (JsonObject medium : store.media.values()) {
            String text = Store.string(medium, "_content");
            String base64 = Store.string(medium, "_content_base64");
            if (text == null && base64 == null) {
                continue;
            }
            String[] path = URI.create(Store.string(medium, "url")).getPath().split("/");
            if (path.length >= 3 && path[1].equals(UPLOADS_PATH)) {
                byte[] data = text != null ? text.getBytes(StandardCharsets.UTF_8) : Base64.getDecoder().decode(base64);
                store.blobs.put(path[2], new Store.Blob(data, Store.string(medium, "media_type"), Store.string(medium, "name")));
            }
        }
    }

    @Override
    Object handle(Request r) {
        if (r.is("POST", "files")) {
            return storeUpload(r, "attachment_image");
        }
        if (r.is("POST", "files", "avatar")) {
            return storeUpload(r, "avatar");
        }
        if (r.is("POST", "files", "chat_group_image")) {
            return storeUpload(r, "chat_group_image");
        }
        if (r.is("GET", "files", "video", "upload", "token")) {
            String key = "v" + UUID.randomUUID().toString().replace("-", "");
            store.videoUploadKeys.put(key, r.username);
            JsonObject token = new JsonObject();
            token.addProperty("upload_url", r.baseUrl() + VIDEO_UPLOAD_PATH);
            JsonArray formData = new JsonArray();
            formData.add(pair("key", key));
            formData.add(pair("success_action_status", "201"));
            token.add("form_data", formData);
            return token;
        }
        if (r.is("POST", "files", "video", "upload")) {
            JsonObject body = r.json();
            String key = Store.string(body, "key");
            if (key == null || !r.username.equals(store.videoUploadKeys.get(key))) {
                throw new HttpError(400, "Unknown upload key: " + key);
            }
            Store.Blob blob = store.blobs.get(key);
            if (blob == null) {
                throw new HttpError(400, "Nothing was uploaded for key " + key);
            }
            String name = Store.string(body, "name") != null ? Store.string(body, "name") : blob.name;
            String mediaType = Store.string(body, "media_type") != null ? Store.string(body, "media_type") : blob.contentType;
            store.videoUploadKeys.remove(key);
            return newMedium(r, key, name, mediaType, blob.data, "attachment_video");
        }
        return NOT_HANDLED;
    }

    /**
     * The paths outside api/2/: GET uploads/&lt;key&gt;/&lt;name&gt; serves an uploaded file and
     * POST video-upload takes the video upload that a token allowed. Null when neither.
     */
    Reply handlePublic(Request r) {
        if (r.method.equals("GET") && r.segments.size() >= 2 && r.segment(0).equals(UPLOADS_PATH)) {
            Store.Blob blob;
            synchronized (store) {
                blob = store.blobs.get(r.segment(1));
            }
            if (blob == null) {
                throw new HttpError(404, "No file " + r.segment(1));
            }
            return new Reply(200, blob.contentType, blob.data);
        }
        if (r.method.equals("POST") && r.segments.size() == 1 && r.segment(0).equals(VIDEO_UPLOAD_PATH)) {
            List<Part> parts = parse(r);
            String key = null;
            Part file = null;
            for (Part part : parts) {
                if ("key".equals(part.name)) {
                    key = new String(part.data, StandardCharsets.UTF_8);
                } else if (part.fileName != null) {
                    file = part;
                }
            }
            synchronized (store) {
                if (key == null || !store.videoUploadKeys.containsKey(key)) {
                    throw new HttpError(403, "Upload not allowed for key " + key);
                }
                if (file == null) {
                    throw new HttpError(400, "No file in the upload");
                }
                store.blobs.put(key, new Store.Blob(file.data, file.contentType, file.fileName));
            }
            String location = r.baseUrl() + UPLOADS_PATH + "/" + key + "/" + encode(file.fileName);
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<PostResponse><Location>" + location
                    + "</Location><Bucket>stand-in</Bucket><Key>" + key + "</Key><ETag>\"" + key + "\"</ETag></PostResponse>";
            return new Reply(201, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    /**
     * Keeps the "file" part of a multipart upload and answers with a medium that is also a file
     * attachment (id, url, versions, media_type, width, height, name, size).
     */
    private JsonObject storeUpload(Request r, String usageType) {
        Part file = null;
        for (Part part : parse(r)) {
            if ("file".equals(part.name) || (file == null && part.fileName != null)) {
                file = part;
            }
        }
        if (file == null || file.data.length == 0) {
            throw new HttpError(400, "No file in the upload");
        }
        String name = file.fileName == null || file.fileName.trim().isEmpty() ? "file" : decode(file.fileName.trim());
        String key = "f" + store.newId();
        store.blobs.put(key, new Store.Blob(file.data, file.contentType, name));
        return newMedium(r, key, name, file.contentType, file.data, usageType);
    }

    private JsonObject newMedium(Request r, String key, String name, String mediaType, byte[] data, String usageType) {
        int id = store.newId();
        String url = r.baseUrl() + UPLOADS_PATH + "/" + key + "/" + encode(name);
        int width = 0;
        int height = 0;
        if (mediaType.startsWith("image/")) {
            try {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
                if (image != null) {
                    width = image.getWidth();
                    height = image.getHeight();
                }
            } catch (Exception | LinkageError e) {
                // Not an image the JDK reads: sizes stay 0.
            }
        }
        JsonObject version = new JsonObject();
        version.addProperty("url", url);
        version.addProperty("name", "original");
        version.addProperty("media_type", mediaType);
        version.addProperty("width", width);
        version.addProperty("height", height);
        JsonArray versions = new JsonArray();
        versions.add(version);

        JsonObject medium = new JsonObject();
        medium.addProperty("id", id);
        medium.addProperty("url", url);
        medium.addProperty("name", name);
        medium.addProperty("size", data.length);
        medium.addProperty("media_type", mediaType);
        medium.addProperty("width", width);
        medium.addProperty("height", height);
        medium.addProperty("status", "ready");
        medium.addProperty("usage_type", usageType);
        medium.add("versions", versions);
        medium.add("thumbnails", new JsonArray());
        store.media.put(id, medium);
        return Store.publicCopy(medium);
    }

    private static JsonObject pair(String name, String value) {
        JsonObject pair = new JsonObject();
        pair.addProperty("name", name);
        pair.addProperty("value", value);
        return pair;
    }

    private static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String name) {
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return name;
        }
    }

    // ---- multipart/form-data ----

    static class Part {
        String name;
        String fileName;
        String contentType = "application/octet-stream";
        byte[] data;
    }

    static List<Part> parse(Request r) {
        Matcher boundaryMatcher = r.contentType == null ? null : BOUNDARY.matcher(r.contentType);
        if (boundaryMatcher == null || !r.contentType.startsWith("multipart/") || !boundaryMatcher.find()) {
            throw new HttpError(400, "Expected a multipart body");
        }
        byte[] delimiter = ("--" + boundaryMatcher.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        List<Part> parts = new ArrayList<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart = skipLineBreak(body, partStart);
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            Part part = new Part();
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            for (String header : headers.split("\r\n")) {
                String lower = header.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher name = PART_NAME.matcher(header);
                    if (name.find()) {
                        part.name = name.group(1);
                    }
                    Matcher fileName = FILE_NAME.matcher(header);
                    if (fileName.find()) {
                        part.fileName = fileName.group(1);
                    }
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = header.substring("content-type:".length()).trim();
                }
            }
            int dataEnd = next;
            if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
                dataEnd -= 2;
            }
            part.data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, dataEnd));
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static int skipLineBreak(byte[] body, int index) {
        if (index + 1 < body.length && body[index] == '\r' && body[index + 1] == '\n') {
            return index + 2;
        }
        return index;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
