/*
 * Maps one stored page: a database-generated id, a title, HTML content kept as a large object, a
 * URL path and two flags, with accessors from lombok.
 */
package com.cq1080.pages.bean.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;

import lombok.Data;

/**
 * <pre>
 *  通用页面
 * </pre>
 */
@Data
@Entity
public class WebPage {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String title;

    /**
     * 页面内容(HTML)
     */
    @Lob
    private String content;

    /**
     * The segment read by /pages/{path}; the tests expect a second live page with the same path to
     * be refused.
     */
    private String path;

    /**
     * 不在列表中显示
     */
    private boolean hideInList;

    /**
     * 软删除标记
     */
    private boolean deleted;
}
