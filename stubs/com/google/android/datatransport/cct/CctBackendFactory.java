// Stand-in for the transport library's CCT backend factory.
package com.google.android.datatransport.cct;

/**
 * Creates no backend, unlike the transport library's CctBackendFactory.
 */
public final class CctBackendFactory {
}
