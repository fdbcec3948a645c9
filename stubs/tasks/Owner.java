// Stand-in for the owner of a coroutine task: holds its handle.
package tasks;

public class Owner {

    public TaskHandle handle;
}
