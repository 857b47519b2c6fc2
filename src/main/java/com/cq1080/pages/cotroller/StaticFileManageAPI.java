/*
 * REST endpoints under /manage/page/static for browsing, creating, deleting, uploading and
 * unzipping files in the static folder. Each one only adapts request parameters and hands the work
 * to StaticPageService. Every endpoint carries @AnonUrl, including login, which returns whatever
 * string the service produces for a matching account. The deploy endpoint takes an account and
 * password with each call instead of a separate login.
 */
package com.cq1080.pages.cotroller;

import com.cq1080.auth.annotation.AnonUrl;
import com.cq1080.auth.annotation.PermissionDes;
import com.cq1080.pages.bean.vo.FileItem;
import com.cq1080.pages.bean.vo.UserAndPassword;
import com.cq1080.pages.service.StaticPageService;
import com.cq1080.rest.API;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <pre>
 *   通用 静态页面管理
 *       一个单独的账号体系（基于md5）
 *       文件夹-文件 维护
 * </pre>
 */
@RestController
@PermissionDes(menu = {"通用", "页面"})
@Api(tags = "平台-静态文件管理")
@RequestMapping("/manage/page")
public class StaticFileManageAPI {

    private final StaticPageService staticPageService;

    @ApiOperation("登录")
    @AnonUrl
    @PostMapping("static/login")
    public API<String> login(@RequestBody UserAndPassword userAndPassword) {
        // The credentials arrive as a JSON body here, unlike the other endpoints, which bind plain
        // request parameters.
        return API.ok(staticPageService.login(userAndPassword));
    }

    @AnonUrl
    @ApiOperation("查看静态资源目录")
    @GetMapping(value = "/static/path")
    public API<List<FileItem>> getStaticFiles(@RequestParam(required = false) String parent) {
        // When "parent" is omitted, null goes straight to the service, which decides what the
        // default listing is.
        return API.ok(staticPageService.getFilePath(parent));
    }

    @AnonUrl
    @ApiOperation("修改目录")
    @PostMapping(value = "/static/path")
    public API<FileItem> createDirectory(String parent, String name) {
        // The result is the FileItem the service builds for the new folder.
        return API.ok(staticPageService.createDirectory(parent, name));
    }

    @AnonUrl
    @ApiOperation("删除目录")
    @DeleteMapping(value = "/static/path")
    public API deletePath(String path) {
        staticPageService.deletePath(path);
        return API.ok();
    }

    @AnonUrl
    @ApiOperation("上传文件")
    @PostMapping(value = "/static/path/file")
    public API uploadFile(String parent, boolean replace, MultipartFile[] file) {
        // "replace" is bound from a request parameter and defaults to false when absent. All
        // uploaded parts are handed over together.
        staticPageService.uploadFile(parent, replace, file);
        return API.ok();
    }

    @AnonUrl
    @ApiOperation("上传文件并解压")
    @PostMapping(value = "/static/path/deploy")
    public API uploadFileAndUnzip(String parent, String account, String password, MultipartFile file) {
        // The service takes the credentials first and the target folder third, in a different
        // order from the request parameters.
        staticPageService.uploadFileAndUnZip(account, password, parent, file);
        return API.ok();
    }

    @AnonUrl
    @ApiOperation("解压文件")
    @PostMapping(value = "/static/path/file/unzip")
    public API unzipFile(String path, boolean replace) {
        // The archive is identified by its path alone.
        staticPageService.unzipFile(path);
        return API.ok();
    }

    public StaticFileManageAPI(StaticPageService staticPageService) {
        this.staticPageService = staticPageService;
    }
}
