/*
 * Serializable holder for one download key in a public field.
 */
package org.velreren.video.module.download.exbean;

import java.io.Serializable;

public class DownloadKeyBean implements Serializable{
    public String downloadkey;
}
