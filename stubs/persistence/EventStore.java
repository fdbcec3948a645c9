// Stand-in for the transport runtime's event store.
package persistence;

import javax.inject.Provider;
import support.MultiRoleObject;

/** An event store over its clocks, config, schema and package name supplier. */
public final class EventStore {

    public final MultiRoleObject wallClock;
    public final MultiRoleObject monotonicClock;
    public final EventStoreConfig config;
    public final SchemaManager schema;
    public final Provider<Object> packageName;

    public EventStore(MultiRoleObject wallClock, MultiRoleObject monotonicClock, EventStoreConfig config,
            SchemaManager schema, Provider<Object> packageName) {
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
        this.config = config;
        this.schema = schema;
        this.packageName = packageName;
    }
}
