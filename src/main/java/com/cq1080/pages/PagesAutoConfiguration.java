/*
 * Sets up page hosting only when a page root path is configured. The constructor first makes sure
 * the templates folder, the static folder and a ".users" account file exist under that root. It
 * then adds a file-based Thymeleaf resolver for the root's templates folder and adds the default
 * classpath resolver to the engine again. Both resolvers get order 1 and have caching turned off,
 * so edited template files show up without a restart.
 */
package com.cq1080.pages;

import com.cq1080.pages.bean.config.PageConfig;
import com.cq1080.pages.bean.vo.UserAndPassword;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.DigestUtils;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.spring5.templateresolver.SpringResourceTemplateResolver;
import org.thymeleaf.templatemode.TemplateMode;
import org.thymeleaf.templateresolver.FileTemplateResolver;

/**
 * <pre>
 *  通用-页面自动配置
 * </pre>
 */
@Configuration
@ComponentScan(basePackages = "com.cq1080.pages")
@EnableConfigurationProperties(PageConfig.class)
public class PagesAutoConfiguration {

    /**
     * Spring injects the Thymeleaf engine, its default classpath resolver and the bound
     * PageConfig, so this setup runs once while the context starts.
     */
    public PagesAutoConfiguration(TemplateEngine templateEngine, SpringResourceTemplateResolver defaultTemplateResolver, PageConfig pageConfig) {
        // With no root path (null or empty), nothing here runs and the engine keeps its default
        // resolver setup.
        if (!StringUtils.isEmpty(pageConfig.getPageRootPath())) {
            initPaths(pageConfig);
            // 添加我们自己的模板解析
            addTemplateResolver(templateEngine, pageConfig.getPageRootPath() + "templates/", 1, "html");
            // 默认模板解析器关闭缓存
            defaultTemplateResolver.setOrder(1);
            defaultTemplateResolver.setCacheable(false);
            // 重新加入默认模板解析器
            templateEngine.addTemplateResolver(defaultTemplateResolver);
        }

    }

    /**
     * Directory creation failures are only printed, so startup continues even if a folder could
     * not be made.
     */
    private void initPaths(PageConfig pageConfig) {
        // 模板路径确保存在
        if (!Files.exists(Paths.get(pageConfig.getTemplatePath()))) {
            try {
                Files.createDirectories(Paths.get(pageConfig.getTemplatePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 静态资源路径确保存在
        if (!Files.exists(Paths.get(pageConfig.getStaticPath()))) {
            try {
                Files.createDirectories(Paths.get(pageConfig.getStaticPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 用户文件确保存在
        initUserInfo(pageConfig);
    }

    /**
     * An existing users file is never overwritten, so accounts changed later survive restarts.
     * Otherwise it writes a JSON array with one "pageadmin" account.
     */
    private void initUserInfo(PageConfig pageConfig) {
        File file = new File(pageConfig.getPageRootPath() + ".users");
        if (file.exists()) return;
        List<UserAndPassword> users = new ArrayList<>();
        UserAndPassword userAndPassword = new UserAndPassword();
        userAndPassword.setAccount("pageadmin");
        // The stored password is the lowercase hex MD5 of initialPassword. That property must be
        // set whenever the users file is missing, because a null value throws here.
        userAndPassword.setPassword(DigestUtils.md5DigestAsHex(pageConfig.getInitialPassword().getBytes()));
        users.add(userAndPassword);

        String data = new Gson().toJson(users);

        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, template name "about" resolves to the root followed by "templates/about.html",
     * read as UTF-8 HTML from disk.
     */
    private void addTemplateResolver(TemplateEngine templateEngine, String path, int order, String suffix) {
        FileTemplateResolver resolver = new FileTemplateResolver();
        resolver.setPrefix(path);
        resolver.setSuffix("." + suffix);
        resolver.setOrder(order);
        resolver.setTemplateMode(TemplateMode.HTML);
        resolver.setCacheable(false);
        resolver.setCharacterEncoding("UTF-8");
        templateEngine.addTemplateResolver(resolver);
    }
}
