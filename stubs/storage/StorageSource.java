// Stand-in for the storage library's source interface.
package storage;

public interface StorageSource {
}
