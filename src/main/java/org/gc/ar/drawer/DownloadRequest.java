/*
 * Plain holder for one request's URL, extra parameters and response format code.
 */
package org.gc.ar.drawer;

class DownloadRequest{

    /*
     * Request parameters
     */

    String     url;
    String   params;
    int      format;
}
