/*
 * Mutable record for one uploaded-file row of file_info. Every field is set and read through plain
 * accessors with no validation or conversion, so the code that maps rows must keep columns and
 * fields in step.
 */
package com.fendavo.sharecom.im.model;

/**
 * 上传文件记录（file_info 表）
 */
public class FileInfoItem {
    private int id;
    private String fileId;
    private String nodeId;
    private int fileType;
    private String fileName;
    /**
     * Stored as an int, so sizes of 2^31 bytes or more cannot be held.
     */
    private int fileSize;
    private String fileUrl;
    private String localPath;
    private String uploaderId;
    /**
     * Kept as a string exactly as given; it is never parsed here.
     */
    private String uploadTime;
    /**
     * A raw int with no meaning defined in this class; its values come from whatever writes
     * file_info.
     */
    private int status;

    public void setId(int id) {
        this.id = id;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUploaderId() {
        return uploaderId;
    }

    public void setUploaderId(String uploaderId) {
        this.uploaderId = uploaderId;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
