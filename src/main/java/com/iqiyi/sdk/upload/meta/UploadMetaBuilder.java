/*
 * Collects nineteen string values through chained setters, each returning this, and serialises
 * them with toJson into a flat JSON object. Every key appears, in a fixed order, whether or not
 * its setter was called. Every value is written as a JSON string, including ones that look
 * numeric.
 */
package com.iqiyi.sdk.upload.meta;

import org.json.JSONObject;

/**
 * get file meta info to json
 */
public class UploadMetaBuilder {
    /**
     * All fields start as null, and no setter validates or converts its argument; each keeps only
     * the last value given.
     */
    private String fileId;
    private String lastGetTime;
    private String lastTryTime;
    private String tryTime;
    private String origStartTime;
    private String origLength;
    private String startTime;
    private String sliceMd5;
    private String isStreamed;
    private String sessionId;
    private String clientCode;
    private String isSliceComplete;
    private String localDataTime;
    private String deviceImei;
    private String fileName;
    private String fileTitle;
    private String fileVirtualName;
    private String fileType;
    private String fileDescription;

    /**
     * Returning this lets calls chain, for example new
     * UploadMetaBuilder().setFileId(id).setFileName(name).toJson(); calling a setter twice keeps
     * only the second value.
     */
    public UploadMetaBuilder setFileId(String fileId) {
        this.fileId = fileId;
        return this;
    }

    public UploadMetaBuilder setLastGetTime(String lastGetTime) {
        this.lastGetTime = lastGetTime;
        return this;
    }

    public UploadMetaBuilder setLastTryTime(String lastTryTime) {
        this.lastTryTime = lastTryTime;
        return this;
    }

    public UploadMetaBuilder setTryTime(String tryTime) {
        this.tryTime = tryTime;
        return this;
    }

    public UploadMetaBuilder setOrigStartTime(String origStartTime) {
        this.origStartTime = origStartTime;
        return this;
    }

    public UploadMetaBuilder setOrigLength(String origLength) {
        this.origLength = origLength;
        return this;
    }

    public UploadMetaBuilder setStartTime(String startTime) {
        this.startTime = startTime;
        return this;
    }

    public UploadMetaBuilder setSliceMd5(String sliceMd5) {
        this.sliceMd5 = sliceMd5;
        return this;
    }

    public UploadMetaBuilder setIsStreamed(String isStreamed) {
        this.isStreamed = isStreamed;
        return this;
    }

    public UploadMetaBuilder setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public UploadMetaBuilder setClientCode(String clientCode) {
        this.clientCode = clientCode;
        return this;
    }

    public UploadMetaBuilder setIsSliceComplete(String isSliceComplete) {
        this.isSliceComplete = isSliceComplete;
        return this;
    }

    public UploadMetaBuilder setLocalDataTime(String localDataTime) {
        this.localDataTime = localDataTime;
        return this;
    }

    public UploadMetaBuilder setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
        return this;
    }

    /**
     * Any string is accepted here; characters such as quotes or newlines are escaped only later,
     * in toJson.
     */
    public UploadMetaBuilder setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public UploadMetaBuilder setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
        return this;
    }

    public UploadMetaBuilder setFileVirtualName(String fileVirtualName) {
        this.fileVirtualName = fileVirtualName;
        return this;
    }

    public UploadMetaBuilder setFileType(String fileType) {
        this.fileType = fileType;
        return this;
    }

    public UploadMetaBuilder setFileDescription(String fileDescription) {
        this.fileDescription = fileDescription;
        return this;
    }

    /**
     * Reads the fields without changing them, so repeated calls return the same text until a
     * setter changes a field.
     */
    public String toJson(){
        // values are escaped so that quotes or backslashes cannot break the JSON
        String wsc_file_id = JSONObject.quote(String.valueOf(fileId));
        // For this and every other field, String.valueOf turns an unset value into the text null,
        // so it is emitted as the quoted string "null" rather than as JSON null.
        String wsc_lgt     = JSONObject.quote(String.valueOf(lastGetTime));
        String wsc_ltt     = JSONObject.quote(String.valueOf(lastTryTime));
        String wsc_tt      = JSONObject.quote(String.valueOf(tryTime));
        String wsc_ost     = JSONObject.quote(String.valueOf(origStartTime));
        String wsc_osl     = JSONObject.quote(String.valueOf(origLength));
        String wsc_st      = JSONObject.quote(String.valueOf(startTime));
        String wsc_sm      = JSONObject.quote(String.valueOf(sliceMd5));
        String wsc_istr    = JSONObject.quote(String.valueOf(isStreamed));
        String wsc_sid     = JSONObject.quote(String.valueOf(sessionId));
        String wsc_cc      = JSONObject.quote(String.valueOf(clientCode));
        String wsc_isc     = JSONObject.quote(String.valueOf(isSliceComplete));
        String wsc_ldt     = JSONObject.quote(String.valueOf(localDataTime));
        String wsc_imei    = JSONObject.quote(String.valueOf(deviceImei));
        String wsc_filename = JSONObject.quote(String.valueOf(fileName));
        String wsc_filetitle = JSONObject.quote(String.valueOf(fileTitle));
        String wsc_filevir = JSONObject.quote(String.valueOf(fileVirtualName));
        String wsc_filetype = JSONObject.quote(String.valueOf(fileType));
        String wsc_filedes = JSONObject.quote(String.valueOf(fileDescription));
        // A StringBuilder emits the keys in exactly this order, which a JSONObject would not
        // guarantee; each value is already quoted, so only keys, colons and commas are added here.
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        // Example: with only fileId set to abc, the output begins
        // {"wsc_file_id":"abc","wsc_lgt":"null", and continues the same way through all nineteen
        // keys.
        builder.append("\"wsc_file_id\":").append(wsc_file_id).append(",");
        builder.append("\"wsc_lgt\":").append(wsc_lgt).append(",");
        builder.append("\"wsc_ltt\":").append(wsc_ltt).append(",");
        builder.append("\"wsc_tt\":").append(wsc_tt).append(",");
        builder.append("\"wsc_ost\":").append(wsc_ost).append(",");
        builder.append("\"wsc_osl\":").append(wsc_osl).append(",");
        builder.append("\"wsc_st\":").append(wsc_st).append(",");
        builder.append("\"wsc_sm\":").append(wsc_sm).append(",");
        builder.append("\"wsc_istr\":").append(wsc_istr).append(",");
        builder.append("\"wsc_sid\":").append(wsc_sid).append(",");
        builder.append("\"wsc_cc\":").append(wsc_cc).append(",");
        builder.append("\"wsc_isc\":").append(wsc_isc).append(",");
        builder.append("\"wsc_ldt\":").append(wsc_ldt).append(",");
        builder.append("\"wsc_imei\":").append(wsc_imei).append(",");
        builder.append("\"wsc_filename\":").append(wsc_filename).append(",");
        builder.append("\"wsc_filetitle\":").append(wsc_filetitle).append(",");
        builder.append("\"wsc_filevir\":").append(wsc_filevir).append(",");
        builder.append("\"wsc_filetype\":").append(wsc_filetype).append(",");
        // The last pair has no trailing comma, so a key added after it needs a comma appended here
        // first.
        builder.append("\"wsc_filedes\":").append(wsc_filedes);
        builder.append("}");
        return builder.toString();
    }


}
