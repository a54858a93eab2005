/*
 * Builds a data event buffer for tests. Its iteration walks a given array of events, and the
 * object is made without running any constructor.
 */
package lorderen.hdtigerstripwatchface.whitetigerwatchface;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Iterator;
import sun.misc.Unsafe;

/**
 * The buffer of data events that the data layer hands a listener service. Its library
 * constructor needs a DataHolder, which does not load under Robolectric, so it is made without one.
 */
public class HostDataEvents extends DataEventBuffer {
    private DataEvent[] events;

    private HostDataEvents() {
        super(null);
    }

    public static DataEventBuffer of(DataEvent... events) throws Exception {
        Field field = Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        // allocateInstance makes the object without calling any constructor, so neither the
        // private one nor the library one runs. Fields keep their default values until they are
        // set here.
        HostDataEvents buffer = (HostDataEvents) ((Unsafe) field.get(null)).allocateInstance(HostDataEvents.class);
        buffer.events = events;
        return buffer;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        // A for loop over this buffer sees exactly the given events, in the order they were
        // passed.
        return Arrays.asList(events).iterator();
    }
}
