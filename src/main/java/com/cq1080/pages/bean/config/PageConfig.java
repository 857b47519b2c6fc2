/*
 * Binds the "com.cq1080.page" properties and builds the working folders by appending fixed names
 * to the page root. It also gives a path resolver that refuses paths which would leave that root.
 */
package com.cq1080.pages.bean.config;

import com.cq1080.rest.APIError;

import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * <pre>
 *  通用-页面配置类
 * </pre>
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "com.cq1080.page")
public class PageConfig {

    /**
     * 页面的根路径(后缀带/)
     */
    private String pageRootPath;

    /**
     * 静态资源账号密码初始密码
     */
    private String initialPassword;

    /**
     * The root is concatenated as-is, so it must end with "/": for example "/data/pages/" gives
     * "/data/pages/templates/".
     */
    public String getTemplatePath() {
        return pageRootPath + "templates/";
    }

    public String getStaticPath() {
        return pageRootPath + "static/";
    }

    /**
     * 获取 缓存路径
     *
     * @return 根路径+cache/
     */
    public String getCachePath() {
        return pageRootPath + "cache/";
    }

    /**
     * 获取路径, 不能超出根路径
     *
     * @param path 路径名称
     * @return 根路径+path
     */
    public String resolvePath(String path) {
        // Both paths are made absolute and normalized before comparing. With root "/data/pages/"
        // and path "../etc", the result normalizes to "/data/etc", which lies outside the root, so
        // APIError.e is called.
        Path root = Paths.get(pageRootPath).toAbsolutePath().normalize();
        if (!Paths.get(pageRootPath + path).toAbsolutePath().normalize().startsWith(root)) {
            APIError.e("路径超出根目录");
        }
        // The returned string is the raw concatenation, not the normalized path.
        return pageRootPath + path;
    }
}
