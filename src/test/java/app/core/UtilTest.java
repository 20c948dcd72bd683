package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records what ResourceSlot does to a resource. */
    static final class Resource implements StartableResource {
        final List<String> events = new ArrayList<>();

        @Override
        public void start() {
            events.add("start");
        }

        @Override
        public void close() {
            events.add("close");
        }
    }

    // Resource slot: only the resource of the current token is started; a newer one closes the older one.
    @Test
    public void resourceSlotStartsOnlyCurrentResources() {
        ResourceSlot slot = new ResourceSlot();
        Resource stale = new Resource();
        slot.setIfCurrent(0L, stale);
        assertEquals(Arrays.asList("close"), stale.events);

        slot.clear();
        long token = slot.token;
        Resource first = new Resource();
        Resource second = new Resource();
        slot.setIfCurrent(token, first);
        slot.setIfCurrent(token, second);
        assertEquals(Arrays.asList("start", "close"), first.events);
        assertEquals(Arrays.asList("start"), second.events);

        slot.clear();
        assertEquals(Arrays.asList("start", "close"), second.events);
        assertNull(slot.resource);
        Resource late = new Resource();
        slot.setIfCurrent(token, late);
        assertEquals(Arrays.asList("close"), late.events);
    }

    // Repeating task: runs on its handler at a fixed delay, keeps going after a failing run, stops when closed.
    @Test
    public void repeatingTaskRepeatsUntilClosed() {
        int[] runs = {0};
        TaskAction action = () -> {
            runs[0]++;
            if (runs[0] == 1) {
                throw new IllegalStateException("first run fails");
            }
        };
        Handler handler = new Handler(Looper.getMainLooper());
        RepeatingTask task = new RepeatingTask(new CacheCleaner.HandlerHolder(handler), action, 1000L);
        task.run();
        assertEquals(1, runs[0]);
        ShadowLooper.idleMainLooper(1000L, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(2, runs[0]);
        assertTrue(task.flush());

        task.close();
        assertFalse(task.flush());
        ShadowLooper.idleMainLooper(5000L, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(2, runs[0]);
        task.run();
        assertEquals(2, runs[0]);
    }

    // Packet: version, the badge's two chars, 2 random bytes, the task's state, kind and payload, the alert code
    // little-endian, 2 random bytes, a zero, 4 random bytes.
    @Test
    public void packetLaysOutTaskAndAlertCode() throws Exception {
        byte[] packet = (byte[]) Envelope.buildPacket("AB", 7L, new Utf8EncodeTask("hey"), (short) 0x0102, null).state;
        assertEquals(16 + 3, packet.length);
        assertArrayEquals(new byte[]{1, 'A', 'B'}, Arrays.copyOfRange(packet, 0, 3));
        assertArrayEquals(new byte[]{1, 3, 'h', 'e', 'y', 0x02, 0x01}, Arrays.copyOfRange(packet, 5, 12));
        assertEquals(0, packet[14]);
    }

    // Size table: exact a*b/c with a zero divisor giving 0 and an overflow refused; empty or oversized text refused.
    @Test
    public void sizeTableScalesExactlyAndRefusesBadText() throws IOException {
        assertEquals(3_000_000_000_000L, SizeTable.multiplyDivide(3_000_000_000L, 3_000_000L, 3_000L));
        assertEquals(0L, SizeTable.multiplyDivide(5L, 7L, 0L));
        assertThrows(IOException.class, () -> SizeTable.multiplyDivide(Long.MAX_VALUE, 4L, 2L));
        assertThrows(IOException.class, () -> new SizeTable(""));
        assertThrows(IOException.class, () -> new SizeTable(null));
        char[] big = new char[8193];
        Arrays.fill(big, 'a');
        assertThrows(IOException.class, () -> new SizeTable(new String(big)));
    }

    // Archive key: an unsigned archive takes the offer's note; a signed one needs a readable header beside it.
    @Test
    public void archiveKeyOfUnsignedArchiveIsTheNoteAndSignedNeedsHeader() throws IOException {
        File file = tmp.newFile("archive.bin");
        assertEquals("note", CacheEntryReader.resolveKey(new Archive(file, null, false), new ConfigParser.Offer("note")));

        File missing = new File(tmp.getRoot(), "missing.bin");
        IOException noHeader = assertThrows(IOException.class,
                () -> CacheEntryReader.resolveKey(new Archive(missing, null, true), new ConfigParser.Offer(null)));
        assertTrue(noHeader.getCause() instanceof IOException);

        Files.write(file.toPath(), new byte[384]);
        assertThrows(IOException.class, () -> CacheEntryReader.parseHeader(file));
        assertThrows(IOException.class, () -> CacheEntryReader.parseHeader(null));
    }
}
