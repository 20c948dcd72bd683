package app.core;

/** One feature card of a plan's details: what it is, its icon and the section (group) it is listed in. */
public final class CardItem {
    public enum Group { INCLUDED, ADDON }

    public final String id;
    public final String key;
    public final int iconId;
    public final String title;
    public final String description;
    public final Group group;

    public CardItem(String id, int iconId, String title, String description, Group group) {
        this.id = id;
        this.key = id;
        this.iconId = iconId;
        this.title = title;
        this.description = description;
        this.group = group;
    }
}
