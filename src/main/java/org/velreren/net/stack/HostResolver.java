package org.velreren.net.stack;

/**
 * A HostResolver that can map a domain to a new host(usually IP).
 */
public interface HostResolver {
    /**
     * Map the hostname to new one(The hostname maybe an IP). If the resolver cannot do the lookup, return
     * null will let the underly infrasture do the DNS query before sending out the request.
     */
    String lookup(String hostname);
}
