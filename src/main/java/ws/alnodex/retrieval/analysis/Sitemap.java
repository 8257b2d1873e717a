package ws.alnodex.retrieval.analysis;

import java.util.Date;
import java.util.List;

/**
 * The URLs a site's sitemap (or the sitemaps of a sitemap index) lists.
 */
public final class Sitemap {

    /**
     * One URL of a sitemap: its location, and its priority and last modification when given.
     */
    public static final class Entry {

        private final String location;
        private final Double priority;
        private final Date lastModified;

        /**
         * @param location The URL.
         * @param priority The priority (0 to 1), or <code>null</code>.
         * @param lastModified The last modification, or <code>null</code>.
         */
        public Entry(String location, Double priority, Date lastModified) {
            this.location = location;
            this.priority = priority;
            this.lastModified = lastModified;
        }

        /** @return The URL. */
        public String getLocation() {
            return location;
        }

        /** @return The priority, or <code>null</code>. */
        public Double getPriority() {
            return priority;
        }

        /** @return The last modification, or <code>null</code>. */
        public Date getLastModified() {
            return lastModified;
        }

        @Override
        public String toString() {
            return "Entry [" + location + ", priority=" + priority + ", lastModified=" + lastModified + "]";
        }
    }

    private final List<Entry> urlSet;

    /**
     * @param urlSet The entries.
     */
    public Sitemap(List<Entry> urlSet) {
        this.urlSet = urlSet;
    }

    /** @return The entries, in the order of the sitemap files. */
    public List<Entry> getUrlSet() {
        return urlSet;
    }
}
