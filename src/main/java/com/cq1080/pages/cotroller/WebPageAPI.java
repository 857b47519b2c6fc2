/*
 * Admin REST endpoints under /manage/page for listing, editing, reading and deleting WebPage
 * records through WebPageService. Two endpoints store the terms and privacy pages under fixed
 * paths, which PagesController then serves at /pages/tos_page and /pages/policy_page. The class is
 * only registered while "yasf.manage.disable" is "false" or absent, the same condition as the
 * public page controller.
 */
package com.cq1080.pages.cotroller;

import com.cq1080.auth.annotation.PermissionDes;
import com.cq1080.bean.form.PageForm;
import com.cq1080.pages.bean.entity.WebPage;
import com.cq1080.pages.service.WebPageService;
import com.cq1080.rest.API;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <pre>
 *  后台管理-通用页面管理
 * </pre>
 */
@RestController
@PermissionDes(menu = {"通用", "页面"})
@Api(tags = "后台管理-通用页面管理")
@RequestMapping("/manage/page")
@ConditionalOnProperty(value = "yasf.manage.disable", havingValue = "false", matchIfMissing = true)
public class WebPageAPI {

    private final WebPageService webPageService;

    @GetMapping
    @PermissionDes(name = "列表")
    @ApiOperation("获取列表")
    public API<Page<WebPage>> getPageList(WebPage webPage, PageForm pageForm) {
        return API.ok(webPageService.getPageList(webPage, pageForm));
    }

    @PostMapping
    @ApiOperation("编辑")
    @PermissionDes(name = "编辑")
    public API<WebPage> editWebPage(@RequestBody WebPage webPage) {
        // Whether this creates or updates a record is left to the service, based on what the body
        // contains.
        return API.ok(webPageService.editWebpage(webPage));
    }

    @PostMapping("tos_page")
    @ApiOperation("编辑用户协议")
    @PermissionDes(name = "编辑用户协议")
    public API<WebPage> tosPage(@RequestBody WebPage webPage) {
        // Any path in the body is replaced, so this content always lands at "tos_page". It is also
        // flagged to be hidden from the list.
        webPage.setPath("tos_page");
        webPage.setHideInList(true);
        return API.ok(webPageService.editWebpage(webPage));
    }

    @PostMapping("policy_page")
    @ApiOperation("编辑隐私协议")
    @PermissionDes(name = "编辑隐私协议")
    public API<WebPage> policyPage(@RequestBody WebPage webPage) {
        // Forced to "policy_page", the path that PagesController maps to the ProtocolPage view.
        webPage.setPath("policy_page");
        webPage.setHideInList(true);
        return API.ok(webPageService.editWebpage(webPage));
    }

    @GetMapping("/path/{name}")
    @ApiOperation("根据PATH获取详情")
    @PermissionDes(name = "详情")
    public API<WebPage> getByPath(@PathVariable String name) {
        // Uses the same lookup as the public page view, but returns the record as JSON.
        return API.ok(webPageService.findByPath(name));
    }

    @GetMapping("/{id}")
    @ApiOperation("获取详情")
    @PermissionDes(name = "详情")
    public API<WebPage> getPageDetail(@PathVariable int id) {
        // The id must parse as an int; otherwise Spring rejects the request before the service is
        // called.
        return API.ok(webPageService.getPageDetail(id));
    }


    @DeleteMapping
    @ApiOperation("删除")
    @PermissionDes(name = "删除")
    public API<String> deleteWebPage(String ids) {
        // The ids string is passed unparsed to the service and echoed back as the response body.
        webPageService.deleteWebPage(ids);
        return API.ok(ids);
    }

    public WebPageAPI(WebPageService webPageService) {
        this.webPageService = webPageService;
    }
}
