/*
 * Plain holder for a finished download's object, format and error details.
 */
package org.gc.ar.drawer;

class DownloadResult {
	
    /*
     * Response parameters
     */

    Object obj;

    int format;

    boolean error;
    String errorMsg;
    DownloadRequest errorRequest;

}
