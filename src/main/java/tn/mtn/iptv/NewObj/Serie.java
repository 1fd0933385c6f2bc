/*
 * A series' id, name and poster URL. The same poster is reused for every one of its episodes.
 */
package tn.mtn.iptv.NewObj;

public class Serie {
    private String id;
    private String name;
    private String icon;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
