/*
 * Live channel record of id, name, stream URL and logo URL, set once in the constructor. The id is
 * what DataBase stores favourites by and what ChaineAdapterList matches them on.
 */
package tn.mtn.iptv.NewObj;

public class Channel {
    private String id;
    private String name;
    private String url;
    private String icon;

    public Channel(String id, String name, String url, String icon) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.icon = icon;
    }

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
