package app.core;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;

// Kind 3: a run-environment sample becomes an analytics event for the current key.
// Kind 9: a PagerView tab is titled with its record's name.
public final class Adapter implements Consumer<JSONObject>, TabLayoutMediator.TabConfigurationStrategy {
    public final int kind;
    public final Object target;

    public Adapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(JSONObject value) {
        Analytics analytics = (Analytics) target;
        analytics.addEvent(StringDecoder.decode(new byte[]{}, new byte[]{}), analytics.currentKey, value);
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        tab.setText(((List<NamedValue>) target).get(position).name);
    }
}
