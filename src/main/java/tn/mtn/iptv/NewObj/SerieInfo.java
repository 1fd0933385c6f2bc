/*
 * Descriptive series fields (name, genre, date and rating), all kept as strings and exposed
 * through read-only getters.
 */
package tn.mtn.iptv.NewObj;

public class SerieInfo {
    private String name;
    private String genre;
    private String date;
    private String rating;

    public String getName() {
        return name;
    }

    public String getGenre() {
        return genre;
    }

    public String getDate() {
        return date;
    }

    public String getRating() {
        return rating;
    }
}
