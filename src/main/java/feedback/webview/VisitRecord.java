/*
 * Holds one launched URL and its time in seconds since the epoch, which openUrlOnce compares to
 * suppress repeats.
 */
package feedback.webview;

public class VisitRecord {
    public String url;
    public long time;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
