package com.welretor.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * @类说明 文件打包类
 */
public class FilePart {
    private File file;
    private InputStream inputStream;
    private String contentType = "application/octet-stream"; //内容mime	
    private String fileName;
    private String name;
    
    public FilePart(String name, File file, String fileName, String contentType) {
		this.name = name;
		this.fileName = fileName;
		this.file = file;
		try {
			// The stream is opened at construction and owned by the caller, who must close it. If
			// the file cannot be opened an IllegalArgumentException is thrown.
			this.inputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException("Cannot open file: " + file, e);
		}        
		// A null contentType keeps the application/octet-stream default.
		if (contentType != null) this.contentType = contentType;
    }
    
    public InputStream getInputStream() {
		// The same stream is returned on every call, so once it has been read it cannot be read
		// again.
		return inputStream;
    }

    public String getName() {
		return name;
    }

    public void setName(String name) {
		this.name = name;
    }

    public String getFileName() {
		return fileName;
    }
    
    public void setFileName(String fileName) {
		this.fileName = fileName;
    }

    public String getContentType() {
		return contentType;
    }
    
    public void setContentType(String contentType) {
		this.contentType = contentType;
    }
    
    public File getFile() {
        return file;
    }

}
