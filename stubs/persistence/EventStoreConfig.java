// Stand-in for the transport runtime's event store settings.
package persistence;

public final class EventStoreConfig {

    public static final EventStoreConfig DEFAULT = new EventStoreConfig();

    private EventStoreConfig() {
    }
}
