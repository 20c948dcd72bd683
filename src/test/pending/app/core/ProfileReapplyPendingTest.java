package app.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Waits here while ActionRunnable2 is excluded (MainActivity closure); moves into DeviceTest when it compiles. */
@RunWith(RobolectricTestRunner.class)
public class ProfileReapplyPendingTest {

    @Test
    public void kind11ReappliesCurrentSettingsInStandardModeAndAnnouncesActiveProfiles() {
        ConfigHolder holder = new ConfigHolder();
        Profile active = new Profile(Profile.Level2.HIGH, Profile.Kind.ACTIVE, Profile.ViewMode.GRID, true);
        List<Profile2.Entry> entries = new ArrayList<>();
        entries.add(new Profile2.Entry("", 0, active));
        holder.apply(ConfigHolder.ConfigMode.CUSTOM, new Profile2(0, entries), false, null);
        List<Long> events = new ArrayList<>();
        holder.register(new BufferReleaser(new CallbackSubscription(holder), 0x22L, (code, flags) -> events.add(flags), 0L));

        new ActionRunnable2(11, holder).run();
        assertEquals(ConfigHolder.ConfigMode.STANDARD, holder.mode);
        assertEquals(active, holder.currentProfile());
        assertEquals(List.of(ConfigHolder.PROFILE_CHANGED), events);
    }
}
