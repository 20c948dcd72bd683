package app.core;

import com.renvivel.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/** Turns a plan's feature ids and add-ons into feature cards, and into a short one-line summary. */
public final class CardHelper {
    private CardHelper() {
    }

    /** One card per distinct feature id (included), then one per add-on; blank ids are skipped. */
    public static List<CardItem> buildItems(Collection<String> features, List<Link> addons) {
        List<CardItem> items = new ArrayList<>();
        for (String feature : new LinkedHashSet<>(ListUtils.orDefault(features, new ArrayList<String>()))) {
            if (feature != null && !feature.trim().isEmpty()) {
                items.add(new CardItem(feature.trim(), R.drawable.ic_plan_member_basic, feature.trim(), "", CardItem.Group.INCLUDED));
            }
        }
        for (Link addon : ListUtils.orDefault(addons, new ArrayList<Link>())) {
            if (addon != null && addon.id != null && !addon.id.trim().isEmpty()) {
                String title = addon.title == null || addon.title.trim().isEmpty() ? addon.id.trim() : addon.title.trim();
                items.add(new CardItem(addon.id.trim(), R.drawable.ic_plan_member_advanced, title, "", CardItem.Group.ADDON));
            }
        }
        return items;
    }

    /** The first {@code max} card titles joined by commas, "+n" for the rest; null when there is none. */
    public static String summarize(Collection<String> features, List<Link> addons, int max) {
        List<CardItem> items = buildItems(features, addons);
        if (items.isEmpty()) {
            return null;
        }
        StringBuilder summary = new StringBuilder();
        for (int i = 0; i < items.size() && i < max; i++) {
            summary.append(i > 0 ? ", " : "").append(items.get(i).title);
        }
        if (items.size() > max) {
            summary.append(" +").append(items.size() - max);
        }
        return summary.toString();
    }
}
