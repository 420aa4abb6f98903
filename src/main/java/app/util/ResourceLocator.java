/*
 * Abstracts where a resource's bytes come from, whether a file path, a URL, or an InputStream
 * already drained into memory, behind one API for path queries, resolving and relativizing one
 * locator against another, and opening streams. The static getARL factories build file and stream
 * locators. Resolving follows one rule in each variant: a relative locator is read against the
 * base, meaning a file's directory or a URL, while an absolute one is used as it is. Streams come
 * as java.io InputStreams or as DataPoints; getSeekableInputStream buffers a non-seekable source
 * into a PagedByteBuffer unless a subclass opens a seekable file directly.
 */
package app.util;

import app.codec.CopyUtil;
import app.codec.WrappedError;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 *   Utility class to hold resource locator (RL).
 *   This class knows some RLs are just traditional
 *   pathname data structures, some are file or URL or
 *   InputStream.
 *   
 */
abstract public class ResourceLocator {
    public static ResourceLocator getARL(File file) {
        return new FileARL(file);
    }
    public static ResourceLocator getARL(InputStream stream) {
        return new StreamARL(stream);
    }
    /**
     * Forward slashes are turned into native separators, so "a/b" works on any platform.
     */
    public static ResourceLocator getARL(String path) {
        return new FileARL(new File(toNativeSeparators(path)));
    }
    public abstract boolean isAbsolute();
    public abstract boolean isRelative();
    public abstract String getNativePath();
    public abstract String getRelativePath();
    public abstract ResourceLocator relativize(ResourceLocator arl) throws IOException;
    public abstract ResourceLocator getAbsoluteARL() throws IOException;
    public abstract ResourceLocator resolve(ResourceLocator arl) throws IOException;
    public abstract InputStream getJavaInputStream() throws IOException;
    public abstract InputStream getJavaInputStream(ResourceLocator arl) throws IOException;
    // for convenience, access file directly for FileARL
    public File getFile() { return null; }
    // quick wrapper
    public DataPoint getInputStream() throws IOException {
        // Wrapped with close enabled, so releasing the DataPoint closes the underlying stream.
        return new NonSeekableInputStream(getJavaInputStream());
    }
    public DataPoint getInputStream(ResourceLocator arl) throws IOException {
        return new NonSeekableInputStream(getJavaInputStream(arl));
    };
    // seekable
    public DataPoint getSeekableInputStream() throws IOException { return wrapSeekable(getInputStream()); }
    public DataPoint getSeekableInputStream(ResourceLocator arl) throws IOException { return wrapSeekable(getInputStream(arl)); }
    
    public boolean isExist() throws IOException { return true; }

    protected DataPoint wrapSeekable(DataPoint in) throws IOException { 
        // A non-seekable source is read fully into memory and rewound.
        return in.isSeekable() ? in : new PagedByteBuffer(in);
    }
    protected static String toForwardSlashes(String path) {
        return path.replace(File.separatorChar, '/');
    }
    protected static String toNativeSeparators(String path) {
        return path.replace('/', File.separatorChar);
    }
    public static InputStream getJavaInputStream(ResourceLocator base, ResourceLocator rl) throws IOException {
        // With no base, rl is opened on its own.
        return base != null ? base.getJavaInputStream(rl) : rl.getJavaInputStream();
    }
    public static DataPoint getSeekableInputStream(ResourceLocator base, ResourceLocator rl) throws IOException {
        return base != null ? base.getSeekableInputStream(rl) : rl.getSeekableInputStream();
    }

    static class FileARL extends ResourceLocator {
        final File file;
        private boolean checked;
        private boolean relative;
        /**
         * Caches the answer; a non-absolute path counts as relative only if its topmost element
         * has a non-empty name, so a rooted path without a drive, such as \a.txt on Windows, is
         * neither.
         */
        private void computeRelative() {
            if (!checked) {
                if (file.isAbsolute()) {
                    relative = false;
                }
                else {
                    // walk up to the topmost path element
                    File up = file;
                    File parent;
                    while ((parent = up.getParentFile()) != null) { up = parent; }
                    String name = up.getName();
                    relative = name != null && name.length() > 0;
                }
                checked = true;
            }
        }
        public boolean isAbsolute() { return file.isAbsolute(); }
        public boolean isRelative() {
            computeRelative();
            return relative;
        }
        public String getNativePath() {
            return file.getPath();
        }
        public String getRelativePath() {
            return toForwardSlashes(file.getPath());
        }
        private boolean isDirectoryLike(File file) {
            // An existing directory, or a path with an empty name such as a root, counts as a
            // directory.
            if (file.isDirectory()) return true;
            else {
                String name = file.getName();
                return name == null || name.length() == 0;
            }
        }
        /**
         * Walks up from parent until it reaches base, building the path back downward; from base
         * /a, /a/b/c.txt gives "b/c.txt". If base is never met, the walk ends at the root and
         * yields the full path from there.
         */
        private String buildRelativePath(File base, File parent, boolean isDirectory) {
            if (parent.equals(base)) return "";
            File pp = parent.getParentFile();
            if (pp == null) {
                String p = parent.getPath();
                // A root path gets a trailing separator so the child names appended after it stay
                // separated.
                if (p == null) p = "";
                else if (p.length() > 0 && p.charAt(p.length()-1) != File.separatorChar)
                   p += File.separatorChar;
                return p;
            }
            else {
                return buildRelativePath(base, pp, true) + parent.getName() + (isDirectory ? File.separator : "");
                                     //no forward slashes
            }
        }
        public ResourceLocator relativize(ResourceLocator arl) throws IOException {
            if (arl instanceof FileARL) {
                // A plain file is relativized against its containing directory.
                File baseParent = isDirectoryLike(file) ? file : file.getAbsoluteFile().getParentFile();
                // Both sides are canonicalized so that ".." segments and links do not defeat the
                // equality test.
                File base = baseParent.getCanonicalFile();
                File other = ((FileARL)arl).file.getCanonicalFile();
                return new FileARL(new File(buildRelativePath(base, other, other.isDirectory())));
            }
            // Locators that are not files come back unchanged.
            return arl;
        }
        public ResourceLocator getAbsoluteARL() throws IOException {
            File canon = file.getCanonicalFile();
            // This compares references, so it returns this only if getCanonicalFile hands back the
            // same object.
            return canon != file ? new FileARL(canon) : this;
        }
        private File directoryOf(File file) {
            // For a bare file name the parent is null, and new File(null, child) then resolves the
            // child against the working directory.
            return file.isDirectory() ? file : file.getParentFile();
        }
        private File resolveFile(ResourceLocator arl) {
            return new File(directoryOf(file), toNativeSeparators(arl.getRelativePath()));
        }
        public ResourceLocator resolve(ResourceLocator arl) throws IOException {
            return arl.isRelative() ? new FileARL(resolveFile(arl)) : arl;
        }
        public InputStream getJavaInputStream() throws IOException {
            return new FileInputStream(file);
        }
        public InputStream getJavaInputStream(ResourceLocator arl) throws IOException {
            // An absolute locator is opened by itself, and this base is ignored.
            return arl.isRelative() ? new FileInputStream(resolveFile(arl)) : arl.getJavaInputStream();
        }
        public File getFile() { return file; }
        public DataPoint getSeekableInputStream() throws IOException {
            // Files are opened seekable through FileDataPoint in read mode instead of being
            // buffered in memory.
            return FileDataPoint.create(file, "r");
        }
        public DataPoint getSeekableInputStream(ResourceLocator arl) throws IOException {
            return arl.isRelative() ? FileDataPoint.create(resolveFile(arl), "r") : arl.getSeekableInputStream();
        }
        public boolean isExist() throws IOException { return file.exists(); }
        public String toString() { return getClass().getName() + '@' + file.toString(); }
        FileARL(File file) { this.file = file; }
    }
    static class UrlARL extends ResourceLocator {
        private final URL url;
        public boolean isAbsolute() { return true; }
        public boolean isRelative() { return false; }
        public String getNativePath() { return url.toString(); }
        public String getRelativePath() { return url.toString(); }
        private String relativeTo(URL base, URL other) {
            try {
                if (other.equals(base)) return "";
                String path = other.toString();
                URL up = null;
                if (path.charAt(path.length()-1) != '/') {
                    up = new URL(other, "./");
                }
                if (up == null || up.equals(other)) {
                    up = new URL(other, "../");
                }
                String upPath = up.toString();
                if (!path.startsWith(upPath)) return null;
                String upRel = relativeTo(base, up);
                if (upRel != null) {
                    return upRel + path.substring(upPath.length());
                }
                else {  // can not find relative to base, set it to null
                    return null;
                }
            } catch (MalformedURLException ex) {
                // Rethrown wrapped in WrappedError because this method declares no checked
                // exceptions.
                throw new WrappedError(ex);
            }
        }
        public ResourceLocator relativize(ResourceLocator arl) throws IOException {
            if (arl instanceof UrlARL) {
                // The base is this URL's directory, so a file URL is relativized against its
                // folder.
                String relative = relativeTo(new URL(url, "./"), ((UrlARL)arl).url);
                if (relative != null) {
                    // A relative result becomes a FileARL holding that relative path.
                    ResourceLocator rl = getARL(new File(toNativeSeparators(relative)));
                    return rl;
                }
                else {
                    return arl;
                }
            }
            return arl;
        }
        public ResourceLocator getAbsoluteARL() throws IOException { return this; }
        public ResourceLocator resolve(ResourceLocator res) throws IOException {
            return res.isRelative() ? new UrlARL(new URL(url, res.getRelativePath())) : res;
        }
        public InputStream getJavaInputStream() throws IOException {
            return openStream(url);
        }

        private static InputStream openStream(URL url) throws IOException {
            // HTTP and HTTPS go through openWithAuth; other protocols use url.openStream.
            return isHttp(url) ? openWithAuth(url) : url.openStream();
        }
        private static boolean isHttp(URL url) {
            String protocol = url.getProtocol();
            return protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https");
        }
        private static InputStream openWithAuth(URL url) throws IOException {
            // NB: url.openStream() doesn't automatically handle basic authentication,
            // and so we must override this behavior.
            URLConnection conn = url.openConnection();

            // The URL's user info, the user:password part before @, is encoded with
            // CopyUtil.base64Encode and sent as a Basic Authorization header.
            String userAuth = url.getUserInfo();
            if (userAuth != null && userAuth.length() > 0) {
                userAuth = CopyUtil.base64Encode(userAuth);
                conn.setRequestProperty("Authorization", "Basic " + userAuth);
            }
            return conn.getInputStream();
        }

        public InputStream getJavaInputStream(ResourceLocator res) throws IOException {
            return res.isRelative() ? openStream(new URL(url, res.getRelativePath())) : res.getJavaInputStream();
        }

        public String toString() { return getClass().getName() + '@' + url.toString(); }
        UrlARL(URL url) { this.url = url; }
    }
    /**
     * Drains the whole stream into memory at construction; each getJavaInputStream returns a fresh
     * copy of the bytes, so the data can be opened any number of times, and every path and resolve
     * query returns null or this.
     */
    static class StreamARL extends ResourceLocator {
        private final PagedByteBuffer buffer;
        public boolean isAbsolute() { return true; }
        public boolean isRelative() { return false; }
        public String getNativePath() { return null; }
        public String getRelativePath() { return null; }
        public ResourceLocator relativize(ResourceLocator arl) throws IOException {
            return this; // NA
        }
        public ResourceLocator getAbsoluteARL() throws IOException { return this; }
        public ResourceLocator resolve(ResourceLocator res) throws IOException {
            return this;
        }
        public InputStream getJavaInputStream() throws IOException {
            return new ByteArrayInputStream(buffer.toByteArray());
        }
        public InputStream getJavaInputStream(ResourceLocator arl) throws IOException {
            return new ByteArrayInputStream(buffer.toByteArray());
        }
        StreamARL(InputStream stream) {
            // The IOException is rethrown wrapped in WrappedError, since the constructor declares
            // none.
            try { buffer = new PagedByteBuffer(stream); } catch (IOException ex) { throw new WrappedError(ex); }
        }
    }
}
