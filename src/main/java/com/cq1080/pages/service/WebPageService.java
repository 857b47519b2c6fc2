/*
 * Provides list, edit, soft-delete and lookup operations for WebPage entities, building query
 * specifications with SpecificationUtil and delegating storage to WebPageRepository. Editing
 * enforces a unique path among existing pages.
 */
package com.cq1080.pages.service;

import com.cq1080.bean.form.PageForm;
import com.cq1080.jpa.specification.SpecificationUtil;
import com.cq1080.pages.bean.entity.WebPage;
import com.cq1080.pages.datasouce.repository.WebPageRepository;
import com.cq1080.rest.APIError;
import com.cq1080.utils.StringUtil;

import javax.transaction.Transactional;

import lombok.RequiredArgsConstructor;
import org.apache.commons.lang.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class WebPageService {

    private final WebPageRepository webPageRepository;

    public Page<WebPage> getPageList(WebPage webPage, PageForm pageForm) {
        // Mutates the caller's filter object so that pages marked hidden are always excluded from
        // the list.
        webPage.setHideInList(false);
        return webPageRepository.findAll(SpecificationUtil.filter(webPage, pageForm).build(), pageForm.pageRequest());
    }

    public WebPage editWebpage(WebPage webPage) {
        if (StringUtils.isEmpty(webPage.getPath())) {
            APIError.e("请填写路径");
        }
        // Excludes the page's own id, so saving an existing page with its unchanged path does not
        // count as a duplicate.
        if (webPageRepository.count(SpecificationUtil.exist().ne("id", webPage.getId()).eq("path", webPage.getPath()).build()) > 0) {
            APIError.e("该路径已存在");
        }
        return webPageRepository.save(webPage);
    }

    @Transactional
    public void deleteWebPage(String ids) {
        // Parses the ids string into an int array and soft-deletes those rows in one transaction.
        webPageRepository.softDelete(StringUtil.toIntArray(ids));
    }

    public WebPage getPageDetail(int id) {
        return webPageRepository.findItemById(id);
    }

    public WebPage findByPath(String path) {
        // If several existing pages share the path, an arbitrary one is returned; if none does,
        // the result is null.
        return webPageRepository.findAll(SpecificationUtil.exist().eq("path", path).build()).stream().findAny().orElse(null);
    }

}
