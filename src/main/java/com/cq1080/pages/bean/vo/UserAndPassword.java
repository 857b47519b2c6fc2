/*
 * Carries the account and password posted to log in to static-file management.
 */
package com.cq1080.pages.bean.vo;

import lombok.Data;

/**
 * <pre>
 *  静态资源管理账号
 * </pre>
 */
@Data
public class UserAndPassword {

    private String account;

    private String password;
}
