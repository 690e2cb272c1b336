// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. The drive itself: the user's files and folders kept as real files
// and folders under a folder of the app's files dir. Requests run on one worker thread and their
// results come back on the main thread, as the app's callbacks touch views. As the service does,
// it hands out http download URLs: it serves its files itself on 127.0.0.1.
package com.onedrive.sdk.extensions;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.logger.DefaultLogger;
import com.onedrive.sdk.options.Option;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class LocalDrive {

    static final String ROOT_ID = "root";
    private static final String ROOT_PATH = "/drive/root:";

    /** The folders of every drive made, each ending in "/": the file server serves files below them. */
    private static final Set<String> sServedRoots = ConcurrentHashMap.newKeySet();
    private static ServerSocket sFileServer;

    private final java.io.File mRoot;
    private final DefaultLogger mLogger;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    LocalDrive(java.io.File root, DefaultLogger logger) {
        mRoot = root;
        mLogger = logger;
        mRoot.mkdirs();
        sServedRoots.add(root.getAbsolutePath() + "/");
    }

    /**
     * The address of the file server, started with the first download URL: one server for all
     * drives, on 127.0.0.1 at a port the system picks, answering each GET of a file's path.
     */
    private static synchronized String fileServer() {
        try {
            if (sFileServer == null) {
                sFileServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
                Thread thread = new Thread(() -> {
                    while (true) {
                        try (Socket socket = sFileServer.accept()) {
                            serve(socket);
                        } catch (Exception e) {
                            // that request only
                        }
                    }
                }, "OneDrive file server");
                thread.setDaemon(true);
                thread.start();
            }
            return "http://127.0.0.1:" + sFileServer.getLocalPort();
        } catch (IOException e) {
            throw new ClientException("Cannot serve the drive's files", e);
        }
    }

    /**
     * Answers one request: the file at the URL's path if it lies in a drive, else 404.
     */
    private static void serve(Socket socket) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String[] request = String.valueOf(in.readLine()).split(" ");
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            // the headers ask nothing of a file
        }
        String path = new java.io.File(new URI(request.length > 1 ? request[1] : "/").getPath()).toPath().normalize().toString();
        java.io.File file = new java.io.File(path);
        boolean served = "GET".equals(request[0]) && file.isFile() && sServedRoots.stream().anyMatch(path::startsWith);
        // Range and other headers are ignored, so every GET of a served file gets the whole file
        // with 200, while the service honours byte ranges.
        byte[] body = served ? Files.readAllBytes(file.toPath()) : new byte[0];
        OutputStream out = socket.getOutputStream();
        out.write(((served ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /**
     * Runs the work on the worker thread and hands its result or error to the callback on the main
     * thread.
     */
    <T> void deliver(Callable<T> work, ICallback<T> callback) {
        mExecutor.execute(() -> {
            try {
                T result = work.call();
                post(() -> callback.success(result));
            } catch (Exception e) {
                ClientException error = asClientException(e);
                post(() -> callback.failure(error));
            }
        });
    }

    void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    private static ClientException asClientException(Exception e) {
        return e instanceof ClientException ? (ClientException) e : new ClientException(e.getMessage(), e);
    }

    /**
     * The child of an item: the path is read below the item, e.g. root and "/AVer/a.jpg" give
     * "AVer/a.jpg".
     */
    static String childId(String parentId, String path) {
        String relative = path.startsWith("/") ? path.substring(1) : path;
        return ROOT_ID.equals(parentId) ? relative : parentId + "/" + relative;
    }

    Item get(String id, String expand) {
        mLogger.logDebug("GET " + id + " expand=" + expand);
        // Only "children", "children(expand=thumbnails)" and a top-level "thumbnails" change the
        // result; any other expansion the service would honour is ignored here.
        String options = expand == null ? "" : expand;
        // Nested options such as "children(expand=thumbnails)" speak of the children only.
        boolean thumbnails = options.replaceAll("\\([^)]*\\)", "").contains("thumbnails");
        return toItem(existing(id), options.contains("children"),
                options.contains("children(expand=thumbnails)"), thumbnails);
    }

    /**
     * Makes a folder (when the request has a Folder facet) or an empty file under the parent. An
     * existing name fails.
     */
    Item create(String parentId, Item request) throws IOException {
        mLogger.logDebug("POST " + parentId + "/children " + request.name);
        java.io.File parent = existing(parentId);
        java.io.File target = new java.io.File(parent, checkName(request.name));
        if (!parent.isDirectory() || target.exists()) {
            throw new ClientException("Cannot create " + request.name + " in " + parentId, null);
        }
        boolean made = request.folder != null ? target.mkdir() : target.createNewFile();
        if (!made) {
            throw new ClientException("Cannot create " + request.name, null);
        }
        return toItem(target, false, false, true);
    }

    /**
     * Renames the item (a name in the changes) and moves it (a parentReference id in the
     * changes). An existing item at the new place, or a folder moved into itself, fails.
     */
    Item patch(String id, Item changes) {
        mLogger.logDebug("PATCH " + id);
        java.io.File source = existing(id);
        java.io.File parent = changes.parentReference != null && changes.parentReference.id != null
                ? existing(changes.parentReference.id) : source.getParentFile();
        String name = changes.name != null ? checkName(changes.name) : source.getName();
        java.io.File target = new java.io.File(parent, name);
        if (target.equals(source)) {
            return toItem(source, false, false, true);
        }
        if (source.equals(mRoot) || !parent.isDirectory() || target.exists()
                || (parent.getAbsolutePath() + "/").startsWith(source.getAbsolutePath() + "/")
                || !source.renameTo(target)) {
            throw new ClientException("Cannot move or rename " + id + " to " + idOf(target), null);
        }
        return toItem(target, false, false, true);
    }

    /**
     * Deletes the item and, for a folder, all below it. The root cannot be deleted.
     */
    Void delete(String id) {
        mLogger.logDebug("DELETE " + id);
        java.io.File file = existing(id);
        if (file.equals(mRoot) || !deleteTree(file)) {
            throw new ClientException("Cannot delete " + id, null);
        }
        return null;
    }

    /**
     * Every item below the given one whose name holds the query, in any case.
     */
    ISearchCollectionPage search(String id, String query) {
        mLogger.logDebug("SEARCH " + id + " q=" + query);
        List<Item> found = new ArrayList<>();
        // Only item names are matched here, unlike the OneDrive service, whose search also looks
        // at file metadata and contents.
        collect(existing(id), query.toLowerCase(), found);
        return () -> found;
    }

    /**
     * Writes the stream to the item at targetId chunk by chunk, making its folders, and tells the
     * callback (on the main thread) of each chunk and of the result. With the option
     * "@name.conflictBehavior" set to "fail" an existing item is kept and the upload fails;
     * otherwise it is replaced.
     */
    <T> void upload(String targetId, InputStream stream, int size, Class<T> type, List<Option> options,
                    IProgressCallback<T> callback, int chunkSize) throws IOException {
        mLogger.logDebug("UPLOAD " + targetId + " (" + size + " bytes)");
        try {
            java.io.File target = fileOf(targetId);
            for (Option option : options) {
                if ("@name.conflictBehavior".equals(option.getName()) && "fail".equals(option.getValue())
                        && target.exists()) {
                    throw new ClientException("An item named " + target.getName() + " already exists", null);
                }
            }
            if (stream == null) {
                throw new ClientException("Nothing to upload to " + targetId, null);
            }
            target.getParentFile().mkdirs();
            byte[] chunk = new byte[chunkSize];
            long sent = 0;
            try (OutputStream out = new FileOutputStream(target)) {
                int read;
                while ((read = stream.read(chunk)) != -1) {
                    out.write(chunk, 0, read);
                    sent += read;
                    long current = sent;
                    post(() -> callback.progress(current, size));
                }
            } catch (IOException e) {
                target.delete();
                throw e;
            }
            T result = type.cast(toItem(target, false, false, true));
            post(() -> callback.success(result));
        } catch (Exception e) {
            ClientException error = asClientException(e);
            post(() -> callback.failure(error));
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    private void collect(java.io.File folder, String query, List<Item> found) {
        for (java.io.File child : listSorted(folder)) {
            if (child.getName().toLowerCase().contains(query)) {
                found.add(toItem(child, false, false, true));
            }
            if (child.isDirectory()) {
                collect(child, query, found);
            }
        }
    }

    private static boolean deleteTree(java.io.File file) {
        for (java.io.File child : listSorted(file)) {
            deleteTree(child);
        }
        return file.delete();
    }

    private static List<java.io.File> listSorted(java.io.File folder) {
        java.io.File[] files = folder.listFiles();
        if (files == null) {
            return Collections.emptyList();
        }
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private static String checkName(String name) {
        if (name == null || name.trim().isEmpty() || name.contains("/") || name.equals(".") || name.equals("..")) {
            throw new ClientException("Invalid name: " + name, null);
        }
        return name;
    }

    private java.io.File fileOf(String id) {
        if (ROOT_ID.equals(id)) {
            return mRoot;
        }
        java.io.File file = mRoot;
        for (String part : id.split("/")) {
            if (part.equals(".") || part.equals("..")) {
                throw new ClientException("Invalid item id: " + id, null);
            }
            if (!part.isEmpty()) {
                file = new java.io.File(file, part);
            }
        }
        return file;
    }

    private java.io.File existing(String id) {
        java.io.File file = fileOf(id);
        if (!file.exists()) {
            throw new ClientException("Item not found: " + id, null);
        }
        return file;
    }

    private String idOf(java.io.File file) {
        return file.equals(mRoot) ? ROOT_ID : file.getAbsolutePath().substring(mRoot.getAbsolutePath().length() + 1);
    }

    /**
     * The item of a file or folder. Both dates are the time it was last changed. Files carry
     * their http URL on the file server as "@content.downloadUrl"; images also as their
     * thumbnail, with their size.
     */
    private Item toItem(java.io.File file, boolean children, boolean childThumbnails, boolean thumbnails) {
        Item item = new Item();
        item.id = idOf(file);
        item.name = file.equals(mRoot) ? ROOT_ID : file.getName();
        if (!file.equals(mRoot)) {
            java.io.File parent = file.getParentFile();
            item.parentReference = new ItemReference();
            item.parentReference.id = idOf(parent);
            item.parentReference.path = parent.equals(mRoot) ? ROOT_PATH : ROOT_PATH + "/" + idOf(parent);
        }
        item.createdDateTime = Calendar.getInstance();
        item.createdDateTime.setTimeInMillis(file.lastModified());
        item.lastModifiedDateTime = (Calendar) item.createdDateTime.clone();
        item.getRawObject().addProperty("id", item.id);
        item.getRawObject().addProperty("name", item.name);
        // Folders and files that are not images get an empty thumbnail here, with no URL and a
        // size of 0 by 0. The service draws thumbnails for many file types. An image's thumbnail
        // is the image file itself at its full size, not a scaled copy.
        Thumbnail thumbnail = new Thumbnail();
        thumbnail.width = 0;
        thumbnail.height = 0;
        if (file.isDirectory()) {
            item.folder = new Folder();
        } else {
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            item.file = new File();
            item.file.mimeType = mimeType != null ? mimeType : "application/octet-stream";
            String uri = fileServer() + Uri.fromFile(file).getEncodedPath();
            item.getRawObject().addProperty("@content.downloadUrl", uri);
            if (item.file.mimeType.startsWith("image")) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), bounds);
                thumbnail.url = uri;
                thumbnail.width = Math.max(bounds.outWidth, 0);
                thumbnail.height = Math.max(bounds.outHeight, 0);
            }
        }
        if (thumbnails) {
            ThumbnailSet set = new ThumbnailSet();
            set.medium = thumbnail;
            item.thumbnails = new CollectionPage<>(Collections.singletonList(set));
        }
        if (children) {
            List<Item> childItems = new ArrayList<>();
            for (java.io.File child : listSorted(file)) {
                childItems.add(toItem(child, false, false, childThumbnails));
            }
            item.children = new CollectionPage<>(childItems);
        }
        return item;
    }
}
