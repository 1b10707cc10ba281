/*
 * Holds a name and a link; the constructor also takes a date and an image but keeps neither of
 * them.
 */
package net.dorvadex;

/**
 * One item of a remote XML list, a title or an episode, from its first child elements.
 */
public class XAnime {

    private String name;
    private String link;

    public XAnime(String name, String link, String date, String image) {
        this.name = name;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
