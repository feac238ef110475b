package com.iqiyi.hcim.entity;

/**
 * Command from the server to upload the SDK's log.
 */
public class UploadCommand extends BaseCommand {

    public UploadCommand() {
        super("");
    }
}
