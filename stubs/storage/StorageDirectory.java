// Stand-in for the storage library's directory.
package storage;

public final class StorageDirectory {
}
