// Stand-in for the messaging client's connection to the bound messaging service.
package messaging;

public final class RpcConnection {

    private final ServiceProxy service;

    public RpcConnection(ServiceProxy service) {
        this.service = service;
    }

    public ServiceProxy getService() {
        return service;
    }
}
