/*
 * Live TV package record of id, display name and icon URL, all set once in the constructor.
 * SwipeAdapter shows it and passes on its id and name.
 */
package tn.mtn.iptv.NewObj;

public class Category {
    private String id;
    private String name;
    private String icon;

    public Category(String id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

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
