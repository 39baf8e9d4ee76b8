package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Downloads a package's url into a file on a background queue, one task per key. */
public class DownloadManager {

    public interface Listener {
        void onStart(Task task);

        void onProgress(Task task, long progress);

        boolean onDownloaded(Task task);

        void onSuccess(Task task);

        /** reason: true when the user cancelled, false for a network or file failure. */
        void onFailed(Task task, boolean reason, String msg);
    }

    public static class Task implements Runnable {
        public Object item;
        public String filePath;
        public long length;
        final String key;
        final int type;
        final String url;
        final boolean keepPartial;
        final boolean silent;
        final Listener listener;
        volatile boolean cancelled;
        volatile int state; // 0 waiting, 1 running
        volatile long progress;
        volatile HttpURLConnection connection;

        Task(String key, int type, String path, SkinPackage pkg, boolean keepPartial, Object item, boolean silent, Listener listener) {
            this.key = key;
            this.type = type;
            this.filePath = path;
            this.url = pkg.getUrl();
            this.length = pkg.getLength();
            this.keepPartial = keepPartial;
            this.item = item;
            this.silent = silent;
            this.listener = listener;
        }

        public boolean isSilent() {
            return silent;
        }

        @Override
        public void run() {
            Listener[] all = {getInstance().listeners.get(type), listener};
            boolean ok = false;
            String msg = "rejected";
            try {
                if (!cancelled) {
                    state = 1;
                    for (Listener l : all) {
                        if (l != null) l.onStart(this);
                    }
                    fetch(all);
                    ok = true;
                }
            } catch (Exception e) {
                msg = String.valueOf(e);
            }
            for (Listener l : all) {
                if (l != null && ok) ok = l.onDownloaded(this);
            }
            getInstance().tasks.remove(key, this);
            if (!ok && !keepPartial) {
                new File(filePath).delete();
            }
            for (Listener l : all) {
                if (l == null) continue;
                if (ok) l.onSuccess(this);
                else l.onFailed(this, cancelled, cancelled ? "cancelled" : msg);
            }
        }

        private void fetch(Listener[] all) throws IOException {
            File file = new File(filePath);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            if (cancelled) {
                throw new IOException("cancelled"); // cancel() may have missed the connection
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                long size = conn.getContentLengthLong();
                if (size > 0) {
                    length = size;
                }
                in = conn.getInputStream();
                out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                long lastReport = 0;
                long reported = -1;
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (cancelled) {
                        throw new IOException("cancelled");
                    }
                    out.write(buf, 0, n);
                    progress += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= 300) {
                        lastReport = now;
                        reported = progress;
                        report(all);
                    }
                }
                out.flush();
                if (cancelled) {
                    throw new IOException("cancelled");
                }
                if (reported != progress) {
                    report(all);
                }
            } finally {
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
                conn.disconnect();
            }
        }

        private void report(Listener[] all) {
            for (Listener l : all) {
                if (l != null) l.onProgress(this, progress);
            }
        }
    }

    private static final DownloadManager INSTANCE = new DownloadManager();

    final Map<Integer, Listener> listeners = new ConcurrentHashMap<>();
    final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private final TaskQueue queue = new TaskQueue("Download", 0, 2);

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void registerListener(int type, Listener listener) {
        listeners.put(type, listener);
    }

    public void download(String key, int type, String path, SkinPackage pkg, Object item, Listener listener) {
        download(key, type, path, pkg, false, item, false, listener);
    }

    public void download(String key, int type, String path, SkinPackage pkg, boolean keepPartial, Object item, Listener listener) {
        download(key, type, path, pkg, keepPartial, item, false, listener);
    }

    /** keepPartial: a failed download leaves what it wrote, so its share of the file can be told. */
    public void download(String key, int type, String path, SkinPackage pkg, boolean keepPartial, Object item, Boolean silent,
            Listener listener) {
        Task task = new Task(key, type, path, pkg, keepPartial, item, Boolean.TRUE.equals(silent), listener);
        if (tasks.putIfAbsent(key, task) == null) {
            queue.post(task);
        }
    }

    public long getProgress(String key) {
        Task task = tasks.get(key);
        return task == null ? 0 : task.progress;
    }

    public int getState(String key) {
        Task task = tasks.get(key);
        return task == null ? -1 : task.state;
    }

    public boolean cancel(String key) {
        Task task = tasks.remove(key);
        if (task == null) {
            return false;
        }
        task.cancelled = true;
        HttpURLConnection conn = task.connection;
        if (conn != null) {
            conn.disconnect();
        }
        return true;
    }
}
