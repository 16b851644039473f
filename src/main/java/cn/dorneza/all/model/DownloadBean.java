/*
 * Describes one downloadable file: name, path, display size text and creation time as strings,
 * plus three int fields that the setters fill in. The string and int size fields are separate, so
 * nothing keeps FileSize and Size in step.
 */
package cn.dorneza.all.model;

import java.io.Serializable;

/**
 * A class file. FileSize is the display text; Size, Down (bytes) and Id (row) are local download state.
 */
public class DownloadBean extends HttpStatus implements Serializable {

    private String FileName;
    private String FilePath;
    private String FileSize;
    private String CreateTime;
    /**
     * As an int this holds at most 2,147,483,647, so a larger byte count cannot be stored here.
     */
    private int Size;
    private int Down;
    private int Id;

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getFilePath() {
        return FilePath;
    }

    public void setFilePath(String filePath) {
        FilePath = filePath;
    }

    public String getFileSize() {
        return FileSize;
    }

    public void setFileSize(String fileSize) {
        FileSize = fileSize;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public int getSize() {
        return Size;
    }

    public void setSize(int size) {
        Size = size;
    }

    public int getDown() {
        return Down;
    }

    public void setDown(int down) {
        Down = down;
    }

    public void setId(int id) {
        Id = id;
    }
}
