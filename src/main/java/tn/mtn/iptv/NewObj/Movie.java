/*
 * A film's id, name, stream URL and poster URL, filled by Gson from JSON, as MovieDetailsActivity
 * does with its "movie" extra.
 */
package tn.mtn.iptv.NewObj;

public class Movie {
    private String id;
    private String name;
    private String url;
    private String icon;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }
}
