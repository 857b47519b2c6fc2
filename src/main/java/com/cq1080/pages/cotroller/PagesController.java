/*
 * Renders stored web pages by path name under /pages/. It loads the record through WebPageService
 * and picks a view template from the result. The controller is only registered while
 * "yasf.manage.disable" is "false" or absent.
 */
package com.cq1080.pages.cotroller;

import com.cq1080.pages.bean.entity.WebPage;
import com.cq1080.pages.service.WebPageService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * <pre>
 *  页面展示
 * </pre>
 */
@Controller
@RequestMapping
@Api(tags = "通用页面查看")
@ConditionalOnProperty(value = "yasf.manage.disable", havingValue = "false", matchIfMissing = true)
public class PagesController {
    private final WebPageService webPageService;

    @ApiOperation("通用页面查看")
    @ResponseBody
    @GetMapping(value = {"/pages/{name}", "/pages/{name}.html"})
    public ModelAndView page(@PathVariable String name) {
        // The path segment, minus any ".html" suffix matched by the mapping, is the lookup key.
        WebPage webPage = webPageService.findByPath(name);
        ModelAndView modelAndView = new ModelAndView();
        String page = "WebPage";
        // Terms and privacy pages use the "ProtocolPage" view; every other name uses "WebPage".
        if ("tos_page".equals(name) || "policy_page".equals(name)) {
            page = "ProtocolPage";
        }
        // A missing record overrides both choices, so "tos_page" with no stored page still renders
        // "WebPageError".
        if (webPage != null) {
            modelAndView.addObject("page", webPage);
        } else {
            page = "WebPageError";
        }
        modelAndView.setViewName(page);
        return modelAndView;
    }

    @ApiOperation("用户协议")
    @ResponseBody
    @GetMapping(value = {"/pages/tos_page", "/pages/tos_page.html"})
    public ModelAndView tosPage() {
        // These literal mappings are more specific than "/pages/{name}", so Spring routes these
        // paths here, and they reuse page() with a fixed name.
        return page("tos_page");
    }

    @ApiOperation("隐私协议")
    @ResponseBody
    @GetMapping(value = {"/pages/policy_page", "/pages/policy_page.html"})
    public ModelAndView policyPage() {
        return page("policy_page");
    }

    public PagesController(WebPageService webPageService) {
        this.webPageService = webPageService;
    }
}
