/*
 * Describes one file or folder under the page root as the static-file listing returns it, built
 * through lombok's builder.
 */
package com.cq1080.pages.bean.vo;

import lombok.Builder;
import lombok.Data;

/**
 * <pre>
 *  页面根路径下的文件或目录
 * </pre>
 */
@Data
@Builder
public class FileItem {

    private String name;

    private String path;

    private String mimeType;

    private long lastModified;

    private Type type;

    public enum Type {
        PATH, FILE
    }
}
