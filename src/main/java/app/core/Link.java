package app.core;

/** An add-on a plan or a purchased target carries: its id and the name shown for it. */
public final class Link {
    public final String id;
    public final String title;

    public Link(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
