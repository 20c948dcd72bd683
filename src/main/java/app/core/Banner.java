/*
 * Builds a display banner from a server catalog entry: a title, the entry's trimmed name as text,
 * a background and text colour pair, and a short list of feature labels. parse picks the title and
 * colours by matching the entry's mode, then its name, against fixed strings. If nothing matches,
 * it keeps the name as the title and a default colour pair. It then adds one label for each
 * capability the entry supports. Callers cannot change a Banner: every field is final and the list
 * is wrapped read-only.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Banner {
    public final String title;
    public final String text;
    public final int background;
    public final int textColor;
    /**
     * This is a read-only view over the list passed to the constructor, so changes made through
     * another reference to that list still show here.
     */
    public final List<String> items;

    public Banner(String title, String text, int background, int textColor, ArrayList<String> items) {
        this.title = title;
        this.text = text;
        this.background = background;
        this.textColor = textColor;
        this.items = Collections.unmodifiableList(items);
    }

    public static Banner parse(ServerCatalog.Server item) {
        // A null or blank name falls back to a fixed string; any other name is trimmed, so leading
        // and trailing spaces never affect the matches below.
        String mode = item.name == null || item.name.trim().isEmpty() ? StringDecoder.decode(new byte[]{},
                new byte[]{}) : item.name.trim();
        String title = mode;
        // These default colours stay in place when neither the mode nor the name matches any
        // branch below.
        int background = -12102295;
        int textColor = -920071;
        // The mode check runs first, so an entry whose mode matches gets this title and colour
        // pair even if its name would also match a later branch.
        if (StringDecoder.decode(new byte[]{},
                       new byte[]{}).equals(item.mode)) {
            title = StringDecoder.decode(new byte[]{},
                    new byte[]{});
            background = -15763858;
            textColor = -983558;
        } else if (StringDecoder.decode(new byte[]{},
                        new byte[]{}).equals(mode) || StringDecoder.decode(new byte[]{},
                        new byte[]{}).equals(mode) || StringDecoder.decode(new byte[]{},
                        new byte[]{}).equals(mode) ||
                   StringDecoder.decode(new byte[]{},
                           new byte[]{}).equals(mode) || StringDecoder.decode(new byte[]{},
                        new byte[]{}).equals(mode)) {
            title = StringDecoder.decode(new byte[]{},
                    new byte[]{});
            background = -14326805;
            textColor = -1050881;
        } else if (StringDecoder.decode(new byte[]{},
                        new byte[]{}).equals(mode) || StringDecoder.decode(new byte[]{},
                        new byte[]{}).equals(mode) || StringDecoder.decode(new byte[]{},
                        new byte[]{}).equals(mode)) {
            title = StringDecoder.decode(new byte[]{},
                    new byte[]{});
            background = -8635667;
            textColor = -658433;
        }
        // Labels are added in a fixed order, and that order decides which ones survive the cut to
        // three.
        ArrayList<String> values = new ArrayList<>();
        // Either of two capabilities earns this one label, so it is added at most once.
        if (item.supports(StringDecoder.decode(new byte[]{},
                        new byte[]{})) || item.supports(StringDecoder.decode(new byte[]{},
                        new byte[]{}))) {
            values.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (item.supports(StringDecoder.decode(new byte[]{},
                new byte[]{}))) {
            values.add(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        if (item.supports(StringDecoder.decode(new byte[]{},
                new byte[]{}))) {
            values.add(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        boolean allSupported = true;
        for (String method : new String[]{}) {
            if (!item.supports(method)) {
                allSupported = false;
                break;
            }
        }
        if (allSupported) {
            values.add(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        if (item.supports(StringDecoder.decode(new byte[]{},
                new byte[]{}))) {
            values.add(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        // Keep at most the first three entries.
        ArrayList<String> items = values.size() > 3 ? new ArrayList<>(values.subList(0, 3)) : values;
        // The trimmed name becomes the banner text even when a branch above replaced the title.
        return new Banner(title, mode, background, textColor, items);
    }
}
