// Stand-in for the Pgyer update SDK's com.pgyersdk.javabean.AppBean (not served by any registry):
// the newest build's information.
package com.pgyersdk.javabean;

/**
 * Holds only the download URL; Pgyer's AppBean also carries the build's version name, version code
 * and release note.
 */
public class AppBean {
    private String downloadURL;

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }
}
