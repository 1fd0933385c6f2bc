/*
 * Programme guide entry of title, start, end and description. It has no setters and no constructor
 * arguments, so its fields can only be filled reflectively.
 */
package tn.mtn.iptv.NewObj;

public class EPG {
    private String title;
    private String start;
    private String end;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getDescription() {
        return description;
    }
}
