// Stand-in for the transport runtime's database schema manager.
package persistence;

public final class SchemaManager {
}
